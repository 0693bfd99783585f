/*
 * Response carrying users as an array of ResponseUserLogin entries.
 */
package com.example.longunion.Model;

public class ResponseUserList extends  ResponseBase {  //返回结果
    public ResponseUserLogin[] UserList;

}
