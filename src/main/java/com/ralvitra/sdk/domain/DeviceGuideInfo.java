/*
 * A device model with an ordered list of DeviceGuide entries. The list is created empty and has no
 * setter, so it is never null and callers add entries through getDeviceGuideList. Each DeviceGuide
 * holds a description, a title, a picture URL and its own int index.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

public class DeviceGuideInfo {

    private String mDeviceModel;
    private List<DeviceGuide> mDeviceGuideList = new ArrayList<DeviceGuide>();

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    public List<DeviceGuide> getDeviceGuideList() {
        return mDeviceGuideList;
    }

    /**
     * The index is a field set independently of the entry's position in the list; nothing here
     * sorts the list by it or checks for repeated values.
     */
    public static class DeviceGuide {

        private String mDescription;
        private String mTitle;
        private String mPictureUrl;
        private int mIndex;

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            this.mDescription = description;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getPictureUrl() {
            return mPictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.mPictureUrl = pictureUrl;
        }

        public int getIndex() {
            return mIndex;
        }

        public void setIndex(int index) {
            this.mIndex = index;
        }
    }
}
