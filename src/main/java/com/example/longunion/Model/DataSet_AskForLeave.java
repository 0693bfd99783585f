/*
 * Holds one leave request read back from a workflow: its content text, a numeric category and
 * start and end time strings. Only these four have getters; ID and WF_ID have none.
 */
package com.example.longunion.Model;

public class DataSet_AskForLeave {

    private int ID;
    private int WF_ID;
    private String afl_content;
    private int afl_Category;
    private String start_time;
    private String end_time;

    public String getAfl_content() {
        return afl_content;
    }

    public int getAfl_Category() {
        return afl_Category;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
