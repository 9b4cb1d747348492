/*
 * Connects a cocos2d-x Lua game to the Brasaria login, payment, sharing and ad SDKs, to the
 * BasicSDK device helper, and to Android platform services. Lua calls the static methods, mostly
 * with a HashMap of string parameters, and many of them post their work to the UI thread with
 * runOnUiThread before calling an SDK. Results come back later through the single static
 * SDKCallbacker gcb, and each kind of event has its own integer code. initSDK must run before
 * nearly everything else, because most methods dereference _instance, its activity, or gcb.
 * Methods typed String that have no real result return VOID.
 */
package com.sdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valsaren.LinkRouter;
import com.meldelix.basic.core.BasicSDK;
import com.meldelix.basic.interfaces.BasicSDKPermissionListener;
import com.meldelix.basic.interfaces.BasicSDKReportListener;
import com.meldelix.basic.interfaces.BasicSDKScreenshotListener;
import com.meldelix.basic.model.MeldelixPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.utils.PCCommHelper;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.ad.Brasaria_Base_AD;
import brasaria.android.channels.ad.Brasaria_Base_AD_CallBackListener;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.servicecode.entry.Brasaria_ServiceCode_Entry;
import brasaria.android.uitls.Brasaria_LocaleUtils;

/**
 * One instance, created by initSDK, carries the host activity and the parsed interface-support
 * JSON. All other state is held in static fields shared by the static bridge methods.
 */
public class SDKUtils
{
	/**
	 * Stays null until initSDK assigns it. getInstance only returns it and never creates it, so
	 * calling any bridge method before initSDK throws a NullPointerException.
	 */
	public static SDKUtils _instance = null;
	/**
	 * Marker returned by String-typed bridge methods that only queue work or set flags, so the
	 * caller always gets a non-null string.
	 */
	static final String VOID = "VOID";
	private static final String EMPTY="";
	/**
	 * Every result sent to Lua goes through this one callbacker. It is null until setCallbacker
	 * runs, so an SDK callback that fires before then would fail on gcb.finish.
	 */
	private static SDKCallbacker gcb = null;
	public static void setCallbacker(SDKCallbacker scb) {
		gcb = scb;
	}
	public static SDKUtils getInstance() {
		return _instance;
	}
	public enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE
	}
	private static Application application = null;
	/**
	 * Set by listenerFocusChange. onWindowFocusChanged forwards focus changes to Lua only while
	 * this is true.
	 */
	private static boolean isListenerFocus = false;
	/**
	 * Set by setResumeOvertimeData and read through isHandleOvertime(). Nothing in this class ever
	 * sets it back to false.
	 */
	private static boolean isHandleOvertime = false;
	/**
	 * Defaults to 3 * 1000 = 3000 milliseconds. setResumeOvertimeData can replace it, and
	 * getMaxOvertimeMSec() returns it.
	 */
	private static int maxOvertimeMSec = 3*1000;
	/**
	 * Becomes true when Lua calls onLuaInitFinish, and the instance method hasLuaInit() reads it.
	 */
	private static boolean hasLuaInit = false;
	public AppActivity activity = null;
	/**
	 * Filled once in initSDK from the string Brasaria_GetEnableInterface returns. If that string
	 * is not valid JSON, this stays null and every isSupport* check returns false.
	 */
	public JSONObject enableJson = null;	//接口是否支持
	/**
	 * isMIUI treats the device as a match when any one of these three property keys has a
	 * non-empty value, or is present in build.prop on older systems.
	 */
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	public static boolean isHandleOvertime(){
		return isHandleOvertime;
	}

	public static int getMaxOvertimeMSec(){
		return maxOvertimeMSec;
	}
	/**
	 * The order matters. _instance must exist before the callbacker, which reads
	 * _instance.activity. gcb must be set before Brasaria_Init, whose init callbacks report codes 0
	 * and 1 through it.
	 */
	public static void initSDK(AppActivity activity) {
		_instance = new SDKUtils();
		_instance.activity = activity;

		// 设置lua回调函数
		SDKUtils.setCallbacker(new SDKCallbacker() {
			@Override
			public void finish(final int code, final String data) {
				_instance.activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						PCCommHelper.sdkCallLua(code, data);
					}
				});
			}
		});

		/*
		 * SDK初始化
		 */
		Brasaria_Entry.getInstance(_instance.activity).Brasaria_Init("1", "1", "1", brasaria_callBackListener);
		/*
		 * 设置是否打印日志，Brasaria_Init后调用
		 */
		Brasaria_Entry.getInstance(_instance.activity).SetLogs(false);

		// The spreads callback is registered after Brasaria_Init, so replies to share, friend and
		// code-check requests made later are routed to gcb.
		initBrasariaSpreadsFunc();
		// The support string is fetched and parsed once here. getSupportedMethods fetches it again
		// on each call instead of reading this cached copy.
		String enable = Brasaria_Entry.getInstance(_instance.activity).Brasaria_GetEnableInterface();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(enable);
			_instance.enableJson = jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// initAD registers the ad listener that reports every ad event to Lua as code 59.
		initVoice(null);
		initAD(null);
	}
	/**
	 * Registers one callback that dispatches every spreads reply by its id string. arg[0] carries
	 * either a status ("0", "1", "2") or a JSON payload, and each id maps to its own pair of gcb
	 * codes.
	 */
	public static void initBrasariaSpreadsFunc() {
		Brasaria_Entry.getInstance(_instance.activity).Brasaria_SetSpreadsCallBack(new Brasaria_SpreadsCallBack() {
			Activity act = _instance.activity;

			@Override
			public void Brasaria_Spreads(String id, String... arg) {
				Logger.info("  Brasaria_Spreads  id = " + id + ",arg[0]=" + arg[0]);
				// For PhotoShare, "0" sends code 14 and both "1" and "2" send code 15. Any other
				// status value sends nothing.
				if (id.equals("PhotoShare")) {
					// 图片分享
					if (arg[0].equals("0")) {
						// 取消分享
						gcb.finish(14, "{}");

					} else if (arg[0].equals("1")) {
						// 分享成功
						gcb.finish(15, "{}");
					} else if (arg[0].equals("2")) {
						// 分享失败
						gcb.finish(15, "{}");
					}
				} else if (id.equals("SkuDetails")) {
					// 参数一：SKU product信息 String类型
					/*
					 * { "productId":"产品id", "type":"产品类型", "price":"产品价格",
					 * "title":"产品标题", "description": "产品描述" }
					 */
				} else if (id.equals("Friend_Invitation")) {
					// FB 好友邀请
					if (arg[0].equals("0")) {
						// 取消好友邀请
						gcb.finish(37, "{}");
					} else if (arg[0].equals("1")) {
						// 邀请成功
						gcb.finish(38, "{}");
					} else if (arg[0].equals("2")) {
						// 邀请失败
						gcb.finish(38, "{}");
					}
				} else if (id.equals("FB_GetFriendList")) {
					// A non-empty arg[0] is the friend-list JSON and is passed through unchanged
					// as code 31. An empty arg[0] sends code 32 with "{}".
					if (!arg[0].equals("")) {
						gcb.finish(31, arg[0]);
					} else {
						gcb.finish(32, "{}");
					}

				} else if (id.equals("FB_GetFriendList_invitable")) {
					// 不处理

				} else if (id.equals("FB_GetFriendList_next")) {
					// 返回 获取下一页好友数据
					if (!arg[0].equals("")) {
						// The next and previous page branches pass arg[0] on both paths, so their
						// failure codes (34, 36) carry the empty string rather than "{}".
						gcb.finish(33, arg[0]);
					} else {
						gcb.finish(34, arg[0]);
					}
				} else if (id.equals("FB_GetFriendList_previous")) {
					// 获取上一页好友数据
					if (!arg[0].equals("")) {
						gcb.finish(35, arg[0]);
					} else {
						gcb.finish(36, arg[0]);
					}
				} else if (id.equals("FB_Logout")) {
					// FB登出返回
					gcb.finish(39, "{}");
				} else if (id.equals("Kakao_RegisteredFriends")) {
					// 获取Kakao已注册好友
					if (!arg[0].equals("")) {
						// 获取成功
						gcb.finish(40, arg[0]);
					} else {
						// 获取失败
						gcb.finish(41, "{}");
					}
				} else if (id.equals("Kakao_RecommendedInvitableFriends")) {
					// 获取Kakao卡吧可邀请好友
					// arg[0] --json数据
					if (!arg[0].equals("")) {
						// 获取成功
						gcb.finish(42, arg[0]);
					} else {
						// 获取失败
						gcb.finish(43, "{}");
					}
				} else if (id.equals("Kakao_GetFriends_After")) {
					// 获取Kakao好友
					if (!arg[0].equals("")) {
						// 获取成功
						gcb.finish(44, arg[0]);
					} else {
						// 获取失败
						gcb.finish(45, "{}");
					}
				} else if (id.equals("Kakao_SendGameMessage")) {
					// 发送邀请
					if (arg[0].equals("0")) {
						// 发送成功
						gcb.finish(46, "{}");
					} else {
						// 发送失败
						gcb.finish(47, "{}");
					}
				} else if (id.equals("Kakao_SendImageMessage")) {
					// 发送图片给kakao好友
					if (arg[0].equals("0")) {
						// 发送成功
						gcb.finish(48, "{}");
					} else {
						// 发送失败
						gcb.finish(49, "{}");
					}
				} else if (id.equals("Kakao_SendRecommendedInviteMessage")) {
					// 邀请好友使用kakao
					if (arg[0].equals("0")) {
						// 发送成功
						gcb.finish(50, "{}");
					} else {
						// 发送失败
						gcb.finish(51, "{}");
					}
				} else if (id.equals("CheckGooglePreRegistrationCode")) {
					// 签到降临码校验
					if (arg[0].equals("0")) {
						// 校验失败
						gcb.finish(52, arg[0]);
					} else if (arg[0].equals("1")) {
						// 校验成功
						gcb.finish(52, arg[0]);
					} else {
						// 校验接口调用失败
						gcb.finish(53, "{}");
					}
				} else if (id.equals("ConsumeGooglePreRegistrationCode")) {
					// 消耗降临码
					if (arg[0].equals("0")) {
						// 消耗失败
						gcb.finish(54, arg[0]);
					} else if (arg[0].equals("1")) {
						// 消耗成功
						gcb.finish(54, arg[0]);
					} else {
						// 消耗接口调用失败
						gcb.finish(55, "{}");
					}
				} else if (id.equals("OpenInstall_InviteData")) {
					// Code 63 is sent either way: with the invite data when present, or with "{}"
					// when arg[0] is null.
					if (arg[0] != null) {
						// 将邀请数据
						gcb.finish(63, arg[0]);
					} else {
						gcb.finish(63, "{}");
					}
				} else if (id.equals("CheckGoogleEapCode")) {
					// 检查是否有可领取的宝箱
					if (arg[0].equals("0")) {// 无宝箱可领取
						// "0" means no chest is available (code 65) and "1" means there is one
						// (code 64). Other values send nothing.
						gcb.finish(65, "{}");
					} else if (arg[0].equals("1")) {// 有几个宝箱可领取
						gcb.finish(64, "{}");
					}

				}
			}

		});
	}
	/**
	 * The token is shown in a Toast only and is not sent to Lua. If the JSON has no "pushtoken"
	 * key, PushToken stays null and the Toast shows "null".
	 */
	public static void getPushToken() {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(getInstance().activity).Brasaria_GetPushToken(new Brasaria_PushCallBack() {

					/*
					 * 返回推送TOKEN
					 */
					@Override
					public void Success(String value) {
						// Stays null when value is not JSON or lacks the "pushtoken" key, because
						// the JSONException is caught and only printed.
						String PushToken = null;
						try {
							PushToken = new JSONObject(value).getString("pushtoken");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(getInstance().activity, "推送token: " + PushToken, Toast.LENGTH_SHORT).show();

					}

					/*
					 * 获取推送TOKEN失败
					 */
					@Override
					public void Fail(String msg) {
						Toast.makeText(getInstance().activity, "推送获取失败 ", Toast.LENGTH_SHORT).show();
					}

				});
			}
		});
	}
	/**
	 * The outcome arrives later through brasaria_callBackListener, as code 2 with the token JSON
	 * or code 3 with the failure code.
	 */
	public static void login() {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(getInstance().activity).Brasaria_Login();
			}
		});
	}
	/**
	 * The outcome arrives through brasaria_callBackListener as code 5 on success or code 6 on
	 * failure.
	 */
	public static void logout() {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(getInstance().activity).Brasaria_Logout();
			}
		});
	}
	/**
	 * The outcome arrives through Brasaria_SwitchingAccount as code 12 with the token JSON or code
	 * 13.
	 */
	public static void switchAccount() {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(getInstance().activity).Brasaria_SwitchAccount();
			}
		});
	}
	public static void showAccountCenter() {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry.getInstance(getInstance().activity).Brasaria_GoCenter();
			}
		});
	}
	public static void serviceQuestion() {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
			}
		});
		
	}
	public static void getNewReplyInfo(HashMap<String, String> params) {
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(new Brasaria_OpService_Entry.BrasariaOpServiceCallBack() {

					@Override
					public void Brasaria_OpServiceResult(int resultcode) {

					}

				});
	}
	/**
	 * Copies the role and server fields out of the Lua parameters. Integer.parseInt runs inside
	 * the UI runnable, so a missing or non-numeric "type" throws NumberFormatException on the UI
	 * thread.
	 */
	public static void submitExtraData(final HashMap<String, String> params) {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int type = Integer.parseInt(params.get("type"));
				String roleId = params.get("roleId");
				String roleName = params.get("roleName");
				String roleLevel = params.get("roleLevel");
				String serverId = params.get("serverId");
				String serverName = params.get("serverName");
				String vipLevel = params.get("vipLevel");
				// The SDK takes serverName before serverId and roleName before roleId, which is
				// the reverse of the order the values were read above.
				Brasaria_Entry.getInstance(getInstance().activity).Brasaria_SetGameInfo(
						type,
						serverName,
						serverId, 
						roleName, 
						roleId, 
						roleLevel, 
						vipLevel);
			}
		});
	}
	/**
	 * Flattens the top-level keys of jsonStr into a String map. getString turns numbers into text,
	 * so {"lv":5} becomes lv="5". If jsonStr is malformed, the JSONException is printed and
	 * nothing is sent.
	 */
	public static void sendAnalyticsInfoLog(final HashMap<String, String> params) {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String logKey = params.get("logKey");
				String jsonStr = params.get("jsonStr");
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(jsonStr);
					HashMap<String, Object> map = new HashMap<String, Object>();
					Iterator<String> iterator = jsonObj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = jsonObj.getString(key);
						map.put(key, value);
					}
					Brasaria_Entry.getInstance(getInstance().activity).Brasaria_SendAnalyticsInfoLog(logKey, map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Does the same flattening as sendAnalyticsInfoLog, but also passes logID and goes through
	 * Brasaria_SendGameInfoLog.
	 */
	public static void clientLog(final HashMap<String, String> params) {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String logID = params.get("logID");
				String logKey = params.get("logKey");
				String jsonStr = params.get("jsonStr");
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(jsonStr);
					HashMap<String, Object> map = new HashMap<String, Object>();
					Iterator<String> iterator = jsonObj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = jsonObj.getString(key);
						map.put(key, value);
					}
					Brasaria_Entry.getInstance(getInstance().activity).Brasaria_SendGameInfoLog(logID, logKey, map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * LinkRouter.share gets the first chance. When it returns true, the Brasaria share path below
	 * is skipped entirely.
	 */
	public static void share(final HashMap<String, String> params) {
		AppActivity activity = getInstance().activity;

		if(LinkRouter.share(activity,params)){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String image_url = params.get("image_url");
				if (image_url != null && !image_url.equals("")) {
					// Runs chmod 777 on the image file before its path is handed to the SDK.
					// builder.start() does not wait for the chmod to finish, and an IOException is
					// only printed.
					String[] command = { "chmod", "777", image_url };
					ProcessBuilder builder = new ProcessBuilder(command);
					try {
						builder.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Bundle bundle = new Bundle();
				String type = params.get("type");
				// parseInt throws on a missing or non-numeric "type", and this happens inside the
				// UI runnable.
				int intType = Integer.parseInt(type);
				String text = params.get("text");
				String url = params.get("url");
				String title = params.get("title");
				String des = params.get("des");

				// Type 1 shares text, type 2 shares an image through PhotoShare (whose result
				// comes back as code 14 or 15), and type 3 shares title, text and url. Any other
				// type does nothing. These calls use Brasaria_Entry_Model.mActivity rather than
				// this class's activity.
				if (intType == 1) {
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("share", text);
				} else if (intType == 2) {
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("PhotoShare",
							image_url);
				} else if (intType == 3) {
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("share", title,
							text, url);
				}

			}
		});
	}

	/**
	 * The payment runs on the UI thread. Both an order success and a payment success report code
	 * 8, a payment failure reports code 9, and each sends a JSON with ssid, pbid and code.
	 */
	public static void pay(final HashMap<String, String> params) {

		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Brasaria_Entry.getInstance(getInstance().activity).Brasaria_Pay(params.get("propId"),
						params.get("chargeCash"), params.get("currencyType"), params.get("propName"),
						params.get("propCount"), params.get("propDes"), params.get("Gameurl"),
						params.get("ExtendParams"), new Brasaria_PaymentCallBack() {

							@Override
							public void Brasaria_OrderSuccess(int code, String ssid, String pbid) {
								// buildLuaJsonPrams is chained: the first call starts from null
								// and each later call adds one key to the previous string. The
								// code is turned into text, so code 0 is stored as "0".
								String jsonStr = PCCommHelper.buildLuaJsonPrams("ssid", ssid, null);
								jsonStr = PCCommHelper.buildLuaJsonPrams("pbid", pbid, jsonStr);
								jsonStr = PCCommHelper.buildLuaJsonPrams("code", "" + code, jsonStr);
								gcb.finish(8, jsonStr);
							}

							/**
							 * 支付成功返回
							 * 
							 * @param code
							 * @param ssid
							 * @param pbid
							 */
							public void Brasaria_PaymentSuccess(int code, String ssid, String pbid) {
								String jsonStr = PCCommHelper.buildLuaJsonPrams("ssid", ssid, null);
								jsonStr = PCCommHelper.buildLuaJsonPrams("pbid", pbid, jsonStr);
								jsonStr = PCCommHelper.buildLuaJsonPrams("code", "" + code, jsonStr);
								gcb.finish(8, jsonStr);
							}

							/**
							 * 支付失败返回
							 * 
							 * @param code
							 * @param ssid
							 * @param pbid
							 */
							public void Brasaria_PaymentFail(int code, String ssid, String pbid) {
								String jsonStr = PCCommHelper.buildLuaJsonPrams("ssid", ssid, null);
								jsonStr = PCCommHelper.buildLuaJsonPrams("pbid", pbid, jsonStr);
								jsonStr = PCCommHelper.buildLuaJsonPrams("code", "" + code, jsonStr);
								gcb.finish(9, jsonStr);
							}
						}, params.get("rolelv"), params.get("roleviplv"));
			}
		});
	}
	/**
	 * Unlike most bridge methods, this calls the SDK directly on the caller's thread. The "page"
	 * value is used as the spreads id with no other arguments.
	 */
	public static void openTencentPage(final HashMap<String, String> params) {
		String pageName = params.get("page");
		Brasaria_Entry.getInstance(getInstance().activity).Brasaria_Channel_Spreads(pageName);
	}
	public static String getSupportedMethods() {
		return Brasaria_Entry.getInstance(getInstance().activity).Brasaria_GetEnableInterface();
	}
	/**
	 * Looks up the key named by params "arg" in enableJson. The result is true only for the exact
	 * value "Enabled". A missing key throws JSONException, which is printed, and the method
	 * returns false.
	 */
	public static boolean isSupport(HashMap<String, String> params) {
		String type = params.get("arg");
		if (getInstance().enableJson != null) {
			try {
				return getInstance().enableJson.getString(type).equals("Enabled");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Returns true unconditionally, so Lua always offers exit, and showExitDialog hands it to
	 * Brasaria_ExitGame.
	 */
	public static boolean isSupportExit() {
		return true;
	}
	public static boolean isSupportAccountCenter() {
		if (getInstance().enableJson != null) {
			try {
				return getInstance().enableJson.getString("UserCenter").equals("Enabled");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return false;
	}
	public static boolean isSupportLogout() {
		if (getInstance().enableJson != null) {
			try {
				return getInstance().enableJson.getString("Logout").equals("Enabled");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public static boolean isSupportSwitchAccount() {
		if (getInstance().enableJson != null) {
			try {
				return getInstance().enableJson.getString("SwitchAccount").equals("Enabled");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public static String getCurrChannelName() {
		return "";
	}
	public static String getServiceId() {
		return Brasaria_Entry.getInstance(getInstance().activity).getServiceId();
	}
	public static String getChannelId() {
		return Brasaria_Entry.getInstance(getInstance().activity).getChannelId();
	}
	public static String getServiceCode() {
		return Brasaria_ServiceCode_Entry.getInstance(getInstance().activity).Brasaria_getServiceCode("");
		
	}

	/**
	 * Instance method, called on the instance from getInstance(), that reports a device back-key
	 * press to Lua as code 30.
	 */
	public void appTouchDeviceBack() {
		gcb.finish(30, "{}");
	}
	/**
	 * Queues the SDK exit flow on the UI thread and returns VOID at once. If the SDK then calls
	 * Brasaria_ExitGame on the listener, the activity finishes.
	 */
	public static String showExitDialog(HashMap<String, String> params) {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().exit();
			}
		});
		return VOID;
	}
	public void exit() {
		Brasaria_Entry.getInstance(getInstance().activity).Brasaria_ExitGame(true);
	}
	/**
	 * Each lifecycle method forwards the event to both Brasaria_Entry and Brasaria_Base_AD. The
	 * host activity must call them from its own matching callbacks.
	 */
	public void onPause() {
		Brasaria_Entry.getInstance(activity).Brasaria_onPause();
		Brasaria_Base_AD.onPause(activity);
	}

	public void onRestart() {
		Brasaria_Entry.getInstance(activity).Brasaria_onRestart();
		Brasaria_Base_AD.onRestart(activity);
	}

	public void onResume() {
		Brasaria_Entry.getInstance(activity).Brasaria_onResume();
		Brasaria_Base_AD.onResume(activity);
	}

	public void onStart() {
		Brasaria_Entry.getInstance(activity).Brasaria_onStart();
		Brasaria_Base_AD.onStart(activity);
	}

	public void onStop() {
		Brasaria_Entry.getInstance(activity).Brasaria_onStop();
		Brasaria_Base_AD.onStop(activity);
	}

	public void onDestroy() {
		Brasaria_Entry.getInstance(activity).Brasaria_onDestroy();
		Brasaria_Base_AD.onDestroy(activity);
		// After both SDKs are told about the destroy, the whole process is killed. Static state
		// such as gcb, _instance and _isMIUI therefore starts fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The result is given to three receivers in turn: Brasaria_Entry, BasicSDK and the ad module.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Brasaria_Entry.getInstance(activity).Brasaria_onActivityResult(requestCode, resultCode, data);
		BasicSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		Brasaria_Base_AD.onActivityResultBrasariaPay(activity, requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Brasaria_Entry.getInstance(activity).Brasaria_onConfigurationChanged(newConfig);
		Brasaria_Base_AD.onConfigurationChanged(activity, newConfig);
	}

	/**
	 * Only Brasaria_Entry receives new intents. The ad module is not told.
	 */
	public void onNewIntent(Intent intent) {
		Brasaria_Entry.getInstance(activity).Brasaria_onNewIntent(intent);
	}
	/**
	 * Finishes the activity directly, without going through the SDK exit dialog that
	 * showExitDialog uses.
	 */
	public static void exitGame() {
		getInstance().activity.finish();
	}
	//
	//
	// 以下是公共方法
	//
	//
	public static void setApplication(final Application app) {
		application = app;
	}
	public static void onApplicationCreate() {
		BasicSDK.getInstance().initApplication(application);
	}
	public static String getDeviceID() {
		return BasicSDK.getInstance().getDeviceID();
	}
	public static String getDeviceInfo() {
		return BasicSDK.getInstance().getDeviceInfo();
	}
	/**
	 * Guards against registering the screenshot listener twice. It is set only when the queued
	 * runnable runs, so a second call made before that still sees false.
	 */
	private static boolean isRegisterScreenshotNotification = false;
	public static void registerScreenshotNotification() {
		if (isRegisterScreenshotNotification == false) {
			_instance.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isRegisterScreenshotNotification = true;
					// Each screenshot path is sent to Lua as code 25. Passing 1 here and null with
					// 0 in unRegisterScreenshotNotification switches the same BasicSDK call on and
					// off.
					BasicSDK.getInstance().registerScreenshotNotification(_instance.activity, new BasicSDKScreenshotListener() {
						@Override
						public void onShot(final String imagePath) {
								gcb.finish(25, imagePath);
						}
					}, 1);
				}
			});
		}
	}
	public static void unRegisterScreenshotNotification() {
		_instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isRegisterScreenshotNotification = false;
				BasicSDK.getInstance().registerScreenshotNotification(_instance.activity, null, 0);
			}
		});
	}
	/**
	 * "type" goes through Integer.parseInt, so a missing or non-numeric value throws
	 * NumberFormatException before BasicSDK is called.
	 */
	public static void loadUrl(HashMap<String, String> params) {
		String url = params.get("url");
		int type = Integer.parseInt(params.get("type"));
		BasicSDK.getInstance().loadUrl(getInstance().activity, url, type);
	}
	public static void vibrate() {
		Vibrator vibrator = (Vibrator)getInstance().activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {100, 400};   // 等待100ms 震动400ms
		vibrator.vibrate(pattern,-1);  // -1 表示不重复
	}
	/**
	 * 判断推送权限是否开启
	 *
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isNotificationEnabled() {
		final String CHECK_OP_NO_THROW = "checkOpNoThrow";
		final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
		Context context = getInstance().activity.getApplicationContext();
		AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class appOpsClass = null;

		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			java.lang.reflect.Method checkOpNoThrowMethod = null;

			checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

			// The field is static, so Field.get ignores its argument and returns the constant's
			// value.
			int value = (Integer)opPostNotificationValue.get(Integer.class);

			return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, Integer.valueOf(value), Integer.valueOf(uid), pkg) == AppOpsManager.MODE_ALLOWED);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 跳转到系统的通知设置界面
	 */
	public static void jumpToSetting() {
		Context context = getInstance().activity.getApplicationContext();
		if(!isMIUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context rather than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			context.startActivity(intent);
		} else {
			Intent localIntent = new Intent();
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
			context.startActivity(localIntent);
		}

	}

	/**
	 * Calls the hidden static SystemProperties.get(key, default) by reflection. Any failure is
	 * swallowed and the method returns defaultValue, so callers cannot tell an error from an unset
	 * property.
	 */
	private static String getSystemProperty(String key, String defaultValue){
		String value = defaultValue;
		try {
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			value = (String)get.invoke(clz, key, defaultValue);
		} catch (Exception e) {
		}
		return value;
	}
	/**
	 * Caches the result of isMIUI: -1 means not checked yet, 0 means no, and 1 means yes.
	 */
	private static int _isMIUI = -1;
	public static boolean isMIUI(){
		if(_isMIUI != -1) return _isMIUI == 1;
		// Setting 0 before the checks means every later call returns the cached answer. This
		// includes the build.prop read failure below, which returns false and is never retried.
		_isMIUI = 0;
		// Above API 25 (N_MR1) the three keys are read with getSystemProperty. On older versions
		// /system/build.prop is loaded with Properties, and a key only has to be present to count.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
			if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE, EMPTY)) || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME, EMPTY)) || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, EMPTY))){
				_isMIUI = 1;
			}
			return _isMIUI == 1;
		}else {
			Properties prop = new Properties();
			try {
				FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
				try {
					prop.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			boolean isMiui = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
					|| prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
					|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
			if (isMiui == true) {
				_isMIUI = 1;
			}
			return _isMIUI == 1;
		}

	}

	/**
	 * Decodes the image at "path", writes it as a quality-100 JPEG into the "dirName" folder on
	 * external storage, and reports code 17 or 18.
	 */
	public static void saveImageToPhoto(HashMap<String, String> params) {
		String srcPath = params.get("path");
		String dirName = params.get("dirName");

		Context context = getInstance().activity.getApplicationContext();

		//根据路径加载bitmap
		Bitmap bmp = BitmapFactory.decodeFile(srcPath);
		if (bmp == null) { // no image at that path
			gcb.finish(18, EMPTY);
			return;
		}

		//保存图片到SDCard
		File appDir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!appDir.exists()) {
			// mkdir creates only the last path segment. If a parent folder is missing, the folder
			// is not created, FileOutputStream then throws FileNotFoundException, and code 18 is
			// sent.
			appDir.mkdir();
		}
		// The file is named with the current millisecond count plus ".jpg", so repeated saves do
		// not overwrite each other unless two happen in the same millisecond.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			//通知图库更新
			Uri uri = Uri.fromFile(file);
			// The media scanner broadcast makes the new file show up in the gallery. Code 17
			// reports success, and code 18 reports an I/O failure (or, above, no image at the path).
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			gcb.finish(17, EMPTY);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			gcb.finish(18, EMPTY);
		} catch (IOException e) {
			e.printStackTrace();
			gcb.finish(18, EMPTY);
		}
	}

	public static void initVoice(HashMap<String, String> params) {
		_instance.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
			}
		});
	};
	public static void startRecord(HashMap<String, String> params) {
		_instance.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
			}
		});
	};
	public static void stopRecord(HashMap<String, String> params) {
		_instance.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
			}
		});
	};
	public static void playVoice(HashMap<String, String> params) {
		_instance.activity.runOnUiThread(new Runnable(){
			String id = params.get("id");
			@Override
			public void run() {
			}
		});
	};
	public static void stopVoice(HashMap<String, String> params) {
		_instance.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
			}
		});
	};
	//发送语音
	public static void sendVoice(String localVoiceId, String word) {
		_instance.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
			}
		});
	}
	/**
	 * Probes microphone access by actually starting a recording at 44100 Hz, stereo, 16-bit PCM.
	 * Returns "1" when the recorder reaches RECORDSTATE_RECORDING and "0" otherwise.
	 */
	public static String checkRecordPermission(HashMap<String, String> params) {
		String isHas = "1";

		int audioSource = MediaRecorder.AudioSource.MIC;
		// 设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
		int sampleRateInHz = 44100;
		// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
		int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
		// 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// 缓冲区字节大小
		int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);

		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes);
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			// The check sits in finally so it runs whether or not startRecording threw
			// IllegalStateException. The recorder is released on both paths, and a denied
			// recording returns "0" from here.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				// 录音权限被禁止
				isHas = "0";
				audioRecord.release();
				return isHas;
			} else {
				audioRecord.stop();
				audioRecord.release();
			}
		}
		return isHas;
	}

	/**
	 * Falls back to "/sdcard/" when external storage is not mounted. It always returns a path
	 * ending in "/", for example "/storage/emulated/0" becomes "/storage/emulated/0/".
	 */
	public static String getSdcardRootPath() {
		String sdcardRootPath = "/sdcard/";
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
			if (sdDir != null) {
				sdcardRootPath = sdDir.toString();
				if (!sdcardRootPath.endsWith("/")) {
					sdcardRootPath = sdcardRootPath + "/";
				}
			}
		}
		return sdcardRootPath;
	}

	/**
	 * Reads a text asset into one string. A missing or empty filePath returns "". On a read error,
	 * whatever was appended before the error is returned.
	 */
	public static String readAssetsFile(HashMap<String, String> params) {
		String filePath = params.get("filePath");
		String content = "";
		if (filePath == null || filePath.equals("")) {
			return content;
		}
		StringBuilder stringBuilder = new StringBuilder();
		try {
			AssetManager assetManager = _instance.activity.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					assetManager.open(filePath)));
			String line;
			while ((line = bf.readLine()) != null) {
				// readLine drops line breaks and none are added back, so an asset holding "a\nb"
				// comes back as "ab".
				stringBuilder.append(line);
			}
			bf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		content = stringBuilder.toString();
		return content;
	}

	/**
	 * Removes "reportUrl" from the caller's own map, so the map passed in is changed. The
	 * remaining entries become string fields of the JSON body. A successful report reaches Lua as
	 * code 27.
	 */
	public static void reportDeviceInfo(final HashMap<String, String> params) {
		String reportUrl = params.get("reportUrl");
		params.remove("reportUrl");

		JSONObject jsonObj = new JSONObject();
		try {
			for (String key : params.keySet()) {
				jsonObj.put(key, params.get(key));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		BasicSDK.getInstance().reportDeviceInfo(reportUrl, jsonObj, new BasicSDKReportListener() {
			@Override
			public void onSuccess(int code, String jsonStr) {
				gcb.finish(27, jsonStr);
			}
			@Override
			public void onFail(int code, String jsonStr) {
			}
		});
	}

	/**
	 * The float is returned as text, so a reading of 45 becomes "45.0". The params argument is not
	 * read.
	 */
	public static String getCpuTemp(final HashMap<String, String> params) {
		float temp = BasicSDK.getInstance().getCpuTemp();
		return String.valueOf(temp);
	}

	public static String getGpuTemp(final HashMap<String, String> params) {
		float temp = BasicSDK.getInstance().getGpuTemp();
		return String.valueOf(temp);
	}

	/**
	 * Joins indexStr and jsonData with the platform line separator and posts the result as a plain
	 * string, reporting success as code 28.
	 */
	public static void reportDeviceLog(final HashMap<String, String> params) {
		String reportUrl = params.get("reportUrl");

		JSONObject jsonObj = new JSONObject();
		String endjsonData = "";
		try {
			// A null value removes the key from the JSONObject. getString then throws, and
			// endjsonData stays "", so an empty body is still sent.
			jsonObj.put("indexStr", params.get("indexStr"));
			jsonObj.put("jsonData", params.get("jsonData"));

			String newindexStr =jsonObj.getString("indexStr");  //获取json中数据
			String newjsonData =jsonObj.getString("jsonData");

			// 换行
			endjsonData = newindexStr + System.getProperty("line.separator") + newjsonData;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		BasicSDK.getInstance().reportDeviceInfoByString(reportUrl, endjsonData, new BasicSDKReportListener() {
			@Override
			public void onSuccess(int code, String jsonStr) {
				gcb.finish(28, jsonStr);
			}

			@Override
			public void onFail(int code, String jsonStr) {
			}
		});
	}

	/**
	 * Starts the launcher activity of the package named in cmp as a new task. If that app is not
	 * installed, the exception is caught and only logged.
	 */
	public static void gotoWechat() {
		try {
			Intent intent = new Intent("android.intent.action.MAIN");
			ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setComponent(cmp);
			_instance.activity.startActivity(intent);
		} catch (Exception e) {
			Logger.info("检查到您手机没有安装微信");
		}
	}

	/**
	 * Only the exact string "true" turns focus reporting on. Any other value, or a missing key,
	 * turns it off.
	 */
	public static void listenerFocusChange(final HashMap<String, String> params) {
		String isListener = params.get("isListener");
		isListenerFocus = (isListener != null) && isListener.equals("true");
	}

	/**
	 * While enabled, sends code 29 with {"hasFocus":1} on gaining focus and {"hasFocus":0} on
	 * losing it.
	 */
	public static void onWindowFocusChanged(boolean hasFocus) {
		if(isListenerFocus){
			try {
				JSONObject jsonObj = new JSONObject();

				jsonObj.put("hasFocus", (hasFocus ? 1 : 0));
				gcb.finish(29, jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the milliseconds elapsed since the activity's recorded start time. For example, a
	 * start time 2500 ms before now gives "2500".
	 */
	public static String getGameStartCostTime(final HashMap<String, String> params) {
		long gameStartTime = getInstance().activity.getGaneStartTime();
		long costTime = System.currentTimeMillis() - gameStartTime;
		return String.valueOf(costTime);
	}

	public static String hasLoadLaunchImage(HashMap<String, String> params) {
		return getInstance().activity.hasLoadLaunchImage() ? "1" : "0";
	}
	/**
	 * Removal happens on the UI thread, so VOID is returned before the launch image is actually
	 * gone.
	 */
	public static String closeLaunchImage(HashMap<String, String> params) {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().activity.removeLaunchImage();
			}
		});
		return VOID;
	}

	/**
	 * Normally returns the installed package name. If the package lookup throws, it returns the
	 * fallback "examplegame".
	 */
	public static String getPackageName(final HashMap<String, String> params) {
		String packageName = "examplegame";
		try {
			PackageManager packageManager = getInstance().activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getInstance().activity.getPackageName(),0);
			packageName = packageInfo.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Resolves the application label through its resource id. A NameNotFoundException is printed,
	 * and the empty string is returned.
	 */
	public static String getDisplayName(final HashMap<String, String> params) {
		String gameName = "";
		try {
			PackageManager packageManager = getInstance().activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getInstance().activity.getPackageName(),0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			gameName = getInstance().activity.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return gameName;
	}
	/*
			  * 检查存入的权限
			 */
	public static String checkStoragePermission(final HashMap<String, String> params) {
		// Returns "1" or "0" from BasicSDK's permission check for WRITE_EXTERNAL_STORAGE.
		boolean isHas = BasicSDK.getInstance().checkIsAskPermission(getInstance().activity, "android.permission.WRITE_EXTERNAL_STORAGE");
		return isHas?"1":"0";
	}

	/**
	 * Requests the storage permission on the UI thread and returns VOID right away. The decision
	 * arrives later in the listener as statusCode.
	 */
	public static String requestSavePermission(final HashMap<String, String> params) {
		// 调用通过权限
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> permission = new ArrayList<String>();
				permission.add("android.permission.WRITE_EXTERNAL_STORAGE");

				BasicSDK.getInstance().requestPermission(getInstance().activity, permission, new BasicSDKPermissionListener() {
					@Override
					public void finish(int statusCode) {
						// Status 0 (granted) starts the screenshot listener, which reports paths
						// as code 25, and then sends code 58. Status 1 (denied) sends 56. Status 2
						// (denied with never ask again) sends 57. Any other status sends nothing.
						if(statusCode == 0){
							System.out.println("注册截屏监听消息");
							BasicSDK.getInstance().startScreenshotListener(getInstance().activity, new BasicSDKScreenshotListener() {
								@Override
								public void onShot(final String imagePath) {
									System.out.println( "zygtest imagePath2=" + imagePath);
									gcb.finish(25, imagePath);
								}
							}, 1);
							gcb.finish(58, EMPTY);
						}else if(statusCode == 1){
							System.out.println("用户拒绝");
							gcb.finish(56, EMPTY);
						}else if(statusCode == 2){
							System.out.println("用户拒绝,且永不提示");
							gcb.finish(57, EMPTY);
						}
					}

				});
			}});
		return VOID;
	}

	/**
	 * Opens the app's system settings through BasicSDK on the UI thread and returns VOID without
	 * waiting.
	 */
	public static String goSaveAppSetting(final HashMap<String, String> params){
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BasicSDK.getInstance().goAppSetting(getInstance().activity);
			}});
		return VOID;
	}
	public static String showSettingDialog(final HashMap<String, String> params){
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BasicSDK.getInstance().showSettingDialog(getInstance().activity, true);
			}});
		return VOID;
	}
	/**
	 * Returns the targetSdkVersion from the manifest as decimal text, for example "28".
	 */
	public static String getTargetSdkVersion(final HashMap<String, String> params){
		int sdkVersion = getInstance().activity.getApplicationInfo().targetSdkVersion;
		return ""+sdkVersion;
	}
	public static String copyWithString(final HashMap<String, String> params){
		final Activity activity = getInstance().activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String content = params.get("content");
				Logger.info("zygtest content=" + content);
				// A null or empty content is ignored, so nothing is copied.
				if(content != null && !"".equals(content)){
					// Below API 11 only the older android.text.ClipboardManager exists. Newer
					// systems store a plain-text ClipData instead.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(content);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText("label", content);
						clipboard.setPrimaryClip(clipData);
					}
				}
			}
		});
		return VOID;
	}
	/*
	 *	获取整型版本
	 */
	public static  String getVersionCode(HashMap<String, String> params)
	{
		MeldelixPackage versionInfo = BasicSDK.getInstance().getMeldelixPackage();
		return Integer.toString(versionInfo.getVersionCode());
	}

	public static String getVersionText(HashMap<String, String> params)
	{
		MeldelixPackage versionInfo = BasicSDK.getInstance().getMeldelixPackage();
		return versionInfo.getVersionText();
	}
	/**
	 * Starts the app's launch intent as a new task with CLEAR_TOP, then ends the current process
	 * with System.exit(0). VOID is returned before the runnable runs.
	 */
	public static String restartSelfApp(HashMap<String, String> params)
	{
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = getInstance().activity;
				Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
				System.exit(0);
			}});

		return VOID;
	}

	/**
	 * Only the exact string "true" sets isHandleOvertime. A non-numeric maxOvertimeMSec throws
	 * inside the try and is swallowed, which keeps the previous value. A value of "5000" sets
	 * maxOvertimeMSec to 5000.
	 */
	public static String setResumeOvertimeData(HashMap<String, String> params){
		try{
			String isHandle = params.get("isHandleOvertime");
		if(isHandle !=null && isHandle.equals("true")){
			isHandleOvertime = true;
		}

		String overtimeMSec = params.get("maxOvertimeMSec");
		if(overtimeMSec != null && !overtimeMSec.equals("")){
			maxOvertimeMSec = Integer.valueOf(overtimeMSec);
		}
		}catch (Exception e){
		}
		return VOID;
	}

	/**
	 * Returns the default locale's language code, for example "en". getCountryCode below returns
	 * its country code, for example "US".
	 */
	public static String getLangCode(HashMap<String, String> params){
		Locale locale = Locale.getDefault();
		String langCode = locale.getLanguage();
		return langCode;
	}
	public static String getCountryCode(HashMap<String, String> params){
		Locale locale = Locale.getDefault();
		String countryCode = locale.getCountry();
		return countryCode;
	}

	/**
	 * Lua calls this once its own start-up is done. The flag is then visible through the instance
	 * method hasLuaInit().
	 */
	public static String onLuaInitFinish(HashMap<String, String> params) {
		hasLuaInit = true;
		return VOID;
	}

	public boolean hasLuaInit() {
		return hasLuaInit;
	}

	//《《语言切换》》
	public static String updateLocale(HashMap<String, String> params) {
		// Integer.valueOf throws on a missing or non-numeric localeId. Ids 1 to 5 each select one
		// Brasaria_LocaleUtils locale, and any other id leaves the locale unchanged.
		int localeId = Integer.valueOf(params.get("localeId"));
		Logger.info("localeId=" + localeId);
		switch (localeId) {
			case 1:
				Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_CHINESE);
				break;
			case 2:
				Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_CHINESE_HK);
				break;
			case 3:
				//针对英文国家，设置成GB
				Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_GB);
				break;
			case 4:
				Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_IND);
				break;
			case 5:
				Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_TH);
				break;
		}
		return VOID;
	}

	//《《GOOGLE前注册社交收藏系统接口》》

	/**
	 * 请求Google前注册渠道方法
	 * 参数一：funcName:   String类型 方法名
	 * CheckGooglePreRegistrationCode 方法名
	 * 参数二：goodId     String类型 商品Id
	 * ConsumeGooglePreRegistrationCode 方法名
	 * 参数二：goodId     String类型 商品Id
	 * 参数三：roleId     String类型 游戏角色id
	 * 参数四：roleName   String类型 游戏角色昵称
	 * 参数五：serverId   String类型 服务器id
	 * 参数六：addr       String类型
	 * 参数七：customParams String类型 收集参数 json
	 */
	public static String callGooglePreRegistrationFunc(HashMap<String, String> params) {
		String funcName = params.get("funcName");
		Logger.info("callGooglePreRegistrationFunc funcName=" + funcName);
		// A null or empty funcName does nothing. The Check call's reply comes back through the
		// spreads callback as code 52 or 53, and the Consume call's reply as code 54 or 55.
		if (funcName != null && !funcName.equals("")) {
			if (funcName.equals("CheckGooglePreRegistrationCode")) {
				String goodId = params.get("goodId");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, goodId);
			} else if (funcName.equals("ConsumeGooglePreRegistrationCode")) {
				String goodId = params.get("goodId");
				String roleId = params.get("roleId");
				String roleName = params.get("roleName");
				String serverId = params.get("serverId");
				String addr = params.get("addr");
				String customParams = params.get("customParams");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, goodId, roleId, roleName, serverId, addr,customParams);
			}
		}
		return VOID;
	}

	/**
	 * 检查是否有可领取的宝箱
	 * 参数一：funcName:   String类型 方法名
	 * CheckGooglePromotionCode
	 * 参数二：url     String类型 url
	 */
	public static String callCheckGooglePromotionCode(HashMap<String, String> params) {
		String funcName = params.get("funcName");
		Logger.info("callCheckGooglePromotionCode funcName=" + funcName);
		if (funcName != null && !funcName.equals("")) {
			// Only the exact name "CheckGooglePromotionCode" is forwarded, together with the url.
			// Any other name is ignored.
			if (funcName.equals("CheckGooglePromotionCode")) {
				String url = params.get("url");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, url);
			}
		}
		return VOID;
	}

	/**
	 * 检查是否有可领取的宝箱
	 * 参数一：funcName:   String类型 方法名
	 * CheckGoogleEapCode
	 * 参数二：url     String类型 url
	 * 参数三：custom  json
	 */
	public static String callCheckGoogleEapCode(HashMap<String, String> params) {
		String funcName = params.get("funcName");
		Logger.info("callCheckGoogleEapCode funcName=" + funcName);
		if (funcName != null && !funcName.equals("")) {
			// The reply comes back through the spreads id "CheckGoogleEapCode" and reaches Lua as
			// code 64 or 65.
			if (funcName.equals("CheckGoogleEapCode")) {
				String url = params.get("url");
				String custom = params.get("custom");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, url, custom);
			}
		}
		return VOID;
	}

	//《《FACEBOOK渠道方法》》
	/**
	 * 请求Facebook渠道方法
	 * 参数一：funcName:   String类型 方法名
	 * Friend_Invitation 方法名
	 * 参数二：title      String类型 标题
	 * 参数三：msg        String类型 内容
	 */
	public static String callFacebookFunc(HashMap<String, String> params) {
		String funcName = params.get("funcName");
		Logger.info("callFacebookFunc funcName=" + funcName);
		if (funcName != null && !funcName.equals("")) {
			// Friend_Invitation is sent with title and msg, and its reply comes back as code 37 or
			// 38. Any other non-empty name is forwarded with no arguments.
			if (funcName.equals("Friend_Invitation")) {
				String title = params.get("title");
				String msg = params.get("msg");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, title, msg);
			} else{
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName);
			}
		}
		return VOID;
	}

	//《《KAKAO渠道方法》》
	//请求Kakao渠道方法
	//参数一：funcName:   String类型 方法名
	//Kakao_SendMeMessage                   发送给Me
	//Kakao_SendGameMessage                 发送邀请
	//Kakao_SendRecommendedInviteMessage    邀请好友使用kakao
	//Kakao_SendImageMessage                发送图片给kakao好友
	public static String callKakaoFunc(HashMap<String, String> params) {
		String funcName = params.get("funcName");

		if(funcName != null && !funcName.equals("")) {
			// Both names share the same parameter set. Their replies come back through the spreads
			// callback: 46/47 for the game message and 50/51 for the recommended invite.
			if(funcName.equals("Kakao_SendGameMessage") || funcName.equals("Kakao_SendRecommendedInviteMessage")){
				String userId = params.get("userId");
				String msgTemplateId = params.get("msgTemplateId");
				String msg = params.get("msg");
				// This SDK call takes msg first and funcName second, unlike the other
				// Brasaria_Channel_Spreads calls that lead with the function name.
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(msg,funcName,userId,msgTemplateId);
			} else if (funcName.equals("Kakao_SendImageMessage")) {
				String userId = params.get("userId");
				String msgTemplateId = params.get("msgTemplateId");
				String msg = params.get("msg");
				String imgPath = params.get("imgPath");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(msg,funcName,userId,msgTemplateId,imgPath);
			} else{
				// Names other than the three handled above, such as Kakao_SendMeMessage, are
				// forwarded with no arguments.
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName);
			}
		}
		return VOID;
	}

	//《《LINE渠道方法》》
	/**
	 * 请求Line渠道方法
	 * 参数一：funcName:   String类型 方法名
	 * LineGetFriends 方法名
	 * 参数二：beginPos:   start index
	 * 参数三：endPos:   end index
	 *
	 * LineGetGameFriends 方法名
	 * 参数二：beginPos:   start index
	 * 参数三：endPos:   end index
	 *
	 * LineSendMessage / LineSendTimeLine 方法名
	 * 参数二：Map     发送消息的内容
	 */
	public static String callLineFunc(HashMap<String, String> params) {
		String funcName = params.get("funcName");
		if(funcName != null && !funcName.equals("")) {
			// Both friend-list names pass the beginPos and endPos values through unchanged as
			// strings.
			if(funcName.equals("LineGetFriends") || funcName.equals("LineGetGameFriends")) {
				String startPos = params.get("beginPos");
				String endPos = params.get("endPos");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName,startPos,endPos);
			} else if(funcName.equals("LineSendMessage") || funcName.equals("LineSendTimeLine")) {
				// Every parameter except funcName is copied into the message map. For example,
				// {funcName=LineSendMessage, text=hi} sends the map {text=hi}, and here the map
				// comes before the name.
				HashMap<String,Object> map = new HashMap<String,Object>();
				for (String key: params.keySet()) {
					if(!key.equals("funcName")){
						map.put(key, params.get(key));
					}
				}
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(map,funcName);
			}
		}
		return VOID;
	}

	//《《Twitter渠道方法》》
	/**
	 * 请求twitter渠道方法
	 * 参数一：funcName:   String类型 方法名
	 */
	public static String callTwitterFunc(HashMap<String, String> params) {
		String funcName = params.get("funcName");
		return VOID;
	}

	/**
	 * Injects a synthetic tap at (x, y) into the GL view. Nothing happens unless id, x and y are
	 * all present, and a non-numeric value throws NumberFormatException.
	 */
	public static String sendTouchEvent(HashMap<String, String> params) {
		if (params.get("id") != null && params.get("x") != null && params.get("y") != null) {
			int id = Integer.valueOf(params.get("id"));
			float x = Float.valueOf(params.get("x"));
			float y = Float.valueOf(params.get("y"));
			String isCancel = params.get("isCancel");
			// With isCancel "1", pointer ids 0 to 9 are first cancelled, all at the same (x, y),
			// so no earlier touch stays pressed when the new down and up pair is sent.
			if ("1".equals(isCancel)) {
				// 先取消所有触点
				int[] ids = new int[10];
				float[] xs = new float[10];
				float[] ys = new float[10];
				for (int i = 0; i < 10; i++) {
					ids[i] = i;
					xs[i] = x;
					ys[i] = y;
				}
				getInstance().activity.getGLSurfaceView().handleActionCancel(ids, xs, ys);
			}
			getInstance().activity.getGLSurfaceView().sendTouchDownEvent(id, x, y);
			getInstance().activity.getGLSurfaceView().sendTouchUpEvent(id, x, y);
			Logger.info("googleback sendTouchEvent in Java.x=" + x + ",y=" + y);
		}
		return VOID;
	}

	/**
	 * Every ad event is reported as the same code 59. Lua tells the events apart by the payload
	 * string, for example "RewardedVideoClose".
	 */
	public static void initAD(HashMap<String, String> params) {
		_instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("msg", "initAD");
				Brasaria_Base_AD.initAD(getInstance().activity, new Brasaria_Base_AD_CallBackListener() {
					@Override
					public void Show() {
						Log.i("msg", "广告已显示...");
						gcb.finish(59, "RewardedVideoOpen");
					}

					@Override
					public void PreparedFailed() {
						Log.i("msg", "广告准备失败...");
						gcb.finish(59, "RewardedVideoPreparedFailed");
					}

					@Override
					public void PreparedSuccess() {
						Log.i("msg", "广告准备成功...");
						gcb.finish(59, "RewardedVideoPreparedSuccess");
					}

					@Override
					public void Closed() {
						Log.i("msg", "广告窗口已关闭...");
						gcb.finish(59, "RewardedVideoClose");
					}

					@Override
					public void Clicked() {
						Log.i("msg", "广告已被点击...");
						gcb.finish(59, "RewardedVideoClick");
					}

					@Override
					public void VideoAdCompleted() {
						Log.i("msg", "广告播放完毕...");
						gcb.finish(59, "RewardedVideoReceivePlacement");
					}

					@Override
					public void ShowFailed() {
						Log.i("msg", "广告播放失败...");
						gcb.finish(59, "RewardedVideoOpenFailed");
					}
				});
			}
		});
	}

	public static void showAD() {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("msg", "showAD");
				// The ad is shown on the UI thread. The second argument is passed to
				// Brasaria_Base_AD.showAD as the fixed value 2.
				Brasaria_Base_AD.showAD(getInstance().activity, 2);
			}
		});
	}

	public static void opGameShowWebview(final HashMap<String, String> params) {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("msg", "opGameShowWebview");
				String url = params.get("url");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_OpenSpecificWebView(url);
			}
		});
	}

	public static void callShareOpenInstall(final HashMap<String, String> params) {
		getInstance().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("msg", "callShareOpenInstall");
				String text = params.get("text");
				String sharekey = params.get("sharekey");
				// The share text and sharekey go out through the spreads id
				// "OpenInstall_sendShareInvite".
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("OpenInstall_sendShareInvite", text, sharekey);
			}
		});
	}

	private static final String emptyJson = "{}";

	/*
	 * 	回调
	 */
	private static Brasaria_CallBackListener brasaria_callBackListener = new Brasaria_CallBackListener() {

		@Override
		public void Brasaria_LoginSuccess(String tokenId, String data) {
			// tokenId is added to the JSON string data that the SDK supplies, so Lua receives the
			// token together with the login data.
			String jsonStr = PCCommHelper.buildLuaJsonPrams("tokenId", tokenId, data);
			gcb.finish(2, jsonStr);
		}
		@Override
		public void Brasaria_LoginFail(int code) {
			// The failure code is sent as decimal text. A code of 5 arrives in Lua as "5".
			gcb.finish(3, ""+code);
		}

		@Override
		public void Brasaria_LogoutSuccess() {
			gcb.finish(5, EMPTY);
		}

		@Override
		public void Brasaria_LogoutFail(int code) {
			// The logout failure code is not passed on. Lua receives code 6 with an empty string.
			gcb.finish(6, EMPTY);
		}

		@Override
		public void Brasaria_InitSuccess() {
			gcb.finish(0, "");
		}

		@Override
		public void Brasaria_InitFail(int code) {
			gcb.finish(1, "");
		}

		public void Brasaria_PayInventorySuccess(String ssid, String pbid) {

		}


		@Override
		public void Brasaria_SwitchingAccount(boolean Success, String tokenId, String userInfo) {
			// The JSON is built on both paths but sent only on success (code 12). A failed switch
			// sends code 13 with an empty string.
			String jsonStr = PCCommHelper.buildLuaJsonPrams("tokenId", tokenId, userInfo);
			if (Success) {
				gcb.finish(12, jsonStr);
			} else {
				gcb.finish(13, EMPTY);
			}

		}

		@Override
		public void Brasaria_ExitGame() {
			// The SDK exit flow ends here: the activity finishes once the SDK reports the exit.
			getInstance().activity.finish();
		}

	};

	/**
	 * Counts the per-core entries in the sysfs cpu folder. Any exception, including one from a
	 * null listing, gives the fallback "4".
	 */
	public static String getCPUCount(final HashMap<String, String> params) {
		String count = "";
		try {
			File dir = new File("/sys/devices/system/cpu/");
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// Check if filename is "cpu", followed by a single digit
					// number
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			}
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			count = Integer.toString(files.length);
		}
		catch(Exception e1) {
			count = Integer.toString(4);
		}

		return count;
	}

	public static String getSdkGameExtValue(HashMap<String, String> params) {
		String configKey = params.get("configKey");
		// A null configKey returns "" without calling SDKGameExtHelper.
		if(configKey != null) {
			return SDKGameExtHelper.getSdkGameExtValue(configKey);
		}
		return "";
	}

}
