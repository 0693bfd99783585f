/*
 * Response holding an array of ResponseGetWorkOvertime records under WorkflowMingxi.
 */
package com.example.longunion.Model;

public class ResponseWorkflowMingxi extends  ResponseBase {  //返回结果
    public ResponseGetWorkOvertime[] WorkflowMingxi;
}
