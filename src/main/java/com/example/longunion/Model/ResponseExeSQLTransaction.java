/*
 * Response whose result comes back as a single Data string.
 */
package com.example.longunion.Model;

public class ResponseExeSQLTransaction extends ResponseBase {  //返回结果
    public String Data;
}
