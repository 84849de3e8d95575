/*
 * Deletes a group with a DELETE on /group/{groupId} and dispatches event 25 with a
 * DeviceGroupOperateInfo marked DELETE that carries the group ID. The ID is set in the
 * constructor, so the event names the group even on failure.
 */
package com.ralvitra.sdk.group;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupRequest extends ApiRequest {

    private DeviceGroupOperateInfo groupOperateInfo = new DeviceGroupOperateInfo();

    public DeleteGroupRequest(int groupId) {
        httpMethod = "DELETE";
        path = "/group/" + groupId;
        groupOperateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.DELETE);
        groupOperateInfo.setGroupId(groupId);
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        // The response body is not inspected; reaching handleData counts as success.
        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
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
