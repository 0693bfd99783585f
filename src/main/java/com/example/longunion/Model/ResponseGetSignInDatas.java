/*
 * Response holding an array of sign-in records, null until assigned.
 */
package com.example.longunion.Model;

public class ResponseGetSignInDatas  extends ResponseBase {  //返回结果
    public SignDataModel[] SignDataModels;
}
