/*
 * Gives callers one static entry point per server operation. Most methods wrap their arguments in
 * a request object and pass it to HttpRequestManager.sendRequest, then return without a result.
 * The two bind methods check their input first. When data is missing they report error code "-9"
 * through SdkSession.dispatchEvent(12, ...) instead of sending. postDeviceListTask also sets the
 * public initialized flag, which is the only state the class holds.
 */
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

public class RequestFacade {
    /**
     * Used only by the bind-data log in bindLanDevice.
     */
    private static final String TAG = RequestFacade.class.getSimpleName();

    /**
     * Set once postDeviceListTask() has run; nothing here resets it.
     */
    public static boolean initialized = false;

    /**
     * Private because every member is static; nothing in this class creates an instance either.
     */
    private RequestFacade() {
    }

    // *************************************************************
    // ************************* Start *****************************
    // *************************************************************

    public static void postStartPageTask(String appId) { // 获取起始页
        // Sends a StartPageRequest for the given app.
        HttpRequestManager.sendRequest(new StartPageRequest(appId));
    }

    /**
     * Like every plain post method here, this builds the request, hands it to sendRequest and
     * returns at once, so no outcome comes back through this call.
     */
    public static void postAppVersionTask(String appId) {
        // Sends an AppVersionRequest for the given app.
        HttpRequestManager.sendRequest(new AppVersionRequest(appId));
    }

    /**
     * The type string is passed through unchecked, so a null or unrecognised type is left for
     * ErrorCodeFileRequest to deal with.
     */
    public static void postErrorCodeFileTask(String type) { // 获取错误定义文件
        // Sends an ErrorCodeFileRequest with the given type.
        HttpRequestManager.sendRequest(new ErrorCodeFileRequest(type));
    }

    /**
     * The MD5 and zip requests are separate calls with the same appId; nothing here orders them or
     * compares the digest with the archive.
     */
    public static void postCatalogMd5Task(String appId) {
        // Sends a CatalogMd5Request for the given app.
        HttpRequestManager.sendRequest(new CatalogMd5Request(appId));
    }

    /**
     * appId reaches the request unchanged; this method adds no checks of its own.
     */
    public static void postCatalogZipTask(String appId) {
        // Sends a CatalogZipRequest for the given app.
        HttpRequestManager.sendRequest(new CatalogZipRequest(appId));
    }

    // *************************************************************
    // ************************ Feedback ***************************
    // *************************************************************

    public static void postFeedbackTask(String appId, String content, String contact) { // 发送用户反馈
        // Sends user feedback with a contact; the four-argument overload adds a device model.
        HttpRequestManager.sendRequest(new FeedbackRequest(appId, content, contact));
    }

    // *************************************************************
    // *************************** Logout **************************
    // *************************************************************

    public static void postLogoutTask() { // 退出登录
        // Only sends the request; this method clears no local state, neither initialized nor the
        // stored device list.
        HttpRequestManager.sendRequest(new LogoutRequest());
    }

    // *************************************************************
    // *********************** OfficialMessage *********************
    // *************************************************************

    public static void postOfficialMessageTask(String messageId) { // 获取官方消息
        // Sends an OfficialMessageRequest for the given message id.
        HttpRequestManager.sendRequest(new OfficialMessageRequest(messageId));
    }

    // *************************************************************
    // ************************ Feedback ***************************
    // *************************************************************

    public static void postFeedbackTask(String appId, String model, String content, String contact) {
        // Feedback overload that also carries a device model.
        HttpRequestManager.sendRequest(new FeedbackRequest(appId, model, content, contact));
    }

    // *************************************************************
    // *********************** SendValcode **************************
    // *************************************************************

    public static void postSendValcodeTask(SentValcodeInfo valcodeInfo) { // 获取验证码
        // Sends a SendValcodeRequest built from valcodeInfo.
        HttpRequestManager.sendRequest(new SendValcodeRequest(valcodeInfo));
    }

    // *************************************************************
    // *********************** CheckValidValue **********************
    // *************************************************************

    public static void postCheckValidValueTask(Integer platformId, String type, String value) { // 核对验证值
        // platformId is a boxed Integer, so null is passed on to the request rather than failing
        // here on unboxing.
        HttpRequestManager.sendRequest(new CheckValidValueRequest(platformId, type, value));
    }

    // *************************************************************
    // ************************* GetUser ***************************
    // *************************************************************

    public static void postGetUserTask() {
        // The request is built with no caller input at all.
        HttpRequestManager.sendRequest(new GetUserRequest());
    }

    // *************************************************************
    // ********************** RegisterUser *************************
    // *************************************************************

    public static void postRegisterUserTask(User user, String valCode, RalvitraSDKConstant.RegisterType type) { // 注册新用户
        // user, valCode and type pass straight through, and no field of user is checked here.
        HttpRequestManager.sendRequest(new RegisterUserRequest(user, valCode, type));
    }

    // *************************************************************
    // *********************** ResetPassword ***********************
    // *************************************************************

    public static void postResetPasswordTask(ResetPasswordParam resetParam) { // 重置密码
        // All reset data travels inside resetParam, which is not checked for null here.
        HttpRequestManager.sendRequest(new ResetPasswordRequest(resetParam));
    }

    // *************************************************************
    // ********************** ChangePassword ***********************
    // *************************************************************

    public static void postChangePasswordTask(String oldPassword, String newPassword) { // 更换密码
        // The passwords are passed in the same order as received, old first and new second.
        HttpRequestManager.sendRequest(new ChangePasswordRequest(oldPassword, newPassword));
    }

    // *************************************************************
    // *********************** UploadAvatar ************************
    // *************************************************************

    public static void postUploadAvatarTask(String fileName, Bitmap bitmap) { // 上传头像
        // The Bitmap is handed over as given; this method neither scales nor re-encodes it.
        HttpRequestManager.sendRequest(new UploadAvatarRequest(fileName, bitmap));
    }

    // *************************************************************
    // *********************** UpdateUser **************************
    // *************************************************************

    public static void postUpdateUserTask(User user) { // 更新用户信息
        // The whole User object is passed; which of its fields go out is up to UpdateUserRequest.
        HttpRequestManager.sendRequest(new UpdateUserRequest(user));
    }

    // *************************************************************
    // *********************** ChangeTelephone *********************
    // *************************************************************

    public static void postChangeTelephoneTask(String newTelephone, String valCode) { // 更新手机号码
        // The request receives valCode first and the new number second, the reverse of this
        // method's parameter order; postChangeEmailTask swaps its arguments the same way, so keep
        // the order when changing either signature.
        HttpRequestManager.sendRequest(new ChangeTelephoneRequest(valCode, newTelephone));
    }

    // *************************************************************
    // *********************** ChangeEmail *************************
    // *************************************************************

    public static void postChangeEmailTask(String newEmail, String valCode) { // 更新邮箱
        // Sends a ChangeEmailRequest with the new address and validation code.
        HttpRequestManager.sendRequest(new ChangeEmailRequest(valCode, newEmail));
    }

    // *************************************************************
    // ************************ Subscribe **************************
    // *************************************************************

    public static void postSubscribeTask(Boolean subscribe) { // 更换订阅
        // subscribe is a boxed Boolean and may be null; it reaches SubscribeRequest unchanged.
        HttpRequestManager.sendRequest(new SubscribeRequest(subscribe));
    }

    // *************************************************************
    // *********************** DeviceList **************************
    // *************************************************************

    public static void postDeviceListTask() { // 获取设备列表
        // The flag is set before sending, so it is already true if building or sending the request
        // throws, and it stays true after a failed fetch.
        initialized = true;
        HttpRequestManager.sendRequest(new DeviceListRequest());
    }

    // *************************************************************
    // ********************* DevicesVersion ************************
    // *************************************************************

    public static void postDevicesVersionTask() { // 获取所有模块ID和版本号
        // Asks for versions of every device in one request, while postModuleVersionTask below asks
        // for a single device.
        HttpRequestManager.sendRequest(new DevicesVersionRequest());
    }

    // *************************************************************
    // ********************** ModuleVersion ************************
    // *************************************************************

    public static void postModuleVersionTask(String deviceId) { // 获取模块ID和版本号
        // deviceId is not checked, so null reaches ModuleVersionRequest as is.
        HttpRequestManager.sendRequest(new ModuleVersionRequest(deviceId));
    }

    // *************************************************************
    // ************************ DeviceGuide ************************
    // *************************************************************

    public static void postDeviceGuideTask(String deviceModel, int type) { // 获取设备绑定步骤信息
        // Sends a DeviceGuideRequest for the given device model and type.
        HttpRequestManager.sendRequest(new DeviceGuideRequest(deviceModel, type));
    }

    // *************************************************************
    // ********************** DeviceGuidePicture *******************
    // *************************************************************

    public static void postDeviceGuidePictureTask(String pictureUrl) { // 获取设备绑定步骤图片
        // Sends a DeviceGuidePictureRequest for the given picture.
        HttpRequestManager.sendRequest(new DeviceGuidePictureRequest(pictureUrl));
    }

    // *************************************************************
    // ************************* BindDevice ************************
    // *************************************************************

    public static void bindLanDevice(SearchedLanDevice device) { // 添加设备
        // On bad input the failure is reported through dispatchEvent(12) with this Result, which
        // carries the code, instead of a request.
        Result error = new Result();
        // "0" means the input is usable; any other code skips the request and is reported by the
        // block at the end.
        String result = "0";
        String deviceId = null;
        // A null device gives "-9", and the event then carries a null device id.
        if (device == null) {
            result = "-9";
        } else {
            deviceId = device.getDeviceId();
            // Pin and timestamp are required, but the model is not checked and may reach the
            // request as null. For example, a device with a pin but no timestamp logs an error,
            // gets "-9" and is reported under its own id.
            if (device.getDevicePin() == null || device.getTimeStamp() == null) {
                Log.e(TAG, "绑定数据异常，绑定失败");
                result = "-9";
            }

            if (result.equals("0")) {
                // The success path returns right away, so the error block below runs only for
                // "-9".
                HttpRequestManager.sendRequest(new BindDeviceRequest(deviceId, device.getDevicePin(),
                        device.getDeviceModel(), device.getTimeStamp()));
                return;
            }
        }

        if (!result.equals("0")) {
            error.setErrorCode(result);
            SdkSession.getInstance().dispatchEvent(12, error, deviceId);
        }
    }

    /**
     * Binds with a shared key instead of a pin from a searched device: the pin is derived from the
     * current time.
     */
    public static void bindDeviceWithKey(String deviceId, String bindKey, String deviceModel) {
        Result error = new Result();
        String result = "0";
        // All three arguments are required; any null gives "-9", and no request is sent.
        if (deviceId == null || bindKey == null || deviceModel == null) {
            result = "-9";
        } else {
            // Current time in whole seconds as decimal text; for example, 1234567 ms becomes 1234
            // s and the text "1234".
            String timeStamp = "" + (int) (System.currentTimeMillis() / 1000);
            // The timestamp's bytes are encrypted with bindKey into text that is sent as the pin,
            // next to the plain timestamp, so both come from the same instant.
            String encryptedPin = CryptoPacketUtil.encryptToText(timeStamp.getBytes(), bindKey);
            HttpRequestManager.sendRequest(new BindDeviceRequest(deviceId, encryptedPin, deviceModel, timeStamp));
        }

        // A non-zero code arises only from null input here, and the event then carries deviceId,
        // which may itself be null.
        if (!result.equals("0")) {
            error.setErrorCode(result);
            SdkSession.getInstance().dispatchEvent(12, error, deviceId);
        }
    }

    // *************************************************************
    // ************************ DeviceShareCode ********************
    // *************************************************************

    public static void postDeviceShareCodeTask(String deviceId) { // 获取分享码
        // Sends a DeviceShareCodeRequest for the given device.
        HttpRequestManager.sendRequest(new DeviceShareCodeRequest(deviceId));
    }

    // *************************************************************
    // ************************* BindStatus ************************
    // *************************************************************

    public static void postBindStatusTask(String deviceId) { // 获取设备绑定状态
        // deviceId goes through unchecked, and the bind status is not returned by this call.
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
    public static void postUnbindDeviceTask(String deviceId, RalvitraSDKConstant.UnbindType unbindType, String userId) {
        // Differs from the two-argument overload below by argument count, so a null argument never
        // makes the choice between them ambiguous.
        HttpRequestManager.sendRequest(new UnbindDeviceRequest(deviceId, unbindType, userId));
    }

    /**
     * Any call with exactly two String arguments resolves to this overload.
     */
    public static void postUnbindDeviceTask(String deviceId, String gatewayId) {
        // Two-argument UnbindDeviceRequest with a gateway id.
        HttpRequestManager.sendRequest(new UnbindDeviceRequest(deviceId, gatewayId));
    }

    // *************************************************************
    // *********************** DeviceUpdate ************************
    // *************************************************************

    public static void postDeviceUpdateTask(String deviceId, String name) {
        // Rename without a sub-device id; the three-argument overload below adds sid between the
        // device id and the name.
        HttpRequestManager.sendRequest(new DeviceUpdateRequest(deviceId, name));
    }

    public static void postDeviceUpdateTask(String deviceId, String sid, String name) { // 设备改名
        // Three-argument DeviceUpdateRequest with the sub-device id and new name.
        HttpRequestManager.sendRequest(new DeviceUpdateRequest(deviceId, sid, name));
    }

    // *************************************************************
    // *********************** DeviceReset *************************
    // *************************************************************

    public static void postDeviceResetTask(String deviceId, String pin, String timestamp) {
        // Sends a DeviceResetRequest with the pin and timestamp.
        HttpRequestManager.sendRequest(new DeviceResetRequest(deviceId, pin, timestamp));
    }

    // *************************************************************
    // ********************* CreateDevGroup ************************
    // *************************************************************

    public static void postCreateGroupTask(String groupName, List<String> dids, String groupPid) { // 创建组
        // Sends a CreateGroupRequest with the name, device ids and groupPid as given.
        HttpRequestManager.sendRequest(new CreateGroupRequest(groupName, dids, groupPid));
    }

    // *************************************************************
    // ********************* ModifyDevGroup ************************
    // *************************************************************

    public static void postModifyGroupTask(int groupId, String groupName) { // 组改名
        // This overload and the next differ only in the second parameter's type, so
        // postModifyGroupTask(id, null) does not compile because it matches both; cast the null to
        // String or List<String>.
        HttpRequestManager.sendRequest(new ModifyGroupRequest(groupId, groupName));
    }

    public static void postModifyGroupTask(int groupId, List<String> dids) { // 编辑组内设备
        // Sends the dids list for the group; no group name goes with it.
        HttpRequestManager.sendRequest(new ModifyGroupRequest(groupId, dids));
    }

    // *************************************************************
    // *********************** DeleteDevGroup **********************
    // *************************************************************

    public static void postDeleteGroupTask(int groupId) { // 删除组
        // groupId is a primitive int, so a missing id cannot be passed as null here.
        HttpRequestManager.sendRequest(new DeleteGroupRequest(groupId));
    }

    // *************************************************************
    // ************************ OfflineMessages ********************
    // *************************************************************

    public static void postOfflineMessagesTask() { // 获取离线消息
        // Takes no arguments, and nothing here limits how often it is sent.
        HttpRequestManager.sendRequest(new OfflineMessagesRequest());
    }

    // *************************************************************
    // *********************** DeviceUserInfo **********************
    // *************************************************************

    public static void postDeviceUsersTask(String deviceId) { // 获取家庭成员信息
        // deviceId is not checked, and the member list is not returned by this call.
        HttpRequestManager.sendRequest(new DeviceUsersRequest(deviceId));
    }

    // *************************************************************
    // ************************* DeviceTransfer *********************
    // *************************************************************

    public static void postDeviceTransferTask(String deviceId, String targetUser) { // 转移设备
        // Sends a DeviceTransferRequest with the device id and target user.
        HttpRequestManager.sendRequest(new DeviceTransferRequest(deviceId, targetUser));
    }

    // *************************************************************
    // ************************* DeviceSort **********************
    // *************************************************************

    public static void postDeviceSortTask(Map<String, Integer> deviceIdAndSort) { // 设备排序
        // The map of device id to sort value is handed over as given; this method does not check
        // it.
        HttpRequestManager.sendRequest(new DeviceSortRequest(deviceIdAndSort));
    }

    // *************************************************************
    // ************************* DeviceAttribute *******************
    // *************************************************************

    public static void postDeviceAttributeTask(String deviceModel) {
        // Sends a DeviceAttributeRequest for the given device model.
        HttpRequestManager.sendRequest(new DeviceAttributeRequest(deviceModel));
    }

    // *************************************************************
    // ************************* 获取历史统计数据 **********************
    // *************************************************************

    public static void postDeviceHistoryTask(DeviceHistoryDataParam param) {
        // All query values travel in param, which reaches DeviceHistoryRequest unchanged.
        HttpRequestManager.sendRequest(new DeviceHistoryRequest(param));
    }

    // *************************************************************
    // ************************* 设备生命期 **********************
    // *************************************************************

    public static void postDeviceAidStatisticTask(DeviceAidStatisticDataParam param) {
        // Like the history call, it takes a single parameter object and passes it through
        // unchanged.
        HttpRequestManager.sendRequest(new DeviceAidStatisticRequest(param));
    }
}
