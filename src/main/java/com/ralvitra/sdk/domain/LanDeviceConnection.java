/*
 * Holds the LAN link state for one device: an id, the last send and receive times, and an online
 * flag. Callers set and read all of them through plain accessors.
 */
package com.ralvitra.sdk.domain;

public class LanDeviceConnection {
    private String mId;
    private long mLastSendTime;
    private long mLastRecvTime;
    private boolean mLanOnline;

    /**
     * Both times start at 0 and stay there until a setter runs. The online flag starts false.
     */
    public LanDeviceConnection() {
        mLastSendTime = 0;
        mLastRecvTime = 0;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public long getLastSendTime() {
        return mLastSendTime;
    }

    public void setLastSendTime(long time) {
        this.mLastSendTime = time;
    }

    public long getLastRecvTime() {
        return mLastRecvTime;
    }

    public void setLastRecvTime(long time) {
        this.mLastRecvTime = time;
    }

    public boolean isLanOnline() {
        return mLanOnline;
    }

    public void setLanOnline(boolean isOnline) {
        this.mLanOnline = isOnline;
    }
}
