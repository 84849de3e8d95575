/*
 * Enums and string constants that app code passes to RalvitraSDK and receives through the
 * listener. Several enums carry a wire value other than their constant name. RegisterType,
 * ValcodeReceiveType and UserIsRegisteredType return a lower-case word from toString. The
 * statistic enums return one from getType, and FileDownloadType returns a number from getValue.
 * Code that builds requests from these enums must use those accessors, not name() or ordinal().
 */
package com.ralvitra.sdk.connect;

/**
 * RalvitraSDK中使用的常量
 */
public class RalvitraSDKConstant {
	//调试日志级别
	public static enum LOG_LEVEL{
		LOG_LEVEL_NO,
		LOG_LEVEL_ERROR,
		LOG_LEVEL_WARNING,
		LOG_LEVEL_ALL
	}
	
	//云方开发服务器
	public static enum DevelopServer{
		RALVITRA_SERVER,
		RALVITRA_TEST_SERVER
	}
	
	//解绑类型
	public static enum UnbindType{
		//0：主机解绑, 可解除自己的WIFI网关设备和设备与设备之间的绑定关系
		HOST_UNBIND,
		//1:主机解绑附属设备, 可解除主机绑定的设备的绑定关系
		HOST_UNBIND_CLIENT,
		//2: 普通用户解绑
		UNBIND,
		//用户与自己的网关的解绑（网关子设备相关使用的解绑）
		GATE_WAY_UNBIND
	}
	
	//意见反馈类型(App和设备)
	public static enum FeedbackType {
		APP,		//意见反馈
		DEVICE		//设备投诉
	}
	
	//设备固件模块信息更新状态
	public static enum ModuleUpdateStatus{
		//模块开始下载固件
		START_DOWNLOAD, 
		//模块正在下载	
		DOWNLOADING, 
		//模块下载成功
		DOWNLOAD_SUCCESS, 
		//模块下载失败
		DOWNLOAD_FAIL, 
		//模块开始升级
		START_UPGRADE, 
		//模块正在升级
		UPGRADING, 
		//模块升级成功
		UPGRADE_SUCCESS, 
		//模块升级失败
		UPGRADE_FAIL 
	}
	
	//设备固件模块信息更新推送类型
	public static enum ModuleUpdateType {
		OPTIONAL, //推荐升级
		MANDATORY //强制升级
	}
	
	//设备固件模块升级方式
	public static enum ModeuleUpgradeStyle 
	{ 
		MODEULE_UPDATE_CHECK,
		MODEULE_UPDATE_POST
	}
	
	/**
	 * The device kinds are kept as the strings "0" and "1", not as numbers.
	 */
	public static final String DEVICE_NORMAL = "0";		//普通设备
	public static final String DEVICE_GATEWAY = "1";	//网关设备
	
	public static final String NO_SCAN_CODE = "noScan";
	//设备组操作类型标识
	public static enum DeviceGroupOptType {
		ADD,		//添加设备组
		MODIFY,	//修改设备组名
		SAVE,		//保存编辑设备组
		DELETE	//删除设备组
	}

	//设置设备WIFI类型
	public static enum SetDeviceWiFiType {
		SET_WIFI_SMART,			//智能连接
	}
	
	//统计算法类型
	public static enum DeviceAidStatisticAlgType {
		/**
		 * getType gives the lower-case text, so SUM yields "sum".
		 */
		SUM("sum");	//和
		
		private String mType;
		
		DeviceAidStatisticAlgType(String type) {
	        mType = type;
	    }

	    public String getType() {
	        return mType;
	    }
	}
	
	//统计周期类型
	public static enum DeviceAidStatisticPeriodType {
		/**
		 * getType gives the lower-case period word, for example MONTH yields "month".
		 */
		YEAR("year"),
		MONTH("month"),
		WEEK("week"),
		DAY("day");
		
		private String mType;
		
		DeviceAidStatisticPeriodType(String type) {
	        mType = type;
	    }

	    public String getType() {
	        return mType;
	    }
	}
	
	//文件下载请求类型
	public static enum FileDownloadType {
		/**
		 * getValue returns 1 to 4, one more than each ordinal, so ordinal() cannot stand in for
		 * it.
		 */
		MD5_REQ_CODE(1), 		//下载文件MD5码请求
		MD5S_REQ_CODE(2), 	//下载多个文件的MD5码请求
		FILE_REQ_CODE(3),		//下载文件请求
		ON_PROGRESS(4);		//下载进度
		
		private int mValue;
		
		FileDownloadType(int type) {
	        mValue = type;
	    }

	    public int getValue() {
	        return mValue;
	    }
	}
	
	//注册账号类型
	public static enum RegisterType {
		/**
		 * toString is overridden, so EMAIL becomes "email" wherever string conversion is used.
		 * RalvitraSDK.userRegister passes the enum itself on.
		 */
		TELEPHONE("telephone"),
		EMAIL("email");
		
		private String mValue;
		
		RegisterType(String value) {
	        mValue = value;
	    }

	    @Override
	    public String toString() {
	        return mValue;
	    }
	}
	
	
	//发送接收验证码类型
	public static enum ValcodeReceiveType {
		/**
		 * Mirrors RegisterType: toString yields "telephone" or "email". sendValcode stores the
		 * enum in SentValcodeInfo without converting it.
		 */
		TELEPHONE("telephone"),
		EMAIL("email");
		
		private String mValue;
		
		ValcodeReceiveType(String value) {
	        mValue = value;
	    }

	    @Override
	    public String toString() {
	        return mValue;
	    }
	}
	
	//SMS服务器请求短信的类型
	public enum ValcodeType{
		//未定义类型 
		SMS_TYPE_UNDEFINED,     
		//注册时获取验证码
		SMS_TYPE_REGISTER,      
		//重置密码时获取验证码
		SMS_TYPE_RESET_PW,
		//修改注册邮箱获取验证码
		SMS_TYPE_CHANGE_EMAIL,  
		//修改注册手机号码获取验证码
		SMS_TYPE_CHANGE_PHONE,  
	}
	
	//判断用户账号是否已经注册过
	public static enum UserIsRegisteredType {
		/**
		 * checkUserIsRegistered sends this toString value, and falls back to TELEPHONE, giving
		 * "telephone", when passed null.
		 */
		EMAIL("email"),
		TELEPHONE("telephone");
		
		private String mValue;
		
		UserIsRegisteredType(String value) {
	        mValue = value;
	    }

	    @Override
	    public String toString() {
	        return mValue;
	    }
	}
	
	
	//服务器连接状态
	public enum ServerConnStatus {
		//重新连接
		RECONNECTING,
		//连接超时
		CONNECT_TIMEOUT,
		//连接断开
		CONNECT_BREAK,
		//退出或者被踢下线
		LOGOUT_KICKOFF,
		//网络不可用
		NETWORK_UNAVAILABLE,
		//网络恢复
		NETWORK_RECOVERY
	}

	
	//通知消息类型
	public enum NotifyMessageType {
		//设备被分享
		BIND,
		//设备解除分享
		UNBIND,
		//设备主机转让
		TRANSFER,
		//用户重置密码
		RESET
	}
	
	//设备控制模式
	public enum DEVICE_CONTROL_MODEL{
		//用户账号与设备在同一个局域网，可通过局域网控制设备
		SUPPORT_LAN,
		//用户账号与设备不在同一个局域网，无法通过局域网控制设备
		NOT_SUPPORT_LAN,
		//设备未被用户绑定，未授权用户使用
		NOT_AUTHORIZED
	}
	
	//智能配对过程中，设备当前的连接状态
	public enum DEVICE_CURRENT_WORK_STATUS{
		//无法正常获取当前设备连接信息
		CANNOT_GET,
		//已经连接上设备AP热点，但是设备还未连接路由器
		SETTING_WIFI,
		//设备已经连接上路由器, 有了IP地址，是这个路由器的孩子
		WORK_CONNECTED,
		//数据已经设置进去，设备没有连接上路由器，没有IP地址
		WORK_NOT_CONNECTED
	}
	
	//设备支持的协议
	public enum DEVICE_SUPPORT_PROTOCOL{
		JSON,
		BINARY
	}
	
	//模块更新类型
	public enum MODULE_UPGRADE_TYPE{
		//模块更新
		MODULE,      
		//设备更新
		DEVICE,      
		//错误类型
		ERROR
	}
	
	public enum MODULE_UPGRADE_PUSH_TYPE{
		//服务器推送
		SERVER_POST,   
		//客户端主动检查
		CLIENT_CHECK
	}
	
	//设备上下线的消息类型
	public enum DeviceOnOffline{
		//设备广域网上线
		DEVICE_WAN_ONLINE,
		//设备广域网下线
		DEVICE_WAN_OFFLINE,
		//设备本地网上线
		DEVICE_LAN_ONLINE,
		//设备本地网下线
		DEVICE_LAN_OFFLINE
	}
	
	//设备数据来源(设备或服务器)
	public static enum DataSender{
		SERVER,
		DEVICE
	}
	
	public static enum DeviceTimeTaskType {
		ONCE
	}
	
	public static enum DeviceTimeTaskActionType {
		OPT
	}
	
	public static enum IRDeviceType {
	}
}
