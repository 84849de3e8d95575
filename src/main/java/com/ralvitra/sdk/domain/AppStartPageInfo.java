/*
 * Pairs an app id with a start-page Drawable; the getter returns the same Drawable object that was
 * stored, and both fields are null until set.
 */
package com.ralvitra.sdk.domain;

import android.graphics.drawable.Drawable;

public class AppStartPageInfo {

    private String mAppId;
    private Drawable mPictureDrawable;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public Drawable getPictureDrawable() {
        return mPictureDrawable;
    }

    public void setPictureDrawable(Drawable pictureDrawable) {
        this.mPictureDrawable = pictureDrawable;
    }
}
