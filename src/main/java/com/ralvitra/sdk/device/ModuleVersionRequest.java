/*
 * Looks up the version of one device with a GET on /device/version/{did} and reports it as a
 * ModuleVersionInfo through event 39. The response may hold a "device" object, a "module" object
 * or both. Each one present is tagged with an otaType, parsed and dispatched separately, device
 * first, so one response can produce two success events. When neither is present, or the request
 * fails, defaultVersion, built from the device ID alone, is dispatched instead.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleVersionRequest extends ApiRequest {

    public static final String TAG = ModuleVersionRequest.class.getSimpleName();

    private String deviceId = null;
    private ModuleVersionInfo defaultVersion = null; // 设备版本和模块版本都没有返回或请求失败时使用
    private ModuleVersionInfo moduleVersion = null;
    private ModuleVersionInfo deviceVersion = null;

    public ModuleVersionRequest(String did) {
        httpMethod = "GET";
        path = "/device/version/" + did;
        deviceId = did;
        defaultVersion = new ModuleVersionInfo(deviceId);
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        if (!data.has("device") && !data.has("module")) {
            Log.e(TAG, "查询版本信息，数据返回异常.");
            errorCode = "-17";
            postResult(false, defaultVersion);
            return;
        }

        if (data.has("device")) {
            JSONObject device = data.getJSONObject("device");
            // otaType is put into the JSON before initFromJson reads it: "1" for the device entry
            // here and "0" for the module entry below.
            device.put("otaType", "1");
            deviceVersion = new ModuleVersionInfo(deviceId);
            deviceVersion.initFromJson(device);
            postResult(true, deviceVersion);
        }

        if (data.has("module")) {
            JSONObject module = data.getJSONObject("module");
            module.put("otaType", "0");
            moduleVersion = new ModuleVersionInfo(deviceId);
            moduleVersion.initFromJson(module);
            postResult(true, moduleVersion);
        }
    }

    @Override
    protected void onFailure() {
        postResult(false, defaultVersion);
    }

    /**
     * Each call dispatches its own Result; on failure errorCode keeps its earlier value.
     */
    private void postResult(boolean result, ModuleVersionInfo version) {
        Result ret = new Result();
        if (result) {
            errorCode = "0";
            ret.setSuccess(0);
        }
        ret.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(39, ret, version);
    }
}
