/*
 * Looks for devices on the local network with two UDP broadcast rounds on one short-lived thread:
 * a binary probe to port 7680, then, unless the session is adding a device or setting Wi-Fi, a
 * JSON search request to port 7682. Each round opens a fresh socket and sends its probe. It then
 * reads replies until a receive waits two seconds with nothing arriving, and passes each usable
 * reply, with its sender's address, to that round's own new BroadcastPacketBuilder. Nothing is
 * sent when no network is available.
 */
package com.ralvitra.sdk.core;

import com.ralvitra.sdk.auth.BroadcastPacketBuilder;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.NetworkUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastThread extends Thread {
    private static final String TAG = BroadcastThread.class.getSimpleName();

    /**
     * The thread is named "Broadcast" so it can be told apart from other SDK threads in logs and
     * thread dumps.
     */
    public BroadcastThread() {
        super();
        setName("Broadcast");
    }

    @Override
    public void run() {
        // The network is checked once at start; if it is down, neither round is sent.
        if (!NetworkUtil.isNetworkAvailable(SdkSession.getInstance().getContext())) {
            return;
        }
        sendBroadcastBinary();
        // The JSON probe runs only when, after the binary round, the session is neither adding a
        // device nor setting Wi-Fi.
        if (SdkSession.getInstance().isAddingDevice() || SdkSession.getInstance().isSettingWiFi()) {
            return;
        }
        sendBroadcastJson();
    }

    private void sendBroadcastBinary() {
        DatagramSocket socket = null;
        try {
            Log.i(TAG, "发送广播包");
            socket = new DatagramSocket();
            // Each receive() throws SocketTimeoutException after 2000 ms of silence. The receive
            // loop below has no break, so it ends only when such an exception is thrown and caught
            // by the outer catch.
            socket.setSoTimeout(2000);
            BroadcastPacketBuilder builder = new BroadcastPacketBuilder();
            byte[] sendData = builder.encode(null);
            DatagramPacket packet = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(SdkConfig.broadcastHost), 7680);
            // The loop body runs once, so one probe goes out, followed by a 200 ms pause before
            // listening starts.
            for (int i = 0; i < 1; i++) {
                socket.send(packet);
                Thread.sleep(200L);
            }

            // One 512-byte buffer is reused for every reply; DatagramSocket cuts off any datagram
            // longer than that.
            byte[] receiveBuf = new byte[512];
            while (true) {
                packet = new DatagramPacket(receiveBuf, receiveBuf.length);
                socket.receive(packet);
                // The builder's IP is taken from each datagram's sender before any check, so even
                // a reply rejected below updates it.
                builder.setIp(packet.getAddress().getHostAddress());
                // AA BB cmd len sum reserve
                if (!(receiveBuf[0] == (byte) 0xAA && receiveBuf[1] == (byte) 0xBB)) {
                    Log.e(TAG, "广播包数据头错误.");
                    continue;
                }

                // Fixed header layout: bytes 0 and 1 are the marker, 2 is the command, 3 the
                // payload length, 4 the checksum and 5 to 6 reserved, so the payload starts at
                // index 7.
                int index = 2;
                int cmd = receiveBuf[index++] & 0xFF;
                if (cmd != 0x0B) {
                    Log.e(TAG, "广播命令码错误.");
                    continue;
                }

                // len is read unsigned, so the payload is 0 to 255 bytes, and 7 + 255 stays inside
                // the 512-byte buffer.
                int len = receiveBuf[index++] & 0xFF;
                int sum = receiveBuf[index++] & 0xFF; // 校验和
                index += 2; // reserve

                // The payload is copied out because the next receive() overwrites receiveBuf.
                byte[] data = new byte[len];
                System.arraycopy(receiveBuf, index, data, 0, len);
                int sum2 = 0; // 校验和
                // The checksum is the low 8 bits of the payload bytes summed as unsigned values.
                // For example, payload 0x80, 0x90 sums to 0x110, which gives 0x10, and that must
                // equal the sum byte.
                for (byte b : data) {
                    sum2 += b & 0xFF;
                }
                if ((sum2 & 0xFF) != sum) {
                    Log.e(TAG, "广播包数据校验和错误" + (sum2 & 0xFF) + "  " + sum);
                    continue;
                }

                builder.handleReply(data, null);
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally frees the socket whether the round ends by timeout or by another
            // error.
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void sendBroadcastJson() {
        DatagramSocket socket = null;
        try {
            Log.i(TAG, "发送广播包");
            socket = new DatagramSocket();
            socket.setSoTimeout(2000);
            BroadcastPacketBuilder builder = new BroadcastPacketBuilder();
            DatagramPacket packet = new DatagramPacket(builder.buildSearchRequest(), builder.buildSearchRequest().length, InetAddress.getByName(SdkConfig.broadcastHost), 7682);
            // Unlike the binary round, this one sends the search request three times, 200 ms
            // apart, before listening.
            for (int i = 0; i < 3; i++) {
                socket.send(packet);
                Thread.sleep(200L);
            }

            byte[] receiveBuf = new byte[512];
            while (true) {
                packet = new DatagramPacket(receiveBuf, receiveBuf.length);
                socket.receive(packet);
                builder.setIp(packet.getAddress().getHostAddress());
                // getLength() limits the text to this datagram, so bytes left in receiveBuf from a
                // longer earlier reply are not parsed.
                String jsonStr = new String(packet.getData(), 0, packet.getLength());
                try {
                    JSONObject deviceJson = new JSONObject(jsonStr);
                    builder.handleResponse(deviceJson);
                } catch (JSONException e) {
                    // A datagram that is not JSON is skipped and the other replies are still read.
                }
            }
        } catch (Exception e) {
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
