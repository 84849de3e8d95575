/*
 * Stand-in for the EasyLink library's FTC callback (com.mxchip.easylink), written from how
 * util/DeviceAdder.java uses it: the device's one JSON line arrives in onFTCfinished.
 */
package com.mxchip.easylink;

public interface FTCListener {
    /** ip = the device's address as seen by the FTC server; jsonText = the line it sent. */
    void onFTCfinished(String ip, String jsonText);

    void isSmallMTU(int mtu);
}
