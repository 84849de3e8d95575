package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.util.CryptoPacketUtil;

public class SearchedLanDevice {

    private String mDid;
    private String mModel;
    private RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL mProtocol;
    private RalvitraSDKConstant.DEVICE_CONTROL_MODEL mControlModel;
    /**
     * The status starts as CANNOT_GET rather than null.
     */
    private RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS mCurrentStatus = RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.CANNOT_GET;
    private String mTimeStamp;
    private String mIp;
    /**
     * The port defaults to 7681 and there is no setter, so it can never change.
     */
    private int mPort = 7681;
    private String mPin;
    /**
     * Description: public constructor
     */
    public SearchedLanDevice() {
    }

    /**
     * Description: get device id
     * @return device id string
     */
    public String getDeviceId() {
        return mDid;
    }
    /**
     * Description: set device id
     * @param id device id string
     */
    public void setDeviceId(String id) {
        this.mDid = id;
    }
    /**
     * Description: device model
     * @return device model string
     */
    public String getDeviceModel() {
        return mModel;
    }
    /**
     * Description: set device model
     * @param model device model string
     */
    public void setDeviceModel(String model) {
        this.mModel = model;
    }
    /**
     * Description: get device support protocol
     * @return protocol type
     */
    public RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL getSupportProtocol() {
        return mProtocol;
    }
    /**
     * Description: set the device supported protocol
     * @param protocol support protocol
     */
    public void setSupportProtocol(RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL protocol) {
        this.mProtocol = protocol;
    }
    /**
     * Descriptoin: get the device control model
     * @return control mode
     */
    public RalvitraSDKConstant.DEVICE_CONTROL_MODEL getControlModel() {
        return mControlModel;
    }
    /**
     * Description: set the device control model
     * @param controlModel control model
     */
    public void setControlModel(RalvitraSDKConstant.DEVICE_CONTROL_MODEL controlModel) {
        this.mControlModel = controlModel;
    }
    /**
     * Description: get the device current status
     * @return current work status
     */
    public RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS getCurrentStatus() {
        return mCurrentStatus;
    }
    /**
     * Description: set the device current status
     * @param currentStatus current work status
     */
    public void setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS currentStatus) {
        this.mCurrentStatus = currentStatus;
    }

    /**
     * Set only through setDevicePin; null until then.
     */
    public String getTimeStamp() {
        return mTimeStamp;
    }
    /**
     * Description: set device ip address
     * @param ip ip address string
     */
    public void setIp(String ip) {
        this.mIp = ip;
    }
    public String getIp() {
        return mIp;
    }

    /**
     * Description: get pin code
     * @return pin code
     */
    public String getDevicePin() {
        return mPin;
    }
    /**
     * Description: set pin code
     * @param pin pin code
     * @param timestamp device timestamp
     * @param isEncrypt encrypt flag, true : encrypted
     */
    public void setDevicePin(String pin, String timestamp, boolean isEncrypt) {
        // When encrypting, the timestamp bytes serve as the key material for the pin, so the
        // stored timestamp must stay paired with this pin. A null timestamp throws here only in
        // the encrypt branch.
        if(isEncrypt)
            this.mPin = CryptoPacketUtil.encryptToText(timestamp.getBytes(),
                    pin);
        else
            this.mPin = pin;
        this.mTimeStamp = timestamp;
    }
    /**
     * Description: get port info
     * @return port number
     */
    public int getPort() {
        return mPort;
    }

}
