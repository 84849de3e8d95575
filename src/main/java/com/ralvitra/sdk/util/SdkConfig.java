/*
 * Holds static, mutable settings: storage directories, API base URLs, server port, hosts and the
 * error file name. All are set when the class loads, and errorFileName asks SdkSession for its
 * locale then, so the session must be able to supply it before this class is first used.
 */
package com.ralvitra.sdk.util;

import android.os.Environment;

public final class SdkConfig {

	public static String baseDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/machtalksdk";

	public static String logDir = baseDir + "/log";

	public static String baseUrl = "http://newapi.iot-cloud.example";

	public static String nlsHost = "nls.iot-cloud.example";
	// 版本Url
	public static String apiV1Url = baseUrl + "/v1.0";

	public static String apiV11Url = baseUrl + "/v1.1";

	public static String apiV2Url = baseUrl + "/v2.0";

	public static int serverPort = 6779;
	// 局域网广播地址（设备搜索和配网广播）
	public static String broadcastHost = "255.255.255.255";
	public static String errorFileName = "cloudwindow_" + SdkSession.getInstance().fetchLocale().toString() + ".properties";
}
