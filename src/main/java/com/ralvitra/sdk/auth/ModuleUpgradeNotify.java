/*
 * Parses a pushed module upgrade progress report and dispatches it as event 28. Payload: id
 * length(1), device id, type(1), status(1), progress(1).
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.ModuleUpdateProgress;
import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.util.SdkSession;

/**
 * 设备模组升级信息
 * */
public class ModuleUpgradeNotify extends Message {
    private String deviceId;
    private int upgradeType;
    private int currentStatus;
    private int currentProgress;

    /**
     * Reused for every report, so listeners receive the same object updated in place.
     */
    private ModuleUpdateProgress progress = new ModuleUpdateProgress();

    @Override
    public boolean handleReply(byte[] header, byte[] payload) {
        if (payload == null || payload.length < 1) {
            return false;
        }
        int pos = 0;
        int len = payload[pos++] & 0xff;
        // The 3 covers the type, status and progress bytes after the id.
        if (pos + len + 3 > payload.length) {
            return false;
        }
        deviceId = new String(payload, pos, len);
        // Read without masking, so the byte is signed. 0 means module and 1 means device; anything
        // else, such as 0xFF read as -1, maps to ERROR.
        upgradeType = payload[pos + len];
        currentStatus = payload[pos + len + 1] & 0xff;
        currentProgress = payload[pos + len + 1 + 1] & 0xff;

        progress.setDeviceId(deviceId);
        switch(upgradeType){
            case 0:
                progress.setType(RalvitraSDKConstant.MODULE_UPGRADE_TYPE.MODULE);
                break;
            case 1:
                progress.setType(RalvitraSDKConstant.MODULE_UPGRADE_TYPE.DEVICE);
                break;
            default:
                progress.setType(RalvitraSDKConstant.MODULE_UPGRADE_TYPE.ERROR);
        }
        progress.setCurrentStatus(currentStatus);
        progress.setCurrentProgress(currentProgress);
        SdkSession.getInstance().dispatchEvent(28, progress);

        return true;
    }
}
