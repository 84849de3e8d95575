/*
 * Keeps an in-memory list of known LAN devices and mirrors it to the "spSDKDevice" shared
 * preferences, one entry per device keyed by its id. loadDevices replaces the list with what is
 * stored, and saveDevices overwrites the store with a list the caller gives. Every method that
 * reads or writes the list, except getDevices, locks on it. One lazily created instance is shared.
 */
package com.ralvitra.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceListStore {
    private static DeviceListStore instance = null;
    private List<DeviceLanConfig> devices = new ArrayList<DeviceLanConfig>();

    public static DeviceListStore getInstance() {
        if (instance == null) {
            synchronized (DeviceListStore.class) {
                if (instance == null) {
                    instance = new DeviceListStore();
                }
            }
        }
        return instance;
    }

    private DeviceListStore() {
    }

    /**
     * With no context the current list is kept unchanged; otherwise it is cleared and rebuilt, so
     * devices that were only added in memory are lost.
     */
    public void loadDevices() {
        synchronized (devices) {
            if (SdkSession.getInstance().getContext() != null) {
                SharedPreferences sharedPreferences = SdkSession.getInstance().getContext().getSharedPreferences("spSDKDevice", Context.MODE_PRIVATE);
                // The cast treats every stored value as a String, which is how saveDevices writes
                // them.
                Map<String, String> map = (Map<String, String>) sharedPreferences.getAll();
                Set<Map.Entry<String, String>> set = map.entrySet();
                devices.clear();
                for (Map.Entry<String, String> entry : set) {
                    devices.add(DeviceLanConfig.parse(entry.getKey(), entry.getValue()));
                }
            }
        }
    }

    /**
     * Replaces the "spSDKDevice" preferences with one entry per device: its id and its config text.
     */
    public void saveDevices(List<DeviceLanConfig> list) {
        // The given list is what gets written, and the in-memory list is left as it is. Two
        // devices with the same id leave only the later one stored.
        synchronized (devices) {
            if (SdkSession.getInstance().getContext() != null) {
                SharedPreferences.Editor editor = SdkSession.getInstance().getContext().getSharedPreferences("spSDKDevice", Context.MODE_PRIVATE).edit();
                editor.clear();
                for (DeviceLanConfig device : list) {
                    editor.putString(device.getDeviceId(), device.toString());
                }
                // commit() writes synchronously, while the lock is still held.
                editor.commit();
            }
        }
    }

    /**
     * Returns the live list itself, so a caller iterating it should lock on it as the other
     * methods do.
     */
    public List<DeviceLanConfig> getDevices() {
        return devices;
    }

    /**
     * Returns the first device whose id equals sn, or null when none does.
     */
    public DeviceLanConfig findDevice(String sn) {
        synchronized (devices) {
            for (DeviceLanConfig device : devices) {
                if (device.getDeviceId().equals(sn)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * There is no duplicate check, so after adding a device whose id is already present,
     * findDevice still returns the earlier one.
     */
    public void addDevice(DeviceLanConfig device) {
        synchronized (devices) {
            devices.add(device);
        }
    }
}
