/*
 * Login request with account name, password and new password, all defaulting to empty.
 */
package com.example.longunion.Model;

public class RequestUserLogin  extends  RequestBase{
    public String UserName="";                //登录账号
    public String UserPwd="";                //登录密码
    public String UserNewPwd="";                //新密码

}
