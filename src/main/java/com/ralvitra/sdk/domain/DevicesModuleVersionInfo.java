package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

public class DevicesModuleVersionInfo {

    private List<ModuleVersionInfo> mModuleVersionList;

    public DevicesModuleVersionInfo() {
        mModuleVersionList = new ArrayList<ModuleVersionInfo>();
    }

    /**
     * Returns the live list; adding through it bypasses the null check in addModuleVersion.
     */
    public List<ModuleVersionInfo> getDevicesModuleVersionList() {
        return mModuleVersionList;
    }

    /**
     * Null entries are dropped silently, so the list never holds null.
     */
    public void addModuleVersion(ModuleVersionInfo data) {
        if(data != null)
           mModuleVersionList.add(data);
    }
}
