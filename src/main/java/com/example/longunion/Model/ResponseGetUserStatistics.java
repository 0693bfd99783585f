/*
 * Response with a Total count and per-state counts held in UserStatisticsModel entries.
 */
package com.example.longunion.Model;

public class ResponseGetUserStatistics  extends  ResponseBase {  //返回结果
    public int Total=0;
    public UserStatisticsModel[] UserStatistics;
}
