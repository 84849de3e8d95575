/*
 * Mutable pair of an aid string and its value string; both stay null until their setters run.
 */
package com.ralvitra.sdk.domain;

public class AidStatus {

    private String mAid;
    private String mValue;

    public String getAid() {
        return mAid;
    }

    public void setAid(String aid) {
        this.mAid = aid;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }
}
