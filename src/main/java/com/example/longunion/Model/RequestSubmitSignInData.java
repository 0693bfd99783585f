/*
 * Request submitting one sign-in: address, sign-in style code, work content and user state code.
 */
package com.example.longunion.Model;

public class RequestSubmitSignInData extends RequestBase {     //提交报告所需参数
        public    String SignInAddress="";
        public    int SignInStyle=0;
        public    String WorkContent="";
        public  int UserState=0;
}
