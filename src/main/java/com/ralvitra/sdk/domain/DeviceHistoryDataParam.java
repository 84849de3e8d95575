/*
 * Request parameter holding only a device id, fixed by the constructor since there is no setter.
 */
package com.ralvitra.sdk.domain;

public class DeviceHistoryDataParam {

    private String mDeviceId;

    public DeviceHistoryDataParam(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
