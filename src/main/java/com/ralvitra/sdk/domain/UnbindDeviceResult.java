/*
 * Records the outcome of unbinding a device: the device id, the unbind type and a user id, all set
 * and read through accessors.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class UnbindDeviceResult {
    private String mDeviceId;
    /**
     * Starts as UNBIND, so getUnbindType returns UNBIND until setUnbindType is called.
     */
    private RalvitraSDKConstant.UnbindType mType = RalvitraSDKConstant.UnbindType.UNBIND;
    private String mUid;
    
    public UnbindDeviceResult() {}
    
    public String getDeviceId() {
        return mDeviceId;
    }
    
    public void setDeviceId(String id) {
        this.mDeviceId = id;
    }
    
    public RalvitraSDKConstant.UnbindType getUnbindType() {
        return mType;
    }
    
    public void setUnbindType(RalvitraSDKConstant.UnbindType type) {
        this.mType = type;
    }

    public String getUid() {
        return this.mUid;
    }
    
    public void setUid(String uid) {
        this.mUid = uid;
    }
}
