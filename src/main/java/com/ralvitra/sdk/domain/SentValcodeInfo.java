/*
 * Describes a valcode request: its ValcodeType, how it is received, the receiver and a platform
 * id, all set and read through accessors.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class SentValcodeInfo {
	RalvitraSDKConstant.ValcodeType mType;
	RalvitraSDKConstant.ValcodeReceiveType mReceiveType;
	/**
	 * Defaults to 1. When given null, setPlatformId keeps the current value instead of unboxing
	 * the null Integer, which would throw.
	 */
	private int mPlatformId = 1;
	private String mReceiver;
	
	public SentValcodeInfo() {
		
	}
	
	public int getPlatformId() {
	    return this.mPlatformId;
	}
	
	public void setPlatformId(Integer platformId) {
        if(platformId != null)
            this.mPlatformId = platformId;
    }

	public String getReceiver() {
		return mReceiver;
	}

	public void setReceiver(String receiver) {
		this.mReceiver = receiver;
	}

	public RalvitraSDKConstant.ValcodeReceiveType getValcodeReceiveType() {
		return mReceiveType;
	}

	public void setValcodeReceiveType(RalvitraSDKConstant.ValcodeReceiveType receiveType) {
		this.mReceiveType = receiveType;
	}

	public RalvitraSDKConstant.ValcodeType getValcodeType() {
		return mType;
	}

	public void setValcodeType(RalvitraSDKConstant.ValcodeType type) {
		this.mType = type;
	}

}
