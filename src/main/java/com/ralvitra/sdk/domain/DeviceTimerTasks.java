/*
 * Wraps a list of device timer tasks behind one getter and setter that share the same list
 * reference.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

/**
 * 设备定时任务列表对象
 * 
 *
 */
public class DeviceTimerTasks {

    /**
     * Null until the setter runs.
     */
    private List<DeviceTimerTask> mTimerTaskList;

    /**
     * 获取定时任务列表
     * @return 定时任务列表
     */
    public List<DeviceTimerTask> getDeviceTimerTaskList() {
        return mTimerTaskList;
    }

    /**
     * 设置定时任务列表
     * @param timerTaskList 定时任务列表
     */
    public void setDeviceTimerTaskList(List<DeviceTimerTask> timerTaskList) {
        this.mTimerTaskList = timerTaskList;
    }

}
