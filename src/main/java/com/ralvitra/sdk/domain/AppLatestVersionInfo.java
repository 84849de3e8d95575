/*
 * Mutable holder of the latest app release: a version string, a numeric version code, descriptive
 * text, a download URL and a force-update flag. All values are stored as given. The code defaults
 * to 0 and the flag to false. The version string and the code are set independently, and nothing
 * here keeps them consistent with each other.
 */
package com.ralvitra.sdk.domain;

public class AppLatestVersionInfo {

    private String mVersion;
    private int mVersionCode;
    private String mVersionInfo;
    private String mDownloadUrl;
    private boolean mForceUpdate;

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getVersionInfo() {
        return mVersionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.mVersionInfo = versionInfo;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.mForceUpdate = forceUpdate;
    }
}
