/*
 * Reports one device's module update state: the device, the upgrade type, a progress number and a
 * status decoded from a raw integer code. Callers fill it through setters. setCurrentStatus turns
 * the numeric code into the ModuleUpdateStatus enum that getCurrentStatus returns.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class ModuleUpdateProgress {

    private String mDeviceId;
    private RalvitraSDKConstant.ModuleUpdateStatus mStatus;
    private int mProgress;
    private RalvitraSDKConstant.MODULE_UPGRADE_TYPE mType;

    public String getDeviceId() {
        return mDeviceId;
    }
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }
    public RalvitraSDKConstant.ModuleUpdateStatus getCurrentStatus() {
        return mStatus;
    }
    /**
     * Codes 1 to 4 map to the download phases and 5 to 8 to the upgrade phases, in that order. For
     * example, 3 gives DOWNLOAD_SUCCESS and 8 gives UPGRADE_FAIL. Any other code, such as 0 or 9,
     * matches no case and keeps the previous status, which is null if none was ever set.
     */
    public void setCurrentStatus(int status) {
    	switch(status){
    	case 1:
    		mStatus = RalvitraSDKConstant.ModuleUpdateStatus.START_DOWNLOAD;
    		break;
    	case 2:
    		mStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOADING;
    		break;
    	case 3:
    		mStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOAD_SUCCESS;
    		break;
    	case 4:
    		mStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOAD_FAIL;
    		break;
    	case 5:
            mStatus = RalvitraSDKConstant.ModuleUpdateStatus.START_UPGRADE;
            break;
    	case 6:
            mStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADING;
            break;
    	case 7:
    	    mStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADE_SUCCESS;
            break;
        case 8:
            mStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADE_FAIL;
            break;
    	}
    }
    public int getCurrentProgress() {
        return mProgress;
    }
    public void setCurrentProgress(int progress) {
        this.mProgress = progress;
    }
    public RalvitraSDKConstant.MODULE_UPGRADE_TYPE getType() {
        return mType;
    }
    public void setType(RalvitraSDKConstant.MODULE_UPGRADE_TYPE type) {
        this.mType = type;
    }
}
