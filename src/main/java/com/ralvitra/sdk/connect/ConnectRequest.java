/*
 * Carries the four values needed to open one connection. The constructor is the only place they
 * are set, since the fields have no setters, so a request is fixed once built and only read
 * through its getters.
 */
package com.ralvitra.sdk.connect;

/**
 * 连接请求：会话名（设备ID、"loginServer"或"server"）、地址、端口和是否为JSON行协议的局域网连接
 */
public class ConnectRequest {
	private String deviceId;
	private String host;
	private int port;
	private boolean jsonLine;

	public ConnectRequest(String deviceId, String host, int port, boolean jsonLine) {
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;
		this.jsonLine = jsonLine;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isJsonLine() {
		return jsonLine;
	}
}
