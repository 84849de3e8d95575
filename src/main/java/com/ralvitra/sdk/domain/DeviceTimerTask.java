package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * 定时任务对象。
 * 
 *
 */
public class DeviceTimerTask {

    private String mDeviceId;

    /**
     * A new task starts enabled and not expired. The two flags are independent, so a task can be
     * enabled and expired at once.
     */
    private boolean mEnable = true;

    private boolean mExpired = false;

    private String mAid;

    private String mTaskId;

    private String mValue;

    /**
     * Type defaults to ONCE and action type to OPT. The setters store null if given it, so after
     * setType(null) the getter returns null, not the default.
     */
    private RalvitraSDKConstant.DeviceTimeTaskType mType = RalvitraSDKConstant.DeviceTimeTaskType.ONCE;

    private RalvitraSDKConstant.DeviceTimeTaskActionType mActionType = RalvitraSDKConstant.DeviceTimeTaskActionType.OPT;

    /**
     * The period is in days, and 0 means the task does not repeat. There is no range check, so a
     * negative value is kept as given.
     */
    private int mPeriod = 0;

    /**
     * The time is a Unix timestamp in an int and defaults to 0. An int holds at most 2147483647,
     * so larger timestamps cannot be stored here.
     */
    private int mTime = 0;

    private String mNote;

    /**
     * 获取设备ID
     * @return 设备ID
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 设置设备ID
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    /**
     * 定时任务是否可用
     * @return 可用返回true，不可用返回false
     */
    public boolean isEnable() {
        return mEnable;
    }

    /**
     * 设置定时任务可用
     * @param enable 是否可用标志位
     */
    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    /**
     * 定时任务是否过期
     * @return 过期返回true，未过期返回false
     */
    public boolean isExpired() {
        return mExpired;
    }

    /**
     * 设置定时任务是否过期
     * @param expired 是否过期标志位
     */
    public void setExpired(boolean expired) {
        this.mExpired = expired;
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

    /**
     * 获取参数值
     * @return 参数值
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 设置参数值
     * @param value 参数值
     */
    public void setValue(String value) {
        this.mValue = value;
    }

    /**
     * 获取定时任务类型
     * @return 定时任务类型
     */
    public RalvitraSDKConstant.DeviceTimeTaskType getType() {
        return mType;
    }

    /**
     * 设置定时任务类型
     * @param type 定时任务类型
     */
    public void setType(RalvitraSDKConstant.DeviceTimeTaskType type) {
        this.mType = type;
    }

    /**
     * 获取定时任务执行动作类型
     * @return 动作类型
     */
    public RalvitraSDKConstant.DeviceTimeTaskActionType getActionType() {
        return mActionType;
    }

    /**
     * 设置定时任务执行动作类型
     * @param actionType 动作类型
     */
    public void setActionType(RalvitraSDKConstant.DeviceTimeTaskActionType actionType) {
        this.mActionType = actionType;
    }

    /**
     * 获取定时任务的动作重复周期，单位：天
     * @return 重复周期，0代表该任务不重复
     */
    public int getPeriod() {
        return mPeriod;
    }

    /**
     * 设置定时任务的动作重复周期,单位：天
     * @param period 重复周期，0代表该任务不重复
     */
    public void setPeriod(int period) {
        this.mPeriod = period;
    }

    /**
     * 获取定时任务的Unix时间戳
     * @return 定时任务触发时间戳
     */
    public int getTime() {
        return mTime;
    }

    /**
     * 设置定时任务动作执行的时间戳
     * @param time Unix时间戳
     */
    public void setTime(int time) {
        this.mTime = time;
    }

    /**
     * 获取定时任务的描述
     * @return 定时任务的描述
     */
    public String getNote() {
        return mNote;
    }

    /**
     * 设置定时任务的描述
     * @param note 定时任务的描述
     */
    public void setNote(String note) {
        this.mNote = note;
    }

}
