/*
 * Turns an untyped Object... argument array into the typed parameters of one RalvitraSDKListener
 * callback and hands them to each listener in a list. Every notify method follows the same path.
 * It reads fixed positions of args and keeps a value only when it passes an instanceof check. It
 * then loops over listenerList in order and calls the matching callback with the same objects for
 * each listener. No state is kept between calls, so the methods can be called in any order, but
 * callers must place arguments where each method reads them, because a value in the wrong slot is
 * dropped rather than moved.
 */
package com.ralvitra.sdk.util;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.AlarmMsgInfo;
import com.ralvitra.sdk.domain.AppLatestVersionInfo;
import com.ralvitra.sdk.domain.AppStartPageInfo;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.DeviceAidStatisticData;
import com.ralvitra.sdk.domain.DeviceAttributeInfo;
import com.ralvitra.sdk.domain.DeviceFaultInfo;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.DeviceGuideInfo;
import com.ralvitra.sdk.domain.DeviceGuidePicture;
import com.ralvitra.sdk.domain.DeviceHistoryData;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DevicePermissionChangedNotification;
import com.ralvitra.sdk.domain.DeviceShareCode;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.DeviceUsersInfo;
import com.ralvitra.sdk.domain.DevicesModuleVersionInfo;
import com.ralvitra.sdk.domain.ModuleUpdateProgress;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.OfficialMessageDetail;
import com.ralvitra.sdk.domain.OfficialMessageSummary;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.domain.UnbindDeviceResult;
import com.ralvitra.sdk.domain.User;

import java.util.List;

import org.json.JSONObject;

/**
 * Passes callback arguments to every listener. Arguments are read by position;
 * a missing or wrongly typed one is passed on as its default value.
 */
public class CallbackDispatcher {

	/**
	 * Reads a Result at position 0 and a String username at position 1, then calls onUserLogin on
	 * each listener. Passing only (result) gives a null username. Passing ("name") alone gives a
	 * null result and a null username: the String at position 0 fails the Result check, and
	 * position 1 is missing.
	 */
	public static void notifyUserLogin(List<RalvitraSDKListener> listenerList,
			Object... args) {
		// Position cursor into args. It moves forward one slot per parameter whether or not the
		// previous slot matched, so a bad value never shifts later ones.
		int index = 0;
		Result result = null;
		String username = null;

		// The bounds test runs first, so an empty or short args array gives null rather than an
		// ArrayIndexOutOfBoundsException. instanceof is false for a null element, so a null
		// argument also stays null, while subclass instances pass. The args array itself must not
		// be null, since reading args.length would throw.
		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		// Advanced unconditionally, so if position 0 held a String instead of a Result, that
		// String is still not taken as the username.
		index++;
		if (index < args.length && args[index] instanceof String) {
			username = (String) args[index];
		}
		// With a null list the arguments are still parsed but no callback runs; an empty list has
		// the same effect.
		if (listenerList != null) {
			// Listeners run in list order on the calling thread, and each receives the same object
			// references. An exception thrown by one listener leaves this method, and the
			// listeners after it are not called.
			for (RalvitraSDKListener listener : listenerList) {
				listener.onUserLogin(result, username);
			}
		}
	}

	/**
	 * Uses the same two-slot scheme with a User at position 1. Arguments after position 1 are
	 * ignored, so (result, user, extra) delivers just result and user.
	 */
	public static void notifyRegisterUser(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		User user = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof User) {
			user = (User) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onRegisterUser(result, user);
			}
		}
	}

	/**
	 * Shares the Result-then-String layout of notifyUserLogin but forwards to
	 * onCheckUserIsRegistered. The String is passed unchanged, so an empty username is delivered
	 * as it is.
	 */
	public static void notifyCheckUserIsRegistered(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		String username = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof String) {
			username = (String) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onCheckUserIsRegistered(result, username);
			}
		}
	}

	/**
	 * Position 1 must be a SentValcodeInfo. Any other type there, such as a bare String code,
	 * reaches onSendValcode as null, while the Result is still delivered.
	 */
	public static void notifySendValcode(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		SentValcodeInfo valcodeInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof SentValcodeInfo) {
			valcodeInfo = (SentValcodeInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onSendValcode(result, valcodeInfo);
			}
		}
	}

	/**
	 * Delivers a Result and a DeviceListInfo. With (null, info) the Result is null, but the list
	 * info still reaches every listener because each slot is checked on its own.
	 */
	public static void notifyQueryDeviceList(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceListInfo deviceListInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceListInfo) {
			deviceListInfo = (DeviceListInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onQueryDeviceList(result, deviceListInfo);
			}
		}
	}

	/**
	 * Result then DeviceStatus. A missing or mistyped status means onQueryDeviceStatus receives
	 * null, so listeners must cope with a null second argument.
	 */
	public static void notifyQueryDeviceStatus(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceStatus deviceStatus = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceStatus) {
			deviceStatus = (DeviceStatus) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onQueryDeviceStatus(result, deviceStatus);
			}
		}
	}

	/**
	 * Position 1 is typed DeviceAttributeInfo, and each listener gets the very reference the
	 * caller passed in.
	 */
	public static void notifyGetDeviceAttribute(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceAttributeInfo deviceAttrInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceAttributeInfo) {
			deviceAttrInfo = (DeviceAttributeInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetDeviceAttribute(result, deviceAttrInfo);
			}
		}
	}

	/**
	 * Reads a Result plus a ReceivedDeviceMessage, each on its own, so a message can be delivered
	 * together with a null Result.
	 */
	public static void notifyReceiveDeviceMessage(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		ReceivedDeviceMessage receivedMessage = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof ReceivedDeviceMessage) {
			receivedMessage = (ReceivedDeviceMessage) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onReceiveDeviceMessage(result, receivedMessage);
			}
		}
	}

	/**
	 * Reads the same User type as notifyRegisterUser but calls onGetUserInfo. A User given at
	 * position 0 instead of 1 is dropped.
	 */
	public static void notifyGetUserInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		User info = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof User) {
			info = (User) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetUserInfo(result, info);
			}
		}
	}

	/**
	 * Only position 0 is read, so index is never advanced. Extra arguments are ignored, and
	 * onEditUserInfo receives just the Result or null.
	 */
	public static void notifyEditUserInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onEditUserInfo(result);
			}
		}
	}

	/**
	 * A Result-only callback with the same shape as notifyEditUserInfo, forwarded to
	 * onModifyUserPassword.
	 */
	public static void notifyModifyUserPassword(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onModifyUserPassword(result);
			}
		}
	}

	/**
	 * Result at position 0 and SearchedLanDevice at position 1. notifySearchLanDevice reads the
	 * same type from position 0, so the two argument layouts are not interchangeable.
	 */
	public static void notifySetDeviceWiFi(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		SearchedLanDevice searchedLanDevice = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof SearchedLanDevice) {
			searchedLanDevice = (SearchedLanDevice) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onSetDeviceWiFi(result, searchedLanDevice);
			}
		}
	}

	/**
	 * Result plus a String device id. The id's content is not checked, so null, empty or unknown
	 * ids all pass through.
	 */
	public static void notifyBindDevice(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		String deviceId = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof String) {
			deviceId = (String) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onBindDevice(result, deviceId);
			}
		}
	}

	/**
	 * The second slot carries an UnbindDeviceResult next to the generic Result, so onUnbindDevice
	 * receives two separate outcome objects.
	 */
	public static void notifyUnbindDevice(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		UnbindDeviceResult unbindDeviceResult = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof UnbindDeviceResult) {
			unbindDeviceResult = (UnbindDeviceResult) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onUnbindDevice(result, unbindDeviceResult);
			}
		}
	}

	/**
	 * Has no Result slot, so position 0 must be the SearchedLanDevice itself. Calling it with
	 * (result, device) delivers null, because the Result fails the check and position 1 is never
	 * read.
	 */
	public static void notifySearchLanDevice(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		SearchedLanDevice searchedLanDevice = null;

		if (index < args.length && args[index] instanceof SearchedLanDevice) {
			searchedLanDevice = (SearchedLanDevice) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onSearchLanDevice(searchedLanDevice);
			}
		}
	}

	/**
	 * Result then a String message for onConnectLanDevice. A non-String second value, such as an
	 * Integer, becomes null.
	 */
	public static void notifyConnectLanDevice(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		String message = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof String) {
			message = (String) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onConnectLanDevice(result, message);
			}
		}
	}

	/**
	 * Reverses the usual layout: the device id String is at position 0, a
	 * RalvitraSDKConstant.DeviceOnOffline value is at position 1, and there is no Result. For
	 * ("id", result) the listener gets deviceId "id" and onoff null.
	 */
	public static void notifyDeviceOnOffline(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		String deviceId = null;
		RalvitraSDKConstant.DeviceOnOffline onoff = null;

		if (index < args.length && args[index] instanceof String) {
			deviceId = (String) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof RalvitraSDKConstant.DeviceOnOffline) {
			onoff = (RalvitraSDKConstant.DeviceOnOffline) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onDeviceOnOffline(deviceId, onoff);
			}
		}
	}

	/**
	 * A single slot holding a RalvitraSDKConstant.ServerConnStatus. A null or missing status is
	 * forwarded as null; the listeners are not skipped.
	 */
	public static void notifyServerConnectStatusChanged(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		RalvitraSDKConstant.ServerConnStatus serverConnStatus = null;

		if (index < args.length && args[index] instanceof RalvitraSDKConstant.ServerConnStatus) {
			serverConnStatus = (RalvitraSDKConstant.ServerConnStatus) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onServerConnectStatusChanged(serverConnStatus);
			}
		}
	}

	/**
	 * Result-only. Listeners are still called when no Result was given, and they receive null.
	 */
	public static void notifyUserLoginOut(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onUserLoginOut(result);
			}
		}
	}

	/**
	 * Result plus a Category, forwarded to onDownloadProductCatalogInfo. A value of another type
	 * at position 1 arrives as null.
	 */
	public static void notifyDownloadProductCatalogInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		Category category = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof Category) {
			category = (Category) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onDownloadProductCatalogInfo(result, category);
			}
		}
	}

	/**
	 * Reads only a Result. Anything passed after it is discarded, so onQueryOfflineMessages
	 * receives no payload from this method.
	 */
	public static void notifyQueryOfflineMessages(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onQueryOfflineMessages(result);
			}
		}
	}

	/**
	 * Result then DeviceUsersInfo, forwarded to onQueryDeviceUsersInfo; each is null when absent
	 * or mistyped.
	 */
	public static void notifyQueryDeviceUsersInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceUsersInfo deviceUsers = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceUsersInfo) {
			deviceUsers = (DeviceUsersInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onQueryDeviceUsersInfo(result, deviceUsers);
			}
		}
	}

	/**
	 * Forwards to onDevicePermissionChangedNotify, whose name differs from this method's. Position
	 * 1 must be a DevicePermissionChangedNotification.
	 */
	public static void notifyDevicePermissionChanged(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DevicePermissionChangedNotification permissionChangedMsg = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DevicePermissionChangedNotification) {
			permissionChangedMsg = (DevicePermissionChangedNotification) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onDevicePermissionChangedNotify(result, permissionChangedMsg);
			}
		}
	}

	/**
	 * Result-only. Any extra arguments are not forwarded to onTransferDeviceHost.
	 */
	public static void notifyTransferDeviceHost(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onTransferDeviceHost(result);
			}
		}
	}

	/**
	 * Result plus an OfficialMessageSummary. The OfficialMessageDetail type is handled by
	 * notifyGetOfficialMessageDetail.
	 */
	public static void notifyReceiveOfficialMessage(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		OfficialMessageSummary officialMessageInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof OfficialMessageSummary) {
			officialMessageInfo = (OfficialMessageSummary) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onReceiveOfficialMessage(result, officialMessageInfo);
			}
		}
	}

	/**
	 * Result then DeviceGroupOperateInfo, forwarded to onDeviceGroupOperate.
	 */
	public static void notifyDeviceGroupOperate(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceGroupOperateInfo deviceGroupOperateInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceGroupOperateInfo) {
			deviceGroupOperateInfo = (DeviceGroupOperateInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onDeviceGroupOperate(result, deviceGroupOperateInfo);
			}
		}
	}

	/**
	 * Position 1 takes the DevicesModuleVersionInfo type, not the ModuleVersionInfo that
	 * notifyQueryDeviceModuleVersion reads.
	 */
	public static void notifyQueryAllDevicesModuleVersionInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DevicesModuleVersionInfo devicesModuleVersionInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DevicesModuleVersionInfo) {
			devicesModuleVersionInfo = (DevicesModuleVersionInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onQueryAllDevicesModuleVersionInfo(result, devicesModuleVersionInfo);
			}
		}
	}

	/**
	 * Takes a ModuleVersionInfo at position 0 with no Result. notifyQueryDeviceModuleVersion and
	 * notifyRequestDeviceModuleUpgrade expect that same type at position 1, after a Result.
	 */
	public static void notifyReceiveModuleUpdateMessage(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		ModuleVersionInfo moduleVersionInfo = null;

		if (index < args.length && args[index] instanceof ModuleVersionInfo) {
			moduleVersionInfo = (ModuleVersionInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onReceiveModuleUpdateMessage(moduleVersionInfo);
			}
		}
	}

	/**
	 * A single ModuleUpdateProgress at position 0 with no Result. Each call hands one progress
	 * object to every listener.
	 */
	public static void notifyReceiveModuleUpdateProgress(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		ModuleUpdateProgress moduleUpdateProgress = null;

		if (index < args.length && args[index] instanceof ModuleUpdateProgress) {
			moduleUpdateProgress = (ModuleUpdateProgress) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onReceiveModuleUpdateProgress(moduleUpdateProgress);
			}
		}
	}

	/**
	 * Result then a String device id, the same layout as notifyBindDevice and notifyAddDevice,
	 * forwarded to onModifyDeviceName.
	 */
	public static void notifyModifyDeviceName(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		String deviceId = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof String) {
			deviceId = (String) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onModifyDeviceName(result, deviceId);
			}
		}
	}

	/**
	 * Result-only, forwarded to onResetUserPassword; extra arguments are ignored.
	 */
	public static void notifyResetUserPassword(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onResetUserPassword(result);
			}
		}
	}

	/**
	 * Delivers an AppLatestVersionInfo read from position 1. notifyGetAppLatestVersion is a
	 * separate Result-only path that never forwards version data.
	 */
	public static void notifyGetAppLatestVersionInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		AppLatestVersionInfo appLatestVersion = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof AppLatestVersionInfo) {
			appLatestVersion = (AppLatestVersionInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetAppLatestVersionInfo(result, appLatestVersion);
			}
		}
	}

	/**
	 * Result then DeviceGuideInfo, forwarded to onGetDeviceGuideInfo.
	 */
	public static void notifyGetDeviceGuideInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceGuideInfo deviceGuideInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceGuideInfo) {
			deviceGuideInfo = (DeviceGuideInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetDeviceGuideInfo(result, deviceGuideInfo);
			}
		}
	}

	/**
	 * Result then DeviceGuidePicture, forwarded to onGetDeviceGuidePicture.
	 */
	public static void notifyGetDeviceGuidePicture(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceGuidePicture guidePic = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceGuidePicture) {
			guidePic = (DeviceGuidePicture) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetDeviceGuidePicture(result, guidePic);
			}
		}
	}

	/**
	 * Result then DeviceShareCode. A share code passed as a plain String fails the check and
	 * arrives as null.
	 */
	public static void notifyGetDeviceShareCode(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceShareCode deviceShareCode = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceShareCode) {
			deviceShareCode = (DeviceShareCode) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetDeviceShareCode(result, deviceShareCode);
			}
		}
	}

	/**
	 * The second slot is a RalvitraSDKConstant.FeedbackType value. Without it, listeners get null
	 * rather than any default type.
	 */
	public static void notifyCommitFeedback(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		RalvitraSDKConstant.FeedbackType type = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof RalvitraSDKConstant.FeedbackType) {
			type = (RalvitraSDKConstant.FeedbackType) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onCommitFeedback(result, type);
			}
		}
	}

	/**
	 * Result then AppStartPageInfo, forwarded to onGetAppStartPage.
	 */
	public static void notifyGetAppStartPage(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		AppStartPageInfo appStartPageInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof AppStartPageInfo) {
			appStartPageInfo = (AppStartPageInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetAppStartPage(result, appStartPageInfo);
			}
		}
	}

	/**
	 * Result then OfficialMessageDetail, forwarded to onGetOfficialMessageDetail.
	 */
	public static void notifyGetOfficialMessageDetail(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		OfficialMessageDetail detail = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof OfficialMessageDetail) {
			detail = (OfficialMessageDetail) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetOfficialMessageDetail(result, detail);
			}
		}
	}

	/**
	 * The only method here whose fallback is not null. (result) or (result, null) delivers true,
	 * (result, false) delivers false, and (result, "false") delivers true because a String fails
	 * the Boolean check.
	 */
	public static void notifyOfficialMessageSubscribe(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		// Boxed so the value read from args can be assigned directly; autoboxing turns the literal
		// into Boolean.TRUE.
		Boolean subscribe = true;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof Boolean) {
			subscribe = (Boolean) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onOfficialMessageSubscribe(result, subscribe);
			}
		}
	}

	/**
	 * Result then ModuleVersionInfo, forwarded to onQueryDeviceModuleVersion.
	 */
	public static void notifyQueryDeviceModuleVersion(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		ModuleVersionInfo moduleVersionInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof ModuleVersionInfo) {
			moduleVersionInfo = (ModuleVersionInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onQueryDeviceModuleVersion(result, moduleVersionInfo);
			}
		}
	}

	/**
	 * Result then DeviceHistoryData, forwarded to onQueryDeviceHistoryData.
	 */
	public static void notifyQueryDeviceHistoryData(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceHistoryData historyData = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceHistoryData) {
			historyData = (DeviceHistoryData) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onQueryDeviceHistoryData(result, historyData);
			}
		}
	}

	/**
	 * Result-only; extra arguments are not passed to onReorderDevice.
	 */
	public static void notifyReorderDevice(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onReorderDevice(result);
			}
		}
	}

	/**
	 * The weather data stays a raw org.json JSONObject. The same instance reaches every listener
	 * in turn, so a change one listener makes to it is seen by the listeners after it.
	 */
	public static void notifyGetWeatherInfo(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		JSONObject weatherInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof JSONObject) {
			weatherInfo = (JSONObject) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetWeatherInfo(result, weatherInfo);
			}
		}
	}

	/**
	 * Same layout as notifyQueryDeviceModuleVersion, a Result then a ModuleVersionInfo, but
	 * forwarded to onRequestDeviceModuleUpgrade.
	 */
	public static void notifyRequestDeviceModuleUpgrade(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		ModuleVersionInfo moduleVersionInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof ModuleVersionInfo) {
			moduleVersionInfo = (ModuleVersionInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onRequestDeviceModuleUpgrade(result, moduleVersionInfo);
			}
		}
	}

	/**
	 * Result-only. Unlike notifyGetUserAvatar, no avatar object is forwarded.
	 */
	public static void notifyUploadUserAvatar(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onUploadUserAvatar(result);
			}
		}
	}

	/**
	 * Position 1 must be an android Drawable, and any Drawable subclass passes. All listeners
	 * share the same Drawable instance.
	 */
	public static void notifyGetUserAvatar(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		Drawable avatar = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof Drawable) {
			avatar = (Drawable) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetUserAvatar(result, avatar);
			}
		}
	}

	/**
	 * Result-only, forwarded to onChangeUserTelephone.
	 */
	public static void notifyChangeUserTelephone(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onChangeUserTelephone(result);
			}
		}
	}

	/**
	 * Result-only, forwarded to onChangeUserEmail.
	 */
	public static void notifyChangeUserEmail(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onChangeUserEmail(result);
			}
		}
	}

	/**
	 * Result then a String device id, forwarded to onRestoreDeviceFactorySettings; the id's
	 * content is not checked.
	 */
	public static void notifyRestoreDeviceFactorySettings(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		String deviceId = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof String) {
			deviceId = (String) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onRestoreDeviceFactorySettings(result, deviceId);
			}
		}
	}

	/**
	 * Result then AlarmMsgInfo, forwarded to onReceiveAlarmMsg.
	 */
	public static void notifyReceiveAlarmMsg(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		AlarmMsgInfo alarmMsgInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof AlarmMsgInfo) {
			alarmMsgInfo = (AlarmMsgInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onReceiveAlarmMsg(result, alarmMsgInfo);
			}
		}
	}

	/**
	 * Result then DeviceFaultInfo, forwarded to onReceiveDeviceFaults.
	 */
	public static void notifyReceiveDeviceFaults(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceFaultInfo deviceFaultInfo = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceFaultInfo) {
			deviceFaultInfo = (DeviceFaultInfo) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onReceiveDeviceFaults(result, deviceFaultInfo);
			}
		}
	}

	/**
	 * The Result-only counterpart of notifyGetAppLatestVersionInfo. No version object is read,
	 * even if one is passed at position 1.
	 */
	public static void notifyGetAppLatestVersion(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetAppLatestVersion(result);
			}
		}
	}

	/**
	 * Result then a String device id, forwarded to onAddDevice.
	 */
	public static void notifyAddDevice(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		String deviceId = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof String) {
			deviceId = (String) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onAddDevice(result, deviceId);
			}
		}
	}

	/**
	 * Result then DeviceAidStatisticData, forwarded to onGetDeviceAidStatisticData.
	 */
	public static void notifyGetDeviceAidStatisticData(List<RalvitraSDKListener> listenerList,
			Object... args) {
		int index = 0;
		Result result = null;
		DeviceAidStatisticData statisticData = null;

		if (index < args.length && args[index] instanceof Result) {
			result = (Result) args[index];
		}
		index++;
		if (index < args.length && args[index] instanceof DeviceAidStatisticData) {
			statisticData = (DeviceAidStatisticData) args[index];
		}
		if (listenerList != null) {
			for (RalvitraSDKListener listener : listenerList) {
				listener.onGetDeviceAidStatisticData(result, statisticData);
			}
		}
	}

}
