/*
 * Asks Android system services whether the active network is connected and what the Wi-Fi IPv4
 * address is. Each query is a static call on a Context.
 */
package com.ralvitra.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

	// 当前活动网络是否已连接
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, and that case also
		// counts as unavailable.
		return info != null && info.isConnected();
	}

	// WiFi的IPv4地址，第一段在最低字节
	public static int getIpAddress(Context context) {
		// There is no null check on context here, so callers must pass a non-null one.
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return manager.getConnectionInfo().getIpAddress();
	}
}
