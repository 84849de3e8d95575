/*
 * Reports whether an operation succeeded, along with an error code and message. setErrorCode
 * derives the message from the code.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.SDKErrorCode;

public class Result {
	
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	
	/**
	 * Starts as FAILED, so a new Result reads as a failure until setSuccess(SUCCESS) is called.
	 */
	private int mSuccess = FAILED;
	private String mErrorCode;
	private String mErrorMsg;
    
    public Result() {}

    public void setSuccess(int success) {
        mSuccess = success;
    }

    /**
     * A null code becomes SDK_ERROR_GENERAL. The message comes from ErrorCodeManager, and
     * CUSTOM_ERROR_CODE_MAP is tried when that gives null. Calling this after setErrorMessage
     * replaces the message set there.
     */
    public void setErrorCode(String errorCode) {
    	if(errorCode==null){
    		mErrorCode = SDKErrorCode.SDK_ERROR_GENERAL;
    	}else{
    		mErrorCode = errorCode;
    	}
        
        if(mErrorCode != null)
            mErrorMsg = ErrorCodeManager.getInstance().getErrorMessage(mErrorCode);
        if(mErrorCode != null && mErrorMsg == null && SDKErrorCode.CUSTOM_ERROR_CODE_MAP != null)
        {
            mErrorMsg = SDKErrorCode.CUSTOM_ERROR_CODE_MAP.get(mErrorCode); 
        }
    }
    
    public void setErrorMessage(String message) {
    	mErrorMsg = message;
    }
    
    public int getSuccess() {
        return mSuccess;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMsg;
    }

}
