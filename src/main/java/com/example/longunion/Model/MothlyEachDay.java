/*
 * Response for one user's month of attendance, carrying the inherited success flag and error
 * message plus a user name, a summary and a list of per-day entries. Each day holds a date string
 * and a list of state intervals, each with start and end times, a numeric user state and its text.
 * All lists start as null until a setter assigns them.
 */
package com.example.longunion.Model;

import java.util.List;

public class MothlyEachDay extends  ResponseBase {

    private String UserName;
    private String summary;
    private List<ResponseDatasBean> ResponseDatas;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<ResponseDatasBean> getResponseDatas() {
        return ResponseDatas;
    }

    public void setResponseDatas(List<ResponseDatasBean> ResponseDatas) {
        this.ResponseDatas = ResponseDatas;
    }

    /**
     * One day in ResponseDatas: a Date string and the StateGroup intervals recorded for that day.
     */
    public static class ResponseDatasBean {

        private String Date;
        private List<StateGroupBean> StateGroup;

        public String getDate() {
            return Date;
        }

        public void setDate(String Date) {
            this.Date = Date;
        }

        public List<StateGroupBean> getStateGroup() {
            return StateGroup;
        }

        public void setStateGroup(List<StateGroupBean> StateGroup) {
            this.StateGroup = StateGroup;
        }

        /**
         * One interval within a day, with string start and end times, the UserState code and its
         * UserStateInfo description.
         */
        public static class StateGroupBean {

            private String StartTime;
            private String EndTime;
            private int UserState;
            private String UserStateInfo;

            public String getStartTime() {
                return StartTime;
            }

            public void setStartTime(String StartTime) {
                this.StartTime = StartTime;
            }

            public String getEndTime() {
                return EndTime;
            }

            public void setEndTime(String EndTime) {
                this.EndTime = EndTime;
            }

            public int getUserState() {
                return UserState;
            }

            public void setUserState(int UserState) {
                this.UserState = UserState;
            }

            public String getUserStateInfo() {
                return UserStateInfo;
            }

            public void setUserStateInfo(String UserStateInfo) {
                this.UserStateInfo = UserStateInfo;
            }
        }
    }
}
