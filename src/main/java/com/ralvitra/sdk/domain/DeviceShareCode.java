/*
 * Holds a device id together with a share code for it, both as text and as a Bitmap image. Every
 * field starts null and is filled only through its setter, and nothing that is stored is checked.
 */
package com.ralvitra.sdk.domain;

import android.graphics.Bitmap;

public class DeviceShareCode {

    private String mDeviceId;
    private String mDeviceShareCode;
    private Bitmap mDeviceShareCodeBitmap;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDeviceShareCode() {
        return mDeviceShareCode;
    }

    public void setDeviceShareCode(String deviceShareCode) {
        this.mDeviceShareCode = deviceShareCode;
    }

    public Bitmap getDeviceShareCodeBitmap() {
        return mDeviceShareCodeBitmap;
    }

    public void setDeviceShareCodeBitmap(Bitmap deviceShareCodeBitmap) {
        this.mDeviceShareCodeBitmap = deviceShareCodeBitmap;
    }
}
