/*
 * Request carrying an SQL string plus arrays of parameter names and their values.
 */
package com.example.longunion.Model;

public class RequestExeSQLTransaction extends RequestBase{
    public String Sqlstr;            //SQL语句
    public String[] ParameterNames;  //参数名称
    public Object[] values;           //参数数值
}
