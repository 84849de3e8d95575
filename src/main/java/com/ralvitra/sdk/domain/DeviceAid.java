/*
 * Describes one device attribute: numeric aid, name, type code, value bounds, a read-only flag and
 * a map from string to string. Every setter stores its value without checks. The map is kept by
 * reference and is null until set. The type code is a plain int with no mapping defined here.
 */
package com.ralvitra.sdk.domain;

import java.util.Map;

public class DeviceAid {

    private int mAid;
    private String mAidName;
    private int mAidType;
    /**
     * Nothing checks that the minimum is not above the maximum or that values fall between them;
     * both bounds default to 0 when unset.
     */
    private int mAidValueMax;
    private int mAidValueMin;
    private boolean mReadOnly;
    private Map<String, String> mAidValueMap;

    public int getAid() {
        return mAid;
    }

    public void setAid(int aid) {
        this.mAid = aid;
    }

    public String getAidName() {
        return mAidName;
    }

    public void setAidName(String aidName) {
        this.mAidName = aidName;
    }

    public int getAidType() {
        return mAidType;
    }

    public void setAidType(int aidType) {
        this.mAidType = aidType;
    }

    public int getAidValueMax() {
        return mAidValueMax;
    }

    public void setAidValueMax(int aidValueMax) {
        this.mAidValueMax = aidValueMax;
    }

    public int getAidValueMin() {
        return mAidValueMin;
    }

    public void setAidValueMin(int aidValueMin) {
        this.mAidValueMin = aidValueMin;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.mReadOnly = readOnly;
    }

    public Map<String, String> getAidValueMap() {
        return mAidValueMap;
    }

    public void setAidValueMap(Map<String, String> aidValueMap) {
        this.mAidValueMap = aidValueMap;
    }
}
