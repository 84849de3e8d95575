/*
 * Fetches the users bound to one device with a GET on /users/{did} and turns each element of the
 * response's "data" array into a DeviceUser in one shared DeviceUsersInfo. Both the parse path and
 * onFailure end in postResult, which dispatches event 21 with a Result and that same
 * DeviceUsersInfo, so a failure still delivers the list, which may be empty.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.DeviceUsersInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUsersRequest extends ApiRequest{

    private DeviceUsersInfo deviceUsers = new DeviceUsersInfo();

    public DeviceUsersRequest(String did) {
        httpMethod = "GET";
        path = "/users/" + did;
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        if (data.has("data")) {
            JSONArray jsonArray = data.getJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    DeviceUsersInfo.DeviceUser duser = new DeviceUsersInfo.DeviceUser();
                    JSONObject userInfo = jsonArray.getJSONObject(i);
                    // Each field is copied only when its key exists, so absent keys leave the
                    // DeviceUser's own defaults.
                    if (userInfo.has("uid")) {
                        duser.setUid(userInfo.getString("uid"));
                    }
                    if (userInfo.has("telephone")) {
                        duser.setTelephone(userInfo.getString("telephone"));
                    }
                    if (userInfo.has("nickname")) {
                        duser.setNickName(userInfo.getString("nickname"));
                    }
                    if (userInfo.has("avatar")) {
                        duser.setPhotoUrl(userInfo.getString("avatar"));
                    }

                    // Only host equal to 1 marks the host; a missing key defaults to 0, so it and
                    // any other value, such as 2, give false.
                    if (userInfo.optInt("host", 0) == 1) {
                        duser.setHost(true);
                    } else {
                        duser.setHost(false);
                    }
                    deviceUsers.getDeviceUserList().add(duser);
                }
                postResult(true);
                return;
            }
        }
        errorCode = "-17";
        postResult(false);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    /**
     * Success overwrites errorCode with "0"; failure passes on whatever errorCode already holds,
     * such as "-17" set in handleData.
     */
    private void postResult(boolean result) {
        Result ret = new Result();
        if (result) {
            errorCode = "0";
            ret.setSuccess(0);
        }
        ret.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(21, ret,deviceUsers);
    }
}
