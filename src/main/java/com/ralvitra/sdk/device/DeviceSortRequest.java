/*
 * Sends a device ordering as a POST to "/device/sort" whose body is a JSON object built from the
 * given map's keys and integer values, then dispatches event 41 carrying only the Result.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSortRequest extends ApiRequest{

    private JSONObject sortOrder = new JSONObject();
    
    public DeviceSortRequest(Map<String, Integer> sortMap) {

        // A null map gives an empty "{}" body rather than an error, and an entry whose put throws
        // is logged and skipped while the rest are kept.
        if (sortMap != null) {
            for (Map.Entry<String, Integer> entry : sortMap.entrySet()) {
                try {
                    sortOrder.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    Log.e(TAG, "初始化异常：" + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }
        this.httpMethod = "POST";
        this.path = "/device/sort";
    }
    
    @Override
    public String buildParams() {
        // The body is the raw JSON text of sortOrder, not a packet built through CryptoPacketUtil
        // as in the other requests here.
        return sortOrder.toString();
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        notifyResult(true);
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
        SdkSession.getInstance().dispatchEvent(41,
                result);
    }

}
