/*
 * Bundles the inputs for a password reset: the valcode, the new password, and the account's
 * RegisterType and registration name.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class ResetPasswordParam {

    private String mValcode;
    private String mNewPwd;
    private RalvitraSDKConstant.RegisterType mRegisterType;
    private String mRegisterName;

    /**
     * Values are assigned only here. With no setters, an instance keeps the values it was built
     * with.
     */
    public ResetPasswordParam(String valcode, String newPwd, RalvitraSDKConstant.RegisterType registerType,
                              String registerName) {
        this.mValcode = valcode;
        this.mNewPwd = newPwd;
        this.mRegisterType = registerType;
        this.mRegisterName = registerName;
    }

    public String getValcode() {
        return mValcode;
    }

    public String getNewPassword() {
        return this.mNewPwd;
    }

    public RalvitraSDKConstant.RegisterType getRegisterType() {
        return mRegisterType;
    }

    public String getRegisterName() {
        return mRegisterName;
    }
}
