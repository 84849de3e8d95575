/*
 * Carries one official message for a device: its id, a DataSender value, a level string, a list of
 * AidStatus entries and a timestamp kept as text. All of them are set and read through accessors.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.util.List;

public class ReceivedOfficialMessage {

    private String mDeviceId;
    RalvitraSDKConstant.DataSender mDataSender;
    /**
     * The level is kept as a string and defaults to "0" until setLevel replaces it.
     */
    private String level = "0";
    /**
     * Null until setAidStatusList stores the caller's list; getAidStatusList then returns that
     * same list.
     */
    private List<AidStatus> mDeviceAidStatusList = null;
    private String mTimestamp;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public RalvitraSDKConstant.DataSender getDataSender() {
        return mDataSender;
    }

    public void setDataSender(RalvitraSDKConstant.DataSender dataSender) {
        this.mDataSender = dataSender;
    }

    public List<AidStatus> getAidStatusList() {
        return mDeviceAidStatusList;
    }

    public void setAidStatusList(List<AidStatus> deviceAidStatusList) {
        this.mDeviceAidStatusList = deviceAidStatusList;
    }
    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }
    public String getTimestamp() {
        return mTimestamp;
    }
    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }
}
