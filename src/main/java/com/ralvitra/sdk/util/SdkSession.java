/*
 * Holds process-wide SDK state in a single lazily created instance: the Android context, the auth
 * token, the current User, the listener list and several mode flags. HttpRequestManager and
 * SdCardFileStore read the context, locale, token and user from it, so setContext must run before
 * any request or file call that needs them. dispatchEvent moves an event onto the UI thread of the
 * stored context, and handleEvent maps the event's numeric type to one CallbackDispatcher
 * notification for the registered listeners.
 */
package com.ralvitra.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.User;

import java.util.List;
import java.util.Locale;

public class SdkSession {

    /** 生成本地id的计数器 */
    private static int idCounter = 0;

    /**
     * Created on the first getInstance call and kept in a static field for the life of the
     * process.
     */
    private static SdkSession instance = null;
    /**
     * Must be an Activity whenever dispatchEvent is used, because it is cast to one there.
     */
    private Context context = null;
    /**
     * Holds only the last value fetched; fetchLocale rereads it from the configuration on every
     * call.
     */
    private Locale locale = null;
    /**
     * Null until setToken is called; HttpRequestManager combines it with a timestamp to build the
     * key header.
     */
    private String token = null;
    /**
     * Assigned only in the constructor and in resetUser, each time to a new User, so it is never
     * null.
     */
    private User user;
    /**
     * Null until setListeners is called; the list passed in is stored by reference and handed to
     * every CallbackDispatcher notification.
     */
    private List<RalvitraSDKListener> listeners;
    private boolean addingDevice = false;
    private boolean settingWiFi = false;
    private boolean supportMultiLan = false;
    private boolean reservedFlag = false;

    private SdkSession() {
        user = new User();
    }

    public static SdkSession getInstance() {
        if (instance == null) {
            instance = new SdkSession();
        }
        return instance;
    }

    /**
     * Reads the current configuration on each call, so a locale change is picked up; it throws if
     * setContext has not been called yet.
     */
    public Locale fetchLocale() {
        locale = context.getResources().getConfiguration().locale;
        return locale;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Pre-increment makes the first id "1", then "2", and so on; the counter is static and shared
     * by all callers.
     */
    public static String nextId() {
        return String.valueOf(++idCounter);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    /**
     * Discards the old User, including any credentials set through setCredentials.
     */
    public void resetUser() {
        user = new User();
    }

    public void setListeners(List<RalvitraSDKListener> listeners) {
        this.listeners = listeners;
    }

    public void dispatchEvent(int eventType, final Object... args) {
        // Throws ClassCastException if the stored context is not an Activity. When the caller is
        // already on the UI thread, runOnUiThread runs the handler immediately.
        Activity activity = (Activity) SdkSession.getInstance().getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleEvent(eventType, args);
            }
        });
    }

    // 事件类型编号决定调用哪个监听回调
    private void handleEvent(int eventType, Object... args) {
        // Types 52 and 53, and any value outside the listed cases, have no case and are dropped
        // silently.
        switch (eventType) {
        // Each case passes the same listener list and the same args unchanged; the argument layout
        // each notification expects is decided by CallbackDispatcher.
        case 0:
            CallbackDispatcher.notifyUserLogin(listeners, args);
            break;
        case 1:
            CallbackDispatcher.notifyRegisterUser(listeners, args);
            break;
        case 2:
            CallbackDispatcher.notifyCheckUserIsRegistered(listeners, args);
            break;
        case 3:
            CallbackDispatcher.notifySendValcode(listeners, args);
            break;
        case 4:
            CallbackDispatcher.notifyQueryDeviceList(listeners, args);
            break;
        case 5:
            CallbackDispatcher.notifyQueryDeviceStatus(listeners, args);
            break;
        case 6:
            CallbackDispatcher.notifyGetDeviceAttribute(listeners, args);
            break;
        case 7:
            CallbackDispatcher.notifyReceiveDeviceMessage(listeners, args);
            break;
        case 8:
            CallbackDispatcher.notifyGetUserInfo(listeners, args);
            break;
        case 9:
            CallbackDispatcher.notifyEditUserInfo(listeners, args);
            break;
        case 10:
            CallbackDispatcher.notifyModifyUserPassword(listeners, args);
            break;
        case 11:
            CallbackDispatcher.notifySetDeviceWiFi(listeners, args);
            break;
        case 12:
            CallbackDispatcher.notifyBindDevice(listeners, args);
            break;
        case 13:
            CallbackDispatcher.notifyUnbindDevice(listeners, args);
            break;
        case 14:
            CallbackDispatcher.notifySearchLanDevice(listeners, args);
            break;
        case 15:
            CallbackDispatcher.notifyConnectLanDevice(listeners, args);
            break;
        case 16:
            CallbackDispatcher.notifyDeviceOnOffline(listeners, args);
            break;
        case 17:
            CallbackDispatcher.notifyServerConnectStatusChanged(listeners, args);
            break;
        case 18:
            CallbackDispatcher.notifyUserLoginOut(listeners, args);
            break;
        case 19:
            CallbackDispatcher.notifyDownloadProductCatalogInfo(listeners, args);
            break;
        case 20:
            CallbackDispatcher.notifyQueryOfflineMessages(listeners, args);
            break;
        case 21:
            CallbackDispatcher.notifyQueryDeviceUsersInfo(listeners, args);
            break;
        case 22:
            CallbackDispatcher.notifyDevicePermissionChanged(listeners, args);
            break;
        case 23:
            CallbackDispatcher.notifyTransferDeviceHost(listeners, args);
            break;
        case 24:
            CallbackDispatcher.notifyReceiveOfficialMessage(listeners, args);
            break;
        case 25:
            CallbackDispatcher.notifyDeviceGroupOperate(listeners, args);
            break;
        case 26:
            CallbackDispatcher.notifyQueryAllDevicesModuleVersionInfo(listeners, args);
            break;
        case 27:
            CallbackDispatcher.notifyReceiveModuleUpdateMessage(listeners, args);
            break;
        case 28:
            CallbackDispatcher.notifyReceiveModuleUpdateProgress(listeners, args);
            break;
        case 29:
            CallbackDispatcher.notifyModifyDeviceName(listeners, args);
            break;
        case 30:
            CallbackDispatcher.notifyResetUserPassword(listeners, args);
            break;
        case 31:
            CallbackDispatcher.notifyGetAppLatestVersionInfo(listeners, args);
            break;
        case 32:
            CallbackDispatcher.notifyGetDeviceGuideInfo(listeners, args);
            break;
        case 33:
            CallbackDispatcher.notifyGetDeviceGuidePicture(listeners, args);
            break;
        case 34:
            CallbackDispatcher.notifyGetDeviceShareCode(listeners, args);
            break;
        case 35:
            CallbackDispatcher.notifyCommitFeedback(listeners, args);
            break;
        case 36:
            CallbackDispatcher.notifyGetAppStartPage(listeners, args);
            break;
        case 37:
            CallbackDispatcher.notifyGetOfficialMessageDetail(listeners, args);
            break;
        case 38:
            CallbackDispatcher.notifyOfficialMessageSubscribe(listeners, args);
            break;
        case 39:
            CallbackDispatcher.notifyQueryDeviceModuleVersion(listeners, args);
            break;
        case 40:
            CallbackDispatcher.notifyQueryDeviceHistoryData(listeners, args);
            break;
        case 41:
            CallbackDispatcher.notifyReorderDevice(listeners, args);
            break;
        case 42:
        	CallbackDispatcher.notifyGetWeatherInfo(listeners, args);
        	break;
        case 43:
        	CallbackDispatcher.notifyRequestDeviceModuleUpgrade(listeners, args);
        	break;
        case 44:
        	CallbackDispatcher.notifyUploadUserAvatar(listeners, args);
        	break;
        case 45:
        	CallbackDispatcher.notifyChangeUserTelephone(listeners, args);
        	break;
        case 46:
        	CallbackDispatcher.notifyChangeUserEmail(listeners, args);
        	break;
        case 47:
        	CallbackDispatcher.notifyRestoreDeviceFactorySettings(listeners, args);
        	break;
        case 48:
        	CallbackDispatcher.notifyReceiveAlarmMsg(listeners, args);
        	break;
        case 49:
        	CallbackDispatcher.notifyReceiveDeviceFaults(listeners, args);
        	break;
        case 50:
        	CallbackDispatcher.notifyGetUserAvatar(listeners, args);
        	break;
        case 51:
        	CallbackDispatcher.notifyGetAppLatestVersion(listeners, args);
        	break;
        case 54:
        	CallbackDispatcher.notifyAddDevice(listeners, args);
        	break;
        case 55:
        	CallbackDispatcher.notifyGetDeviceAidStatisticData(listeners, args);
        	break;
        default:
            break;
        }
    }

    /**
     * Writes into the current User object, so a later resetUser discards these values.
     */
    public void setCredentials(String username, String password) {
        this.user.setUsername(username);
        this.user.setPassword(password);
    }

    /**
     * The three mode flags are plain fields with no side effects in this class; their meaning
     * comes from the code that reads them.
     */
    public boolean isAddingDevice() {
        return addingDevice;
    }

    public void setAddingDevice(boolean addingDevice) {
        this.addingDevice = addingDevice;
    }

    public boolean isSettingWiFi() {
        return settingWiFi;
    }

    public void setSettingWiFi(boolean settingWiFi) {
        this.settingWiFi = settingWiFi;
    }

    public boolean isSupportMultiLan() {
        return supportMultiLan;
    }

    public void setSupportMultiLan(boolean supportMultiLan) {
        this.supportMultiLan = supportMultiLan;
    }

    /**
     * A username or password that is null or empty counts as missing.
     */
    public boolean hasCredentials() {
        return !TextUtils.isEmpty(user.getUsername())
                && !TextUtils.isEmpty(user.getPassword());
    }

}
