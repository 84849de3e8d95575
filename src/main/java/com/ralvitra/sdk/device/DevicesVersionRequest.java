/*
 * Queries the latest versions with a GET on /devices/version and flattens the answer into one
 * DevicesModuleVersionInfo. Each element of the "data" array yields a module entry, followed by
 * one entry per object in its optional "devs" array, all added to the same collection in response
 * order. postResult dispatches event 26 with that collection on both success and failure.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.DevicesModuleVersionInfo;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备最新版本
 */
public class DevicesVersionRequest extends ApiRequest {

    public static final String TAG = DevicesVersionRequest.class.getSimpleName();
    private DevicesModuleVersionInfo versionInfos = new DevicesModuleVersionInfo();

    public DevicesVersionRequest() {
        httpMethod = "GET";
        path = "/devices/version";
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        // A response without "data" is logged, sets "-17" and is reported as a failure with the
        // collection still empty.
        if (!data.has("data")) {
            Log.e(TAG, "版本数据返回异常.");
            errorCode = "-17";
            postResult(false);
            return;
        }
        JSONArray array = data.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            //获取模块信息
            ModuleVersionInfo moduleInfo = new ModuleVersionInfo();
            moduleInfo.initFromJson(object);
            versionInfos.addModuleVersion(moduleInfo);
            //获取设备版本信息
            if (object.has("devs")) {
                JSONArray deviceArray = object.getJSONArray("devs");
                for (int j = 0; j < deviceArray.length(); j++) {
                    JSONObject deviceObject = deviceArray.getJSONObject(j);
                    ModuleVersionInfo deviceVersionInfo = new ModuleVersionInfo();
                    deviceVersionInfo.initFromJson(deviceObject);
                    versionInfos.addModuleVersion(deviceVersionInfo);
                }
            }
        }
        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    /**
     * Success resets errorCode to "0"; a failure keeps the code set earlier.
     */
    private void postResult(boolean result) {
        Result ret = new Result();
        if (result) {
            errorCode = "0";
            ret.setSuccess(0);
        }
        ret.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(
                26, ret, versionInfos);
    }


}
