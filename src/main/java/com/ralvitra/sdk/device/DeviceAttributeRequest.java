/*
 * Looks up the attribute description of a device model with a GET to "/device/desc/<model>" and
 * turns each entry of the response's "data" array into a DeviceAid inside one DeviceAttributeInfo.
 * handleData copies the id, name, type, range, read-only flag and value labels only when each key
 * is present, so absent keys leave that DeviceAid field untouched. A parsed response, a JSON error
 * while parsing and a failed call all go through notifyResult, which dispatches event 6 with the
 * same attributeInfo.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.domain.DeviceAid;
import com.ralvitra.sdk.domain.DeviceAttributeInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 获取设备属性请求
 * 
 */

public class DeviceAttributeRequest extends ApiRequest {

    /**
     * Holds the model from the constructor, so even a failure event tells which model was asked
     * for.
     */
    private DeviceAttributeInfo attributeInfo = new DeviceAttributeInfo();

    public DeviceAttributeRequest(String deviceModel) {
        httpMethod = "GET";
        path = "/device/desc/" + deviceModel;

        attributeInfo.setDeviceModel(deviceModel);
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {

        try {
            // Without a "data" key no aid list is set, yet the call is still reported as success.
            if (data.has("data")) {
                JSONArray aidArray = data.getJSONArray("data");

                List<DeviceAid> aidList = new ArrayList<DeviceAid>();
                for (int i = 0; i < aidArray.length(); i++) {
                    JSONObject aidItem = aidArray.getJSONObject(i);

                    DeviceAid deviceAid = new DeviceAid();

                    if (aidItem.has("aid")) {
                        deviceAid.setAid(aidItem
                                .getInt("aid"));
                    }

                    if (aidItem.has("name")) {
                        deviceAid.setAidName(aidItem
                                .getString("name"));
                    }

                    if (aidItem.has("type")) {
                        deviceAid.setAidType(aidItem
                                .getInt("type"));
                    }

                    if (aidItem.has("max")) {
                        deviceAid.setAidValueMax(aidItem
                                .getInt("max"));
                    }

                    if (aidItem.has("min")) {
                        deviceAid.setAidValueMin(aidItem
                                .getInt("min"));
                    }

                    if (aidItem.has("readOnly")) {
                        int readOnly = aidItem
                                .getInt("readOnly");
                        // Only 0 and 1 are recognised; any other number leaves the read-only flag
                        // as it was.
                        if (readOnly == 0) {
                            // 非只读
                            deviceAid.setReadOnly(false);
                        } else if (readOnly == 1) {
                            // 只读
                            deviceAid.setReadOnly(true);
                        }
                    }

                    if (aidItem.has("vs")) {
                        Map<String, String> valueMap = new HashMap<String, String>();
                        JSONObject json_vs = aidItem
                                .getJSONObject("vs");
                        @SuppressWarnings("rawtypes")
                        Iterator it = json_vs.keys();
                        while (it.hasNext()) {
                            String key = null;
                            String value = null;
                            Object obj = it.next();
                            // A pair is kept only when the key is a String and the JSON value is a
                            // String, so a numeric label such as {"1":2} is dropped rather than
                            // converted.
                            if (obj instanceof String) {
                                key = (String) obj;
                            }

                            Object valueObj = json_vs.get(key);
                            if (valueObj instanceof String) {
                                value = (String) valueObj;
                            }

                            if (key != null && value != null) {
                                valueMap.put(key, value);
                            }
                        }

                        // An empty map is not stored, so the aid's value map stays unset when no
                        // label passed the filter above.
                        if (!valueMap.isEmpty()) {
                            deviceAid.setAidValueMap(valueMap);
                        }
                    }
                    aidList.add(deviceAid);
                }
                attributeInfo.setAidList(aidList);
            }

            notifyResult(true);

        } catch (JSONException e) {
            Log.e(TAG, "查询设备属性消息处理异常：" + e.getMessage(), true);
            // A parse error replaces whatever errorCode the base request set with "-15"; aids
            // parsed before the error are not attached, because setAidList is only reached after
            // the whole loop.
            errorCode = "-15";
            e.printStackTrace();
            notifyResult(false);
        }

    }

    @Override
    protected void onFailure() {
        notifyResult(false);
    }

    private void notifyResult(boolean isSuccess) {
        Result result = new Result();
        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(
                6, result,
                attributeInfo);
    }

}
