/*
 * User profile returned on login: ID, account, name, department, permission level, current state
 * code and text, and the server-issued dynamic token. It also serves as the element type of
 * ResponseUserList, so each listed user has the same fields.
 */
package com.example.longunion.Model;

public class ResponseUserLogin   extends  ResponseBase {  //返回结果
    public    long ID=0;                  //用户ID
    public    String DomainName="";       //全名(账号)
    public    String UserName="";         //姓名
    public    String Department="";       //部门
    public    int PowerClass=0;           //用户权限级别
    public  int UserState=0;              //用户当前状态
    public String UserStateInfo="";       //用户状态说明
    public String DynamicToken="";        //服务端分配的Token
}
