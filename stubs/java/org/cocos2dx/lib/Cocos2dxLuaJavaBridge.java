/*
 * Stand-in for the cocos2d-x Lua bridge. No Lua runs here: each call that would reach Lua is kept in
 * `calls` and logged, e.g. "sdkCallBack(0, )" or "function 7: {...}".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static int record(String call) {
        calls.add(call);
        Log.i("Lua", call);
        System.out.println("[Lua] " + call);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("function " + luaFunctionId + ": " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("release " + luaFunctionId);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record(luaFunctionName + "(" + value + ")");
    }

    public static int callLuaGlobalFunctionWithTypeString(String luaFunctionName, int code, String value) {
        return record(luaFunctionName + "(" + code + ", " + value + ")");
    }
}
