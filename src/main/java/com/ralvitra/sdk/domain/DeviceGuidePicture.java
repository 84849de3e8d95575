/*
 * Pairs a picture URL with a Drawable. Nothing ties the Drawable to the URL, and both stay null
 * until their setters run.
 */
package com.ralvitra.sdk.domain;

import android.graphics.drawable.Drawable;

public class DeviceGuidePicture {

    private String mPictureUrl;
    private Drawable mPictureDrawable;

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
    }

    public Drawable getPictureDrawable() {
        return mPictureDrawable;
    }

    public void setPictureDrawable(Drawable pictureDrawable) {
        this.mPictureDrawable = pictureDrawable;
    }
}
