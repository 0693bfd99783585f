/*
 * Holds one workflow transaction: its ID, category, step ID, state code, summary, creating user,
 * creation time and target user, each behind a getter and setter. All times and users are plain
 * strings, and the int fields default to zero until set.
 */
package com.example.longunion.Model;

public  class DataSet_Workflow {    //工作流程转移

    private int ID;
    private String TransactionCategory;
    private int WorkflowStepID;
    private int TransactionState;
    private String TransactionSummary;
    private String CreateUser;
    private String CreateDateTime;
    private String ToUser;
    /**
     * Unlike the fields above, CurrentStep and TotalStep are public with no accessors, so callers
     * read and write them directly; nothing in this class links them to WorkflowStepID.
     */
    public  int CurrentStep;
    public  int TotalStep;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTransactionCategory() {
        return TransactionCategory;
    }

    public void setTransactionCategory(String transactionCategory) {
        TransactionCategory = transactionCategory;
    }

    public int getWorkflowStepID() {
        return WorkflowStepID;
    }

    public void setWorkflowStepID(int workflowStepID) {
        WorkflowStepID = workflowStepID;
    }

    public int getTransactionState() {
        return TransactionState;
    }

    public void setTransactionState(int transactionState) {
        TransactionState = transactionState;
    }

    public String getTransactionSummary() {
        return TransactionSummary;
    }

    public void setTransactionSummary(String transactionSummary) {
        TransactionSummary = transactionSummary;
    }

    public String getCreateUser() {
        return CreateUser;
    }

    public void setCreateUser(String createUser) {
        CreateUser = createUser;
    }

    public String getCreateDateTime() {
        return CreateDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        CreateDateTime = createDateTime;
    }

    public String getToUser() {
        return ToUser;
    }

    public void setToUser(String toUser) {
        ToUser = toUser;
    }
}
