/*
 * Mutable holder of one alarm message: device id, content, level, an offline flag and a receive
 * time, all stored as given with no checks. Strings start null and the flag starts false. The time
 * is kept as a plain string and never parsed here.
 */
package com.ralvitra.sdk.domain;

public class AlarmMsgInfo {

    private String mDeviceId;
    private String mContent;
    private String mLevel;
    private boolean mOffline;
    private String mRecvTime;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        this.mLevel = level;
    }

    public boolean isOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        this.mOffline = offline;
    }

    public String getRecvTime() {
        return mRecvTime;
    }

    public void setRecvTime(String recvTime) {
        this.mRecvTime = recvTime;
    }
}
