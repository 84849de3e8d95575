/*
 * Holds a group operation type and a group id; the id reads 0 and the type null until their
 * setters run, and nothing here checks them.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class DeviceGroupOperateInfo {

    private RalvitraSDKConstant.DeviceGroupOptType mOptType;
    private int mGroupId;

    public RalvitraSDKConstant.DeviceGroupOptType getOptType() {
        return mOptType;
    }

    public void setOptType(RalvitraSDKConstant.DeviceGroupOptType optType) {
        this.mOptType = optType;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }
}
