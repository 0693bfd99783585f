/*
 * One sign-in record: user ID and name, department, time, style code, address, work content and
 * user state code.
 */
package com.example.longunion.Model;

public class SignDataModel {
    public    long UserID;
    public    String UserName;
    public    String Department;
    public    String SignInDateTime;
    public    int SignInStyle;
    public    String SignInAddress;
    public    String WorkContent;
    public   int UserState;
}
