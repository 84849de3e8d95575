/*
 * Plain holder for one official message: its id, title, content and push time. All four are kept
 * as strings exactly as set, with no parsing, and each is null until its setter is called.
 */
package com.ralvitra.sdk.domain;

public class OfficialMessageDetail {

    private String mMessageId;
    private String mTitle;
    private String mContent;
    private String mPushTime;

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getPushTime() {
        return mPushTime;
    }

    public void setPushTime(String pushTime) {
        this.mPushTime = pushTime;
    }
}
