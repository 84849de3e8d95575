/*
 * Creates a device group with a POST on /group whose body holds the name, the device IDs as a JSON
 * array and the optional pid. The ID that the server returns in "id" is stored on a
 * DeviceGroupOperateInfo already marked as an ADD operation. postResult dispatches event 25 with
 * it on both success and failure.
 */
package com.ralvitra.sdk.group;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;
import com.ralvitra.sdk.util.CryptoPacketUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupRequest extends ApiRequest{

    private String groupName;
    private String groupPid = null;
    private JSONArray didArray;
    private DeviceGroupOperateInfo groupOperateInfo = new DeviceGroupOperateInfo();

    public CreateGroupRequest(String groupName, List<String> dids, String groupPid) {
        this.groupName = groupName;
        this.groupPid = groupPid;
        // fillDids runs in the constructor, so didArray exists before buildParams reads it.
        fillDids(dids);
        httpMethod = "POST";
        path = "/group";
        // The operation type is set up front so listeners can tell this event 25 apart from the
        // delete and modify requests, which share the same number.
        groupOperateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.ADD);
    }

    @Override
    public String buildParams() {
        return CryptoPacketUtil.buildJson(new String[] { "name", "dids", "pid" }, new Object[] {
                groupName, didArray, groupPid });
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        // Without "id" the group ID stays unset, so the call is reported as failed with "-17".
        if(!data.has("id")){
            Log.e(TAG, "添加分组成功后没有返回分组的ID.");
            errorCode = "-17";
            postResult(false);
            return;
        }

        groupOperateInfo.setGroupId(data.getInt("id"));
        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    private void fillDids(List<String> dids) {
        didArray = new JSONArray();
        // A null list yields an empty array rather than a null value.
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
        SdkSession.getInstance().dispatchEvent(25,ret,groupOperateInfo);
    }
}
