package com.ralvitra.sdk.domain;

import org.json.JSONObject;

/**
 * 红外遥控设备定时任务参数
 *
 * 
 */
public class IRDeviceTimerTaskParam extends DeviceTimerTaskParam {

    /**
     * Both library IDs are plain strings and stay null unless given.
     */
    private String mDeviceLibId;

    private String mCurrentAppLibId;

    /**
     * The status JSONObject is held by reference, so later changes the caller makes to it show
     * through getDeviceStatus.
     */
    private JSONObject mCurrentDeviceStatus;

    /**
     * 构造方法
     */
    public IRDeviceTimerTaskParam() {

    }

    /**
     * 构造方法
     * @param deviceId 设备ID
     * @param aid 参数
     * @param value 参数值
     * @param time 时间戳
     * @param deviceLibId 设备库ID
     * @param currentAppLibId 当前红外宝库ID
     * @param irDeviceStatus 红外设备状态
     */
    public IRDeviceTimerTaskParam(String deviceId, String aid, String value, int time, String deviceLibId, String currentAppLibId, JSONObject irDeviceStatus) {
        // The superclass constructor runs first and sets device ID, aid, value and time. Enable,
        // type, action type and period stay at their defaults.
        super(deviceId, aid, value, time);
        this.mDeviceLibId = deviceLibId;
        this.mCurrentAppLibId = currentAppLibId;
        this.mCurrentDeviceStatus = irDeviceStatus;
    }

    /**
     * 设置红外遥控设备库ID
     * @param deviceLibId 红外遥控设备库ID
     */
    public void setDeviceLibId(String deviceLibId) {
        this.mDeviceLibId = deviceLibId;
    }

    /**
     * 获取红外遥控设备库ID
     * @return 红外遥控设备库ID
     */
    public String getDeviceLibId() {
        return mDeviceLibId;
    }

    /**
     * 设置当前红外宝库ID
     * @param currentAppLibId 当前红外宝库ID
     */
    public void setCurrentAppLibId(String currentAppLibId) {
        this.mCurrentAppLibId = currentAppLibId;
    }

    /**
     * 获取当前红外宝库ID
     * @return 当前红外宝库ID
     */
    public String getCurrentAppLibId() {
        return mCurrentAppLibId;
    }

    /**
     * 设置当前红外遥控设备状态
     * @param deviceStatus 红外遥控设备状态
     */
    public void setDeviceStatus(JSONObject deviceStatus) {
        this.mCurrentDeviceStatus = deviceStatus;
    }

    /**
     * 获取当前红外遥控设备状态
     * @return 当前红外遥控设备状态
     */
    public JSONObject getDeviceStatus() {
        return mCurrentDeviceStatus;
    }

}
