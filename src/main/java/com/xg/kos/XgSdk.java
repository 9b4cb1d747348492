/*
 * Bridges calls from the Cocos2d-x Lua layer to the XG push SDK. Each public static method takes
 * its arguments as a string map (most single-value setters read the key "arg"), converts them and
 * forwards them to XGPushConfig, XGPushManager or XGApiConfig. Every call uses the activity that
 * init stores in a static field, so init must run first. Asynchronous operations take a Lua
 * function id under "callback" and build a JSON string in the SDK callback. They then post a
 * Runnable to the GL thread that calls that Lua function once and releases it. Activity start and
 * stop are forwarded so that a clicked notification becomes a scheme URL.
 */
package com.xg.kos;

import android.app.Activity;
import android.util.Log;

import com.sdk.util.SDKUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tpns.baseapi.XGApiConfig;
import com.tencent.tpns.mqttchannel.api.MqttConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PCCommHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class XgSdk {
	/**
	 * Context shared by every method. It stays null until init runs, so an earlier call hands null
	 * to the SDK.
	 */
	static private Cocos2dxActivity mContext = null;
	/**
	 * Token cache read only by queryTokenTags. It is filled from getToken on first use and is
	 * never cleared in this class.
	 */
	static private String mToken = null;
	
	public static void init(Cocos2dxActivity context){
		mContext = context;		
	}
	
	public static void enableDebug(HashMap<String, String> params){
		// Only the exact string "true" enables debug, so "TRUE" or "1" give false. A missing "arg"
		// throws NullPointerException.
		Boolean debugMode =  params.get("arg").equals("true");//是否开启debug
		//此接口可以传入context，boolean
		XGPushConfig.enableDebug(mContext, debugMode);
	}
	
	public static void setAccessId(HashMap<String, String> params){
		// Long.valueOf throws NumberFormatException for a missing or non-numeric "arg".
		long accessId =  Long.valueOf(params.get("arg"));//信鸽的
		XGPushConfig.setAccessId(mContext, accessId);
	}
	public static void setAccessKey(HashMap<String, String> params){
		String accessKey =  params.get("arg");//信鸽的
		XGPushConfig.setAccessKey(mContext, accessKey);
	}
	
	public static void enableOtherPush(){
		XGPushConfig.enableOtherPush(mContext, true);
	}
	
	public static void setHuaweiDebug(){
		XGPushConfig.setHuaweiDebug(true);
	}
	
	
	/**
	 * Switches the other push channels on unconditionally, then configures each vendor pair only
	 * when both its id and key are non-empty. For example, mi_appId "123" with an empty mi_appKey
	 * skips both mi_ setters, but the channel switch stays on.
	 */
	public static void enableOtherPushWithParam(HashMap<String, String> params){
		//使用信鸽oppush来接入小米队魅族通道的话，启动信鸽oppush后，通过add各个厂商通道的id和key，来使用各家的通道，一厂商的id、key有一个为空，就不使用此家通道，
		String miappId = params.get("mi_appId");//信鸽的
		String miappKey = params.get("mi_appKey");//信鸽的
		String meizuappId = params.get("meizu_appId");//信鸽的
		String meizuappKey = params.get("meizu_appKey");//信鸽的
		//此接口可以传入context，boolean
		XGPushConfig.enableOtherPush(mContext, true);
		if (miappId != null && miappId.length() != 0 && miappKey != null && miappKey.length() != 0) {
			XGPushConfig.setMiPushAppId(mContext, miappId);
			XGPushConfig.setMiPushAppKey(mContext, miappKey);
		}
		if (meizuappId != null && meizuappId.length() != 0 && meizuappKey != null && meizuappKey.length() != 0) {
			XGPushConfig.setMzPushAppId(mContext, meizuappId);
			XGPushConfig.setMzPushAppKey(mContext, meizuappKey);
		}
	}
	
	/**
	 * Reads the token from the SDK config on every call; it is not stored in mToken here.
	 */
	public static String getToken(){
		return XGPushConfig.getToken(mContext);
	}
	
	public static void setReportNotificationStatusEnable(HashMap<String, String> params){
		// Same exact-"true" rule as enableDebug, with the same NullPointerException when "arg" is
		// absent.
		Boolean enable =  params.get("arg").equals("true");
		XGPushConfig.setReportNotificationStatusEnable(mContext, enable);
	}
	public static void setReportApplistEnable(HashMap<String, String> params){
		Boolean enable =  params.get("arg").equals("true");
		XGPushConfig.setReportApplistEnable(mContext, enable);
	}
	
	/**
	 * Registers without a Lua callback, so the outcome is only logged, whereas registerPush
	 * reports it back to Lua.
	 */
	public static void initXgSDK(){
		Log.d("registerPush", "xgsdk registerPush 注册：");
		Log.d("registerPush", "xgsdk registerPush begin");
		XGPushManager.registerPush(mContext, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.d("TPush", "xgsdk registerPush 注册成功，设备token为：" + data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "xgsdk registerPush 注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
		Log.d("registerPush", "xgsdk registerPush end");
	}
	/**
	 * Parses three optional 0/1 flags, applies the server addresses and then moves registration
	 * onto the UI thread. On success the Lua function under "callback" receives {"flag","token"};
	 * on failure it receives {"errCode","msg"}.
	 */
	public static void registerPush(HashMap<String, String> params){
		Log.d("xgsdk","registerPush 注册："+params.toString());
        boolean isDebug = false;
        boolean closePullUpOtherApp = false;
        boolean openWeakAlarm = false;
		// A flag becomes true only when its value parses to 1, so "0" or "5" give false and an
		// absent key keeps false. A non-numeric value throws NumberFormatException before anything
		// is registered.
		if(params.get("isDebug")!=null){
			if(Integer.parseInt(params.get("isDebug"))==1){
				isDebug = true;
			}else{
				isDebug = false;
			}
		}
		if(params.get("closePullUpOtherApp")!=null){
			if(Integer.parseInt(params.get("closePullUpOtherApp"))==1){
				closePullUpOtherApp = true;
			}else{
				closePullUpOtherApp = false;
			}
		}
		if(params.get("openWeakAlarm")!=null){
			if(Integer.parseInt(params.get("openWeakAlarm"))==1){
				openWeakAlarm = true;
			}else{
				openWeakAlarm = false;
			}
		}
		// Only the true case is applied, which turns pulling up other apps off. When the flag is
		// false the SDK's own setting is left as it was.
		if(closePullUpOtherApp){
			XGPushConfig.enablePullUpOtherApp(mContext,!closePullUpOtherApp);
		}
		// Likewise, weak-alarm mode is only ever switched on here, never explicitly off.
		if(openWeakAlarm){
			XGPushConfig.setForeignWeakAlarmMode(mContext,openWeakAlarm);
		}
		// Both addresses are passed even when their keys are absent, which hands null to
		// XGApiConfig.
		String guidServer = params.get("guidServer");
		String statServer = params.get("statServer");
		XGApiConfig.setGuidServerAddr(mContext,guidServer);
		XGApiConfig.setStatServerAddr(mContext,statServer);

		if(isDebug){
			XGPushConfig.enableDebug(mContext, true); //debug模式
		}
		// SDKUtils must already hold an activity, because the registration runs on that activity's
		// UI thread.
		Activity activity = SDKUtils.getInstance().activity;
		// The id is parsed before posting, so a missing or non-numeric "callback" throws here
		// after the config steps above and before registration.
		final int luaFunctionId = Integer.parseInt(params.get("callback"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XGPushConfig.enableOtherPush(mContext, true);//是否使用第三方推送通道
				// The optional keep-alive interval is applied inside the same Runnable, before
				// registerPush is called.
				if(params.get("keepAliveInterval")!=null){
					final int keepAliveInterval = Integer.parseInt(params.get("keepAliveInterval"));
					MqttConfig.setKeepAliveInterval(mContext, keepAliveInterval);
				}
				XGPushManager.registerPush(mContext, new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, final int flag) {
						Log.d("xgsdk", "xgsdk registerPush 注册成功，设备token为：" + data);
						//回调一下lua function
						Map<String, String> map = new HashMap<String, String>();
						map.put("flag", flag + "");
						// The SDK's data object is sent to Lua as the token string.
						map.put("token", data.toString());
						final JSONObject jObject = new JSONObject(map);
						// Lua functions are invoked through the bridge on the GL thread, so the
						// result is posted there instead of being called from the SDK callback.
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, jObject.toString());
								// The id is released after its single use, so each callback id
								// serves exactly one result, either success or failure.
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
							}
						});
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.d("TPush", "xgsdk registerPush 注册失败，错误码：" + errCode + ",错误信息：" + msg);
						//回调一下lua function
						Map<String, String> map = new HashMap<String, String>();
						map.put("errCode", errCode + "");
						map.put("msg", msg);
						final JSONObject jObject = new JSONObject(map);
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, jObject.toString());
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Registers the device and reports to the Lua callback in the same JSON shapes as
	 * registerPush, but without flag parsing or the UI-thread hop. Both "callback" and
	 * "ticketType" must parse as integers, or the call throws before registering.
	 */
	public static void registerTicketPush(HashMap<String, String> params){
			//注册
		String account = params.get("account");
		String ticket = params.get("ticket");
		final int luaFunctionId = Integer.parseInt(params.get("callback"));
		Integer ticketType = Integer.parseInt(params.get("ticketType"));
		String qua = params.get("qua");
	    XGPushManager.registerPush(mContext,new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				//回调一下lua function
                Map<String, String> map = new HashMap<String, String>();
                map.put("flag", flag+"");
                map.put("token", data.toString());
				Log.i("TOKENIS","registerPush token:"+data.toString());
                final JSONObject jObject = new JSONObject(map);
            	mContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());                                
         				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("errCode",errCode+"");
                map.put("msg",msg);
                final JSONObject jObject = new JSONObject(map);
            	mContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());                                
         				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
			}
	    });
	}
     
	/**
	 * Binds one account. On success the JSON carries "flag" plus a fixed "token" of "1" rather
	 * than a device token; on failure it carries "errCode" and "msg".
	 */
	public static void bindAccount(HashMap<String, String> params){
		//绑定
		String account = params.get("account");
		final int luaFunctionId = Integer.parseInt(params.get("callback"));
		Log.i("AccountIs", "xgsdk account="+account);
		XGPushManager.bindAccount(mContext, account, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.i("AccountIs", "xgsdk bindAccount 成功");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("flag", flag+"");
	            map.put("token", "1");
	            final JSONObject jObject = new JSONObject(map);
	        	mContext.runOnGLThread(new Runnable() {
	                @Override
	                public void run() {
	                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());                                
	     				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	                }
			});
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.i("AccountIs", "xgsdk bindAccount 失败");
				Map<String, String> map = new HashMap<String, String>();
				map.put("errCode",errCode+"");
				map.put("msg",msg);
				final JSONObject jObject = new JSONObject(map);
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});
			}
		});
	}
	/**
	 * Adds an account alongside those already bound. Success reports only "flag", without a token
	 * entry.
	 */
	public static void appendAccount(HashMap<String, String> params){
		//在原有账号上做追加
		String account = params.get("account");
		final int luaFunctionId = Integer.parseInt(params.get("callback"));
		XGPushManager.appendAccount(mContext, account, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("flag",flag+"");
				final JSONObject jObject = new JSONObject(map);
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});		
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("errCode",errCode+"");
				map.put("msg",msg);
				final JSONObject jObject = new JSONObject(map);
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});		
			}
		});
	}
	/**
	 * Removes one account. The JSON shapes for success and failure match those of bindAccount.
	 */
	public static void delAccount(HashMap<String, String> params){
		//在原有账号上删除一个
		String account = params.get("account");
		final int luaFunctionId = Integer.parseInt(params.get("callback"));
		XGPushManager.delAccount(mContext, account, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("flag", flag+"");
				map.put("token", "1");
				final JSONObject jObject = new JSONObject(map);
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());                                
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("errCode",errCode+"");
				map.put("msg",msg);
				final JSONObject jObject = new JSONObject(map);
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,jObject.toString());                                
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});
			}
		});
	}
	public static void unregisterPush(){
		XGPushManager.unregisterPush(mContext);
	}
	public static void setTag(HashMap<String, String> params){
		String tagName = params.get("arg");
		XGPushManager.setTag(mContext, tagName);
	}
	public static void deleteTag(HashMap<String, String> params){
		String tagName = params.get("arg");
		XGPushManager.deleteTag(mContext, tagName);
	}
	/**
	 * Splits "arg" on commas into a set, so "a,b,a" becomes {a,b}, while spaces are kept, so "a,
	 * b" yields "a" and " b". The operation name joins "setTags:", the raw string and the current
	 * milliseconds, so repeated calls get different names.
	 */
	public static void setTags(HashMap<String, String> params){
        String tagNameStr=params.get("arg");
		String[] tags= tagNameStr.split(",");
		Set<String> tagsSet = new HashSet<String>(Arrays.asList(tags));
		XGPushManager.setTags(mContext,"setTags:"+tagNameStr+System.currentTimeMillis(), tagsSet);
    }
    /**
     * Uses the same comma split and timestamped operation name as setTags.
     */
    public static void deleteTags(HashMap<String, String> params){
        String tagNameStr=params.get("arg");
		String[] tags= tagNameStr.split(",");
		Set<String> tagsSet = new HashSet<String>(Arrays.asList(tags));
		XGPushManager.deleteTags(mContext,"deleteTags:"+tagNameStr+System.currentTimeMillis(), tagsSet);
    }
    public static void cleanTags(){
		// Names the operation with the current time alone, since no tag list is given.
		XGPushManager.cleanTags(mContext,"cleanTags:"+System.currentTimeMillis());
    }
    /**
     * Same split and naming scheme as setTags, but the tags are added to those already set.
     */
    public static void addTags(HashMap<String, String> params){
        String tagNameStr=params.get("arg");
		String[] tags= tagNameStr.split(",");
		Set<String> tagsSet = new HashSet<String>(Arrays.asList(tags));
		XGPushManager.addTags(mContext,"addTags:"+tagNameStr+System.currentTimeMillis(), tagsSet);
    }
    public static boolean isNotificationOpened(){
		return XGPushManager.isNotificationOpened(mContext);
    }
    /**
     * Queries the tags of this device's token through XingeApp, using credentials from the params.
     * On success the JSON result goes to the Lua callback on the GL thread. If a JSONException is
     * thrown it is only printed, and the callback is neither called nor released.
     */
    public static void queryTokenTags(HashMap<String, String> params){
    	String accessId=params.get("accessId");
		String secretKey=params.get("secretKey");
		final int luaFunctionId = Integer.parseInt(params.get("callback"));
		// accessId must parse as an int; a missing or non-numeric value throws
		// NumberFormatException.
		XingeApp app = new XingeApp(Integer.parseInt(accessId), secretKey);
		// The token is fetched once and then reused by every later query.
		if(mToken==null){
			mToken=getToken();
		}
		JSONObject json;
		try {
			json = app.queryTokenTags(mToken);		
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,json.toString());                                
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
				}
			});		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	/**
	 * Passes the started activity to the SDK. When it returns a click result, the message fields
	 * are joined into a scheme URL and handed to PCCommHelper.
	 */
	public static void onActivityStarted(Activity activity) {
		final XGPushClickedResult click = XGPushManager.onActivityStarted(activity);
		Log.d("TPush", "onResumeXGPushClickedResult:" + click);
		if (click != null) {
			Log.d("TPush", "onResumeXGPushClickedResult-====>:" + click.toString());
			String url = "xgsdk://xgsdk?from=xgsdk&";
			url = url + "msgId="+click.getMsgId() + "&";
			url = url + "title="+click.getTitle() + "&";
			url = url + "content="+click.getContent() + "&";
			url = url + "customContent="+click.getCustomContent();
			PCCommHelper.setSchemeUrl(url);
		}
	}

	/**
	 * Forwards the stop of the activity to the SDK, as the counterpart of onActivityStarted.
	 */
	public static void onActivityStoped(Activity activity) {
		XGPushManager.onActivityStoped(activity);
	}
	/**
	 * Builds a local notification from optional string params, each with a default when absent:
	 * type "1", title and content the literal "nil", a fixed date, and hour and minute both "10".
	 * The date, hour and minute are passed on as strings without parsing.
	 */
	public static int registerLocalNotification(HashMap<String, String> params){
	    XGLocalMessage localMessage = new XGLocalMessage();
	    String type;
	    if(params.get("type")!=null){
	    	type = params.get("type");
	    }
	    else{
	    	type = "1";
	    }
		String title;
		if(params.get("title")!=null){
			title = params.get("title");
		}
		else{
			title = "nil";
		}
		String content;
		if(params.get("content")!=null){
			content = params.get("content");
		}
		else{
			content = "nil";
		}
        String date;
        if(params.get("date")!=null){
        	date = params.get("date");
        }
        else{
        	date = "20170707";
        }
        String hour;
        if(params.get("hour")!=null){
        	hour = params.get("hour");
        }
        else{
        	hour = "10";
        }
        String min;
        if(params.get("min")!=null){
        	min = params.get("min");
        }
        else{
        	min = "10";
        }
		Log.d("sdk","addLocalNotification="+date+":"+hour+":"+min);
		// The type is parsed here, so a non-numeric type throws before the notification is added.
		localMessage.setType(Integer.parseInt(type));//类型
		localMessage.setTitle(title);//title
		localMessage.setContent(content);//content
		localMessage.setDate(date);//date
		localMessage.setHour(hour);//hour
		localMessage.setMin(min);//min

		// Each optional setting below is applied only when its key is present; otherwise the
		// message keeps its own default.
		String packageDownloadUrl = params.get("packageDownloadUrl");
		if(packageDownloadUrl!=null){
			localMessage.setPackageDownloadUrl(packageDownloadUrl);
		}

		String openPackageName = params.get("openPackageName");//拉起APP时的包名
		if(openPackageName!=null){
			localMessage.setPackageName(openPackageName);
		}
		
		String actionType = params.get("actionType");
		if(actionType!=null){
			localMessage.setAction_type(Integer.parseInt(actionType));
		}

		// This step runs after actionType, so an openUrl always forces action type 2 and overrides
		// any "actionType" given.
		String openUrl = params.get("openUrl");
		if(openUrl!=null){
			localMessage.setUrl(openUrl);
			localMessage.setAction_type(2);
		}
		
		XGPushManager.addLocalNotification(mContext, localMessage);//推送消息
		// The value returned to the caller is read from the message after it has been passed to
		// addLocalNotification.
		return localMessage.getNotificationId();
	}
	
	/**
	 * The params are not read, and every local notification for the stored context is cleared.
	 */
	public static void clearLocalNotifications(HashMap<String, String> params){
		XGPushManager.clearLocalNotifications(mContext);//清除本地推送
	}
	public static void cancelNotifaction(HashMap<String, String> params){
		// "msgid" must be an integer string; a missing or non-numeric value throws before the SDK
		// is called.
		int msgid = Integer.parseInt(params.get("msgid"));
		XGPushManager.cancelNotifaction(mContext, msgid);
	}
	
	
}
