/*
 * Holds a user's account and profile data for Gson. The non-transient fields are what Gson reads
 * and writes, with userExtendInfo appearing under the JSON key "extend". username, password and
 * userPlatformId stay in memory only.
 */
package com.ralvitra.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class User {

    private String uid;
    /**
     * Gson skips transient fields by default, so these three are never written to JSON or filled
     * from it; they keep only what the setters put in them.
     */
    private transient String username;
    private transient String password;
    /**
     * Starts at 1 on every construction. This includes objects Gson builds through the no-arg
     * constructor, because the field initializer runs there too.
     */
    private transient Integer userPlatformId = 1;
    private String telephone;
    private String email;
    private String nickname;
    private String sex;
    private String birthday;
    @SerializedName("extend")
    private String userExtendInfo;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getUserPlatformId() {
        return userPlatformId;
    }

    /**
     * A null argument keeps the current id, which defaults to 1.
     */
    public void setUserPlatformId(Integer userPlatformId) {
        if (userPlatformId != null) {
            this.userPlatformId = userPlatformId;
        }
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUserExtendInfo() {
        return userExtendInfo;
    }

    public void setUserExtendInfo(String userExtendInfo) {
        this.userExtendInfo = userExtendInfo;
    }
}
