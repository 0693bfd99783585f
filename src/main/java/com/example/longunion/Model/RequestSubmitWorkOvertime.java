/*
 * Overtime request: the workflow fields plus content, address, end time, ToUserID and wot_ID.
 */
package com.example.longunion.Model;

public class RequestSubmitWorkOvertime extends  WorkflowRequest{   //加班申请
    public String wot_Content;
    public String wot_Address;
    public String EndTime;
    public long ToUserID;

    public int wot_ID;

}
