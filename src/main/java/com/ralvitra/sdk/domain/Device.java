/*
 * Mutable record for one device: identity and model strings, two reachability flags, a resource
 * version, an order number, a bind time and a pid. Every setter stores its value as given with no
 * checks. Strings start null, both flags start false and the order number starts at 0. The bind
 * time and resource version are kept as plain strings and never parsed here.
 */
package com.ralvitra.sdk.domain;

public class Device {

    private String mId;
    private String mName;
    private String mType;
    private String mFirm;
    private String mProduct;
    private String mModel;
    private String mSymbol;
    /**
     * Online and LAN-online are separate flags set independently; nothing here derives one from
     * the other, so both can be true or both false.
     */
    private boolean mOnline;
    private boolean mLanOnline;
    private String mResourceVersion;
    /**
     * Held as given; nothing here sorts devices by it or checks that two devices have distinct
     * numbers.
     */
    private int mOrderNo;
    private String mBindTime;
    private String mPid;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getFirm() {
        return mFirm;
    }

    public void setFirm(String firm) {
        this.mFirm = firm;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String product) {
        this.mProduct = product;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setSymbol(String symbol) {
        this.mSymbol = symbol;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        this.mOnline = online;
    }

    public boolean isLanOnline() {
        return mLanOnline;
    }

    public void setLanOnline(boolean lanOnline) {
        this.mLanOnline = lanOnline;
    }

    public String getResourceVersion() {
        return mResourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.mResourceVersion = resourceVersion;
    }

    public int getOrderNo() {
        return mOrderNo;
    }

    public void setOrderNo(int orderNo) {
        this.mOrderNo = orderNo;
    }

    public String getBindTime() {
        return mBindTime;
    }

    public void setBindTime(String bindTime) {
        this.mBindTime = bindTime;
    }

    public String getPid() {
        return mPid;
    }

    public void setPid(String pid) {
        this.mPid = pid;
    }
}
