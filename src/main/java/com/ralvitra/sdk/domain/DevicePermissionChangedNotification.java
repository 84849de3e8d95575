/*
 * Notification about a change on one device: an offline flag, the device id, a message type enum
 * and a nickname. All fields are mutable and stored without checks. The flag starts false and the
 * others start null.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class DevicePermissionChangedNotification {

    private boolean mOffline;
    private String mDeviceId;
    private RalvitraSDKConstant.NotifyMessageType mType;
    private String mNickName;

    public boolean isOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        this.mOffline = offline;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public RalvitraSDKConstant.NotifyMessageType getType() {
        return mType;
    }

    public void setType(RalvitraSDKConstant.NotifyMessageType type) {
        this.mType = type;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }
}
