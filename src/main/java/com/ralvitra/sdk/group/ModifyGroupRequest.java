/*
 * Updates a group with a PUT on /group/{groupId}, either renaming it or replacing its device list
 * depending on which constructor is used. In both cases buildParams passes id, name and dids to
 * buildJson, so the field the chosen constructor left unset is passed as null. Success is assumed
 * once handleData runs, and postResult dispatches event 25 with a DeviceGroupOperateInfo marked
 * MODIFY for the group.
 */
package com.ralvitra.sdk.group;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.SdkSession;
import com.ralvitra.sdk.util.CryptoPacketUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * update group information device list or group name
 */
public class ModifyGroupRequest extends ApiRequest {

    private int groupId;
    /**
     * Stays null after the rename constructor; only fillDids assigns it.
     */
    private JSONArray didArray;
    private String groupName;
    private DeviceGroupOperateInfo groupOperateInfo = new DeviceGroupOperateInfo();

    /**
     * update group name
     */
    public ModifyGroupRequest(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
        httpMethod = "PUT";
        path = "/group/" + this.groupId;
        groupOperateInfo.setGroupId(groupId);
        groupOperateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.MODIFY);
    }

    /**
     * update group information device list
     */
    public ModifyGroupRequest(int groupId, List<String> dids) {
        this.groupId = groupId;
        fillDids(dids);
        httpMethod = "PUT";
        path = "/group/" + this.groupId;
        groupOperateInfo.setGroupId(groupId);
        groupOperateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.MODIFY);
    }

    @Override
    public String buildParams() {
        return CryptoPacketUtil.buildJson(new String[]{ "id", "name", "dids" }, new Object[]{
                groupId, groupName, didArray});
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        // The response body is ignored; any response that reaches handleData reports success.
        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    /**
     * Public, so a caller can also replace the device list after construction; a null list becomes
     * an empty array.
     */
    public void fillDids(List<String> dids) {
        didArray = new JSONArray();
        if (dids != null) {
            for (int i = 0; i < dids.size(); i++) {
                didArray.put(dids.get(i));
            }
        }
    }

    private void postResult(boolean result) {
        Result ret = new Result();
        if (result) {
            errorCode = "0";
            ret.setSuccess(0);
        }
        ret.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(25, ret,
                groupOperateInfo);
    }
}
