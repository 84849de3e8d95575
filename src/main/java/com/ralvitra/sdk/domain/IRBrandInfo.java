/*
 * Pairs an infrared remote device type with the list of brands for that type. Each brand carries
 * an ID, a name and a flag marking it as a well-known brand. Callers fill the brand list by adding
 * to the list the getter returns, as there is no setter for it.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外遥控设备品牌信息
 * 
 *
 */
public class IRBrandInfo {

    /**
     * Null until setIRDeviceType is called.
     */
    private RalvitraSDKConstant.IRDeviceType mIRDeviceType;

    /**
     * Created up front so getIRBrandList never returns null. The getter hands out this same list,
     * so changes made through it alter this object.
     */
    private List<IRBrand> mIRBrandList = new ArrayList<IRBrand>();

    /**
     * 获取红外遥控设备类型
     * @return 设备类型
     */
    public RalvitraSDKConstant.IRDeviceType getIRDeviceType() {
        return mIRDeviceType;
    }

    /**
     * 设置红外遥控设备类型
     * @param deviceType 设备类型
     */
    public void setIRDeviceType(RalvitraSDKConstant.IRDeviceType deviceType) {
        this.mIRDeviceType = deviceType;
    }

    /**
     * 获取红外遥控设备的品牌列表
     * @return 品牌列表
     */
    public List<IRBrand> getIRBrandList() {
        return mIRBrandList;
    }

    /**
     * @ignore
     */
    public static class IRBrand {

        private String mName;

        private String mBid;

        /**
         * Defaults to false when setIsCommon is never called.
         */
        private boolean mCommon;

        /**
         * 获取品牌ID
         * @return 品牌ID
         */
        public String getBid() {
            return mBid;
        }

        /**
         * 设置品牌ID
         * @param bid 品牌ID
         */
        public void setBid(String bid) {
            this.mBid = bid;
        }

        /**
         * 品牌是否为知名品牌
         * @return 是否为知名品牌
         */
        public boolean isCommon() {
            return mCommon;
        }

        /**
         * 设置设备品牌名称
         * @param name 品牌名称
         */
        public void setName(String name) {
            this.mName = name;
        }

        /**
         * 获取品牌名称
         * @return 品牌名称
         */
        public String getName() {
            return mName;
        }

        /**
         * 设置品牌是否为知名品牌
         * @param isCommon 标志位
         */
        public void setIsCommon(boolean isCommon) {
            this.mCommon = isCommon;
        }

    }
}
