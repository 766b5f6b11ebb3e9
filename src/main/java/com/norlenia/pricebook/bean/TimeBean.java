package com.norlenia.pricebook.bean;

import java.util.ArrayList;

/**
 * Foreground sessions kept in the "uptime" preference as JSON. Times are seconds since the epoch
 * as strings; the newest entry may not have an end time yet.
 */
public class TimeBean {
    private ArrayList<DataBean> list;

    public ArrayList<DataBean> getList() {
        return list;
    }

    public void setList(ArrayList<DataBean> list) {
        this.list = list;
    }

    public static class DataBean {
        private String startTime;
        private String endTime;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
