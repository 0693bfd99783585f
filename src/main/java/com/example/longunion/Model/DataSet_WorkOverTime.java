/*
 * Holds one overtime record (an ID, start and end times, content and address) as a plain bean with
 * a getter and setter per field. Times are kept as strings, so any parsing or format checking
 * happens in the code that fills or reads it.
 */
package com.example.longunion.Model;

public class DataSet_WorkOverTime {

    private int ID;
    private String StartTime;
    private String EndTime;
    private String wot_Content;
    private String wot_Address;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getWot_Content() {
        return wot_Content;
    }

    public void setWot_Content(String wot_Content) {
        this.wot_Content = wot_Content;
    }

    public String getWot_Address() {
        return wot_Address;
    }

    public void setWot_Address(String wot_Address) {
        this.wot_Address = wot_Address;
    }


}
