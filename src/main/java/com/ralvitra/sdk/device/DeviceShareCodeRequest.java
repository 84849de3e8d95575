/*
 * Fetches a device's share code with a GET to "/share/<deviceId>", renders it as a QR bitmap and
 * dispatches event 34 with the filled DeviceShareCode. Success needs both the "sk" value and a
 * bitmap; anything else falls through to a "-17" failure.
 */
package com.ralvitra.sdk.device;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.ralvitra.sdk.domain.DeviceShareCode;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.QrCodeUtil;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 获取二维码请求
 * 
 */

public class DeviceShareCodeRequest extends ApiRequest{

    private DeviceShareCode shareCode = new DeviceShareCode();
    
    public DeviceShareCodeRequest(String deviceId) {
        httpMethod = "GET";
        path = "/share/" + deviceId;
        
        shareCode.setDeviceId(deviceId);
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        if (data != null && data.has("sk")) {
            String sk = data.getString("sk");
            if (sk != null) {
                shareCode.setDeviceShareCode(sk);

                Bitmap bmp = null;
                try {
                    // A WriterException is only printed; bmp then stays null and the request fails
                    // below, even though the code text is already stored in shareCode.
                    bmp = QrCodeUtil.createBitmap(sk);

                } catch (WriterException e) {
                    e.printStackTrace();
                }
                if (bmp != null) {
                    shareCode.setDeviceShareCodeBitmap(bmp);
                    notifyResult(true);
                    return;
                }
            }
        }

        // Reached when the response lacks "sk" or no bitmap could be made; the fixed code replaces
        // any errorCode set before.
        errorCode = "-17";
        notifyResult(false);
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
                34, result,
                shareCode);
    }
}
