/*
 * Stand-in for the EasyLink library's API (com.mxchip.easylink), written from how
 * util/DeviceAdder.java calls it. Instead of coding the Wi-Fi settings into radio packets it
 * sends them as a UDP datagram {"ssid","key","extra","ftcPort"} to the device stand-in at
 * 127.0.0.1 (port: system property easylink.device.port, default 7684) every 200 ms until
 * stopEasyLink(); and it runs the FTC TCP server on 127.0.0.1 (any free port), handing each
 * connection's first line to FTCListener.onFTCfinished on that connection's own thread.
 */
package com.mxchip.easylink;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class EasyLinkAPI {

    private volatile ServerSocket ftc;
    private volatile DatagramSocket sender;

    public EasyLinkAPI(Context context) {
    }

    /** Starts the FTC server and the settings transmission; failures are only logged. */
    public void startEasyLink_FTC(Context context, String ssid, String key, String extra, final FTCListener listener) {
        stopEasyLink();
        stopFTC();
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(loopback, 0));
            ftc = server;
            daemon("easylink-ftc", () -> {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        daemon("easylink-ftc-conn", () -> readOne(s, listener));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            byte[] settings = new JSONObject().put("ssid", ssid).put("key", key).put("extra", extra)
                    .put("ftcPort", server.getLocalPort()).toString().getBytes(StandardCharsets.UTF_8);
            final DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, 0));
            sender = udp;
            final DatagramPacket packet = new DatagramPacket(settings, settings.length, loopback,
                    Integer.getInteger("easylink.device.port", 7684));
            daemon("easylink-send", () -> {
                while (!udp.isClosed()) {
                    try {
                        udp.send(packet);
                        Thread.sleep(200);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
        } catch (Exception e) {
            System.err.println("[easylink] start failed: " + e);
        }
    }

    private static void readOne(Socket s, FTCListener listener) {
        String line = null;
        String ip = s.getInetAddress().getHostAddress();
        try (Socket sock = s) {
            sock.setSoTimeout(10000);
            line = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (IOException e) {
            System.err.println("[easylink] FTC read: " + e);
        }
        if (line != null && listener != null) {
            listener.onFTCfinished(ip, line);
        }
    }

    /** Stops sending the settings; safe to call twice. */
    public void stopEasyLink() {
        DatagramSocket s = sender;
        sender = null;
        if (s != null) {
            s.close();
        }
    }

    /** Closes the FTC server; safe to call twice. */
    public void stopFTC() {
        ServerSocket s = ftc;
        ftc = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
