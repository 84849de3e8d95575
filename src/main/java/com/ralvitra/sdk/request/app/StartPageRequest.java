/*
 * Requests an app's start-page picture as an image download into the "AdPic" directory. The saved
 * file is then loaded into AppStartPageInfo and sent on event 36.
 */
package com.ralvitra.sdk.request.app;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.domain.AppStartPageInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdCardFileStore;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageRequest extends ApiRequest {

    public static final String TAG = StartPageRequest.class.getSimpleName();
    private AppStartPageInfo startPageInfo = null;

    public StartPageRequest(String appId) {
        startPageInfo = new AppStartPageInfo();
        this.httpMethod = "GET";
        this.path = "/startpage/" + appId;
        this.parseJson = false;
        // The transport reads pictureFlag and imageDir through isPicture and getImageDir.
        // handleData loads from the same "AdPic" directory, so the two names must match.
        this.pictureFlag = true;
        this.imageDir = "AdPic";
        startPageInfo.setAppId(appId);
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {

        // A reply without fileName fails with "-17", and nothing is loaded.
        if (!jsonData.has("fileName")) {
            Log.e(TAG, "请求启动页未返回文件名称");
            errorCode = "-17";
            postResult(false);
            return;
        }
        // A picture that fails to load still counts as success; the event then carries info with
        // no drawable set.
        Drawable drawable = SdCardFileStore.loadDrawable("AdPic", jsonData.getString("fileName"));
        if (drawable != null) {
            startPageInfo.setPictureDrawable(drawable);
        }

        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }

        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(36, result, startPageInfo);
    }
}
