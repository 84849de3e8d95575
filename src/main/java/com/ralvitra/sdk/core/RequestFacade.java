package com.ralvitra.sdk.core;

import android.graphics.Bitmap;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceAidStatisticDataParam;
import com.ralvitra.sdk.domain.DeviceHistoryDataParam;
import com.ralvitra.sdk.domain.ResetPasswordParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.request.app.AppVersionRequest;
import com.ralvitra.sdk.request.app.FeedbackRequest;
import com.ralvitra.sdk.request.app.OfficialMessageRequest;
import com.ralvitra.sdk.request.app.StartPageRequest;
import com.ralvitra.sdk.request.app.SubscribeRequest;
import com.ralvitra.sdk.request.catalog.CatalogMd5Request;
import com.ralvitra.sdk.request.catalog.CatalogZipRequest;
import com.ralvitra.sdk.request.catalog.DeviceGuidePictureRequest;
import com.ralvitra.sdk.request.catalog.DeviceGuideRequest;
import com.ralvitra.sdk.device.BindDeviceRequest;
import com.ralvitra.sdk.device.BindStatusRequest;
import com.ralvitra.sdk.device.DeviceAttributeRequest;
import com.ralvitra.sdk.device.DeviceAidStatisticRequest;
import com.ralvitra.sdk.device.DeviceHistoryRequest;
import com.ralvitra.sdk.device.DeviceListRequest;
import com.ralvitra.sdk.device.DeviceResetRequest;
import com.ralvitra.sdk.device.DeviceShareCodeRequest;
import com.ralvitra.sdk.device.DeviceSortRequest;
import com.ralvitra.sdk.device.DeviceTransferRequest;
import com.ralvitra.sdk.device.DeviceUpdateRequest;
import com.ralvitra.sdk.device.DeviceUsersRequest;
import com.ralvitra.sdk.device.DevicesVersionRequest;
import com.ralvitra.sdk.device.ModuleVersionRequest;
import com.ralvitra.sdk.device.UnbindDeviceRequest;
import com.ralvitra.sdk.group.CreateGroupRequest;
import com.ralvitra.sdk.group.DeleteGroupRequest;
import com.ralvitra.sdk.group.ModifyGroupRequest;
import com.ralvitra.sdk.support.ErrorCodeFileRequest;
import com.ralvitra.sdk.support.OfflineMessagesRequest;
import com.ralvitra.sdk.support.SendValcodeRequest;
import com.ralvitra.sdk.user.ChangeEmailRequest;
import com.ralvitra.sdk.user.ChangePasswordRequest;
import com.ralvitra.sdk.user.ChangeTelephoneRequest;
import com.ralvitra.sdk.user.CheckValidValueRequest;
import com.ralvitra.sdk.user.GetUserRequest;
import com.ralvitra.sdk.user.LogoutRequest;
import com.ralvitra.sdk.user.RegisterUserRequest;
import com.ralvitra.sdk.user.ResetPasswordRequest;
import com.ralvitra.sdk.user.UpdateUserRequest;
import com.ralvitra.sdk.user.UploadAvatarRequest;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.HttpRequestManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import java.util.List;
import java.util.Map;

/**
 * Static entry points that each build one HTTP request and pass it to HttpRequestManager; results
 * arrive asynchronously, not as return values.
 */
public class RequestFacade {
    private static final String TAG = RequestFacade.class.getSimpleName();

    /**
     * Set once startSession() has run; nothing here resets it.
     */
    public static boolean initialized = false;

    private RequestFacade() {
    }

    // *************************************************************
    // ************************* Start *****************************
    // *************************************************************

    public static void postAccountTask(String userName) { // 获取起始页
        // Sends a StartPageRequest for the given user.
        HttpRequestManager.sendRequest(new StartPageRequest(userName));
    }

    public static void postSessionTask(String userName) {
        // Sends an AppVersionRequest for the given user.
        HttpRequestManager.sendRequest(new AppVersionRequest(userName));
    }

    public static void postRegisterTask(String version) { // 获取错误定义文件
        // Sends an ErrorCodeFileRequest with the given version.
        HttpRequestManager.sendRequest(new ErrorCodeFileRequest(version));
    }

    public static void postCheckTask(String version) {
        // Sends a CatalogMd5Request with the given version.
        HttpRequestManager.sendRequest(new CatalogMd5Request(version));
    }

    public static void postVerifyTask(String brandName) {
        // Sends a CatalogZipRequest for the given brand.
        HttpRequestManager.sendRequest(new CatalogZipRequest(brandName));
    }

    // *************************************************************
    // ************************ Feedback ***************************
    // *************************************************************

    public static void postAccountTask(String userName, String content, String contact) { // 发送用户反馈
        // Sends user feedback with a contact; the four-argument overload adds a phone.
        HttpRequestManager.sendRequest(new FeedbackRequest(userName, content, contact));
    }

    // *************************************************************
    // *************************** Logout **************************
    // *************************************************************

    public static void postRefreshTask() { // 退出登录
        // Sends a LogoutRequest.
        HttpRequestManager.sendRequest(new LogoutRequest());
    }

    // *************************************************************
    // *********************** OfficialMessage *********************
    // *************************************************************

    public static void postLogoutTask(String messageIds) { // 获取官方消息
        // Sends an OfficialMessageRequest for the given ids string.
        HttpRequestManager.sendRequest(new OfficialMessageRequest(messageIds));
    }

    // *************************************************************
    // ************************ Feedback ***************************
    // *************************************************************

    public static void postAccountTask(String userName, String content, String contact, String phone) {
        // Feedback overload that also carries a phone.
        HttpRequestManager.sendRequest(new FeedbackRequest(userName, content, contact, phone));
    }

    // *************************************************************
    // *********************** SendValcode **************************
    // *************************************************************

    public static void postSendCodeTask(SentValcodeInfo userInfo) { // 获取验证码
        // Sends a SendValcodeRequest built from userInfo.
        HttpRequestManager.sendRequest(new SendValcodeRequest(userInfo));
    }

    // *************************************************************
    // *********************** CheckValidValue **********************
    // *************************************************************

    public static void postQueryTask(Integer userId, String collectionId, String aplayCode) { // 核对验证值
        // Sends a CheckValidValueRequest with the three values as given.
        HttpRequestManager.sendRequest(new CheckValidValueRequest(userId, collectionId, aplayCode));
    }

    // *************************************************************
    // ************************* GetUser ***************************
    // *************************************************************

    public static void postListTask() {
        // Sends a GetUserRequest for the current user.
        HttpRequestManager.sendRequest(new GetUserRequest());
    }

    // *************************************************************
    // ********************** RegisterUser *************************
    // *************************************************************

    public static void postRegisterTask(User user, String valCode, RalvitraSDKConstant.RegisterType type) { // 注册新用户
        // Sends a RegisterUserRequest with the user, validation code and register type.
        HttpRequestManager.sendRequest(new RegisterUserRequest(user, valCode, type));
    }

    // *************************************************************
    // *********************** ResetPassword ***********************
    // *************************************************************

    public static void postResetTask(ResetPasswordParam resetParam) { // 重置密码
        // Sends a ResetPasswordRequest built from resetParam.
        HttpRequestManager.sendRequest(new ResetPasswordRequest(resetParam));
    }

    // *************************************************************
    // ********************** ChangePassword ***********************
    // *************************************************************

    public static void postPairTask(String oldPassword, String newPassword) { // 更换密码
        // Sends a ChangePasswordRequest with the old and new password.
        HttpRequestManager.sendRequest(new ChangePasswordRequest(oldPassword, newPassword));
    }

    // *************************************************************
    // *********************** UploadAvatar ************************
    // *************************************************************

    public static void postImageTask(String strFileName, Bitmap bitmap) { // 上传头像
        // Sends an UploadAvatarRequest with the file name and bitmap.
        HttpRequestManager.sendRequest(new UploadAvatarRequest(strFileName, bitmap));
    }

    // *************************************************************
    // *********************** UpdateUser **************************
    // *************************************************************

    public static void postUserTask(User user) { // 更新用户信息
        // Sends an UpdateUserRequest for the given user.
        HttpRequestManager.sendRequest(new UpdateUserRequest(user));
    }

    // *************************************************************
    // *********************** ChangeTelephone *********************
    // *************************************************************

    public static void postUpdateTask(String newTelephone, String valCode) { // 更新手机号码
        // Sends a ChangeTelephoneRequest with the new number and validation code.
        HttpRequestManager.sendRequest(new ChangeTelephoneRequest(valCode, newTelephone));
    }

    // *************************************************************
    // *********************** ChangeEmail *************************
    // *************************************************************

    public static void postChangeTask(String newEmail, String uVerCode) { // 更新邮箱
        // Sends a ChangeEmailRequest with the new address and verification code.
        HttpRequestManager.sendRequest(new ChangeEmailRequest(uVerCode, newEmail));
    }

    // *************************************************************
    // ************************ Subscribe **************************
    // *************************************************************

    public static void postToggleTask(Boolean bEnable) { // 更换订阅
        // Sends a SubscribeRequest with the given flag.
        HttpRequestManager.sendRequest(new SubscribeRequest(bEnable));
    }

    // *************************************************************
    // *********************** DeviceList **************************
    // *************************************************************

    public static void startSession() { // 获取设备列表
        // The flag is set before the device list request is sent, so it is true even if that
        // request fails.
        initialized = true;
        HttpRequestManager.sendRequest(new DeviceListRequest());
    }

    // *************************************************************
    // ********************* DevicesVersion ************************
    // *************************************************************

    public static void postStopTask() { // 获取所有模块ID和版本号
        // Sends a DevicesVersionRequest for all devices.
        HttpRequestManager.sendRequest(new DevicesVersionRequest());
    }

    // *************************************************************
    // ********************** ModuleVersion ************************
    // *************************************************************

    public static void postDeviceTask(String deviceId) { // 获取模块ID和版本号
        // Sends a ModuleVersionRequest for one device.
        HttpRequestManager.sendRequest(new ModuleVersionRequest(deviceId));
    }

    // *************************************************************
    // ************************ DeviceGuide ************************
    // *************************************************************

    public static void postIndexTask(String brand, int type) { // 获取设备绑定步骤信息
        // Sends a DeviceGuideRequest for the given brand and type.
        HttpRequestManager.sendRequest(new DeviceGuideRequest(brand, type));
    }

    // *************************************************************
    // ********************** DeviceGuidePicture *******************
    // *************************************************************

    public static void postRemoveTask(String category) { // 获取设备绑定步骤图片
        // Sends a DeviceGuidePictureRequest for the given category.
        HttpRequestManager.sendRequest(new DeviceGuidePictureRequest(category));
    }

    // *************************************************************
    // ************************* BindDevice ************************
    // *************************************************************

    public static void bindLanDevice(SearchedLanDevice device) { // 添加设备
        // On bad input the failure is reported through dispatchEvent(12) with this Result, which
        // carries the code, instead of a request.
        Result error = new Result();
        String result = "0";
        String deviceId = null;
        // A null device yields result "-9" and deviceId null in the event.
        if (device == null) {
            result = "-9";
        } else {
            deviceId = device.getDeviceId();
            // Pin and timestamp are both required; a missing model is passed on as is.
            if (device.getDevicePin() == null || device.getTimeStamp() == null) {
                Log.e(TAG, "绑定数据异常，绑定失败");
                result = "-9";
            }

            if (result.equals("0")) {
                HttpRequestManager.sendRequest(new BindDeviceRequest(deviceId, device.getDevicePin(),
                        device.getDeviceModel(), device.getTimeStamp()));
                // On success the method returns here, so the event below fires only on failure.
                return;
            }
        }

        if (!result.equals("0")) {
            error.setErrorCode(result);
            SdkSession.getInstance().dispatchEvent(12, error, deviceId);
        }
    }

    public static void bindDeviceWithKey(String deviceId, String bindKey, String deviceModel) {
        Result error = new Result();
        String result = "0";
        // Any null argument sends event 12 instead of a request.
        if (deviceId == null || bindKey == null || deviceModel == null) {
            result = "-9";
        } else {
            // Timestamp in whole seconds as text, e.g. 1700000000123 ms becomes "1700000000"; the
            // int cast holds until the seconds exceed Integer.MAX_VALUE.
            String timeStamp = "" + (int) (System.currentTimeMillis() / 1000);
            // The pin is the timestamp text encrypted with bindKey, so both must travel together
            // in the request.
            String encryptedPin = CryptoPacketUtil.encryptToText(timeStamp.getBytes(), bindKey);
            HttpRequestManager.sendRequest(new BindDeviceRequest(deviceId, encryptedPin, deviceModel, timeStamp));
        }

        if (!result.equals("0")) {
            error.setErrorCode(result);
            SdkSession.getInstance().dispatchEvent(12, error, deviceId);
        }
    }

    // *************************************************************
    // ************************ DeviceShareCode ********************
    // *************************************************************

    public static void postCountTask(String activityId) { // 获取分享码
        // Sends a DeviceShareCodeRequest for the given id.
        HttpRequestManager.sendRequest(new DeviceShareCodeRequest(activityId));
    }

    // *************************************************************
    // ************************* BindStatus ************************
    // *************************************************************

    public static void postDeviceInfoTask(String deviceId) { // 获取设备绑定状态
        // Sends a BindStatusRequest for one device.
        HttpRequestManager.sendRequest(new BindStatusRequest(deviceId));
    }

    // *************************************************************
    // ********************** UnbindDevice *************************
    // *************************************************************
    /**
     * 移除设备
     *
     * @param deviceId   设备Id
     * @param unbindType 分享解绑
     * @param userId     家人ID
     */
    public static void postUnbindTask(String deviceId, RalvitraSDKConstant.UnbindType unbindType, String userId) {
        // Sends an UnbindDeviceRequest with the unbind type and user id.
        HttpRequestManager.sendRequest(new UnbindDeviceRequest(deviceId, unbindType, userId));
    }

    public static void postShareTask(String deviceId, String sid) {
        // Two-argument UnbindDeviceRequest with a sid.
        HttpRequestManager.sendRequest(new UnbindDeviceRequest(deviceId, sid));
    }

    // *************************************************************
    // *********************** DeviceUpdate ************************
    // *************************************************************

    public static void postCancelShareTask(String deviceId, String user) {
        // Two-argument DeviceUpdateRequest.
        HttpRequestManager.sendRequest(new DeviceUpdateRequest(deviceId, user));
    }

    public static void postModifyTask(String deviceId, String userSid, String info) { // 设备改名
        // Three-argument DeviceUpdateRequest with the user sid and new info.
        HttpRequestManager.sendRequest(new DeviceUpdateRequest(deviceId, userSid, info));
    }

    // *************************************************************
    // *********************** DeviceReset *************************
    // *************************************************************

    public static void postAuthorizeTask(String deviceId, String userSid, String nickName) {
        // Sends a DeviceResetRequest with the user sid and nickname.
        HttpRequestManager.sendRequest(new DeviceResetRequest(deviceId, userSid, nickName));
    }

    // *************************************************************
    // ********************* CreateDevGroup ************************
    // *************************************************************

    public static void postGroupTask(String groupName, List<String> guideId, String newPassword) { // 创建组
        // Sends a CreateGroupRequest with the name, id list and third value as given.
        HttpRequestManager.sendRequest(new CreateGroupRequest(groupName, guideId, newPassword));
    }

    // *************************************************************
    // ********************* ModifyDevGroup ************************
    // *************************************************************

    public static void postGroupItemTask(int groupId, String groupName) { // 组改名
        // ModifyGroupRequest that changes only the name.
        HttpRequestManager.sendRequest(new ModifyGroupRequest(groupId, groupName));
    }

    public static void postGroupListTask(int groupId, List<String> guideId) { // 编辑组内设备
        // ModifyGroupRequest that changes only the member list.
        HttpRequestManager.sendRequest(new ModifyGroupRequest(groupId, guideId));
    }

    // *************************************************************
    // *********************** DeleteDevGroup **********************
    // *************************************************************

    public static void postGroupDeleteTask(int groupId) { // 删除组
        // Sends a DeleteGroupRequest for the given group.
        HttpRequestManager.sendRequest(new DeleteGroupRequest(groupId));
    }

    // *************************************************************
    // ************************ OfflineMessages ********************
    // *************************************************************

    public static void postFetchTask() { // 获取离线消息
        // Sends an OfflineMessagesRequest.
        HttpRequestManager.sendRequest(new OfflineMessagesRequest());
    }

    // *************************************************************
    // *********************** DeviceUserInfo **********************
    // *************************************************************

    public static void postTagTask(String deviceId) { // 获取家庭成员信息
        // Sends a DeviceUsersRequest for one device.
        HttpRequestManager.sendRequest(new DeviceUsersRequest(deviceId));
    }

    // *************************************************************
    // ************************* DeviceTransfer *********************
    // *************************************************************

    public static void postNameTask(String deviceId, String pin) { // 转移设备
        // Sends a DeviceTransferRequest with the device id and pin.
        HttpRequestManager.sendRequest(new DeviceTransferRequest(deviceId, pin));
    }

    // *************************************************************
    // ************************* DeviceSort **********************
    // *************************************************************

    public static void postCountTask(Map<String, Integer> deviceIdAndSort) { // 设备排序
        // Sends a DeviceSortRequest from a map of device id to sort position.
        HttpRequestManager.sendRequest(new DeviceSortRequest(deviceIdAndSort));
    }

    // *************************************************************
    // ************************* DeviceAttribute *******************
    // *************************************************************

    public static void postHistoryTask(String imeiOrSn) {
        // Sends a DeviceAttributeRequest keyed by IMEI or serial number.
        HttpRequestManager.sendRequest(new DeviceAttributeRequest(imeiOrSn));
    }

    // *************************************************************
    // ************************* 获取历史统计数据 **********************
    // *************************************************************

    public static void postHistoryDataTask(DeviceHistoryDataParam param) {
        // Sends a DeviceHistoryRequest built from param.
        HttpRequestManager.sendRequest(new DeviceHistoryRequest(param));
    }

    // *************************************************************
    // ************************* 设备生命期 **********************
    // *************************************************************

    public static void postStatisticTask(DeviceAidStatisticDataParam param) {
        // Sends a DeviceAidStatisticRequest built from param.
        HttpRequestManager.sendRequest(new DeviceAidStatisticRequest(param));
    }
}
