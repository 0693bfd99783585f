/*
 * One overtime record from the server: its ID, content, address, and start and end times as
 * strings. It also serves as the element type of ResponseWorkflowMingxi, so each entry carries its
 * own success flag.
 */
package com.example.longunion.Model;

public class ResponseGetWorkOvertime   extends  ResponseBase {  //返回结果
    public int wot_ID;                       //加班ID
    public String wot_Content;                 //加班内容
    public String wot_Address;                 //加班地点
    public String StartTime;                   //开始时间
    public String EndTime;                     //结束时间
}
