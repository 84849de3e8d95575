/*
 * Fetches the account's device list and groups with a GET to "/devices", rebuilds the shared
 * DeviceListStore from it and dispatches event 4 with a DeviceListInfo. For each top-level device
 * it fills a Device and records its LAN pin in the store. For a gateway it also adds the
 * sub-devices to the same flat list, with the gateway's did as their parent. Groups are read
 * separately from "group". A response with neither key is reported as failure with "-17".
 */
package com.ralvitra.sdk.device;

import android.util.Log;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.core.ConnectionManager;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.domain.Device;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.Group;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListRequest extends ApiRequest {
    DeviceListInfo deviceListInfo = new DeviceListInfo();
    /**
     * Each list stays null until its key appears in the response, so the event may carry a null
     * device or group list, e.g. when only "group" arrives.
     */
    List<Device> devices = null;
    List<Group> groups = null;
    public DeviceListRequest() {
        httpMethod = "GET";
        path = "/devices";
    }

    @Override
    public void handleData(JSONObject data) throws JSONException {
        JSONArray jsondevices = null;
        if (data.has("devs") || data.has("group")) {

            if (data.has("devs")) {
                devices = new ArrayList<Device>();
                
                // Clearing under a lock on the store's list keeps other code that synchronizes on
                // the same list from seeing it half cleared; the store is cleared only when "devs"
                // is present, so a groups-only response leaves earlier entries in place.
                synchronized (DeviceListStore.getInstance().getDevices()) {
                    DeviceListStore.getInstance().getDevices().clear();
                }
                jsondevices = data.getJSONArray("devs");

                for (int i = 0; i < jsondevices.length(); i++) {
                    JSONObject jo = (JSONObject) jsondevices.get(i);

                    // Entries missing any of did, name, online or model are logged and skipped,
                    // not treated as a failure of the whole list.
                    if (jo.has("did")
                            && jo.has("name")
                            && jo.has("online")
                            && jo.has("model")) {
                        Device device = new Device();
                        device.setId(jo.getString("did"));
                        device.setName(jo.getString("name"));
                        // With modelId present, firm, product and model arrive as separate fields;
                        // otherwise they are sliced from the packed model string.
                        if (jo.has("modelId")) {
                            device.setType(jo.optString("modelId"));
                            device.setFirm(jo.optString("firm"));
                            device.setProduct(jo.optString("product"));
                            device.setModel(jo.optString("model"));
                        } else {
                            // optString never returns null. A model shorter than 9 characters
                            // is kept as the type only and not sliced.
                            String modelStr = jo.optString("model");
                            if (modelStr != null) {
                                device.setType(modelStr);
                                // For a model of at least 9 characters, the first three become the
                                // symbol, the next three the firm, the next three the product and
                                // the rest the model, e.g. "ABCDEFGHI12" gives ABC, DEF, GHI and
                                // "12".
                                if (modelStr.length() >= 9) {
                                    device.setSymbol(modelStr.substring(0, 3));
                                    device.setFirm(modelStr.substring(3, 6));
                                    device.setProduct(modelStr.substring(6, 9));
                                    device.setModel(modelStr.substring(9));
                                }
                            }
                        }

                        // Only the value 1 counts as online; any other number is offline.
                        int on = jo.getInt("online");
                        device.setOnline(on == 1);

                        // LAN presence comes from the live ConnectionManager rather than the
                        // response, so it reflects the connections open at parse time.
                        boolean lanOnline = ConnectionManager.getInstance().getConnection(device.getId()) != null;
                        device.setLanOnline(lanOnline);
                        device.setResourceVersion(jo.optString("resVer"));

                        device.setOrderNo(jo.optInt("order"));
                        
                        device.setBindTime(jo.optString("bindTime"));
                        
                        // Every top-level device starts as normal and is switched to gateway below
                        // when its entry has a "gateway" key.
                        device.setPid(RalvitraSDKConstant.DEVICE_NORMAL);
                        
                        devices.add(device);

                        DeviceLanConfig devLanCfg = new DeviceLanConfig();
                        devLanCfg.setDeviceId(jo.getString("did"));
                        devLanCfg.setLanPin(jo.optString("lanPin"));
                        // Each parsed device, and each valid sub-device below, gets its own
                        // DeviceLanConfig in the store; sub-devices get no LAN pin.
                        DeviceListStore.getInstance().addDevice(devLanCfg);

                        // 处理网关下的设备
                        if (jo.has("gateway")) {
                            device.setPid(RalvitraSDKConstant.DEVICE_GATEWAY);

                            if (jo.has("devs")) {
                                JSONArray jarr = jo.getJSONArray("devs");

                                for(int j = 0; j < jarr.length(); j++) {
                                    Device subdevice = new Device();
                                    JSONObject obj = (JSONObject) jarr.get(j);

                                    if (obj.has("sid")
                                            && obj.has("name")
                                            && obj.has("online")
                                            && obj.has("model")) {
                                        subdevice.setId(obj.getString("sid"));
                                        subdevice.setName(obj.getString("name"));
                                        subdevice.setType(obj.getString("model"));

                                        int subOnline = obj.getInt("online");
                                        subdevice.setOnline(subOnline == 1);

                                        subdevice.setResourceVersion(obj.optString("resVer"));

                                        // The gateway's did becomes the sub-device's pid, so a
                                        // sub-device can be tied back to its gateway within the
                                        // single flat list.
                                        subdevice.setPid(jo.getString("did"));

                                        devices.add(subdevice);

                                        DeviceLanConfig subDevLanCfg = new DeviceLanConfig();
                                        subDevLanCfg.setDeviceId(obj.getString("sid"));
                                        DeviceListStore.getInstance().addDevice(subDevLanCfg);
                                    } else {
                                        Log.e(TAG, "网关中的设备列表中有错误的数据格式.");
                                    }
                                }
                            }
                        }

                    } else {
                        Log.e(TAG, "设备列表返回结果中有错误的数据格式.");
                    }
                }
            }
            
            if (data.has("group")) {
                groups = new ArrayList<Group>();
                
                JSONArray arrGroup = data.getJSONArray("group");

                for (int i = 0; i < arrGroup.length(); i++) {
                    JSONObject gr = arrGroup.getJSONObject(i);

                    Group group = new Group();
                    // A missing id or name leaves that group field unset; the group is added
                    // regardless.
                    if (gr.has("id")) {
                        group.setGroupId(gr.getInt("id"));
                    }
                    if (gr.has("name")) {
                        group.setName(gr.getString("name"));
                    }

                    if (gr.has("dids")) {
                        List<String> didList = new ArrayList<String>();
                        JSONArray arrDid = gr.getJSONArray("dids");
                        for (int j = 0; j < arrDid.length(); j++) {
                            didList.add(arrDid.getString(j));
                        }
                        group.setDidList(didList);
                    }

                    groups.add(group);
                }
            }

            // Saves whatever the store's device collection holds after the clear and the additions
            // above.
            DeviceListStore.getInstance().saveDevices(DeviceListStore.getInstance().getDevices());
            
            notifyResult(true);

        } else {
            Log.e(TAG, "查询设备列表返回数据格式有误.");
            errorCode = "-17";
            notifyResult(false);
        }
    }

    @Override
    public void onFailure() {
        Log.e(TAG, "获取设备列表失败." + errorCode);
        notifyResult(false);
    }

    private void notifyResult(boolean isSuccess) {
        Result result = new Result();
        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        // The lists are attached on failure too, so a failure event may carry partly built or null
        // lists.
        deviceListInfo.setDeviceList(devices);
        deviceListInfo.setDeviceGroupList(groups);
        SdkSession.getInstance().dispatchEvent(4, result, deviceListInfo);
    }
}
