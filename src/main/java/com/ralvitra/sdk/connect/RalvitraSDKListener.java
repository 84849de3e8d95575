package com.ralvitra.sdk.connect;

import android.graphics.drawable.Drawable;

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

import org.json.JSONObject;

/**
 * 用于上层应用监听SDK消息的监听器
 */

public class RalvitraSDKListener {
	
	//用户登录反馈
	public void onUserLogin(Result sdkResult, String userId){
	}
	//用户注册反馈
	public void onRegisterUser(Result sdkResult, User user){
	}
	//用户登出
	public void onUserLoginOut(Result sdkResult){
	}
	//查询用户账号是否已经被注册
	public void onCheckUserIsRegistered(Result sdkResult, String userId){
	}
	//发送短信验证码
	public void onSendValcode(Result sdkResult, SentValcodeInfo sentValcodeInfo){
	}
	//查询用户设备列表反馈
	public void onQueryDeviceList(Result sdkResult, DeviceListInfo deviceListInfo){
	}
	//查询设备状态反馈
	public void onQueryDeviceStatus(Result sdkResult, DeviceStatus deviceStatus){
	}
	//获取配对后设备的属性
	public void onGetDeviceAttribute(Result sdkResult, DeviceAttributeInfo deviceAttributeInfo){
	}
	//接收设备端上报数据、控制应答命令
	public void onReceiveDeviceMessage(Result sdkResult, ReceivedDeviceMessage recvDeviceMessage){
	}
	//获取用户信息反馈
	public void onGetUserInfo(Result sdkResult, User user){
	}
	//修改用户信息反馈
	public void onEditUserInfo(Result sdkResult){
	}
	//修改密码反馈
	public void onModifyUserPassword(Result sdkResult){
	}
	//设置设备连接AP WIFI状态反馈
	public void onSetDeviceWiFi(Result sdkResult, SearchedLanDevice addedDeviceInfo){
	}
	//绑定设备反馈
	public void onBindDevice(Result sdkResult, String deviceId){
	}
	//解绑反馈
	public void onUnbindDevice(Result sdkResult, UnbindDeviceResult unbindDeviceInfo){
	}
	//搜索局域网间设备(不断更新)
	public void onSearchLanDevice(SearchedLanDevice lanDeviceInfo){
	}
	//连接局域网间设备反馈
	public void onConnectLanDevice(Result sdkResult, String deviceId){
	}
	//设备上下线通知
	public void onDeviceOnOffline(String deviceId, RalvitraSDKConstant.DeviceOnOffline onOffline){
	}
	//SDK服务器连接状态回调
	public void onServerConnectStatusChanged(RalvitraSDKConstant.ServerConnStatus serverConnStatus){
		
	}
	//下载产品目录信息反馈
	public void onDownloadProductCatalogInfo(Result sdkResult, Category catalogCategory){
		
	}
	//查询离线信息
	public void onQueryOfflineMessages(Result sdkResult){
		
	}
	//查询设备使用人信息反馈
	public void onQueryDeviceUsersInfo(Result sdkResult, DeviceUsersInfo deviceUsersInfo){
		
	}
	//设备使用权限变更通知
	public void onDevicePermissionChangedNotify(Result sdkResult, DevicePermissionChangedNotification devicePermissionChangedNotification){
		
	}
	//设备主机转移反馈
	public void onTransferDeviceHost(Result sdkResult){
		
	}
	//接收官方消息
	public void onReceiveOfficialMessage(Result sdkResult, OfficialMessageSummary officialMessageSummary){
		
	}
	//设备组反馈
	public void onDeviceGroupOperate(Result sdkResult, DeviceGroupOperateInfo deviceGroupInfo){
		
	}
	//查询所有设备模块版本信息反馈
	public void onQueryAllDevicesModuleVersionInfo(Result sdkResult, DevicesModuleVersionInfo devicesModuleVersionInfo){
		
	}
	//模块版本信息推送通知
	public void onReceiveModuleUpdateMessage(ModuleVersionInfo updateMessageInfo){
		
	}
	//模块升级进度推送通知
	public void onReceiveModuleUpdateProgress(ModuleUpdateProgress moduleUpgradeProgressInfo){
		
	}
	//修改设备名称反馈
	public void onModifyDeviceName(Result sdkResult, String deviceId){
		
	}
	//重置用户密码反馈
	public void onResetUserPassword(Result sdkResult){
		
	}
	//获取手机应用最新版本信息反馈
	public void onGetAppLatestVersionInfo(Result sdkResult, AppLatestVersionInfo appLatestVersionInfo){
		
	}
	//获取产品或组网指南反馈
	public void onGetDeviceGuideInfo(Result sdkResult, DeviceGuideInfo deviceGuideInfo){
		
	}
	//获取设备指引图片
	public void onGetDeviceGuidePicture(Result sdkResult, DeviceGuidePicture deviceGuidePicture){
		
	}
	//获取设备分享码反馈
	public void onGetDeviceShareCode(Result sdkResult, DeviceShareCode deviceShareCode){
		
	}
	//意见反馈返回
	public void onCommitFeedback(Result sdkResult, RalvitraSDKConstant.FeedbackType feedbackType){
		
	}
	//获取APP启动页信息反馈
	public void onGetAppStartPage(Result sdkResult, AppStartPageInfo appStartPageInfo){
		
	}
	//获取公告明细反馈
	public void onGetOfficialMessageDetail(Result sdkResult, OfficialMessageDetail officialMessageDetail){
		
	}
	//公告订阅设置反馈
	public void onOfficialMessageSubscribe(Result sdkResult, Boolean value){
		
	}
	//单个设备模块版本信息反馈
	public void onQueryDeviceModuleVersion(Result sdkResult, ModuleVersionInfo moduleVersionInfo){
		
	}
	//获取历史数据接口
	public void onQueryDeviceHistoryData(Result sdkResult, DeviceHistoryData deviceHistoryData){
		
	}
	//重新排序设备接口
	public void onReorderDevice(Result sdkResult){
		
	}
	//获取天气
	public void onGetWeatherInfo(Result sdkResult, JSONObject weather){
		
	}
	//设备升级接口
	public void onRequestDeviceModuleUpgrade(Result sdkResult, ModuleVersionInfo deviceModuleInfo){
		
	}
	//上传用户头像
	public void onUploadUserAvatar(Result sdkResult){
		
	}
	//变更用户设置的手机号码
	public void onChangeUserTelephone(Result sdkResult){
		
	}
	//变更用户设置的邮箱
	public void onChangeUserEmail(Result sdkResult){
		
	}
	//设备恢复出厂设置
	public void onRestoreDeviceFactorySettings(Result sdkResult, String deviceId){
		
	}
	//接收告警消息
	public void onReceiveAlarmMsg(Result sdkResult, AlarmMsgInfo alarmMsgInfo){
		
	}
	//获取设备故障信息 
	public void onReceiveDeviceFaults(Result sdkResult, DeviceFaultInfo deviceFaultInfo){
		
	}
	//获取用户头像 
	public void onGetUserAvatar(Result sdkResult, Drawable userAvatar){
		
	}
	//获取当前APP版本 
	public void onGetAppLatestVersion(Result sdkResult){
		
	}
    //添加设备反馈
	public void onAddDevice(Result sdkResult, String deviceId){
		
	}
	//获取设备统计数据
	public void onGetDeviceAidStatisticData(Result sdkResult, DeviceAidStatisticData deviceAidStatisticData){

	}
}
