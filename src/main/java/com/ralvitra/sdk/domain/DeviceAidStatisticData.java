/*
 * Statistic result for one aid of one device: a string-to-string data map plus max, min and total
 * as longs, which default to 0. The map is created empty with the object and has no setter, so it
 * is never null and callers fill it through getStatisticData. Being a HashMap, it returns its keys
 * in no fixed order.
 */
package com.ralvitra.sdk.domain;

import java.util.HashMap;
import java.util.Map;

public class DeviceAidStatisticData {

    private String mDeviceId;
    private int mAid;
    private Map<String, String> mStatisticData = new HashMap<String, String>();
    private long mMax;
    private long mMin;
    private long mTotal;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public int getAid() {
        return mAid;
    }

    public void setAid(int aid) {
        this.mAid = aid;
    }

    public Map<String, String> getStatisticData() {
        return mStatisticData;
    }

    public long getMax() {
        return mMax;
    }

    public void setMax(long max) {
        this.mMax = max;
    }

    public long getMin() {
        return mMin;
    }

    public void setMin(long min) {
        this.mMin = min;
    }

    public long getTotal() {
        return mTotal;
    }

    public void setTotal(long total) {
        this.mTotal = total;
    }
}
