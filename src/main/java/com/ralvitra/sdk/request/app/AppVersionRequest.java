/*
 * Asks the server for the latest Android version of an app and turns the reply into an
 * AppLatestVersionInfo sent on event 31. handleData and onFailure both dispatch event 31, and on
 * failure the info object is null.
 */
package com.ralvitra.sdk.request.app;

import com.ralvitra.sdk.domain.AppLatestVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONObject;

/**
 * 查询应用最新版本接口:
 * 1)通过调用"/version/{appId}/android"接口
 * 2)将解析出的版本信息通过事件分发
 */
public class AppVersionRequest extends ApiRequest {

    public static final String TAG = AppVersionRequest.class.getSimpleName();

    public AppVersionRequest(String appId) {
        this.httpMethod = "GET";
        this.path = "/version/" + appId + "/android";
        this.parseJson = false;
    }

    @Override
    protected void handleData(JSONObject jsonData) {

        Result result = new Result();
        String code = "-2";
        AppLatestVersionInfo appLatestVersionInfo = null;

        // Without a version field the event still goes out, with error code "-17", success left
        // unset and a null info object.
        if (!jsonData.has("version")) {
            Log.e(TAG, "查询版本信息结果未返回最新版本号.");
            code = "-17";
        } else {
            result.setSuccess(0);
            code = "0";
            appLatestVersionInfo = new AppLatestVersionInfo();
            appLatestVersionInfo.setVersion(jsonData.optString("version"));
            // optInt returns 0 and optString returns an empty string for missing fields, so only
            // version is required.
            appLatestVersionInfo.setVersionCode(jsonData.optInt("versionCode"));
            appLatestVersionInfo.setVersionInfo(jsonData.optString("note"));
            appLatestVersionInfo.setDownloadUrl(jsonData.optString("url"));

            // Only a force value equal to 1 marks a forced update. A missing field or any other
            // number, for example 2, gives false.
            int force = jsonData.optInt("force", 0);
            if (force == 1)
                appLatestVersionInfo.setForceUpdate(true);
            else
                appLatestVersionInfo.setForceUpdate(false);
        }

        result.setErrorCode(code);
        SdkSession.getInstance().dispatchEvent(31, result, appLatestVersionInfo);
    }

    @Override
    protected void onFailure() {

        Result result = new Result();
        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(31, result, null);
    }
}
