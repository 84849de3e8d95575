/*
 * Carries one message received from a device: the device id, a DataSender value, a list of
 * AidStatus entries and a flag that marks whether it is a response.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.util.List;

public class ReceivedDeviceMessage {

    private String mDeviceId;
    RalvitraSDKConstant.DataSender mDataSender;
    /**
     * Stays null until setAidStatusList runs. The setter stores the caller's list itself.
     */
    private List<AidStatus> mDeviceAidStatusList = null;
    /**
     * Defaults to true, so a message counts as a response unless setIsRespMsg(false) is called.
     */
    private boolean mIsRespMsg = true;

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

    public void setIsRespMsg(boolean isRespMsg) {
        this.mIsRespMsg = isRespMsg;
    }

    public boolean isRespMsg() {
        return mIsRespMsg;
    }
}
