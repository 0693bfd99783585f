/*
 * Base fields inherited by the request classes: user ID, AES key and client version.
 */
package com.example.longunion.Model;

public class RequestBase {
    public    long UserId=0;                  //用户ID
    public    String AES_Key="";              //AES密钥
    public    String Current_Version="";       //当前程序版本号
}
