/*
 * Base workflow request: ID, category, state, summary and creation time, on top of the RequestBase
 * fields.
 */
package com.example.longunion.Model;

public class WorkflowRequest  extends RequestBase{    //添加工作流程
    public  int ID;
    public int TransactionCategory;
    public int TransactionState;
    public String TransactionSummary;
    public String CreateDateTime;
}
