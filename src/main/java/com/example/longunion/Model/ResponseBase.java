/*
 * Base for responses: a success flag that is false by default, and an error message.
 */
package com.example.longunion.Model;

public class ResponseBase {
    public   boolean IsSuccessful=false;                    //返回结果是否成功
    public String ErrorMessage="";                          //错误信息描述
}
