/*
 * The app's listener in the example and the tests: it keeps every callback, in order, with its
 * arguments, prints it when asked, and lets the caller wait for one on the UI thread.
 */
package com.ralvitra.example;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.*;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Overrides every SDK callback below to hand its name and arguments to add. The events list is
 * shared by add, await and pending. await marks taken entries null rather than removing them.
 */
public class EventLog extends RalvitraSDKListener {

	/** One callback: its name and its arguments. */
	public static class Event {
		/**
		 * Equals the overriding method's name, which is the string await compares with equals.
		 */
		public final String name;
		/**
		 * The callback's arguments in declared order, as passed to add's varargs; a null argument
		 * stays null.
		 */
		public final Object[] args;

		Event(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		/**
		 * Null when there are no arguments or the first is not a Result. That covers a null
		 * Result, and onSearchLanDevice, onDeviceOnOffline and other callbacks whose first
		 * argument is something else.
		 */
		public Result result() {
			return args.length > 0 && args[0] instanceof Result ? (Result) args[0] : null;
		}

		/**
		 * Null both when the event has no Result and when the Result's own error code is null.
		 */
		public String code() {
			return result() == null ? null : result().getErrorCode();
		}

		/**
		 * The caller picks T, e.g. String id = event.arg(1) on an onBindDevice event. A wrong T
		 * fails with ClassCastException where the value is assigned, and an index past args throws
		 * ArrayIndexOutOfBoundsException.
		 */
		@SuppressWarnings("unchecked")
		public <T> T arg(int index) {
			return (T) args[index];
		}

		/**
		 * Name followed by each argument through describe, space-separated, e.g. "onUserLoginOut
		 * Result(code=..., success=...)".
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name);
			for (Object arg : args) {
				sb.append(' ').append(describe(arg));
			}
			return sb.toString();
		}
	}

	/**
	 * Grows by one for every callback and never shrinks. Entries taken by await become null, so
	 * indexes stay stable and arrival order is kept.
	 */
	private final List<Event> events = new ArrayList<Event>();
	/**
	 * When true, add echoes each callback to standard output as it arrives, whether or not await
	 * ever takes it.
	 */
	private final boolean print;

	public EventLog(boolean print) {
		this.print = print;
	}

	/**
	 * Every override funnels here. Appending keeps arrival order, which is the order await scans,
	 * so the earliest matching callback is taken first.
	 */
	private void add(String name, Object... args) {
		Event event = new Event(name, args);
		events.add(event);
		if (print) {
			System.out.println("callback: " + event);
		}
	}

	/** Runs the UI thread's queue until a callback of that name, not yet taken, arrives; null after timeoutMs. */
	public Event await(String name, long timeoutMs) {
		// Wall-clock deadline. The check comes only after a full idle-and-scan pass, so even
		// timeoutMs of 0 runs the queue and scans once before returning null.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs the tasks queued on Robolectric's main looper; callbacks posted to the UI
			// thread are delivered there and reach add.
			shadowOf(Looper.getMainLooper()).idle();
			// Scans from the start on every pass. With two untaken onDeviceOnOffline events, the
			// older one is returned first and the next call gets the other.
			for (int i = 0; i < events.size(); i++) {
				Event event = events.get(i);
				if (event != null && event.name.equals(name)) {
					// Nulling instead of removing keeps indexes intact and stops this event from
					// being returned twice. The null check above and pending skip such slots.
					events.set(i, null);
					return event;
				}
			}
			// Example: timeoutMs 15000 started at t gives end t+15000. A pass finishing after that
			// returns null; one finishing exactly at end sleeps and tries once more.
			if (System.currentTimeMillis() > end) {
				return null;
			}
			try {
				// Waits 20 ms between passes so work from other threads can be posted before the
				// next idle. A wait can therefore overrun its timeout by about one sleep plus one
				// pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with null, the same result as a timeout, so callers
				// cannot tell the two apart.
				return null;
			}
		}
	}

	/** The callbacks not yet taken by await, by name. */
	public List<String> pending() {
		// Names keep arrival order and repeat once per untaken callback, e.g. [onDeviceOnOffline,
		// onDeviceOnOffline]. Taken slots are null and skipped.
		List<String> names = new ArrayList<String>();
		for (Event event : events) {
			if (event != null) {
				names.add(event.name);
			}
		}
		return names;
	}

	/** A Result as its code, an SDK object as its getters' values, anything else as it prints. */
	public static String describe(Object value) {
		// Result is tested first, so it prints as its code and success flag instead of going
		// through the reflective branch below.
		if (value instanceof Result) {
			Result r = (Result) value;
			// success prints true only when getSuccess equals Result.SUCCESS; any other value
			// prints false.
			return "Result(code=" + r.getErrorCode() + ", success=" + (r.getSuccess() == Result.SUCCESS) + ")";
		}
		// Each element is described recursively, so a List of Device prints as [Device{...},
		// Device{...}]. A Map is not a Collection and falls through to String.valueOf.
		if (value instanceof Collection) {
			List<String> items = new ArrayList<String>();
			for (Object item : (Collection<?>) value) {
				items.add(describe(item));
			}
			return items.toString();
		}
		// Null prints as "null". Strings, enums, arrays and any class whose name lacks the
		// com.ralvitra.sdk.domain prefix print via toString. Nested domain classes such as
		// DeviceGuideInfo.DeviceGuide share the prefix and take the reflective branch.
		if (value == null || !value.getClass().getName().startsWith("com.ralvitra.sdk.domain")) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder(value.getClass().getSimpleName()).append('{');
		// getMethods returns public methods, inherited ones included, in no set order, so the
		// order of name=value pairs can differ between runs.
		for (Method m : value.getClass().getMethods()) {
			String n = m.getName();
			// Keeps only no-argument get and is methods not declared by Object, which drops
			// getClass; setters take an argument and are skipped. For example, isOffline prints as
			// isOffline=false.
			if (m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class
					&& (n.startsWith("get") || n.startsWith("is"))) {
				try {
					// Getter values are described recursively, so a Category prints its children
					// list as nested Category{...} entries.
					sb.append(n).append('=').append(describe(m.invoke(value))).append(' ');
				} catch (Exception e) {
					// A getter that throws or cannot be invoked prints as name=? instead of
					// aborting the whole description.
					sb.append(n).append("=? ");
				}
			}
		}
		// trim drops the space after the last pair. Example: an AidStatus with aid "1" and value
		// "on" gives AidStatus{getAid=1 getValue=on}, with pairs in getMethods' order.
		return sb.toString().trim() + "}";
	}

	/**
	 * Each override records its exact method name and its arguments in declared order; names
	 * passed to await must match these strings, e.g. "onUserLogin".
	 */
	@Override public void onUserLogin(Result sdkResult, String userId) { add("onUserLogin", sdkResult, userId); }
	@Override public void onRegisterUser(Result sdkResult, User user) { add("onRegisterUser", sdkResult, user); }
	@Override public void onUserLoginOut(Result sdkResult) { add("onUserLoginOut", sdkResult); }
	@Override public void onCheckUserIsRegistered(Result sdkResult, String userId) { add("onCheckUserIsRegistered", sdkResult, userId); }
	@Override public void onSendValcode(Result sdkResult, SentValcodeInfo sentValcodeInfo) { add("onSendValcode", sdkResult, sentValcodeInfo); }
	@Override public void onQueryDeviceList(Result sdkResult, DeviceListInfo deviceListInfo) { add("onQueryDeviceList", sdkResult, deviceListInfo); }
	@Override public void onQueryDeviceStatus(Result sdkResult, DeviceStatus deviceStatus) { add("onQueryDeviceStatus", sdkResult, deviceStatus); }
	@Override public void onGetDeviceAttribute(Result sdkResult, DeviceAttributeInfo deviceAttributeInfo) { add("onGetDeviceAttribute", sdkResult, deviceAttributeInfo); }
	@Override public void onReceiveDeviceMessage(Result sdkResult, ReceivedDeviceMessage recvDeviceMessage) { add("onReceiveDeviceMessage", sdkResult, recvDeviceMessage); }
	@Override public void onGetUserInfo(Result sdkResult, User user) { add("onGetUserInfo", sdkResult, user); }
	@Override public void onEditUserInfo(Result sdkResult) { add("onEditUserInfo", sdkResult); }
	@Override public void onModifyUserPassword(Result sdkResult) { add("onModifyUserPassword", sdkResult); }
	@Override public void onSetDeviceWiFi(Result sdkResult, SearchedLanDevice addedDeviceInfo) { add("onSetDeviceWiFi", sdkResult, addedDeviceInfo); }
	@Override public void onBindDevice(Result sdkResult, String deviceId) { add("onBindDevice", sdkResult, deviceId); }
	@Override public void onUnbindDevice(Result sdkResult, UnbindDeviceResult unbindDeviceInfo) { add("onUnbindDevice", sdkResult, unbindDeviceInfo); }
	/**
	 * No Result argument here, so Event.result() and code() return null for this event.
	 */
	@Override public void onSearchLanDevice(SearchedLanDevice lanDeviceInfo) { add("onSearchLanDevice", lanDeviceInfo); }
	@Override public void onConnectLanDevice(Result sdkResult, String deviceId) { add("onConnectLanDevice", sdkResult, deviceId); }
	/**
	 * The device id comes first and the state is an enum printed through toString; there is no
	 * Result, so result() is null.
	 */
	@Override public void onDeviceOnOffline(String deviceId, RalvitraSDKConstant.DeviceOnOffline onOffline) { add("onDeviceOnOffline", deviceId, onOffline); }
	/**
	 * Carries only the connection status enum; result() is null for this event.
	 */
	@Override public void onServerConnectStatusChanged(RalvitraSDKConstant.ServerConnStatus serverConnStatus) { add("onServerConnectStatusChanged", serverConnStatus); }
	@Override public void onDownloadProductCatalogInfo(Result sdkResult, Category catalogCategory) { add("onDownloadProductCatalogInfo", sdkResult, catalogCategory); }
	@Override public void onQueryOfflineMessages(Result sdkResult) { add("onQueryOfflineMessages", sdkResult); }
	@Override public void onQueryDeviceUsersInfo(Result sdkResult, DeviceUsersInfo deviceUsersInfo) { add("onQueryDeviceUsersInfo", sdkResult, deviceUsersInfo); }
	@Override public void onDevicePermissionChangedNotify(Result sdkResult, DevicePermissionChangedNotification devicePermissionChangedNotification) { add("onDevicePermissionChangedNotify", sdkResult, devicePermissionChangedNotification); }
	@Override public void onTransferDeviceHost(Result sdkResult) { add("onTransferDeviceHost", sdkResult); }
	@Override public void onReceiveOfficialMessage(Result sdkResult, OfficialMessageSummary officialMessageSummary) { add("onReceiveOfficialMessage", sdkResult, officialMessageSummary); }
	@Override public void onDeviceGroupOperate(Result sdkResult, DeviceGroupOperateInfo deviceGroupInfo) { add("onDeviceGroupOperate", sdkResult, deviceGroupInfo); }
	@Override public void onQueryAllDevicesModuleVersionInfo(Result sdkResult, DevicesModuleVersionInfo devicesModuleVersionInfo) { add("onQueryAllDevicesModuleVersionInfo", sdkResult, devicesModuleVersionInfo); }
	/**
	 * This and the next callback carry only a module object and no Result, so result() and code()
	 * are null for both.
	 */
	@Override public void onReceiveModuleUpdateMessage(ModuleVersionInfo updateMessageInfo) { add("onReceiveModuleUpdateMessage", updateMessageInfo); }
	@Override public void onReceiveModuleUpdateProgress(ModuleUpdateProgress moduleUpgradeProgressInfo) { add("onReceiveModuleUpdateProgress", moduleUpgradeProgressInfo); }
	@Override public void onModifyDeviceName(Result sdkResult, String deviceId) { add("onModifyDeviceName", sdkResult, deviceId); }
	@Override public void onResetUserPassword(Result sdkResult) { add("onResetUserPassword", sdkResult); }
	@Override public void onGetAppLatestVersionInfo(Result sdkResult, AppLatestVersionInfo AppLatestVersionInfo) { add("onGetAppLatestVersionInfo", sdkResult, AppLatestVersionInfo); }
	@Override public void onGetDeviceGuideInfo(Result sdkResult, DeviceGuideInfo deviceGuideInfo) { add("onGetDeviceGuideInfo", sdkResult, deviceGuideInfo); }
	@Override public void onGetDeviceGuidePicture(Result sdkResult, DeviceGuidePicture deviceGuidePicture) { add("onGetDeviceGuidePicture", sdkResult, deviceGuidePicture); }
	@Override public void onGetDeviceShareCode(Result sdkResult, DeviceShareCode deviceShareCode) { add("onGetDeviceShareCode", sdkResult, deviceShareCode); }
	@Override public void onCommitFeedback(Result sdkResult, RalvitraSDKConstant.FeedbackType feedbackType) { add("onCommitFeedback", sdkResult, feedbackType); }
	@Override public void onGetAppStartPage(Result sdkResult, AppStartPageInfo appStartPageInfo) { add("onGetAppStartPage", sdkResult, appStartPageInfo); }
	@Override public void onGetOfficialMessageDetail(Result sdkResult, OfficialMessageDetail officialMessageDetail) { add("onGetOfficialMessageDetail", sdkResult, officialMessageDetail); }
	@Override public void onOfficialMessageSubscribe(Result sdkResult, Boolean value) { add("onOfficialMessageSubscribe", sdkResult, value); }
	@Override public void onQueryDeviceModuleVersion(Result sdkResult, ModuleVersionInfo device) { add("onQueryDeviceModuleVersion", sdkResult, device); }
	@Override public void onQueryDeviceHistoryData(Result sdkResult, DeviceHistoryData deviceHistoryData) { add("onQueryDeviceHistoryData", sdkResult, deviceHistoryData); }
	@Override public void onReorderDevice(Result sdkResult) { add("onReorderDevice", sdkResult); }
	@Override public void onGetWeatherInfo(Result sdkResult, JSONObject weather) { add("onGetWeatherInfo", sdkResult, weather); }
	@Override public void onRequestDeviceModuleUpgrade(Result sdkResult, ModuleVersionInfo deviceModuleInfo) { add("onRequestDeviceModuleUpgrade", sdkResult, deviceModuleInfo); }
	@Override public void onUploadUserAvatar(Result sdkResult) { add("onUploadUserAvatar", sdkResult); }
	@Override public void onChangeUserTelephone(Result sdkResult) { add("onChangeUserTelephone", sdkResult); }
	@Override public void onChangeUserEmail(Result sdkResult) { add("onChangeUserEmail", sdkResult); }
	@Override public void onRestoreDeviceFactorySettings(Result sdkResult, String deviceId) { add("onRestoreDeviceFactorySettings", sdkResult, deviceId); }
	@Override public void onReceiveAlarmMsg(Result sdkResult, AlarmMsgInfo alarmMsgInfo) { add("onReceiveAlarmMsg", sdkResult, alarmMsgInfo); }
	@Override public void onReceiveDeviceFaults(Result sdkResult, DeviceFaultInfo deviceFaultInfo) { add("onReceiveDeviceFaults", sdkResult, deviceFaultInfo); }
	@Override public void onGetUserAvatar(Result sdkResult, Drawable userAvatar) { add("onGetUserAvatar", sdkResult, userAvatar); }
	@Override public void onGetAppLatestVersion(Result sdkResult) { add("onGetAppLatestVersion", sdkResult); }
	@Override public void onAddDevice(Result sdkResult, String deviceId) { add("onAddDevice", sdkResult, deviceId); }
	@Override public void onGetDeviceAidStatisticData(Result sdkResult, DeviceAidStatisticData deviceAidStatisticData) { add("onGetDeviceAidStatisticData", sdkResult, deviceAidStatisticData); }
}
