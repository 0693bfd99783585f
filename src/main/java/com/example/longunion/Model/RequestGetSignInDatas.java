/*
 * Request for sign-in records of the listed user IDs between start and end date strings.
 */
package com.example.longunion.Model;

public class RequestGetSignInDatas  extends RequestBase{
    public    long[] Users;                    // 需要请求用户个人信息列表
    public    String Start;                   //查询起始日期
    public    String End;                     //查询结束日期
}
