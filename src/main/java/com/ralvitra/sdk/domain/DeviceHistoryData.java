/*
 * History for one device, grouped by aid. Each AidHistoryData maps time strings to value strings
 * for one aid. The outer list and every inner map are created empty and have no setters, so they
 * are never null and are filled through their getters.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHistoryData {

    private String mDeviceId;
    private List<AidHistoryData> mAidHistoryDataList = new ArrayList<AidHistoryData>();

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public List<AidHistoryData> getAidHistoryDataList() {
        return mAidHistoryDataList;
    }

    public static class AidHistoryData {

        private int mAid;
        /**
         * A HashMap keeps no order, so the time keys come back unsorted; a reader needing time
         * order has to sort them.
         */
        private Map<String, String> mTimeValueMap = new HashMap<String, String>();

        public int getAid() {
            return mAid;
        }

        public void setAid(int aid) {
            this.mAid = aid;
        }

        public Map<String, String> getTimeValueMap() {
            return mTimeValueMap;
        }
    }
}
