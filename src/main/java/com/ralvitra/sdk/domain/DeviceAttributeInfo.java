/*
 * Links a device model string to its list of DeviceAid entries; the list is stored and returned by
 * reference and is null until setAidList runs.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

public class DeviceAttributeInfo {

    private String mDeviceModel;
    private List<DeviceAid> mAidList;

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    public List<DeviceAid> getAidList() {
        return mAidList;
    }

    public void setAidList(List<DeviceAid> aidList) {
        this.mAidList = aidList;
    }
}
