package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Permission;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import stubs.backend.BackendServer;

/**
 * Launches the game as the system does, with the backend stand-in running, and waits on what
 * reaches Lua.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected AppActivity activity;
    protected ActivityController<AppActivity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        BackendServer.calls.clear();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    /** Lets the SDK's requests still in flight answer within this test, not in the next one's start. */
    @After
    public void settle() throws Exception {
        waitFor("requests in flight", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement e : stack) {
                        if (e.getClassName().startsWith(Brasaria_Go_Http.class.getName())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /** The Lua side's parameter map: key, value, key, value ... */
    protected static HashMap<String, String> p(Object... kv) {
        HashMap<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
        }
        return m;
    }

    /** From here on System.exit throws SecurityException("exit N") instead of ending the run. */
    protected static void blockExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Runs action, then the main looper, until the app calls System.exit (kept from ending the run). */
    protected static void expectExit(Runnable action) throws Exception {
        blockExit();
        try {
            action.run();
            waitFor("exit", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return false;
                }
            });
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    protected AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds, for at most 10 s. */
    protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the SDK's network init has the server's answer (Lua may hear code 0 before it). */
    protected static void waitInit() throws Exception {
        waitFor("init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
            }
        });
    }

    /** Waits for Lua code, answers its data and forgets what Lua got so far. */
    protected static String take(int code) throws Exception {
        String data = waitLua(code);
        Cocos2dxLuaJavaBridge.calls.clear();
        return data;
    }

    /** Waits until Lua's global sdkCallBack got this code, and answers the data of the first such call. */
    protected static String waitLua(final int code) throws Exception {
        final String prefix = "sdkCallBack(" + code + ", ";
        final String[] found = new String[1];
        waitFor(prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (Cocos2dxLuaJavaBridge.calls) {
                    for (String c : Cocos2dxLuaJavaBridge.calls) {
                        if (c.startsWith(prefix)) {
                            found[0] = c.substring(prefix.length(), c.length() - 1);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
