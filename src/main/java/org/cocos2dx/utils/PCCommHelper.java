/*
 * Bridges the Android side to the native and Lua game code. Battery, scheme URL and location
 * values go straight to native methods. Lua global functions are queued onto the GL thread of the
 * activity that init stores, so init must run before sdkCallLua or sdkCallLuaFunction. callNative
 * dispatches requests by action_code, and code 1 exits the game.
 */
package org.cocos2dx.utils;

import android.os.BatteryManager;
import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class PCCommHelper {
	private final static int ACTION_CALL_JAVA_EXIT_GAME = 1;
	private static AppActivity gameAct;
	private static String sdkCallLuaFuncName = "sdkCallBack";
	
	public static void init(AppActivity act)
    {
        gameAct=act;
    }
	
	public static void setBatteryInfo(int status,int level,int scale)
	{
		// native states: 0 unknown, 1 not charging, 2 charging, 3 full
		int batteryState=1;
        // Charging maps to 2, full to 3 and unknown to 0. Any other status, such as discharging,
        // keeps the default of 1.
        switch (status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
            	batteryState=2;
                break;
        	case BatteryManager.BATTERY_STATUS_FULL:
        	{
        		batteryState=3;
        		break;
        	}
        	case BatteryManager.BATTERY_STATUS_UNKNOWN:
        	{
        		batteryState=0;
        		break;
        	}
        }
        // Integer percentage with truncation: a level of 45 on a scale of 50 gives 4500/50 = 90.
        int per=level*100/scale;
        setBatteryInfoC(batteryState,per);
	}

	public static void setSchemeUrl(String url)
    {
        setSchemeUrlC(url);
    }

	public static void setLocationInfo(String info)
	{
		setLocationInfoC(info);
	}

	public static void sdkCallLua(final int code , final String jsonData){

		// The call is queued on the GL thread and runs after this method returns, using the
		// captured code and jsonData.
		gameAct.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithTypeString(sdkCallLuaFuncName, code, jsonData);
			}
		});
	}

	public static void sdkCallLuaFunction(final String luaFunctionStrName,final String jsonData){

		Log.e("TAG","sdkCallLuaFunction==>"+luaFunctionStrName);
		Log.e("TAG","sdkCallLuaFunction==>jsonData:"+jsonData);

		// Both log lines around this call are written before the queued Lua function runs.
		gameAct.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionStrName, jsonData);
			}
		});

		Log.e("TAG","sdkCallLuaFunction ==>:"+luaFunctionStrName);
	}

	public static String buildLuaJsonPrams(String strKey ,String strValue,String jsonData){

		StringBuilder jsonParams = new StringBuilder();

		// Key "a", value "b" and jsonData {"c":1} give {"a":"b","c":1}. The first character of
		// jsonData is taken as its opening brace. Null, one-character or empty-object jsonData
		// gives {"a":"b"}.
		jsonParams.append("{\""+strKey+"\":");
		jsonParams.append("\""+strValue+"\"");

		if(jsonData != null && jsonData.length() > 2){
			jsonParams.append(",");
			jsonParams.append(jsonData.substring(1));
		}else{
			jsonParams.append("}");
		}

		return jsonParams.toString();
	}
	
	public static void callNative(HashMap map){

		System.out.println(map);

		if(map==null) return ;
		// The value stored under action_code must be a String holding a number; it is cast and
		// then parsed.
		int action_code = Integer.valueOf( (String) map.get("action_code") );
			
		switch(action_code)
		{
			case ACTION_CALL_JAVA_EXIT_GAME:
				quitGame();
				break;
			default:
				break;
		}
	}
	
	public static void onLuaInitFinish()
	{
		System.out.println("zyg onLuaInitFinish");
	}
	
    public static void quitGame()
	{
		// Kills the current process outright, so no further Java or Lua code runs after this.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static native void setBatteryInfoC(int status,int per);
	public static native void setLocationInfoC(String info);
    public static native void setSchemeUrlC(String url);
}
