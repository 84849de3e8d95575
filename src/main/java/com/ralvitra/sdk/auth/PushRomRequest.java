/*
 * Reads a firmware upgrade notice from JSON into ModuleVersionInfo and dispatches it as event 27.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件升级通知
 */
public class PushRomRequest extends Request implements Serializable {
    public static final String TAG = PushRomRequest.class.getSimpleName();

    private ModuleVersionInfo moduleVersionInfo = null;

    public PushRomRequest() {
        this.moduleVersionInfo = new ModuleVersionInfo();
    }

    @Override
    public boolean handleResponse(JSONObject jsonObject) {
        boolean success = false;
        try {
            moduleVersionInfo.initFromJson(jsonObject);
            success = true;
        } catch (JSONException e) {
            Log.e(TAG, "固件升级消息异常：" + e.getMessage(), true);
            e.printStackTrace();
        }finally {
            // Runs in finally, so event 27 fires even when parsing failed, with the info only
            // partly filled; the return value tells the caller whether parsing succeeded.
            SdkSession.getInstance().dispatchEvent(27, moduleVersionInfo);
        }

        return success;
    }

    @Override
    public void onTimeout() {
    }

}
