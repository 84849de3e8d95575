package com.ralvitra.sdk.domain;

/**
 * 设备的私有数据
 *
 */
public class DevicePrivateData {

    private String mDid;

    /**
     * The update time is held as a String rather than a number, so callers must parse it before
     * comparing times. It is null until set.
     */
    private String mUpdateTime;

    /**
     * Saved data is an opaque string that this class neither parses nor limits.
     */
    private String mSavedData;

    /**
     * 获取设备的私有数据的设备ID
     * @return 设备ID
     */
    public String getDeviceId() {
        return mDid;
    }

    /**
     * 设置设备的私有数据的设备ID
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        this.mDid = deviceId;
    }

    /**
     * 获取最后更新时间
     * @return 更新时间戳
     */
    public String getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * 设置更新时间
     * @param updateTime 更新时间戳
     */
    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * 获取保存的私有数据
     * @return 保存的私有数据
     */
    public String getSavedData() {
        return mSavedData;
    }

    /**
     * 设置被保存的私有数据
     * @param savedData 设备的私有数据
     */
    public void setSavedData(String savedData) {
        this.mSavedData = savedData;
    }

}
