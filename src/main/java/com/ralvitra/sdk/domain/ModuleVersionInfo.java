/*
 * Describes a version update for one device, filled from JSON by initFromJson and read through
 * getters. getType turns the raw otaType number into an upgrade type, and getTimeStr formats the
 * stored ts value.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleVersionInfo {

    /**
     * -1 matches no case in getType, so the type reads ERROR until JSON supplies otaType.
     */
    private int mOtaType = -1;
    private String mVersion = null;
    private String mNewVersion = null;
    private String mInfo = null;
    private long mTime ;
    private String mDeviceId;
    private boolean mCancel;
    
    public ModuleVersionInfo() {
    }

	public ModuleVersionInfo(String deviceId) {
		this.mDeviceId = deviceId;
	}

    /**
     * 0 gives MODULE and 1 gives DEVICE. Anything else, including the default -1, gives ERROR.
     */
    public RalvitraSDKConstant.MODULE_UPGRADE_TYPE getType() {
		switch (mOtaType) {
		case 0:
			return RalvitraSDKConstant.MODULE_UPGRADE_TYPE.MODULE;
		case 1:
			return RalvitraSDKConstant.MODULE_UPGRADE_TYPE.DEVICE;
		}
		return RalvitraSDKConstant.MODULE_UPGRADE_TYPE.ERROR;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public String getVersionInfo() {
        return mInfo;
    }

    public Long getVersionTime() {
        return mTime;
    }

    /**
     * Only keys that are present overwrite fields, so absent keys keep earlier values, and a null
     * object changes nothing. When both "did" and "sid" exist, "did" wins. A "ts" value that is
     * not a whole-number string makes Long.parseLong throw NumberFormatException.
     */
    public void initFromJson(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null) return;
        if(jsonObject.has("did"))
            mDeviceId = jsonObject.getString("did");
        else if(jsonObject.has("sid"))
            mDeviceId = jsonObject.getString("sid");
        if(jsonObject.has("otaType"))
            mOtaType = jsonObject.optInt("otaType");
        if(jsonObject.has("ver"))
            mVersion = jsonObject.optString("ver");
        if(jsonObject.has("newVer"))
            mNewVersion = jsonObject.optString("newVer");
        if(jsonObject.has("info"))
            mInfo = jsonObject.optString("info");
        if(jsonObject.has("ts"))
            mTime = Long.parseLong(jsonObject.getString("ts"));
        // A present "cancel" that is 1, or that cannot be read as an int, sets the flag true; any
        // other number sets it false. Without the key the flag stays false.
        if(jsonObject.has("cancel"))
            mCancel = (jsonObject.optInt("cancel", 1) == 1);
    }


    public String getDeviceId() {
        return this.mDeviceId;
    }

	public boolean isUpgradeCanCancel(){
	    return mCancel;
	}

    public String getTimeStr() {
        // mTime is taken as seconds, so 1000 becomes 1000000 ms. The "HH" pattern gives a 24-hour
        // clock.
        Date date = new Date(mTime * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return formatter.format(date);
    }
}
