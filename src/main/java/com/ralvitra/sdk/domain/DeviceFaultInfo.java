/*
 * Pairs a device id with an array of fault strings; the array is stored and returned by reference,
 * so edits to it change this object.
 */
package com.ralvitra.sdk.domain;

public class DeviceFaultInfo {

    private String mDeviceId;
    private String[] mDeviceFaults;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String[] getDeviceFaults() {
        return mDeviceFaults;
    }

    public void setDeviceFaults(String[] deviceFaults) {
        this.mDeviceFaults = deviceFaults;
    }
}
