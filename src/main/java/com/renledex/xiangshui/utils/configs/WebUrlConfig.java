/*
 * Holds the app's server, web page, socket and log addresses plus the relative API paths, all as
 * static fields, and picks the host set from a numbered environment (1 to 4, per the
 * initEnvironment doc). When the class first loads, its static block reads the environment saved
 * in the application's shared preferences, falling back to SleepConfig.PACKAGE_ENVIRONMENT, and
 * passes it to initEnvironment. initEnvironment saves the number back and fills the China-named
 * fields for that environment. It then copies them into the active SERVER_HOST, HTML5_WEB and
 * SOCKET_ADRESS fields and calls resetDiscoveryUrl, so the discovery endpoints follow the new
 * discovery host. A later initEnvironment call switches all of these at runtime, while the path
 * constants further down carry no host and stay as they are.
 */
package com.renledex.xiangshui.utils.configs;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

public class WebUrlConfig {

	/**
	 * Set only by the environment 1 and 2 branches of initEnvironment. For environments 3 and 4 it
	 * keeps its earlier value, which is null if no earlier call set it.
	 */
	public static String SOUNDLIGHT_HOST; // 声光入睡

	/**
	 * Host parts for SOUNDLIGHT_HOST: initEnvironment prefixes http to _1_2 or https to _2_2. _1_2
	 * is also the host of the environment 1 connect-error page. _4_2 holds a host plus a page
	 * path, not a bare host.
	 */
	public static final String SOUNDLIGHT_HOST_NAME_1_2 = "203.0.113.10:89";
	public static final String SOUNDLIGHT_HOST_NAME_2_2 = "discovery.test.vendor.example";
	public static final String SOUNDLIGHT_HOST_NAME_3_2 = "discovery.vendor.example";
	public static final String SOUNDLIGHT_HOST_NAME_4_2 = "apph5.vendor.example/resource/documents/26/526/1507537852130mubu.html";

	/**
	 * 指引视频
	 */
	public static String GUIDE_VIDEO_H5;
	/**
	 * In environments 1 and 2 initEnvironment appends "/streamMedia/index.html" to _1_3 or _2_3.
	 * Environment 3 uses _4_3, which already carries that path, so no suffix is added there.
	 */
	public static final String GUIDE_VIDEO_HOST_NAME_1_3 = "203.0.113.10:89";
	public static final String GUIDE_VIDEO_HOST_NAME_2_3 = "webapi.test.vendor.example";
	public static final String GUIDE_VIDEO_HOST_NAME_3_3 = "apph5.vendor.example";
	public static final String GUIDE_VIDEO_HOST_NAME_4_3 = "webapi2.vendor.example/streamMedia/index.html";

	/**
	 * Of these, initEnvironment reads only DISCOVERY_HOST_NAME_2_6, in environment 2. Environment
	 * 1 writes its discovery address as a literal, and environment 3 takes SERVER_HOST_NAME_4_4.
	 */
	public static final String DISCOVERY_HOST_NAME_1_6 = "203.0.113.10:9880";
	public static final String DISCOVERY_HOST_NAME_2_6 = "discovery.test.vendor.example";
	public static final String DISCOVERY_HOST_NAME_3_6 = "discovery.vendor.example";
	public static final String DISCOVERY_HOST_NAME_4_6 = "webapi2.vendor.example";
	public static String SERVER_DISCOVERY_HOST; // 声光入睡

	/**
	 * initEnvironment turns HOST_NAME_1 (with http) and HOST_NAME_2 (with https) into the web host
	 * of environments 1 and 2. Environments 3 and 4 set the web host without these constants.
	 */
	public static final String HOST_NAME_1 = "203.0.113.10:89";
	public static final String HOST_NAME_2 = "webapi.test.vendor.example";
	public static final String HOST_NAME_3 = "webapi.vendor.example";
	public static final String HOST_NAME_4 = "http://192.168.1.100：81";
	/**
	 * Web host chosen per environment. initEnvironment copies it into HTML5_WEB, the field that
	 * holds the active value.
	 */
	public static String HTIM5_WEB_CHINA;

	/**
	 * Hosts for the terms page and the connect-error page. Environment 1 uses _1_5 for terms,
	 * environment 2 uses _2_5 for connect-error, and environment 3 uses _3_5 for both.
	 */
	public static final String HTML5_HOST_NAME_1_5 = "203.0.113.10:89";
	public static final String HTML5_HOST_NAME_2_5 = "webapi.test.vendor.example";
	public static final String HTML5_HOST_NAME_3_5 = "apph5.vendor.example";
	public static final String HTML5_HOST_NAME_4_5 = "ccc.vendor.example";

	/**
	 * Environment 2 uses SERVER_HOST_NAME_2_4 for both its API host and its terms page.
	 * Environment 3 uses SERVER_HOST_NAME_4_4 as its discovery host, not as its API host.
	 */
	public static final String SERVER_HOST_NAME_1_4 = "203.0.113.10:9880";
	public static final String SERVER_HOST_NAME_2_4 = "webapi.test.vendor.example";
	public static final String SERVER_HOST_NAME_3_4 = "webapi.vendor.example";
	public static final String SERVER_HOST_NAME_4_4 = "discovery2.vendor.example";
	/**
	 * Filled per environment and copied to SERVER_HOST. isChineseServer compares against it, so
	 * the two match right after every initEnvironment call.
	 */
	public static String SERVER_HOST_CHINA; // 服务器地址 用于主动请求

	/**
	 * Bare hosts with no scheme or port; the socket ports live separately in SOCKET_PORT and
	 * Long_SOCKETPORT. initEnvironment uses _1_1 and _2_1 for environments 1 and 2.
	 */
	public static final String SOCKET_HOST_NAME_1_1 = "203.0.113.10";
	public static final String SOCKET_HOST_NAME_2_1 = "203.0.113.20";
	public static final String SOCKET_HOST_NAME_3_1 = "ccc.vendor.example";
	public static final String SOCKET_HOST_NAME_4_1 = "apph5.vendor.example/other/terms.html";
	/**
	 * Socket host chosen per environment, copied into SOCKET_ADRESS at the end of initEnvironment.
	 */
	public static String SOCKETADDRESS_CHINA;

	/**
	 * Environment 3 uses this host, with https, for both the web base and the API base, so in that
	 * environment HTML5_WEB and SERVER_HOST hold the same string.
	 */
	public static final String HTML5_WEB_HOST = "webapi2.vendor.example";
	public static final String HTIM5_WEB_OVERSEA = "https://"+HTML5_WEB_HOST;

	public static final String SERVER_HOST_OVERSEA = "https://" + HTML5_WEB_HOST;
	/**
	 * Environment 3 stores this socket host in SOCKETADDRESS_CHINA, so the China-named socket
	 * field holds the overseas host there.
	 */
	public static final String SOCKETADDRESS_OVERSEA = "cce.vendor.example";

	/**
	 * 用户协议
	 */
	public static String URL_USER_LICENSE;

	/**
	 * Full page URL chosen per environment. It is set in environments 1 to 3 only, so environment
	 * 4 keeps any earlier value, or null.
	 */
	public static String URL_SAB_CONNECT_ERROR;
	
	/**
	 * Full log-service URLs, fixed for every environment. initEnvironment does not touch them, and
	 * nothing in this class chooses between URL_TraceLog and URL_TraceLog_Test.
	 */
	public static final String URL_TraceLog = "http://logstats.vendor.example/log-service/z1/log-op.do";
	public static final String URL_TraceLog_Test = "http://203.0.113.10:8060/log-service/z1/log-op.do";

	/**
	 * Same log-service host as URL_TraceLog, with the error path in place of the operation path.
	 */
	public static final String Upload_Err_log = "http://logstats.vendor.example/log-service/z1/log-error.do";

	/**
	 * Paths without a host, so a caller must prefix one.
	 */
	public static final String NOX2_GESTURE_INFO_GET_V2 = "/pro/config/device/setting/info/v2";
	public static final String NOX2_GESTURE_INFO_SET = "/pro/config/device/setting/update";
	/**
	 * Fixed port numbers that do not depend on the environment.
	 */
	public static final int NOX2_WIFI_TCP_PORT = 56789;
	public static final String NOX2_WIFI_UDP_IP = "224.0.1.2";
	public static final int NOX2_WIFI_UDP_PORT = 60000;

	// 根据环境 初始化 区分海外和国内版本
	static {
		// The saved value wins over the build default, so an environment chosen through
		// initEnvironment survives a restart. getInstance() and its mSp are dereferenced here, so
		// the class must not load before the application object exists.
		int environment = SleepaceApplication.getInstance().mSp.getInt("sp_key_environment",
				SleepConfig.PACKAGE_ENVIRONMENT);

		// Runs the same routine used for switching at runtime, which also writes the number back
		// to preferences.
		initEnvironment(environment);

		// Repeats copies that initEnvironment has just made. The two ports are set only here, so
		// they are the same for all four environments and a later initEnvironment call leaves them
		// unchanged.
		SOCKET_ADRESS = SOCKETADDRESS_CHINA;
		SOCKET_PORT = 9010;
		Long_SOCKETPORT = 8071;

		HTML5_WEB = HTIM5_WEB_CHINA;

		SERVER_HOST = SERVER_HOST_CHINA;
	}

	/**
	 * 进行初始化
	 * 
	 * @param environment
	 *            1-开发 2-测试 3-线上 4-局域网
	 */
	public static void initEnvironment(int environment) {
		LogUtil.log("initEnvironment:" + environment);
		// commit() writes synchronously, so the chosen number is stored before any host field
		// changes.
		SleepaceApplication.getInstance().mSp.edit().putInt("sp_key_environment", environment).commit();
		SleepConfig.PACKAGE_ENVIRONMENT = environment;

		// Logging stays on in every environment except 3.
		LogUtil.logEnable = SleepConfig.PACKAGE_ENVIRONMENT != 3;

		// Each branch assigns only some fields, and any field a branch skips keeps its previous
		// value. A number outside 1 to 4 matches no branch, so on first load the hosts stay null
		// and the discovery URLs begin with "null".
		if (SleepConfig.PACKAGE_ENVIRONMENT == 1) {
			SERVER_DISCOVERY_HOST = "http://203.0.113.10:9880";

			HTIM5_WEB_CHINA = "http://" + HOST_NAME_1;
			SERVER_HOST_CHINA = "http://203.0.113.10:9880";

			SOCKETADDRESS_CHINA = SOCKET_HOST_NAME_1_1;
			SOUNDLIGHT_HOST = "http://" + SOUNDLIGHT_HOST_NAME_1_2;

			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_1_3 + "/streamMedia/index.html";

			URL_USER_LICENSE = "http://" + HTML5_HOST_NAME_1_5 + "/other/terms.html";

			URL_SAB_CONNECT_ERROR = "http://" + SOUNDLIGHT_HOST_NAME_1_2 + "/resource/documents/62/762/1507702424267rwgs.html";
		} else if (SleepConfig.PACKAGE_ENVIRONMENT == 2) {
			SOUNDLIGHT_HOST = "https://" + SOUNDLIGHT_HOST_NAME_2_2;
			SERVER_DISCOVERY_HOST = "https://" + DISCOVERY_HOST_NAME_2_6;

			HTIM5_WEB_CHINA = "https://" + HOST_NAME_2;
			SERVER_HOST_CHINA = "https://" + SERVER_HOST_NAME_2_4;

			SOCKETADDRESS_CHINA = SOCKET_HOST_NAME_2_1;

			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_2_3 + "/streamMedia/index.html";
			URL_USER_LICENSE = "https://" + SERVER_HOST_NAME_2_4 + "/other/terms.html";

			URL_SAB_CONNECT_ERROR = "https://" + HTML5_HOST_NAME_2_5 + "/resource/documents/98/498/1507537753061sfvr.html";
		} else if (SleepConfig.PACKAGE_ENVIRONMENT == 3) {

			URL_USER_LICENSE = "https://" + HTML5_HOST_NAME_3_5 + "/other/terms.html";
			URL_SAB_CONNECT_ERROR = "https://" + HTML5_HOST_NAME_3_5 + "/resource/documents/26/526/1507537852130mubu.html";

			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_4_3;

			SERVER_DISCOVERY_HOST = "https://" + SERVER_HOST_NAME_4_4;

			// Environment 3 fills the China-named fields with the overseas host and socket
			// constants, so every active host points at the overseas servers.
			HTIM5_WEB_CHINA = "https://" + HTML5_WEB_HOST;

			SERVER_HOST_CHINA = "https://" + HTML5_WEB_HOST;
			SOCKETADDRESS_CHINA = SOCKETADDRESS_OVERSEA;
		} else if (SleepConfig.PACKAGE_ENVIRONMENT == 4) {
			// Environment 4 sets only the discovery, web, API and socket hosts, each as a fixed
			// LAN address. The guide video, sound-light, terms and connect-error URLs keep their
			// earlier values.
			SERVER_DISCOVERY_HOST = "http://192.168.1.199:9080";

			HTIM5_WEB_CHINA = "http://192.168.1.100:81";

			SERVER_HOST_CHINA = "http://192.168.1.199:9080";

			SOCKETADDRESS_CHINA = "192.168.1.199";
		}

		// The active fields are copied only after a branch has run, so they reflect the branch
		// just taken.
		SERVER_HOST = SERVER_HOST_CHINA;

		HTML5_WEB = HTIM5_WEB_CHINA;
		SOCKET_ADRESS = SOCKETADDRESS_CHINA;

		// Must come after SERVER_DISCOVERY_HOST is assigned above, because resetDiscoveryUrl reads
		// it.
		resetDiscoveryUrl();
	}

	/**
	 * Returns true only while SERVER_HOST still holds the string initEnvironment put there. Both
	 * fields are public and mutable, so reassigning SERVER_HOST changes the answer. It throws
	 * NullPointerException if SERVER_HOST_CHINA is null, as it is when no branch has set it.
	 */
	public static boolean isChineseServer(){
		if(SERVER_HOST_CHINA.equals(SERVER_HOST)){
			return true;
		}
		return false;
	}

	/**
	 * 按当前发现服务地址重新生成发现相关接口地址
	 */
	public static void resetDiscoveryUrl() {
		// Each URL is the discovery base followed by a fixed path, so calling this without
		// changing SERVER_DISCOVERY_HOST first rebuilds the same strings. During class loading,
		// the matching field initializers further down run after the static block and recompute
		// the same values from the base already set.
		MUSIC_RECOMMEND_URL = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/recommends";
		MUSIC_COLLECT_URL = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/collection";
		MUSIC_COLLECTIONS_URL = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/collections";
		MUSIC_REMOVE_COLLECTION = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/removeCollection";
		URL_DISCOVERY_BANNER_AD = SERVER_DISCOVERY_HOST + "/sleepace-discovery/discovery/slide/info";
		URL_DISCOVERY_NEWS = SERVER_DISCOVERY_HOST + "/sleepace-discovery/discovery/article/index";
		URL_DISCOVERY_RECOMMEND_GOODS = SERVER_DISCOVERY_HOST + "/sleepace-discovery/discovery/slide/products";
	}

	/**
	 * These fields have no initializer, so the values the static block wrote stay in place even
	 * though the declarations come after it in the file.
	 */
	public static int SOCKET_PORT;
	public static int Long_SOCKETPORT;
	public static String SOCKET_ADRESS;
	public static String HTML5_WEB;// 维网地址

	public static String SERVER_HOST;// 服务地址

	/**
	 * 声光入睡音乐推荐
	 */
	public static String MUSIC_RECOMMEND_URL = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/recommends";
	/**
	 * 收藏音乐
	 */
	public static String MUSIC_COLLECT_URL = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/collection";
	/**
	 * 获取收藏列表
	 */
	public static String MUSIC_COLLECTIONS_URL = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/collections";
	/**
	 * 取消收藏
	 */
	public static String MUSIC_REMOVE_COLLECTION = SERVER_DISCOVERY_HOST + "/sleepace-discovery/music/removeCollection";
	/**
	 * 广告列表
	 */
	public static String URL_DISCOVERY_BANNER_AD = SERVER_DISCOVERY_HOST + "/sleepace-discovery/discovery/slide/info";

	/**
	 * 新闻列表
	 */
	public static String URL_DISCOVERY_NEWS = SERVER_DISCOVERY_HOST + "/sleepace-discovery/discovery/article/index";

	/**
	 * 推荐商品
	 */
	public static String URL_DISCOVERY_RECOMMEND_GOODS = SERVER_DISCOVERY_HOST + "/sleepace-discovery/discovery/slide/products";

	/**
	 * ---------------- PRO接口--------------
	 */
	public static String URL_UPDATE_TIMEZONE = "/pro/account/timezone";
	/**
	 * 注册
	 */
	public static final String REGISTER_URL = "/pro/account/register";
	/**
	 * Holds the same path as REGISTER_URL but is not final, so it can be reassigned on its own.
	 */
	public static String URL_REGIST = "/pro/account/register";

	public static String URL_CHECK_UPDATE = "/pro/version/update/v2";

	public static String URL_ACTIVATE = "/pro/account/activate/send";
	/**
	 * user check 如果存在
	 */
	public static final String URL_CHECK_USER_EXIST = "/pro/account/user/exist";

	/**
	 * get verification code
	 */
	public static final String GET_VERIFICATION_CODE_URL = "/pro/account/register/code";
	/**
	 * check user's verfication
	 */
	public static final String URL_CHECK_VERFICATION = "/pro/account/user/code/check";

	/**
	 * 忘记密码第一步
	 */
	public static final String URL_FORGET_PASSWORD_STEP_ONE = "/pro/account/pwd/forget/setp1";

	/**
	 * 忘记密码第二步
	 */
	public static final String URL_FORGET_PASSWORD_STEP_SECOND = "/pro/account/pwd/forget/setp2";

	/**
	 * 上传IP
	 */
	public static final String URL_IP_UPLOAD = "/pro/other/ip";

	/**
	 * 使用UserInfo修改个人信息
	 */
	public static String URL_EDIT_USERINFO = "/pro/account/user/edit";

	/**
	 * 上传头像
	 */
	public static String URL_UPLOAD_IMAGE = "/pro/account/user/avator";

	/**
	 * 登录
	 */
	public static String URL_LOGIN = "/pro/account/login";

	/**
	 * 初始化设备列表
	 */
	public static final String DEVICE_LIST_URL = "/pro/account/device/info";
	/**
	 * Same path as DEVICE_LIST_URL, but mutable and separate from it.
	 */
	public static String URL_DEVICE_LIST = "/pro/account/device/info";

	/**
	 * 忘记密码
	 */
	public static String URL_FORGET_PWD = "/pro/account/pwd/forget";

	/**
	 * 重设密码
	 */
	public static String URL_RESET_PWD = "/pro/account/pwd/reset";

	/**
	 * 绑定设备
	 */
	public static String URL_BIND_DEVICE = "/pro/account/device/bind";

	/**
	 * 解绑设备
	 */
	public static String URL_UNBIND_DEVICE = "/pro/account/device/unbind";

	/**
	 * 意见反馈
	 */
	public static String URL_FEEDBACK = "/pro/feedback/upload";

	/**
	 * 版本升级 上传设备版本值
	 */
	public static String URL_UPLOAD_VERSION = "/pro/account/device/version";

	/**
	 * 获取新版本
	 */
	public static String URL_GET_DEVICE_NEW_VERSION = "/pro/account/device/detail";

	/**
	 * 睡眠辅助设置
	 */
	public static String URL_SLEEP_HELPER_SETTING = "/pro/account/sleep/aiding/replace";

	/**
	 * 设置主帐号
	 */
	public static String URL_SET_MAINACCOUNT = "/pro/old/member/choose";

	/**
	 * 添加家庭成员
	 */
	public static String URL_CREATE_MEMBER = "/pro/old/member/create";

	/**
	 * 删除家庭成员
	 */
	public static String URL_DELETE_MEMBER = "/pro/old/member/del";

	/**
	 * 查询用户
	 */
	public static String URL_SEARCH_USER = "/pro/account/user/search";

	/**
	 * 添加关注
	 */
	public static String URL_ATTENTION_USER = "/pro/account/friend/request/v2";

	/**
	 * 账号绑定第一步
	 */
	public static String URL_ACCOUNT_BIND_STEP1 = "/pro/account/user/bind/step1";

	/**
	 * 账号是否存在
	 */
	public static String URL_ACCOUNT_EXIST = "/pro/account/user/exist";

	/**
	 * 账号绑定第二步
	 */
	public static String URL_ACCOUNT_BIND_STEP2 = "/pro/account/user/bind/step2";

	/**
	 * 解绑第三方帐号
	 */
	public static String URL_ACCOUNT_UNBIND = "/pro/account/user/unbind";

	/**
	 * 绑定第三方帐号
	 */
	public static String URL_ACCOUNT_THIRD_BIND = "/pro/account/third/bind";

	/**
	 * 解绑第三方帐号(新版)
	 */
	public static String URL_ACCOUNT_THIRD_UNBIND = "/pro/account/third/unbind";

	/**
	 * 取消关注
	 */
	public static String URL_CANCEL_ATTENTION = "/pro/account/friend/del";

	/**
	 * 绑定第三方平台帐号
	 */
	public static String URL_BIND_PLATFORM_ACCOUNT = "/pro/account/third/bind";

	/**
	 * 获取睡眠计划配置
	 */
	public static String URL_GET_SLEEP_CONFIG = "/pro/account/sleep/remind";

	/**
	 * 设置睡眠提醒
	 */
	public static String URL_SET_SLEEP_REMIND_CONFIG = "/pro/account/sleep/remind/replace";

	/**
	 * 添加自动开启
	 */
	public static String URL_SET_AUTO_START_CONFIG = "/pro/scene/config/reston";

	/**
	 * 修改备注名
	 */
	public static String URL_EDIT_REMARKNAME = "/pro/account/friend/remark";

	/**
	 * 智能闹钟
	 */
	public static String URL_EDIT_SMARTCLOCK = "/pro/account/sleep/clock/repalce";

	/**
	 * 删除智能闹钟
	 */
	public static String URL_DELETE_SMARTCLOCK = "/pro/account/sleep/clock/del";

	/**
	 * 修改用户扩展信息
	 */
	public static String URL_EDIT_USER_EXT_INFO = "/pro/account/user/ext/edit";

	/**
	 * 获取最后一条Nox信息
	 */
	public static String URL_GET_LAST_NOX_INFO = "/pro/account/device/last";

	/**
	 * 找回睡眠辅助仪参数
	 */
	public static String URL_GET_DEVICE_CONFIG_INFO = "/pro/scene/config/info";

	/**
	 * nox设置
	 */
	public static String URL_CONFIG_NOX_SLEEPHELPER = "/pro/scene/config/nox";

	/**
	 * 请求手机设置数据
	 */
	public static String URL_SCENE_DEVICE_CONFIG = "/pro/scene/device/config";

	public static String URL_REQUEST_CODE = "/pro/account/servercode";

	/**
	 * 组合接口
	 */
	public static String URL_COMPOSITE = "/pro/other/multi";

	/**
	 * 用户扩展信息
	 */
	public static String URL_EDIT_USER_INFOS = "/pro/account/user/ext";

	/**
	 * nox2 修改wifi名称
	 */
	public static String URL_EDIT_DEVICE_WIFI_NAME = "/pro/account/device/wifi";
	/**
	 * ////////////////////////////////// pro云端场景接口 ///////////////////////////
	 */
	/**
	 * Nox音乐列表
	 */
	public static String URL_MUSIC_LIST = "/pro/config/music";

	/**
	 * 获取场景信息
	 */
	public static String URL_SCENE_INFO = "/pro/scene/info";

	/**
	 * 场景信息更新
	 */
	public static String URL_SCENE_UPDATE = "/pro/scene/update";

	/**
	 * Milky场景配置
	 */
	public static String URL_SCENE_CONFIG_MILKY = "/pro/scene/config/milky";

	/**
	 * 场景唤醒数据添加
	 */
	public static String URL_SCENE_ALARM_ADD = "/pro/scene/clock/add";

	/**
	 * 获取场景唤醒数据
	 */
	public static String URL_SCENE_ALARM_GET = "/pro/scene/clock/get";

	/**
	 * 更新场景唤醒数据
	 */
	public static String URL_SCENE_ALARM_UPDATE = "/pro/scene/clock/update";

	/**
	 * 删除场景唤醒数据
	 */
	public static String URL_SCENE_ALARM_DEL = "/pro/scene/clock/del";

	/**
	 * 更新手机场景配置
	 */
	public static String URL_SCENE_CONFIG_PHONE = "/pro/scene/config/mobile";

	/**
	 * 更新NOX配置到服务器
	 */
	public static String URL_SCENE_CONFIG_NOX = "/pro/scene/config/nox";

	/**
	 * 香薰场景配置
	 */
	public static String URL_SCENE_CONFIG_NOXSA = "/pro/scene/config/aroma";

	/**
	 * 下载历史
	 */
	public static String URL_DOWN_HISTORY = "/pro/data/history";
	/**
	 * 下载Demo数据
	 */
	public static String URL_DOWN_DEMO_DATA = "/pro/data/history/demo";
	/**
	 * 上传历史
	 */
	public static String URL_UPLOAD_HISTORY = "/pro/data/history/upload";
	/**
	 * 获取关注好友列表
	 */
	public static String URL_FRIEND_LIST = "/pro/account/friend/list";
	/**
	 * 获取好友请求列表
	 */
	public static String URL_FRIEND_REQUEST = "/pro/account/friend/request/list";
	/**
	 * 同意好友请求
	 */
	public static String URL_AGREE_REQUEST = "/pro/account/friend/agree";
	/**
	 * 忽略好友请求
	 */
	public static String URL_IGNORE_REQUEST = "/pro/account/friend/ignore";
	/**
	 * 定时关闭设置
	 */
	public static String URL_SET_AUTO_SLEEP = "/pro/account/sleep/timing/se/replace";

	public static String URL_SELECT_DEVICE_LIST = "/pro/device/devicelist";

	public static String DOWNLOAD_Remark_URL = "/pro/data/remark";

	public static String UPLOAD_Remark_URL = "/pro/data/remark/upload";

	public static String DOWNLOAD_ADVICECOMMENT = "/pro/data/advicecomment/v2";
	/**
	 * Unlike its neighbours, this is a full URL with its own host, so it does not change with the
	 * environment.
	 */
	public static String URL_PHOTO_LITE = "http://webapi.vendor.example/webapi";

	public static String DOWNLOAD_HISTORYCOUNT = "/pro/data/history/count";

	public static String URL_GET_MESSAGE_LIST = "/pro/message/list";
	/**
	 * 首页广告
	 */
	public static String URL_GET_USER_AD = "/pro/account/channel/ad";
	/**
	 * Web page paths rather than /pro API paths; this class does not fix which host they are
	 * joined to.
	 */
	public static String URL_HELP_CENTER = "/faqs/index.html";
	public static String URL_THIRD_PART_LOGIN = "/pro/account/third/login";
	/**
	 * Same path as URL_SPECIAL_SCENE. They are separate fields, so changing one leaves the other
	 * as it is.
	 */
	public static String URL_DATA_EXCEPTION = "/faqs/detail.html";
	public static String URL_SPECIAL_SCENE = "/faqs/detail.html";

	/**
	 * Page paths under /rank, also given without a host.
	 */
	public static String AttendFriend = "/rank/attentionF.html";
	public static String RANK_FRIEND = "/rank/rankList.html";
	public static String SCENE_BANNER = "/pro/other/banner";

	public static String URL_DESCRIPTION = "/pro/other/description";

	/**
	 * Relative path, unlike URL_USER_LICENSE, which initEnvironment sets to a full URL for the
	 * current environment ending in the same path.
	 */
	public static String URL_USER_LICENCE = "/other/terms.html";

	/**
	 * 获取小夜灯信息
	 */
	public static String URL_SMALL_NIGHT_LIGHT_GET = "/pro/scene/nightlight/get";

	/**
	 * 更新小夜灯信息
	 */
	public static String URL_SMALL_NIGHT_LIGHT_UPDATA = "/pro/scene/nightlight/update";

	/**
	 * 获取睡眠音乐专辑列表信息
	 */
    public static String URL_SLEEP_THEME_ALBUM_LIST = "/sleepace-discovery/musicAlbum/albums";

	/**
	 * 更新睡眠主题选择专辑
	 */
	public static String URL_SLEEP_THEME_UPDATE_SELECTED_ALBUM = "/sleepace-discovery/musicAlbum/updateSelectedAlbum";

	/**
	 * 更新睡眠主题本地音乐
	 */
	public static String URL_SLEEP_THEME_UPDATE_LOCAL_MUSIC = "/sleepace-discovery/musicAlbum/localMusic";

	/**
	 * 获取教程摘要信息
	 */
	public static String URL_TUTORIAL_SUMMARY = "/sleepace-discovery/tutorial/summary";

	/**
	 * 获取教程详细信息
	 */
	public static String URL_TUTORIAL_DETAIL = "/sleepace-discovery/tutorial/detail";

	/**
	 * 获取优化教程摘要信息
	 */
	public static String URL_TUTORIAL_SUMMARY2 = "/sleepace-discovery/tutorial/summary2";

	/**
	 * 获取优化教程详细信息
	 */
	public static String URL_TUTORIAL_DETAIL2 = "/sleepace-discovery/tutorial/detail2";

	/**
	 * 获取专辑频道音乐信息
	 */
	public static String URL_MUSIC_ALBUM_CHANNEL_MUSIC = "/sleepace-discovery/musicAlbum/channelMusic";

	/**
	 * 获取睡眠音乐专辑列表信息2
	 */
	public static String URL_SLEEP_THEME_ALBUM_LIST2 = "/sleepace-discovery/musicAlbum/albums2";

	/**
	 * 统计日志
	 */
	public static String URL_STATISTICS_LOG = "/pro/other/log";

	/**
	 * 获取活动条款信息
	 */
	public static String URL_ACTIVITY_TXT_INFOS = "/pro/other/description/copyinfo";

	/**
	 * 增加香薰定时开启项
	 */
	public static String URL_AROMA_TIMER_ADD = "/pro/device/aromaOpenSetting/insert";

	/**
	 * 更新香薰定时开启项
	 */
	public static String URL_AROMA_TIMER_UPDATE = "/pro/device/aromaOpenSetting/update";

	/**
	 * 获取香薰定时开启信息
	 */
	public static String URL_AROMA_TIMER_OPEN_LIST = "/pro/device/aromaOpenSetting";

	/**
	 * 获取香薰商城网页
	 */
	public static String URL_AROMA_SUPPLIER_H5 = "/pro/commodity/commodityList";

	/**
	 * 删除定时开启项
	 */
	public static String URL_AROMA_DELETE = "/pro/device/aromaOpenSetting/del";
}
