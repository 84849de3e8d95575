package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * 定时任务参数对象。
 * 
 *
 */
public class DeviceTimerTaskParam {

    private String mDeviceId;

    /**
     * The defaults match DeviceTimerTask: enabled, ONCE, OPT, period 0 and time 0.
     */
    private boolean mEnable = true;

    private String mAid;

    private String mValue;

    private String mNote;

    /**
     * The type is one DeviceTimeTaskType value, and setType(null) replaces the ONCE default with
     * null.
     */
    private RalvitraSDKConstant.DeviceTimeTaskType mType = RalvitraSDKConstant.DeviceTimeTaskType.ONCE;

    private RalvitraSDKConstant.DeviceTimeTaskActionType mActionType = RalvitraSDKConstant.DeviceTimeTaskActionType.OPT;

    /**
     * The period counts days, and 0 means no repeat. Values are stored without any range check.
     */
    private int mPeriod = 0;

    /**
     * The Unix timestamp is kept in an int and stays 0 until the constructor or setTime sets it.
     */
    private int mTime = 0;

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
     * 获取启用状态，启用或者禁用
     * @return 启用状态
     */
    public boolean isEnable() {
        return mEnable;
    }

    /**
     * 设置定时任务状态，启用或禁用
     * @param enable 启用状态
     */
    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    /**
     * 获取定时任务参数
     * @return 参数值
     */
    public String getAid() {
        return mAid;
    }

    /**
     * 设置定时任务参数
     * @param aid 定时任务参数
     */
    public void setAid(String aid) {
        this.mAid = aid;
    }

    /**
     * 获取定时任务描述
     * @return 定时任务描述
     */
    public String getNote() {
        return mNote;
    }

    /**
     * 设置定时任务描述
     * @param note 定时任务描述
     */
    public void setNote(String note) {
        this.mNote = note;
    }

    /**
     * 获取定时任务参数取值
     * @return 取值
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 设置定时任务参数取值
     * @param value 定时任务参数取值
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
     * @return 定时任务执行动作类型
     */
    public RalvitraSDKConstant.DeviceTimeTaskActionType getActionType() {
        return mActionType;
    }

    /**
     * 设置定时任务执行动作类型
     * @param actionType 定时任务执行动作类型
     */
    public void setActionType(RalvitraSDKConstant.DeviceTimeTaskActionType actionType) {
        this.mActionType = actionType;
    }

    /**
     * 获取定时任务周期
     * @return 周期，0代表任务不重复，单位：天
     */
    public int getPeriod() {
        return mPeriod;
    }

    /**
     * 设置定时任务周期,0代表任务不重复
     * @param period 周期，单位：天
     */
    public void setPeriod(int period) {
        this.mPeriod = period;
    }

    /**
     * 获取定时任务时间戳
     * @return Unix类型的时间戳
     */
    public int getTime() {
        return mTime;
    }

    /**
     * 设置定时任务时间戳
     * @param time Unix类型的时间戳
     */
    public void setTime(int time) {
        this.mTime = time;
    }

    /**
     * 空参构造方法
     */
    public DeviceTimerTaskParam() {

    }

    /**
     * 构造方法
     * @param deviceId 设备ID
     * @param aid 参数
     * @param value 参数值
     * @param time 时间戳
     */
    public DeviceTimerTaskParam(String deviceId, String aid, String value, int time) {
        // Only these four fields are set here. Enable, note, type, action type and period keep
        // their field defaults, and strings are stored as given, even null.
        this.mDeviceId = deviceId;
        this.mAid = aid;
        this.mValue = value;
        this.mTime = time;
    }

}
