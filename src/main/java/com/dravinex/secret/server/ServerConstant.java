/*
 * Collects the settings and codes the networking classes share: the TCP host and port, the HTTP
 * endpoints, the command numbers in CMD and the server result codes in StateCode. TIMEOUT is 10 *
 * 1000 = 10000 ms. ConnectorManager uses it both as the connect timeout and, divided by 1000, as a
 * 10-second reader-idle limit. MESSAGEMAP turns a StateCode value into an Android string resource
 * id and is filled once by the static initializer when the class loads. CMD uses 1000 and 6001 to
 * 6018, then 6020 and 6021.
 */
package com.dravinex.secret.server;

import com.dravinex.secret.R;

import java.util.HashMap;

/**
 * 定义服务器地址，端口等常量
 */
public class ServerConstant {

	/**
	 * 超时等待时间
	 */
	public static final long TIMEOUT = 10 * 1000L;

	/**
	 * 服务器地址
	 */
	 public static final String HOST = "api.server.example";

	/**
	 * TCP协议端口号
	 */
	public static final int TCP_PORT = 2026;
	
	/**
	 * Each of the four URLs below concatenates HTTP_PORT and repeats the host literal instead of
	 * reading HOST, so a server move must change HOST and every URL string.
	 */
	public static final int HTTP_PORT = 2027;

	/**
	 * HTTP协议下载图片的URL
	 */
	public static final String IMAGE_URL = "http://api.server.example:" + HTTP_PORT + "/";

	/**
	 * 发表专辑的URL
	 */
	public static final String POST_IMAGE_TOPIC = "http://api.server.example:"+ HTTP_PORT + "/post?type=0";

	/**
	 * 发表图片的URL
	 */
	public static final String POST_IMAGE = "http://api.server.example:"+ HTTP_PORT + "/post?type=1";

	/**
	 * 头像下载的ULR
	 */
	public static final String HEAD_ICON = "http://api.server.example:"+ HTTP_PORT + "/image/headicon/";

	/**
	 * 服务器返回信息string文件
	 */
	public static final HashMap<Integer, Integer> MESSAGEMAP = new HashMap<Integer, Integer>();

	static {
		// MESSAGEMAP.get returns null for a code with no entry, such as R_SUCCESS, R_REPEAT_LIKE
		// or R_REPEAT_UNLIKE. Unboxing that null into an int throws NullPointerException, so
		// callers must check it first. Every put here uses a different key, so no entry overwrites
		// another.
		MESSAGEMAP.put(StateCode.R_SERVER_ERROR, R.string.R_SERVER_ERROR);

		// Codes 102 to 106 reuse the R_SERVER_ERROR resource of 101, so these six codes show the
		// same text.
		MESSAGEMAP.put(StateCode.R_JSON_ERROR, R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_ENUM_ERROR, R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_NET_ERROR, R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_LACK_DEVICE_TOKEN, R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_LATEST_VERSION, R.string.R_SERVER_ERROR);

		// Codes 201 to 210 each map to a string resource of the same name as the constant.
		MESSAGEMAP.put(StateCode.R_USERID_NOT_FOUND,
				R.string.R_USERID_NOT_FOUND);
		MESSAGEMAP.put(StateCode.R_USERNAME_NOT_FOUND,
				R.string.R_USERNAME_NOT_FOUND);
		MESSAGEMAP.put(StateCode.R_PASSWORD_ERROR, R.string.R_PASSWORD_ERROR);
		MESSAGEMAP.put(StateCode.R_USERNAME_REPEARD, R.string.R_USERNAME_REPEARD);
		MESSAGEMAP.put(StateCode.R_SESSION_LOST, R.string.R_SESSION_LOST);
		MESSAGEMAP.put(StateCode.R_USER_LOGINED, R.string.R_USER_LOGINED);
		MESSAGEMAP.put(StateCode.R_USER_IN_CHANNEL, R.string.R_USER_IN_CHANNEL);
		MESSAGEMAP.put(StateCode.R_USER_NOT_ONLINE, R.string.R_USER_NOT_ONLINE);
		MESSAGEMAP.put(StateCode.R_USERNAME_INVALID,
				R.string.R_USERNAME_INVALID);
		MESSAGEMAP.put(StateCode.R_PASSWORD_INVALID,
				R.string.R_PASSWORD_INVALID);

		// In the 3xx range only 301, 302 and 304 have their own strings; 303 and 305 to 311 fall
		// back to R_SERVER_ERROR.
		MESSAGEMAP.put(StateCode.R_IMAGE_OR_SVG_NOT_FOUND,
				R.string.R_IMAGE_OR_SVG_NOT_FOUND);
		MESSAGEMAP.put(StateCode.R_HEAD_NOT_FOUND, R.string.R_HEAD_NOT_FOUND);
		MESSAGEMAP.put(StateCode.R_TOPICID_NOT_FOUND,
				R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_DATA_NOT_FOUND, R.string.R_DATA_NOT_FOUND);
		MESSAGEMAP.put(StateCode.R_NOTICE_NOT_FOUND,
				R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_GAMEKEY_NOT_FOUND,
				R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_HAS_BINDED, R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_REACH_LIMIT, R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_LIMIT_TOPIC, R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_CLIENT_DATA_ERR,
				R.string.R_SERVER_ERROR);
		MESSAGEMAP.put(StateCode.R_REPLYID_NOT_FOUND,
				R.string.R_SERVER_ERROR);

		// 312 and 313 have their own strings, while 314 and 315, declared in StateCode, are left
		// out of the map.
		MESSAGEMAP.put(StateCode.R_REMOVE_ERR, R.string.R_REMOVE_ERR);
		MESSAGEMAP.put(StateCode.R_REPLY_LIMIT, R.string.R_REPLY_LIMIT);

		// 340 and 341 map to their own strings; StateCode declares no code between 316 and 339.
		MESSAGEMAP.put(StateCode.R_AUTHCODE_TIMEOUT,
				R.string.R_AUTHCODE_TIMEOUT);
		MESSAGEMAP.put(StateCode.R_AUTHCODE_ERROR, R.string.R_AUTHCODE_ERROR);

	}

	/**
	 * 具体命令
	 */
	public static class CMD {

		/**
		 * 心跳包
		 */
		public static final int HEART = 1000;

		/**
		 * 注册
		 */
		public static final int SIGN_UP = 6001;

		/**
		 * 登录
		 */
		public static final int SIGN_IN = 6002;

		/**
		 * 上传联系人信息
		 */
		public static final int UPLOAD_CONTACTS = 6003;

		/**
		 * 检测更新
		 */
		public static final int CHECK_UPDATE = 6004;

		/**
		 * 发送反馈意见
		 */
		public static final int SUGGEST = 6005;

		/**
		 * 注销
		 */
		public static final int SIGN_OUT = 6006;

		/**
		 * 清除通知
		 */
		public static final int CLEAR_ALL = 6007;

		/**
		 * 发表新的专辑
		 */
		public static final int PUBLISH = 6008;

		/**
		 * 刷新专辑
		 */
		public static final int REFRESH = 6009;

		/**
		 * 加载更多数据
		 */
		public static final int GET_MORE = 6010;

		/**
		 * 喜欢
		 */
		public static final int LIKE = 6011;

		/**
		 * 取消喜欢
		 */
		public static final int UNLIKE = 6012;

		/**
		 * 删除图片
		 */
		public static final int REMOVE = 6013;

		/**
		 * 图片举报
		 */
		public static final int REPORT = 6014;

		/**
		 * 拉取专辑的图片回复列表
		 */
		public static final int REPLAY_LIST = 6015;

		/**
		 * 回复图片
		 */
		public static final int REPLAY = 6016;

		/**
		 * 拉取提醒列表
		 */
		public static final int REMIND = 6017;

		/**
		 * 拉取密码专辑
		 */
		public static final int SECRET = 6018;

		/**
		 * 修改密码
		 */
		public static final int CHANGE_PASSWORD = 6021;

		/**
		 * 验证验证码
		 */
		public static final int VERIFICATION_CODE = 6020;
	}

	/**
	 * 服务器返回异常请求
	 */
	public static class StateCode {

		/**
		 * The only code below 101 and the only one not added to MESSAGEMAP's error texts, so
		 * looking it up gives null.
		 */
		public static final int R_SUCCESS = 1;

		/**
		 * 服务器错误
		 */
		public static final int R_SERVER_ERROR = 101;

		/**
		 * json 解析错误
		 */
		public static final int R_JSON_ERROR = 102;

		/**
		 * 枚举错误
		 */
		public static final int R_ENUM_ERROR = 103;

		/**
		 * 网络错误
		 */
		public static final int R_NET_ERROR = 104;

		/**
		 * 缺少 Device Token
		 */
		public static final int R_LACK_DEVICE_TOKEN = 105;

		/**
		 * 最新的版本
		 */
		public static final int R_LATEST_VERSION = 106;

		/**
		 * 该用户找不到
		 */
		public static final int R_USERID_NOT_FOUND = 201;

		/**
		 * 该用户名找不到
		 */
		public static final int R_USERNAME_NOT_FOUND = 202;

		/**
		 * 密码错误
		 */
		public static final int R_PASSWORD_ERROR = 203;

		/**
		 * 该用户名已经存在
		 */
		public static final int R_USERNAME_REPEARD = 204;

		/**
		 * 该用名名没有登录或session失效
		 */
		public static final int R_SESSION_LOST = 205;

		/**
		 * 该用户已经登录
		 */
		public static final int R_USER_LOGINED = 206;

		/**
		 * 该用户已经在通道
		 */
		public static final int R_USER_IN_CHANNEL = 207;

		/**
		 * 用户不在线
		 */
		public static final int R_USER_NOT_ONLINE = 208;

		/**
		 * 用户名无效
		 */
		public static final int R_USERNAME_INVALID = 209;

		/**
		 * 密码无效
		 */
		public static final int R_PASSWORD_INVALID = 210;

		/**
		 * 图片或者svg文件未找到
		 */
		public static final int R_IMAGE_OR_SVG_NOT_FOUND = 301;

		/**
		 * 头像未找到
		 */
		public static final int R_HEAD_NOT_FOUND = 302;

		/**
		 * 主题ID未找到
		 */
		public static final int R_TOPICID_NOT_FOUND = 303;

		/**
		 * 数据未找到
		 */
		public static final int R_DATA_NOT_FOUND = 304;

		/**
		 * 通知未找到
		 */
		public static final int R_NOTICE_NOT_FOUND = 305;

		/**
		 * 设备已经绑定
		 */
		public static final int R_HAS_BINDED = 306;

		/**
		 * GAMEKEY未找到
		 */
		public static final int R_GAMEKEY_NOT_FOUND = 307;

		/**
		 * 达到限制数量
		 */
		public static final int R_REACH_LIMIT = 308;

		/**
		 * 相同主题数量超出限制
		 */
		public static final int R_LIMIT_TOPIC = 309;

		/**
		 * 客户端数据错误
		 */
		public static final int R_CLIENT_DATA_ERR = 310;

		/**
		 * 回复ID未找到
		 */
		public static final int R_REPLYID_NOT_FOUND = 311;

		/**
		 * 删除出错
		 */
		public static final int R_REMOVE_ERR = 312;

		/**
		 * 回复数量超出限制
		 */
		public static final int R_REPLY_LIMIT = 313;

		/**
		 * 重复赞
		 */
		public static final int R_REPEAT_LIKE = 314;

		/**
		 * 重复取消赞
		 */
		public static final int R_REPEAT_UNLIKE = 315;

		/**
		 * 验证码发送超时
		 */
		public static final int R_AUTHCODE_TIMEOUT = 340;

		/**
		 * 验证码错误
		 */
		public static final int R_AUTHCODE_ERROR = 341;
	}

}
