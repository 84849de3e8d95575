package com.ralvitra.sdk.domain;

/**
 * 添加定时任务后的定时任务信息
 *
 */
public class AddDeviceTimerTaskResult {

    /**
     * All four fields start as null and are only changed by their setters. Nothing here checks
     * their format, so any getter may return null.
     */
    private String mDeviceId;

    private String mAid;

    private String mValue;

    /**
     * The task ID is stored exactly as passed to setTaskId.
     */
    private String mTaskId;

    /**
     * 获取设备ID
     * @return 设备ID
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 设置设备ID
     * @param did 设备ID
     */
    public void setDeviceId(String did) {
        this.mDeviceId = did;
    }

    /**
     * 获取参数
     * @return 参数
     */
    public String getAid() {
        return mAid;
    }

    /**
     * 设置参数
     * @param aid 参数
     */
    public void setAid(String aid) {
        this.mAid = aid;
    }

    /**
     * 获取参数的值
     * @return 参数的值
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 设置参数的值
     * @param value 参数的值
     */
    public void setValue(String value) {
        this.mValue = value;
    }

    /**
     * 获取定时任务ID
     * @return 定时任务ID
     */
    public String getTaskId() {
        return mTaskId;
    }

    /**
     * 设置定时任务ID
     * @param tid 定时任务ID
     */
    public void setTaskId(String tid) {
        this.mTaskId = tid;
    }

}
