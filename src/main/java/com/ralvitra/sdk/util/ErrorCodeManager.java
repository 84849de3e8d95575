/*
 * Maps error codes to messages read from a locale-named properties file on external storage.
 * checkErrorFile stores the download URL and loads the file if it exists. When the network is
 * available and the file is missing, it posts a download task through RequestFacade.
 * getErrorMessage looks codes up in the loaded properties. When a code is missing and nothing has
 * loaded yet, it repeats the check with the stored URL, which loads the file once it exists.
 */
package com.ralvitra.sdk.util;

import android.text.TextUtils;

import com.ralvitra.sdk.core.RequestFacade;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class ErrorCodeManager {

	private final static String TAG = ErrorCodeManager.class.getSimpleName();

	private static ErrorCodeManager instance = null;

	private Properties properties;

	private String downloadUrl = null;

	private ErrorCodeManager() {
		properties = new Properties();
	}

	public static ErrorCodeManager getInstance() {
		if (instance == null) {
			instance = new ErrorCodeManager();
		}

		return instance;
	}

	public void checkErrorFile(String url) {
		downloadUrl = url;
		if (SdCardFileStore.fileExists("", SdkConfig.errorFileName)) {
			loadProperties();
		}

		boolean result = NetworkUtil
				.isNetworkAvailable(SdkSession.getInstance().getContext());
		if (result) {
			if (!SdCardFileStore.fileExists("", SdkConfig.errorFileName)) {
				Log.e(TAG, "错误码文件不存在，需要下载.");
				RequestFacade.postErrorCodeFileTask(url);
			} else {
				Log.i(TAG, "错误码文件存在，需要检查是否有更新.");
			}
		}
	}

	public void loadProperties() {
		InputStream inputStream = null;
		try {
			inputStream = SdCardFileStore.openFile("", SdkConfig.errorFileName);
			Log.i(TAG, "errorsfilename:"+ SdkConfig.errorFileName);
			// Falls back to the zh_CN file when the locale-specific one cannot be opened.
			if(inputStream == null) inputStream = SdCardFileStore.openFile("", "cloudwindow_zh_CN.properties");
			if (inputStream != null) {
				properties.load(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getErrorMessage(String errorCode) {
		if (TextUtils.isEmpty(errorCode)) {
			return null;
		}
		if (properties != null) {
			Object valueObject = properties.get(errorCode);
			if (valueObject != null) {
				String value = (String) valueObject;
				String temp = null;
				try {
					// Properties are read as ISO-8859-1; re-decode as UTF-8.
					temp = new String(value.getBytes("ISO-8859-1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
				return temp;
			} else {
				// A missing key with a non-empty map just returns null; only an empty map triggers
				// the recheck.
				if (properties.size() == 0 && downloadUrl != null) {
					checkErrorFile(downloadUrl);
				}
			}
		}
		return null;
	}

	public String getErrorMessageByCode(int errorCode) {

		return getErrorMessage(String.valueOf(errorCode));
	}

}
