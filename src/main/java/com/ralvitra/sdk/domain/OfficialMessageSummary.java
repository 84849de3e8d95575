/*
 * Plain holder for a summary entry of an official message: an integer type, a message id, a URL
 * and a title. mType defaults to 0 and the strings to null until they are set.
 */
package com.ralvitra.sdk.domain;

public class OfficialMessageSummary {

    private int mType;
    private String mMsgId;
    private String mUrl;
    private String mTitle;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        this.mMsgId = msgId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
