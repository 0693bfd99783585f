/*
 * Holds one business-trip request: its content, start and end addresses, and start and end time
 * strings. Each has a getter, while ID and WF_ID have no accessor.
 */
package com.example.longunion.Model;

public class DataSet_BusinessTrip {

    private int ID;
    private int WF_ID;
    private String btp_content;
    private String start_address;
    private String end_address;
    private String start_time;
    private String end_time;

    public String getBtp_content() {
        return btp_content;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
