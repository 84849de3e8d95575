/*
 * Fetches the guide pages for a device model and collects them into a DeviceGuideInfo sent on
 * event 32. The reply's data array is read in order. Each element becomes one DeviceGuide whose
 * fields are copied only when present.
 */
package com.ralvitra.sdk.request.catalog;

import android.text.Html;

import com.ralvitra.sdk.domain.DeviceGuideInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取产品引导页信息接口:
 * 1)通过调用"/catalog/{model}"接口,type为2时调用"/catalog/{model}/2"
 * 2)将解析出的引导页列表通过事件分发
 */
public class DeviceGuideRequest extends ApiRequest {

    /**
     * Package-private, and created in the constructor with the model set, so it is not null when
     * events are sent.
     */
    DeviceGuideInfo guideInfo = null;

    public DeviceGuideRequest(String deviceModel, int type) {
        guideInfo = new DeviceGuideInfo();
        this.httpMethod = "GET";
        this.path = "/catalog/" + deviceModel;
        // Only type 2 changes the path. For example, model "abc" with type 2 gives
        // "/catalog/abc/2", and any other type gives "/catalog/abc".
        if (type == 2)
            this.path = this.path + "/2";
        guideInfo.setDeviceModel(deviceModel);
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {

        // A null object, or one without data, fails with "-17".
        if (jsonData == null || !jsonData.has("data")) {
            errorCode = "-17";
            postResult(false);
            return;
        }
        JSONArray guides = jsonData.getJSONArray("data");
        for (int i = 0; i < guides.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object. That leaves the
            // list partly filled and sends no event from this method.
            JSONObject guidePage = guides.getJSONObject(i);
            DeviceGuideInfo.DeviceGuide deviceGuide = new DeviceGuideInfo.DeviceGuide();

            if (guidePage.has("desc")) {
                // Html.fromHtml turns the HTML description into plain text; for example,
                // "<b>Step</b>" becomes "Step".
                deviceGuide.setDescription(Html.fromHtml(guidePage.getString("desc")).toString());
            }

            if (guidePage.has("title")) {
                deviceGuide.setTitle(guidePage.getString("title"));
            }

            if (guidePage.has("image")) {
                deviceGuide.setPictureUrl(guidePage.getString("image"));
            }

            if (guidePage.has("index")) {
                deviceGuide.setIndex(guidePage.getInt("index"));
            }
            // Pages are appended in array order; index is stored but not used for sorting.
            guideInfo.getDeviceGuideList().add(deviceGuide);
        }
        postResult(true);
    }

    @Override
    protected void onFailure() {
        // TAG here is ApiRequest's, since this class declares none.
        Log.e(TAG, "获取设备引导页失败" + errorCode);
        postResult(false);
    }

    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }

        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(32, result, guideInfo);
    }
}
