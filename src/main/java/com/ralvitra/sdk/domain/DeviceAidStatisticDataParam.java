/*
 * Request parameters for an aid statistic: device id, aid, algorithm type, period type and a date
 * string. Values are set only by the constructor, so they are fixed once the object is built. The
 * constructor does no checks, so nulls are kept and returned as passed. The date stays an unparsed
 * string.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class DeviceAidStatisticDataParam {

    private String mDeviceId;
    private int mAid;
    private RalvitraSDKConstant.DeviceAidStatisticAlgType mAlgType;
    private RalvitraSDKConstant.DeviceAidStatisticPeriodType mPeriodType;
    private String mDate;

    public DeviceAidStatisticDataParam(String deviceId, int aid,
            RalvitraSDKConstant.DeviceAidStatisticAlgType algType,
            RalvitraSDKConstant.DeviceAidStatisticPeriodType periodType, String date) {
        this.mDeviceId = deviceId;
        this.mAid = aid;
        this.mAlgType = algType;
        this.mPeriodType = periodType;
        this.mDate = date;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getAid() {
        return mAid;
    }

    public RalvitraSDKConstant.DeviceAidStatisticAlgType getAlgType() {
        return mAlgType;
    }

    public RalvitraSDKConstant.DeviceAidStatisticPeriodType getPeriodType() {
        return mPeriodType;
    }

    public String getDate() {
        return mDate;
    }
}
