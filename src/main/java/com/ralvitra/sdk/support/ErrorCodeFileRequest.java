/*
 * Downloads the error code file for a given type and the session's current locale with a GET on
 * /error/{type}/{locale}/file, with parseJson turned off. When the response object holds
 * "fileName", ErrorCodeManager reloads its properties. Otherwise, and on failure, the outcome is
 * only logged and no event is dispatched.
 */
package com.ralvitra.sdk.support;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载错误码文件
 */
public class ErrorCodeFileRequest extends ApiRequest {

    public static final String TAG = ErrorCodeFileRequest.class.getSimpleName();

    public ErrorCodeFileRequest(String type) {
        httpMethod = "GET";
        path = "/error/" + type + "/" + SdkSession.getInstance().fetchLocale().toString() + "/file";
        parseJson = false;
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        if (!data.has("fileName")) {
            // 响应结果中没有filename
            Log.e(TAG, "请求错误码文件返回结果异常.");
        } else {
            Log.i(TAG, "错误码文件下载成功.");
            ErrorCodeManager.getInstance().loadProperties();
        }
    }

    @Override
    protected void onFailure() {
        Log.e(TAG, "错误码文件下载失败 - " + errorCode);
    }
}
