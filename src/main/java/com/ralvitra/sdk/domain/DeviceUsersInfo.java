package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the users attached to one device; the list starts empty, never null.
 */
public class DeviceUsersInfo {

    private List<DeviceUser> mDeviceUserList;
    
    public DeviceUsersInfo() {
        mDeviceUserList = new ArrayList<DeviceUser>();
    }

    /**
     * Returns the live backing list, not a copy, so callers fill it directly and changes are
     * visible to every holder of this object.
     */
    public List<DeviceUser> getDeviceUserList() {
        return mDeviceUserList;
    }

    /**
     * One user entry; every string field stays null until its setter is called.
     */
    public static class DeviceUser {

        private String mUid = null;
        private String mTelephone = null;
        private String mNickName = null;
        private String mPhotoUrl = null;
        //是否为拥有者
        private boolean mIsHost;
        /**
         * Description: get user id
         * @return user id
         */
        public String getUid() {
            return mUid;
        }
        /**
         * Description: set user id
         * @param uid user id
         */
        public void setUid(String uid) {
            this.mUid = uid;
        }
        /**
         * Description: get user telephone
         * @return telephone string
         */
        public String getTelephone() {
            return mTelephone;
        }
        /**
         * Description: set user telephone
         * @param telephone telephone string
         */
        public void setTelephone(String telephone) {
            this.mTelephone = telephone;
        }
        /**
         * Description: get user nickname
         * @return nickname string
         */
        public String getNickName() {
            return mNickName;
        }
        /**
         * Description: set nickname
         * @param nickName nickname string
         */
        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }
        /**
         * Description: get photo url path
         * @return url path
         */
        public String getPhotoUrl() {
            return mPhotoUrl;
        }
        /**
         * Description: set photo url
         * @param photoUrl photo url path
         */
        public void setPhotoUrl(String photoUrl) {
            this.mPhotoUrl = photoUrl;
        }

        /***
         * Description: get host user info
         * @return true : host, else not
         */
        public boolean isHost() {
            return mIsHost;
        }
        /**
         * Description  set host user info
         * @param isHost true: host, else not
         */
        public void setHost(boolean isHost) {
            this.mIsHost = isHost;
        }
    }
}
