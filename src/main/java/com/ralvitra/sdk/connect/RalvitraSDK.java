/*
 * Singleton entry point that an app uses to drive the SDK. startSDK is the setup step: it hands
 * the context and this instance's listener list to SdkSession, starts or resumes the
 * ConnectionManager, loads stored devices and selects a product. Most other public methods forward
 * their arguments unchanged and return nothing. Server work goes to RequestFacade as posted tasks,
 * and device work goes to CommandDispatcher as command messages. A few methods check input here
 * and, on failure, raise the listener event through SdkSession themselves, with an error code,
 * instead of sending anything. Passwords are hashed with md5Hex before they are passed on, and
 * setServerAddress rewrites the shared SdkConfig endpoint fields.
 */
package com.ralvitra.sdk.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvitra.sdk.auth.SubscribeAllDevicesCommand;
import com.ralvitra.sdk.auth.UnsubscribeAllDevicesCommand;
import com.ralvitra.sdk.command.DataMessage;
import com.ralvitra.sdk.command.QueryCommand;
import com.ralvitra.sdk.command.UpgradeCommand;
import com.ralvitra.sdk.core.CommandDispatcher;
import com.ralvitra.sdk.core.ConnectionManager;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.core.RequestFacade;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.DeviceAidStatisticDataParam;
import com.ralvitra.sdk.domain.DeviceHistoryDataParam;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.ResetPasswordParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.DeviceAdder;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.ProductCatalog;
import com.ralvitra.sdk.util.SdCardFileStore;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RalvitraSDK {
	private static final String TAG = RalvitraSDK.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance. It is volatile so that the double-checked lock never hands
	 * another thread a partly constructed object.
	 */
	private static volatile RalvitraSDK mInstance = null;
	/**
	 * Static and shared across calls. startSDK and setContext set it, and setDeviceWiFi builds
	 * each DeviceAdder from it.
	 */
	private static Context mContext = null;

    /**
     * Guards startSDK: once true, further starts return early. Only stopSDK sets it back to false.
     */
    private boolean mIsSDKStarted = false;
    /**
     * Listeners registered by the app. startSDK passes this list to SdkSession, through which this
     * class raises its events. setSdkListener keeps out null and duplicates.
     */
    private List<RalvitraSDKListener> mSdkListenerList = new ArrayList<RalvitraSDKListener>();
	
	/**
	 * The current WiFi-setup run, kept so that setDeviceWiFiCancle can stop it. It stays null
	 * until setDeviceWiFi is first called.
	 */
	private DeviceAdder mDeviceAdder = null;


	/**
	 * The first check skips the lock once the instance exists. The second check, inside the lock,
	 * stops two threads that both saw null from each building an instance.
	 */
	public static RalvitraSDK getInstance(){
		if(mInstance == null){
			synchronized (RalvitraSDK.class) {
				if(mInstance == null)
					mInstance = new RalvitraSDK();
			}
		}
		return mInstance;
	}
	
	private RalvitraSDK(){
	}
	
	/**
	 * 启动SDK服务(必须第一个调用)
	 * @param context	context上下文
	 * @param productCode	选择的产品code
	 */
	public boolean startSDK(Context context, String productCode){
		// The context is stored before the null check, so a null argument also overwrites the
		// stored context before false is returned.
		RalvitraSDK.mContext = context;
		
		if(context == null)
			return false;


        // A repeated start returns true at once, so a different productCode passed then is not
        // selected. stopSDK clears the flag and lets the full setup run again.
        if (mInstance.mIsSDKStarted) {
            return true;
        }

		// SdkSession gets the context and the listener list before the connection is touched.
		// Every dispatchEvent call in this class goes through the session.
		SdkSession.getInstance().setContext(mContext);
        SdkSession.getInstance().setListeners(mSdkListenerList);

        // A ConnectionManager that is not alive is replaced by a fresh instance and started. A
        // live one only has its loop started again.
        if (!ConnectionManager.getInstance().isAlive()) {
            ConnectionManager.resetInstance();
            ConnectionManager.getInstance().start();
        } else {
            ConnectionManager.getInstance().startLoop();
        }

		// Loads the stored device list. connectLanDevice later looks devices up in this store by
		// id.
		DeviceListStore.getInstance().loadDevices();
		SdCardFileStore.ensureRootDir();

		ErrorCodeManager.getInstance().checkErrorFile("10");
		
		//选择产品
		if(productCode != null){
			// A null productCode leaves the current product selection as it is.
			ProductCatalog.getInstance().selectProduct(productCode);
		}

        // Set only after every setup step has returned, so an exception partway leaves the flag
        // false and the next call repeats the whole setup.
        mInstance.mIsSDKStarted = true;

        return true;
	}
	
	
	/**
	 * 设置SDK回调监听器
	 */
	public void setSdkListener(RalvitraSDKListener listener){
        // Registering the same listener twice has no effect, because contains is checked first.
        if (listener != null && !mSdkListenerList.contains(listener))
            mSdkListenerList.add(listener);
	}
	
	public void removeSdkListener(RalvitraSDKListener listener) {
		if (listener != null) {
            // Removing a listener that was never registered changes nothing.
            mSdkListenerList.remove(listener);
		}
	}
	/**
	 * 设置网络重连
	 * @param isReconnect 				是否重连, true: 重连  false:不重连
	 * @param reconnectIntervalSeconds	重连间隔时间
	 */
	public void setReconnect(boolean isReconnect, int reconnectIntervalSeconds){
        ConnectionManager.getInstance().setReconnectPolicy(isReconnect, reconnectIntervalSeconds);
	}
	
	
	
	/**
	 * 结束SDK服务
	 */
	public void stopSDK(){
        // Logs out before shutting the connection down. Clearing the flag afterwards lets a later
        // startSDK run its full setup again.
        ConnectionManager.getInstance().logout();
        ConnectionManager.getInstance().shutdown();
        mInstance.mIsSDKStarted = false;
	}
	
	
	/**
	 * 变更上下文
	 */
	public void setContext(Context context){
		// Updates both the static context, used for new DeviceAdder runs, and the copy held by the
		// session.
		RalvitraSDK.mContext = context;
		SdkSession.getInstance().setContext(mContext);
	}

	
	/**
	 * 获取产品目录信息
	 * @return 获取保存在本地的产品目录，用户获取具体产品下的推荐设备
	 */
	public Category getProductCatalogInfo(){
		return ProductCatalog.getInstance().getCategory();
	}
	
	/**
	 * 下载产品目录信息
	 */
	public void downloadProductCatalogInfo(String md5Code){
        RequestFacade.postCatalogMd5Task(md5Code);
	}
	
	
	/******************************* 以下是用户接口函数 ********************************************/
	
	/**
	 * 用户登录
	 * @param loginName			用户登录名：手机号码或邮箱
	 * @param pwd				用户密码
	 * @param userPlatformId 		用户平台ID
	 */
	public void userLogin(String loginName, String pwd, Integer userPlatformId){
		// Only the md5Hex digest of the password is passed to login. modifyUserPassword hashes its
		// old and new passwords the same way, so they match what login sends.
		ConnectionManager.getInstance().login(loginName, CryptoPacketUtil.md5Hex(pwd, 32), userPlatformId);
	}
	
	
	/**
	 * 用户注册
	 * @param user				注册用户信息
	 * @param smsCode			短信验证码
	 * @param registerType		注册账号类型： 电话号码/邮箱
	 */
	public void userRegister(User user, String smsCode, RalvitraSDKConstant.RegisterType registerType){
        RequestFacade.postRegisterUserTask(user, smsCode, registerType);
	}
	
	
	/**
	 * 用户注销(也即断开服务器连接)
	 */
	public void userLogout() {
        // The order is: post the logout task, close the connection login, then clear the session's
        // user.
        RequestFacade.postLogoutTask();
		//再退出登录
        ConnectionManager.getInstance().logout();
		
		//重置SdkSession信息
		SdkSession.getInstance().resetUser();

        // The result is built here and not taken from the posted task. Listeners therefore always
        // get event 18 with success 0 and error code "0", whatever the task reports later.
        Result result = new Result();
        result.setSuccess(0);
        result.setErrorCode("0");
		//回调
		SdkSession.getInstance().dispatchEvent(18, result);
	}
	
	//检测用户账号是否已经注册
	public void checkUserIsRegistered(Integer userPlatformId, String loginName, RalvitraSDKConstant.UserIsRegisteredType accountType){
		// A null accountType falls back to TELEPHONE, whose toString sends "telephone".
		String type = RalvitraSDKConstant.UserIsRegisteredType.TELEPHONE.toString();
		if(accountType != null)
			type = accountType.toString();
        RequestFacade.postCheckValidValueTask(userPlatformId, type, loginName);
	}
	
	//发送短信验证码(包括注册接收验证码)
	public void sendValcode(Integer userPlatformId, String loginName, RalvitraSDKConstant.ValcodeReceiveType valcodeReceiveType, RalvitraSDKConstant.ValcodeType valcodeType){
		// The arguments are copied into SentValcodeInfo unchecked, so null values are passed on as
		// they are.
		SentValcodeInfo sentInfo = new SentValcodeInfo();
		sentInfo.setPlatformId(userPlatformId);
		sentInfo.setReceiver(loginName);
		sentInfo.setValcodeReceiveType(valcodeReceiveType);
		sentInfo.setValcodeType(valcodeType);

        RequestFacade.postSendValcodeTask(sentInfo);
	}
	
	
	/******************************* 以下是设备接口函数 ********************************************/
	/**
	 * 查询设备列表
	 */
	public void queryDeviceList() {
        RequestFacade.postDeviceListTask();
	}
	
	/**
	 * 查询设备状态
	 * @param deviceId			设备编号
	 * @param subDeviceId		子设备编号，主要用于wifi网关底下的非直连设备的属性查询
	 */
	public void queryDeviceStatus(String deviceId, String subDeviceId){
        // The sub-device id travels inside the QueryCommand. The one-argument overload below
        // builds the command from deviceId alone.
        CommandDispatcher.getInstance().dispatchMessage(new QueryCommand(deviceId, subDeviceId));
	}
	
	/**
	 * 查询WIFI设备的所有属性
	 * @param deviceId 设备编号
	 */
	public void queryDeviceStatus(String deviceId){
        CommandDispatcher.getInstance().dispatchMessage(new QueryCommand(deviceId));
	}
	
	/**
	 * 获取配对后设备的属性信息
	 * @param deviceId 设备编号
	 */
	public void getDeviceAttribute(String deviceId) {
        RequestFacade.postDeviceAttributeTask(deviceId);
	}
	
	/**
	 * 操作设备
	 * @param deviceId		设备编号
	 * @param statusArray	要改变的设备状态(属性值)
	 * @param valueArray	值
	 */
	public void operateDevice(String deviceId, String[] statusArray, String[] valueArray){
		//先校验输入参数
		if(deviceId == null || statusArray == null || valueArray == null || (statusArray.length != valueArray.length)){
			//直接回调
            Result result = new Result();
            // Reached when deviceId or either array is null, or when the array lengths differ, for
            // example two statuses with one value. Listeners get event 7 with error code "-9" and
            // a message that carries only the deviceId, and nothing is dispatched.
            ReceivedDeviceMessage receivedMessage = new ReceivedDeviceMessage();
            receivedMessage.setDeviceId(deviceId);
			//发送错误消息到指定的SdkListener
			result.setErrorCode("-9");
			SdkSession.getInstance().dispatchEvent(7, result, receivedMessage);
            return;
		}
		
		// Only reached with non-null arrays of equal length. The message is handed to
		// CommandDispatcher rather than sent from here.
		DataMessage dataMessage = new DataMessage(deviceId);
		dataMessage.setStatuses(statusArray, valueArray);
        CommandDispatcher.getInstance().dispatchMessage(dataMessage);
	}
	
	
	/**
	 * 操作设备
	 * @param deviceId		设备编号
	 * @param subDeviceId	子设备编号，主要用于wifi网关底下的非直连设备的控制
	 * @param statusArray	要改变的设备状态(属性值)
	 * @param valueArray	值
	 */
	public void operateDevice(String deviceId, String subDeviceId, String[] statusArray, String[] valueArray){
		//先校验输入参数
		if(deviceId == null || subDeviceId == null || statusArray == null || valueArray == null || (statusArray.length != valueArray.length)){
			//直接回调
            Result result = new Result();
            // This applies the same checks as the overload without subDeviceId, and also rejects a
            // null subDeviceId.
            ReceivedDeviceMessage receivedMessage = new ReceivedDeviceMessage();
            receivedMessage.setDeviceId(deviceId);
			//发送错误消息到指定的SdkListener
			result.setErrorCode("-9");
			SdkSession.getInstance().dispatchEvent(7, result, receivedMessage);
            return;
		}

		DataMessage dataMessage = new DataMessage(deviceId, subDeviceId);
		dataMessage.setStatuses(statusArray, valueArray);
        CommandDispatcher.getInstance().dispatchMessage(dataMessage);
	}
		

	
	/********************************** 以下是用户信息相关的接口函数 ******************************************/
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfo(){
        RequestFacade.postGetUserTask();
	}
	
	
	/**
	 * 修改用户信息
	 * @param user	用户信息
	 */
	public void editUserInfo(User user){
        RequestFacade.postUpdateUserTask(user);
	}
	
	/**
	 * 修改密码
	 * @param oldPwd	旧密码
	 * @param newPwd	新密码
	 */
	public void modifyUserPassword(String oldPwd, String newPwd){
        // Both passwords are hashed before posting, matching the digest that userLogin sends.
        RequestFacade.postChangePasswordTask(CryptoPacketUtil.md5Hex(oldPwd, 32), CryptoPacketUtil.md5Hex(newPwd, 32));
	}
	
	/**
	 * 修改用户电话
	 * @param telephone	新的电话号码
	 * @param valcode	验证码
	 */
	public void changeUserTelephone(String telephone, String valcode){
        RequestFacade.postChangeTelephoneTask(telephone, valcode);
	}
	
	
	/**
	 * 修改用户邮箱
	 * @param email		新的邮箱地址
	 * @param valcode	验证码
	 */
	public void changeUserEmail(String email, String valcode){
        RequestFacade.postChangeEmailTask(email, valcode);
	}
	
	
	/**
	 * 重置用户密码
	 * @param resetPwdParam	重置密码参数
	 */
	public void resetUserPassword(ResetPasswordParam resetPwdParam){
        RequestFacade.postResetPasswordTask(resetPwdParam);
	}
	
	
	/********************************** 以下是调试接口函数 ******************************************/
	/**
	 * 为智能设备设置WIFI路由器(SSID和密码)
	 * @param apSsid	AP热点SSID
	 * @param apPwd		AP热点密码
	 * @param productCode	产品code
	 */
	public void setDeviceWiFi(String apSsid, String apPwd, String productCode){
		// Marks the session as setting WiFi before the run starts. Each call builds a new
		// DeviceAdder from the stored context and replaces the reference to any earlier one.
		SdkSession.getInstance().setSettingWiFi(true);
		mDeviceAdder = new DeviceAdder(mContext, apSsid, apPwd, productCode);
		mDeviceAdder.startAdd();
	}
	
	
	/**
	 * 中断为智能设备设置WIFI路由器(SSID和密码)
	 */
	public void setDeviceWiFiCancle(){
		// If setDeviceWiFi was never called there is nothing to cancel, and the setting-WiFi flag
		// is left unchanged.
		if(mDeviceAdder != null){
			mDeviceAdder.cancelAdd();
			SdkSession.getInstance().setSettingWiFi(false);
		}
	}
	
	
	/**
	 * 添加设备(标记后为设备设置WIFI)
	 */
	public void addDevice(String apSsid, String apPwd, String productCode){
		// The adding flag is set first, so it is already on when setDeviceWiFi starts the adder.
		// Apart from that flag, addDevice runs the same WiFi setup.
		SdkSession.getInstance().setAddingDevice(true);
		setDeviceWiFi(apSsid, apPwd, productCode);
	}
	
	
	/******************************** 以下是设备跟用户绑定解绑相关的接口函数 ************************************/
	
	/**
	 * 绑定设备
	 * @param deviceId	设备编号
	 * @param deviceName	设备名称
	 * @param bindCode	设备绑定码
	 */
	public void bindDevice(String deviceId, String deviceName, String bindCode) {
        // The arguments are reordered here: bindCode is passed before deviceName.
        RequestFacade.bindDeviceWithKey(deviceId, bindCode, deviceName);
	}
	
	/**
	 * 绑定局域网设备
	 * @param lanDevice	局域网设备
	 */
	public void bindDevice(SearchedLanDevice lanDevice) {
        RequestFacade.bindLanDevice(lanDevice);
	}
	
	/**
	 * 解除设备与服务器的绑定
	 * @param unbindType	解绑类型:
	 * 					0:主机解绑, 可解除自己的WIFI网关设备和设备与设备之间的绑定关系
	 * 					1:主机解绑附属设备, 可解除主机绑定的设备的绑定关系
	 * 					2:普通用户解绑	
	 * 					3:普通用户解除自己与网关的绑定
	 * @param gateway 	设备网关ID
	 * @param deviceId	设备ID
	 */
	public void unbindDevice(String gateway, RalvitraSDKConstant.UnbindType unbindType, String deviceId) {
        RequestFacade.postUnbindDeviceTask(gateway, unbindType, deviceId);
	}
	
	/**
	 * 
	 * @param deviceId 设备编号
	 * @param peerId 被分享的用户ID
	 */
	public void unbindDevice(String deviceId, String peerId) {
        // This overload takes a peer id instead of an unbind type and gateway.
        RequestFacade.postUnbindDeviceTask(deviceId, peerId);
	}

	/******************************** 以下是局域网间设备通信相关的接口函数 ************************************/
	
	/**
	 * 开始搜索局域网间设备
	 * @param searchIntervalSeconds	搜索的时间间隔
	 * @param supportMultiLan	是否支持多网段搜索
	 */
	public void startSearchLanDevices(int searchIntervalSeconds, boolean supportMultiLan) {
        // Turns automatic search on and converts the interval to milliseconds: 5 seconds becomes
        // 5000.
        ConnectionManager.getInstance().setAutoSearch(true);
        ConnectionManager.getInstance().setSearchInterval(searchIntervalSeconds * 1000);
        SdkSession.getInstance().setSupportMultiLan(supportMultiLan);
	}
	
	
	/**
	 * 停止搜索局域网间设备
	 */
	public void stopSearchLanDevices(){
        ConnectionManager.getInstance().setAutoSearch(false);
	}
	
	/**
	 * 与局域网间设备进行通讯
	 * @param deviceId	设备编号
	 * @param deviceKey	设备Key
	 * @param isAddNew	是否是刚添加的设备
	 */
	public void connectLanDevice(String deviceId, String deviceKey, boolean isAddNew){
        // Only devices already in DeviceListStore can be connected. An unknown id raises event 15
        // with error code "-22" and the deviceId, and no connection is queued.
        DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(deviceId);
        if (deviceLanConfig == null) {
            //局域网设备不存在
            Result result = new Result();
            result.setErrorCode("-22");
            SdkSession.getInstance().dispatchEvent(15, result, deviceId);
            return;
        }

        // Every LAN connection uses this fixed port. Only the host comes from the stored config.
        final int lanPort = 7681;
        // The key is written onto the config object returned by the store before the connect
        // request is queued.
        deviceLanConfig.setLanPin(deviceKey);
        // The last flag is true only when the stored protocol is exactly "1.0". A null protocol
        // gives false, because equals is called on the literal.
        ConnectionManager.getInstance().addConnectRequest(deviceId, deviceLanConfig.getHost(), lanPort, "1.0".equals(deviceLanConfig.getProtocol()));
	}
	
	/******************************** 以下是获取离线消息相关的接口函数 ************************************/
	
	/**
	 * 获取离线消息
	 */
	public void queryOffLineMessages(){
        RequestFacade.postOfflineMessagesTask();
	}
	
	
	/********************************* 以下是设备分享相关的接口函数 ****************************************/

	/**
	 * 查询设备使用人
	 * @param deviceId
	 */
	public void queryDeviceUsersInfo(String deviceId){
        RequestFacade.postDeviceUsersTask(deviceId);
	}
	
	
	/**
	 * 设备主机转移
	 * @param deviceId 设备ID
	 * @param peerId 转让给被分享的用户ID
	 */
	public void deviceHostTransfer(String deviceId, String peerId){
        RequestFacade.postDeviceTransferTask(deviceId, peerId);
	}
	
	
	/********************************* 以下是设备组相关的接口函数 ****************************************/

	/**
	 * 添加设备组
	 * @param deviceGroupName	设备组名
	 * @param deviceList		设备列表
	 * @param deviceManager		设备管理账号
	 */
	public void addDeviceGroup(String deviceGroupName, List<String> deviceList, String deviceManager){
        RequestFacade.postCreateGroupTask(deviceGroupName, deviceList, deviceManager);
	}
	
	
	/**
	 * 增加设备组设备(可修改设备组设备列表,删除设备组设备)
	 * @param groupId	设备组ID
	 * @param deviceList	将要保存的设备列表
	 */
	public void saveDeviceGroup(int groupId, List<String> deviceList){
        RequestFacade.postModifyGroupTask(groupId, deviceList);
	}
	
	
	/**
	 * 设备组重命名
	 * @param groupId	设备组ID
	 * @param groupName	修改的设备组名
	 */
	public void modifyDeviceGroupName(int groupId, String groupName){
        RequestFacade.postModifyGroupTask(groupId, groupName);
	}
	
	/**
	 * 删除设备组
	 * @param groupId	删除的设备组ID
	 */
	public void deleteDeviceGroup(int groupId){
        RequestFacade.postDeleteGroupTask(groupId);
	}
	
	
	/************************* 以下是固件版本通知和升级的接口函数 **************************************/
	/**
	 * 获取所有设备的需要升级的固件信息
	 */
	public void queryAllDevicesModuleVersionInfo(){
        RequestFacade.postDevicesVersionTask();
	}
	
	
	/**
	 * 获取指定设备的需要升级的固件信息
	 * @param deviceId	设备ID
	 */
	public void queryDeviceModuleVersionInfo(String deviceId){
        RequestFacade.postModuleVersionTask(deviceId);
	}
	
	/**
	 * 升级指定设备的固件版本(同步结果到用户指定的监听器)
	 */
	public void requestDeviceModuleUpgrade(ModuleVersionInfo moduleInfo){
		// The error code starts as "0" and is replaced by the first failed check below.
		String sdkErrorCode = "0";
        Result result = new Result();

		// The checks run in order. A null moduleInfo or a null device id gives "-9". An info with
		// a device id but no new version gives "-10", and no UpgradeCommand is sent.
		if(moduleInfo == null){
			sdkErrorCode = "-9";
		}else if(moduleInfo.getDeviceId() == null){
			sdkErrorCode = "-9";
		}else if(moduleInfo.getNewVersion() == null){
			sdkErrorCode = "-10";
		}else{
			//实际开始升级指定设备
            UpgradeCommand upgradeCommand = new UpgradeCommand(moduleInfo.getDeviceId(), moduleInfo.getType());
            CommandDispatcher.getInstance().dispatchMessage(upgradeCommand);
            // Success is set to 0 only on the path that dispatches the command.
            result.setSuccess(0);
		}

        // Event 43 is raised on every path, including when moduleInfo is null, in which case
        // listeners receive null.
        result.setErrorCode(sdkErrorCode);
		//发送错误消息到指定的SdkListener
		SdkSession.getInstance().dispatchEvent(43, result, moduleInfo);
	}
	/************************* 以下是设备绑定码绑定设备 **************************************/
	/**
	 * 根据设备绑定码添加设备到用户设备列表
	 * @param bindKey	设备绑定码
	 */
	public void bindDeviceByShareCode(String bindKey){
        RequestFacade.postBindStatusTask(bindKey);
	}
	
	/************************* 以下是修改设备名称 **************************************/
	/**
	 * 修改普通设备名称
	 * @param deviceId	设备ID
	 * @param deviceName	设备名称
	 */
	public void modifyDeviceName(String deviceId, String deviceName){
        RequestFacade.postDeviceUpdateTask(deviceId, deviceName);
	}
	
	/**
	 * 修改WIFI网关模式下子设备名称
	 * @param gatewayId	WIFI网关设备ID
	 * @param deviceName	设备名称
	 * @param subId	子设备ID
	 */
	public void modifyDeviceName(String gatewayId, String deviceName, String subId){
        // The arguments are reordered here: subId is passed before deviceName.
        RequestFacade.postDeviceUpdateTask(gatewayId, subId, deviceName);
	}
	
	/************************* 以下是获取手机应用最新版本信息 **************************************/
	//获取手机应用最新版本信息
	public void getAppLatestVersionInfo(String productCode){
        RequestFacade.postAppVersionTask(productCode);
	}
	
	//获取产品类型或组网
	public void getDeviceGuideInfo(String productCode){
        RequestFacade.postDeviceGuideTask(productCode, 1);
	}
	
	//获取产品设置指南图片
	public void getDeviceGuidePicture(String imageId){
        RequestFacade.postDeviceGuidePictureTask(imageId);
	}
	
	//根据设备ID获取设备分享码
	public void getDeviceShareCode(String deviceId){
        RequestFacade.postDeviceShareCodeTask(deviceId);
	}
	
	//意见反馈
	public void commitFeedbackAboutApp(String text, String contact, String version){
        // The version is passed first here, ahead of text and contact.
        RequestFacade.postFeedbackTask(version, text, contact);
	}
	
	
	//设备投诉
	public void commitFeedbackAboutDevice(String type, String text, String contact, String deviceId){
        // The deviceId is passed first, and this four-argument form distinguishes device feedback
        // from app feedback.
        RequestFacade.postFeedbackTask(deviceId, type, text, contact);
	}
	
	//获取APP启动页详细信息
	public void getAppStartPage(String productCode){
        RequestFacade.postStartPageTask(productCode);
	}
	
	//获取公告明细
	public void getOfficialMessageDetail(String noticeId){
        RequestFacade.postOfficialMessageTask(noticeId);
	}
	
	public void officialMessageSubscribe(Boolean toggle){
        RequestFacade.postSubscribeTask(toggle);
	}
	
	//获取设备历史数据
	public void getDeviceAidHistoryData(DeviceHistoryDataParam historyDataParam){
        RequestFacade.postDeviceHistoryTask(historyDataParam);
	}
	
	//设备排序
	public void reorderDevice(Map<String, Integer> deviceIdsMap){
        RequestFacade.postDeviceSortTask(deviceIdsMap);
	}
	
	
	
	//允许设置Nls服务器和端口地址
	public void setServerAddress(String nlsurl, String baseUrl){
		
		//设置接口服务器基础地址
		if(baseUrl != null){
			// The three API roots are rebuilt from the new base: base B gives B/v1.0, B/v1.1 and
			// B/v2.0. A null baseUrl leaves all four fields untouched.
			SdkConfig.baseUrl = baseUrl;
			
			SdkConfig.apiV1Url = SdkConfig.baseUrl + "/v1.0";
			SdkConfig.apiV11Url = SdkConfig.baseUrl + "/v1.1";
			SdkConfig.apiV2Url = SdkConfig.baseUrl + "/v2.0";
		}
		
		
		if(nlsurl != null){
			// The address is split at the first colon: "h:8080" sets host "h" and port 8080. Input
			// with no colon becomes the host and leaves the port unchanged.
			int index = nlsurl.indexOf(":");
			if(index != -1){
				String strHostUrl = nlsurl.substring(0,index);
				if(strHostUrl != null)
					SdkConfig.nlsHost = strHostUrl;
				
				//解析并设置NLS服务器端口
				String strPort = nlsurl.substring(index + 1, nlsurl.length());
				if(strPort != null){
					// The port starts from the current value, so a tail that is not a number keeps
					// the old port. For example "h:" has an empty tail that Integer.valueOf
					// rejects, yet host "h" is still set. The finally block writes the port back
					// either way.
					int port = SdkConfig.serverPort;
					try{
						port = Integer.valueOf(strPort);
					}catch(NumberFormatException e){
						e.printStackTrace();
					}finally{
						SdkConfig.serverPort = port;
					}
				}
			}else{
				//未指定端口时直接设置NLS服务器地址
				SdkConfig.nlsHost = nlsurl;
			}
		}
	}
	
	/**
	 * 设置是否输出调试日志
	 * @param loglevel  日志级别	LOG_LEVEL_NO : 关闭  LOG_LEVEL_ERROR : 只输出异常信息 LOG_LEVEL_ALL : 打印所有信息
	 * @param toFile	是否保存到日志文件 true:是
	 */
	public void setLog(RalvitraSDKConstant.LOG_LEVEL loglevel, boolean toFile){
		Log.setLogLevel(loglevel);
		Log.setLog2File(toFile);
	}
	
	/**
	 * 设置日志保存路径
	 * @param path 日志保存路径
	 */
	public void setLogFile(String path){
		Log.setLogFile(path);
	}

	/**
	 *上传用户头像
	 * @param imageId 图片Id
	 * @param bitmap 用户头像
	 */
	public void uploadUserAvatar(String imageId, Bitmap bitmap){
        RequestFacade.postUploadAvatarTask(imageId, bitmap);
	}

	//上传用户头像
	public void uploadUserAvatar(File file){
		// A null file posts a null imageId and a null bitmap.
		String imageId = null;
		Bitmap bitmap = null;
		if(file != null){
			imageId = file.getName();
			// The file name becomes the image id, for example "me.png". BitmapFactory.decodeFile
			// returns null for a file it cannot decode, and that null is posted as is.
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
        RequestFacade.postUploadAvatarTask(imageId, bitmap);
	}
	
	
	/**
	 * 恢复设备出厂时默认设置并解除设备跟服务器的绑定关系
	 * @param gatewayId	网关ID
	 * @param deviceId   设备ID
	 * @param deviceKey 设备Key
	 */
	public void restoreDeviceFactorySettings(String gatewayId, String deviceId, String deviceKey){
        // Seconds since the epoch, as a decimal string: 5000 ms gives "5".
        String timeStamp = "" + (int) (System.currentTimeMillis() / 1000);
        // The task receives both the timestamp encrypted with deviceKey and the plain timestamp.
        // gatewayId is not passed on.
        RequestFacade.postDeviceResetTask(deviceId, CryptoPacketUtil.encryptToText(timeStamp.getBytes(), deviceKey), timeStamp);
	}
	
	/**
	 * 订阅所有设备消息
	 */
	public void subscribeAllDevicesMsg(){
        CommandDispatcher.getInstance().dispatchMessage(new SubscribeAllDevicesCommand());
	}
	
	/**
	 *  取消订阅所有设备消息
	 */
	public void unsubscribeAllDevicesMsg(){
        CommandDispatcher.getInstance().dispatchMessage(new UnsubscribeAllDevicesCommand());
	}
	
	/**
	 *  获取设备统计数据
	 */
	public void getDeviceAidStatisticData(DeviceAidStatisticDataParam deviceAidStatisticDataParam){
        RequestFacade.postDeviceAidStatisticTask(deviceAidStatisticDataParam);
	}

    public boolean canAddDirect(String strDeviceCode){
        // Uses isValidDeviceCode, while isDeviceCode below uses isValidModelCode instead.
        return DeviceAdder.isValidDeviceCode(strDeviceCode);
    }
    public boolean isDeviceCode(String strDeviceCode){
        return DeviceAdder.isValidModelCode(strDeviceCode);
    }   
}
