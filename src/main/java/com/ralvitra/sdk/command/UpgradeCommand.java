/*
 * Builds the "upgrade" command addressed to a cloud id. The type is 1 for a device firmware
 * upgrade and 0 for anything else. Reply handling is left to Request, and a timeout only writes a
 * log line.
 */
package com.ralvitra.sdk.command;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 固件，模块升级命令
 * 
 * <pre>
 * 发送命令
 * { "cmd": "upgrade", "mid": 0, "to": "targetId", "type": 0 }
 * </pre>
 * 
 * 
 */
public class UpgradeCommand extends Request {

    private static final String logTag = UpgradeCommand.class.getSimpleName();

    private int upgradeType = 0;

    /**
     * 构造方法
     * 
     * @param cloudId
     *            云存储服务器id，即targetId
     * 
     * @param type
     *            升级类型，升级模块还是设备固件
     */
    public UpgradeCommand(String cloudId, RalvitraSDKConstant.MODULE_UPGRADE_TYPE type) {
        targetId = cloudId;
        command = "upgrade";
        // Any type other than DEVICE, including null, maps to 0.
        if (type == RalvitraSDKConstant.MODULE_UPGRADE_TYPE.DEVICE) {
            upgradeType = 1;
        } else {
            upgradeType = 0;
        }
    }

    @Override
    public String buildMessage() {
        return CryptoPacketUtil.buildJson(new String[] {
                "cmd", "mid", "to",
                "type"
        }, new Object[] {
                "upgrade", messageId, targetId, upgradeType
        });
    }

    @Override
    public boolean handleResponse(JSONObject jsonObject) throws JSONException {
        return super.handleResponse(jsonObject);
    }

    /**
     * Unlike the other requests, this does not call super.onTimeout and dispatches no event.
     */
    @Override
    public void onTimeout() {
        // 超时仅记录日志
        Log.e(logTag, "发送消息超时");
    }
}
