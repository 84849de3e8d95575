/*
 * Defines the SDK's result codes as numeric strings, plus a table that maps each failure code to a
 * Chinese message for display. Success is "0" and failures count down from "-1" to "-24". Callers
 * compare codes as strings and look the text up in CUSTOM_ERROR_CODE_MAP.
 */
package com.ralvitra.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes are strings rather than ints, so comparisons need equals and not ==, and the string "-5"
 * never equals the number -5.
 */
public class SDKErrorCode {
	/**
	 * 成功
	 */
	public static final String SDK_ERROR_NONE = "0";
	/**
	 * 未知错误
	 */
	public static final String  SDK_ERROR_GENERAL = "-1";
	/**
	 * 服务器没有响应
	 */
	public static final String  SDK_ERROR_SERVER_NO_RESPONSE = "-2";
	/**
	 * 获取apikey失败
	 */
	public static final String SDK_ERROR_GET_APIKEY_FAILED = "-3";
	/**
	 * 操作超时
	 */
	public static final String SDK_ERROR_OPERATION_TIMEOUT = "-4";
	/**
	 * 添加设备失败
	 */
	public static final String SDK_ERROR_ADD_DEVICE_FAILED = "-5";
	/**
	 * 设备未开启wifi
	 */
	public static final String SDK_ERROR_DEVICE_WIFI_NOT_OPPEN = "-6";
	/**
	 * 手机wifi未开启
	 */
	public static final String SDK_ERROR_WIFI_NOT_OPPEN = "-7";
	/**
	 * 设备类型不匹配
	 */
	public static final String SDK_ERROR_CHECK_DEVICE_TYPE_FAILED = "-8";
	/**
	 * 参数错误
	 */
	public static final String SDK_ERROR_PARAM_ERROR = "-9";
	/**
	 * 设备没有发现新版本
	 */
	public static final String SDK_ERROR_DEVICE_NO_NEW_VERSION = "-10";
	/**
	 * 验证码为空
	 */
	public static final String SDK_ERROR_VALCODE_NULL = "-11";
	/**
	 * 用户头像太大
	 */
	public static final String SDK_ERROR_AVATAR_TOO_BIG = "-12";
	/**
	 * 直连设备异常
	 */
	public static final String SDK_ERROR_CONNECT_DEVICE_EXCEPTION = "-13";
	/**
	 * 直连设备时，设备无响应
	 */
	public static final String SDK_ERROR_CONNECT_DEVICE_NO_RESPONSE = "-14";
	/**
	 * 操作异常
	 */
	public static final String SDK_ERROR_OPERATION_EXCEPTION = "-15";
	/**
	 * 登录鉴权失败
	 */
	public static final String SDK_ERROR_LOGIN_AUTH_ERROR = "-16";
	/**
	 * 服务器返回数据有误
	 */
	public static final String SDK_ERROR_SERVER_RESPONSE_ERROR = "-17";
	/**
	 * 网络连接不可用
	 */
	public static final String SDK_ERROR_NETWORK_UNAVAILABLE = "-18";
	/**
	 * 设备没有处于配网状态
	 */
	public static final String SDK_ERROR_DEVICE_NOT_IN_CONFIG_MODE = "-19";
	/**
	 * 正在添加设备或者配置设备WiFi
	*/ 
	public static final String SDK_ERROR_DEVICE_ADDING_OR_SETTING_WIFI = "-20";
	/**
	 * 数据加密错误
	 */
	public static final String SDK_ERROR_DATA_ENCRYPT_ERROR = "-21";
	/**
	 * 设备未绑定
	 */
	public static final String SDK_ERROR_DEVICE_NOT_BOUND = "-22";
	/**
	 * 连接不到服务
	 */
	public static final String SDK_ERROR_SERVER_UNCONNECT = "-23";
	/**
	 * 操作失败
	 */
	public static final String SDK_ERROR_OPERATION_FAIL = "-24";
	
	/**
	 * The map is declared as Map<String, String>, so get returns the message String without a
	 * cast. The anonymous HashMap subclass fills it once when the class loads. SDK_ERROR_NONE
	 * has no entry, so looking up "0", or any unknown code, returns null.
	 */
	public static final Map<String, String> CUSTOM_ERROR_CODE_MAP = new HashMap<String, String>(){{
		put(SDK_ERROR_GENERAL, "未知错误");
		put(SDK_ERROR_SERVER_NO_RESPONSE, "服务器没有响应");
		// The message texts do not always match the constants' Javadoc: this one speaks of a wrong
		// server apikey rather than a failure to get it.
		put(SDK_ERROR_GET_APIKEY_FAILED, "服务器apikey错误");
		put(SDK_ERROR_OPERATION_TIMEOUT, "操作超时");
		put(SDK_ERROR_ADD_DEVICE_FAILED, "添加设备失败");
		put(SDK_ERROR_DEVICE_WIFI_NOT_OPPEN, "设备wifi未开启");
		put(SDK_ERROR_WIFI_NOT_OPPEN, "手机wifi未开启");
		put(SDK_ERROR_CHECK_DEVICE_TYPE_FAILED, "设备型号不匹配");
		put(SDK_ERROR_PARAM_ERROR, "参数错误");
		put(SDK_ERROR_DEVICE_NO_NEW_VERSION, "请求设备进行固件升级时，没有发现新版本");
		put(SDK_ERROR_VALCODE_NULL, "验证码为空");
		// This is the only entry that states a limit: avatar images should be smaller than 100K.
		put(SDK_ERROR_AVATAR_TOO_BIG, "上传的用户头像图片太大，图片应该小于100K");
		put(SDK_ERROR_CONNECT_DEVICE_EXCEPTION, "直连设备异常");
		put(SDK_ERROR_CONNECT_DEVICE_NO_RESPONSE, "直连设备时设备无响应");
		put(SDK_ERROR_OPERATION_EXCEPTION, "操作异常");
		put(SDK_ERROR_LOGIN_AUTH_ERROR, "登录鉴权失败");
		put(SDK_ERROR_SERVER_RESPONSE_ERROR, "服务器返回数据错误");
		put(SDK_ERROR_NETWORK_UNAVAILABLE, "网络连接不可用,请检查后重试");
		put(SDK_ERROR_DEVICE_NOT_IN_CONFIG_MODE, "设备没有处于配网状态");
		put(SDK_ERROR_DEVICE_ADDING_OR_SETTING_WIFI, "正在添加设备或者配置设备WiFi");	
		put(SDK_ERROR_DATA_ENCRYPT_ERROR, "数据加密错误");
		put(SDK_ERROR_DEVICE_NOT_BOUND, "设备未绑定");	
		put(SDK_ERROR_SERVER_UNCONNECT, "连接不到服务器，请检查后重试");
		// Each key is put once; a later put with the same code would replace the earlier message.
		put(SDK_ERROR_OPERATION_FAIL, "操作失败");
			
	}};
}
