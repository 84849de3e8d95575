/*
 * Builds a device's status from a JSON object in its constructor: the per-aid values under "as"
 * become AidStatus entries and "fids" becomes a list of fault id strings. After that the object is
 * only read through its getters.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One AidStatus per key of "as", and the fault ids from "fids" (array or comma-separated string).
 */
public class DeviceStatus {

    private String mDeviceId;
    private List<AidStatus> mAidStatusList = new ArrayList<AidStatus>();
    private List<String> mFaultIds = new ArrayList<String>();

    /**
     * A null json leaves both lists empty but still keeps the device id. Parsing runs in one try
     * block, so a JSONException stops it partway: entries added before the failure remain, and an
     * exception while reading "as" skips "fids" entirely.
     */
    public DeviceStatus(String deviceId, JSONObject json) {
        this.mDeviceId = deviceId;
        if (json == null) {
            return;
        }
        try {
            JSONObject as = json.optJSONObject("as");
            if (as != null) {
                Iterator<?> it = as.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    AidStatus status = new AidStatus();
                    status.setAid(key);
                    status.setValue(as.getString(key));
                    mAidStatusList.add(status);
                }
            }
            // Any other type under "fids", such as a number, adds no fault ids.
            Object fids = json.opt("fids");
            if (fids instanceof JSONArray) {
                JSONArray array = (JSONArray) fids;
                for (int i = 0; i < array.length(); i++) {
                    mFaultIds.add(array.getString(i));
                }
            } else if (fids instanceof String) {
                // Each piece is trimmed and blank pieces are dropped, so " a, ,b" yields ["a",
                // "b"].
                for (String id : ((String) fids).split(",")) {
                    if (id.trim().length() > 0) {
                        mFaultIds.add(id.trim());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Returns the internal list itself, so changes the caller makes show up in this object;
     * getFaultIds behaves the same way.
     */
    public List<AidStatus> getAidStatusList() {
        return mAidStatusList;
    }

    public List<String> getFaultIds() {
        return mFaultIds;
    }
}
