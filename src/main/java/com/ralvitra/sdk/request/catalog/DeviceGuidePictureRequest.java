/*
 * Downloads a guide picture from a full URL, loads the saved file from "AddPic" into a
 * DeviceGuidePicture and sends it on event 33. buildUrl is overridden here, so the path field
 * holds the whole URL rather than a suffix.
 */
package com.ralvitra.sdk.request.catalog;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.domain.DeviceGuidePicture;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdCardFileStore;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载产品添加引导页图片:
 * 1)直接请求传入的图片地址
 * 2)图片保存到"AddPic"目录后加载并通过事件分发
 */
public class DeviceGuidePictureRequest extends ApiRequest {

    /**
     * Created in the constructor with the URL set, so failure events also carry which picture was
     * requested.
     */
    private DeviceGuidePicture picture = null;

    /**
     * pictureUrl is a complete URL; buildUrl returns it unchanged without adding the API base.
     */
    public DeviceGuidePictureRequest(String pictureUrl) {
        picture = new DeviceGuidePicture();
        this.path = pictureUrl;
        this.imageDir = "AddPic";
        this.httpMethod = "GET";
        picture.setPictureUrl(pictureUrl);
    }

    @Override
    public String buildUrl() {
        return path;
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {
        // Without fileName the request fails with "-17". The TAG used in this class's log calls is
        // ApiRequest's, since this class declares none of its own.
        if (!jsonData.has("fileName")) {
            Log.e(TAG, "设备引导图片下载异常，未返回文件名称.");
            errorCode = "-17";
            postResult(false);
            return;
        }
        // The name is stored on the request, so later getFileName calls return the saved file's
        // name.
        this.fileName = jsonData.getString("fileName");
        Drawable drawable = SdCardFileStore.loadDrawable("AddPic", this.fileName);
        // An image that cannot be loaded fails with "-17".
        if (drawable != null) {
            picture.setPictureDrawable(drawable);
            postResult(true);
        } else {
            errorCode = "-17";
            postResult(false);
        }
    }

    @Override
    protected void onFailure() {
        Log.e(TAG, "获取设备的添加引导页图片失败" + errorCode);
        postResult(false);
    }

    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }

        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(33, result, picture);
    }
}
