/*
 * Is the one entry point a game calls for init, login, payment, account screens, statistics and
 * activity lifecycle forwarding, with most work handed to channel, statistics, push and account
 * classes. Brasaria_Init builds the shared state in Brasaria_Entry_Model and Brasaria_Statics,
 * creates the native wrapper and starts network init when the device is online. Login,
 * switch-account and privacy calls pass through Brasaria_CheckLogin, which uses the static
 * IsExecute flag as a one-at-a-time guard. When network init data is still missing, it starts or
 * redirects Brasaria_Init_Net so that mInit_Net_callback replays the request later. The payment
 * overloads funnel into one core method that checks account binding, and Brasaria_Pay_FormSdk then
 * validates input, fetches the order and dispatches it to channel billing or a gateway page.
 * Results reach the game through callbacks stored statically in Brasaria_Statics.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DeleteAccountRemind;
import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.Brasaria_Bind_Game;
import brasaria.android.account.TW.Brasaria_Account_TW_Account;
import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.callback.Brasaria_AccountBindListener;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.configure.Brasaria_Configure;
import brasaria.android.helpshift.Brasaria_Base_HelpShift;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.push.Ourplam_Push_Entry;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.update.UpdateManager;
import brasaria.android.view.Brasaria_Exit;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_TipDialog;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

public class Brasaria_Entry {

    /**
     * Native wrapper created by Brasaria_Init once its listener check passes, after the static
     * block has loaded the library. It is null until Brasaria_Init has run.
     */
    public brasaria_android_SdkJni brasaria_jni;
    private static Brasaria_Entry mBrasaria_Entry;

    private static final String TAG = "info";

    /**
     * Kept only so a deferred Brasaria_Login_SupportPreApi call can be replayed from InitSuccess.
     */
    private String UserName;
    private String UserPwd;

    /**
     * Network init driver, built in Brasaria_Init with mInit_Net_callback. Brasaria_CheckLogin
     * dereferences it, so login, switch and privacy calls need a Brasaria_Init with a non-null
     * listener to have run first.
     */
    private Brasaria_Init_Net mBrasaria_Init_Net;
    /**
     * Created by initUpdateManager during Brasaria_Init. InitSuccess calls checkUpdate on it, and
     * Brasaria_onDestroy releases it when it is set.
     */
    private UpdateManager mUpdateManager;

    /**
     * Static and set only by the login calls. Logout and the user center read it to choose between
     * the built-in account and the channel. It defaults to LOGINFLAG_BRASARIA until a channel login
     * sets it otherwise.
     */
    public static int LoginFlag = 0;
    public static final int LOGINFLAG_BRASARIA = 0;
    public static final int LOGINFLAG_OTHER = 1;

    static {
        // The native library loads when the class is loaded, before Brasaria_Init creates the JNI
        // wrapper.
        try {
            System.loadLibrary("brasaria_sdk_a");
        } catch (Exception e) {
        }
    }

    /**
     * Every call replaces Brasaria_Entry_Model.mActivity, even when the instance already exists.
     * The activity passed most recently is the one used by all later calls.
     */
    public static Brasaria_Entry getInstance(Activity act) {
        Brasaria_Entry_Model.mActivity = act;
        if (mBrasaria_Entry == null) {
            synchronized (Brasaria_Entry.class) {
                if (mBrasaria_Entry == null) {
                    mBrasaria_Entry = new Brasaria_Entry();
                }
            }
        }
        return mBrasaria_Entry;
    }

    /**
     * Receiver for a payment that waited on network init. InitSuccess calls Success on it, and
     * InitFail calls Fail(0), when the flag is INIT_NET_PAY.
     */
    private Init_NetFromPay_callback mInit_NetFromPay_callback;


    /**
     * Sets the shared debug switch in Brasaria_Statics. A toast appears only when turning it on;
     * turning it off is silent.
     */
    public void SetDebug(boolean debug) {
        Brasaria_Statics.UseDebug = debug;
        if (debug) {
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_box"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Sets the global log switch read by Logs. As with SetDebug, only enabling it shows a toast.
     */
    public void SetLogs(boolean log) {
        Logs.isShowLog = log;
        if (log) {
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_setlog_true"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Writes a static flag on Brasaria_TipDialog, so the setting is not tied to this instance.
     */
    public void SetTipDialog(boolean show){
        Brasaria_TipDialog.show = show;
    }

    /**
     * Stores the role data in the shared GameInfo, which Brasaria_Pay_FormSdk later checks for
     * role and server ids. Type 1 logs a role-register event, and type 2 logs role-login and runs
     * the post-login work. Any other type only stores the fields and forwards them to the channel.
     * Needs Brasaria_Init first, because mGameInfo is created there.
     */
    public void Brasaria_SetGameInfo(int type, String gameservername, String gameserverid,
                                    String rolename, String roleid, String rolelv, String roleviplv) {
        Logs.i(TAG, "Brasaria_SetGameInfo, gameservername == " + gameservername
                + ", gameserverid == " + gameserverid + ", rolename == " + rolename + ", roleid == "
                + roleid + ", rolelv == " + rolelv + ", roleviplv == " + roleviplv);
        // 1 新增   2登录
        Brasaria_Statics.GameRoleLoginType = type;
        Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerName(gameservername);
        Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerId(gameserverid);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleName(rolename);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(rolelv);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleviplv);


        // Only level and VIP level go into the register and login event payload.
        HashMap<String, Object> logVal = new HashMap<String, Object>();
        try {
            logVal.put("roleLevel", rolelv);
            logVal.put("roleVipLevel", roleviplv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type == 1) {
            Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
                    "6", "role-register", logVal);
        } else if (type == 2) {
            Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
                    "7", "role-login", logVal);
            // Only role login (type 2) binds the game, runs the QueryInventoryPurchase spreads
            // command and pushes user and role data through setUserInfoForHelpShift. Role register
            // does none of these.
            new Brasaria_Bind_Game(Brasaria_Entry_Model.mActivity).bindGame();

            //查询补单
            Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("QueryInventoryPurchase");

            //上报游戏信息给helpshift
            Brasaria_Base_HelpShift.setUserInfoForHelpShift(
                    Brasaria_Entry_Model.getInstance().userInfo.getUserID(),
                    Brasaria_Entry_Model.getInstance().userInfo.getUserName(),
                    roleid, gameserverid, roleviplv, rolename);

            //firebase 应用实例ID
            String appInstanceId = Brasaria_Statics.getFirebaseAppInstanceId();
            Log.i("brasaria_msg", "gameinfo appInstanceId =" + appInstanceId);
            // The extra 1003 role-act event is sent only when the app instance ID is already
            // available. An empty ID skips it, and nothing here retries.
            if (!Brasaria_Statics.IsNull(appInstanceId)) {
                HashMap<String, Object> logValue = new HashMap<String, Object>();
                logValue.put("roleLevel", rolelv);
                logValue.put("roleVipLevel", roleviplv);
                logValue.put("actId", "track_firebase_app_instance_id");
                logValue.put("actName", "track_firebase_app_instance_id");
                logValue.put("detail", appInstanceId);
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
                        "1003", "role-act", logValue);
            }
        }
        // Runs for every type, including values other than 1 and 2, so the channel always receives
        // the role.
        Brasaria_Channels_Manage.getInstance().SendRoleInfo(type, gameserverid, rolename, roleid);
    }

    @SuppressLint("InlinedApi")
    public void Brasaria_Init(String gameType, String gameVer, String gameResVer,
                             Brasaria_CallBackListener listener) {
        // Without a listener nothing is initialised: no model objects, no native wrapper and no
        // network init are created by this call.
        if (null == listener) {
            Logs.e(TAG, "Brasaria_Init  mCallBackListener == null");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Brasaria_Statics.closeAndroidPDialog();
        }
        // A fresh launch UUID on each init, separate from the loginUUID and payUUID that login and
        // payment create for each attempt.
        Brasaria_Statics.launchUUID = UUID.randomUUID().toString();
        Log.i("msg", "launchUUID == " + Brasaria_Statics.launchUUID);

        GameInfo.GameType = gameType;// 游戏类型

        // Resetting IsExecute here releases the guard if an earlier run left it set, so a repeat
        // Brasaria_Init lets login and pay proceed again.
        Brasaria_Statics.GameRoleLoginType = 0;
        Brasaria_Statics.IsExecute = false;
        Brasaria_Statics.mCallBackListener = listener;

        Brasaria_Statics.thinkinganalytics_init(Brasaria_Entry_Model.mActivity);

        // The user and game info objects are replaced, so a repeat init drops any user id and role
        // data that were set before it.
        Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();
        Brasaria_Entry_Model.getInstance().mGameInfo = new GameInfo();
        Brasaria_Entry_Model.getInstance().mGameInfo.setGameResVersion(gameResVer);

        // The installed app version wins. gameVer is used only when that version comes back empty
        // after trimming; for example, a blank result is replaced by the passed gameVer.
        String ver = Brasaria_Statics.getAppVersion(Brasaria_Entry_Model.mActivity).trim();
        if (Brasaria_Statics.IsNull(ver)) {
            ver = gameVer;
        }
        Brasaria_Entry_Model.getInstance().mGameInfo.setGameVersion(ver);

        Brasaria_Entry_Model.getInstance().netInitData = new NetInitData();
        Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();
        // The native wrapper is made only here. RunSign gets the application context rather than
        // the activity, and the public key is read into Brasaria_kkey before UpdateSecretKey is
        // called.
        brasaria_jni = new brasaria_android_SdkJni();
        brasaria_jni.RunSign(Brasaria_Entry_Model.mActivity.getApplicationContext());
        Brasaria_Statics.Brasaria_kkey = brasaria_jni.getPublicKey();
        Brasaria_Statics.UpdateSecretKey();

        // The device map is rebuilt on each init and filled synchronously, except
        // p_info_UserAdvId, which only the thread below adds. Readers see no advertising ID entry
        // until that thread has stored it.
        Brasaria_Statics.mMapPhoneInfo = new HashMap();
        Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getAndroidVersion());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceType());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_os",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getFirmwareOS());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_imei",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneIMEI());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneIMSI());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_mac",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneMAC());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_brand",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneBrand());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_model",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneModel());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getSimType());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_ua",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneModel());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_number",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneNumber());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_udid",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceUdid());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_screensize",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getScreenSize());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_AndroidId",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getAndroidId());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_newmac",
                DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getNewMac());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_DistinctId", Brasaria_Statics.thinkinganalytics_getDistinctId());
        //goole广告ID
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here is printed and the key stays absent. InitSuccess copes with
                    // that by sending statistics once its wait runs out.
                    Brasaria_AdvertisingIdClient.AdInfo adInfo = Brasaria_AdvertisingIdClient
                            .getAdvertisingIdInfo(Brasaria_Entry_Model.mActivity);
                    String advertisingId = adInfo.getId();
                    Logs.i("info", "advertisingId" + advertisingId);
                    Brasaria_Statics.mMapPhoneInfo.put("p_info_UserAdvId", advertisingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        Brasaria_Entry_Model.getInstance().parseLocalData();
        Brasaria_Configure.getInstance().parseConfigureFiles();
        Brasaria_CrashHandler.getInstance().init(Brasaria_Entry_Model.mActivity);

        // 检查更新
        initUpdateManager();

        // 统计sdk初始化
        Brasaria_Statistics_Entry.getInstance().initStatisticsLog(Brasaria_Entry_Model.mActivity);

        // Network init starts only when the device is online. Otherwise nothing loads here, and
        // the first login, switch or privacy call starts it through Brasaria_CheckLogin with its
        // own flag.
        mBrasaria_Init_Net = new Brasaria_Init_Net(mInit_Net_callback);
        // initUpdateManager has already run by this point. InitSuccess relies on that, because the
        // first thing it does is call mUpdateManager.checkUpdate.
        if (DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) {
            mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);
        }
        // Analytics, push and channel managers are initialised after the network init request is
        // issued, so that request may still be pending while they start.
        Brasaria_Analytics_Channels_Manage.getInstance().init();
        // 初始化推送
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Init();
        Brasaria_Statics.CheckAdjust();
        Brasaria_Statics.CheckAppsflyer();
        Brasaria_Channels_Manage.getInstance().init();

        Brasaria_Base_HelpShift.init_HelpShift(Brasaria_Entry_Model.mActivity);
    }

    // 网络初始化回调
    private Brasaria_Init_Net.Init_Net_callback mInit_Net_callback = new Brasaria_Init_Net.Init_Net_callback() {
        @Override
        public void InitSuccess(int flag) {

            // The update check URL is the user_url from the init response with a fixed path
            // appended; for example, a user_url X gives X/uMember/userLoginMgr.do.
            mUpdateManager.checkUpdate(Brasaria_Entry_Model.getInstance().netInitData
                    .getUser_url() + "/uMember/userLoginMgr.do");
            Logs.i(TAG, "start netInitStatistics  flag = " + flag);

            // Outside Huawei builds, init statistics wait for the advertising ID, which a
            // background thread in Brasaria_Init fills in. The map is polled once a second, up to
            // 10 times, and statistics are sent as soon as the ID appears. If it is still empty
            // after about 10 seconds, they are sent anyway. The catch also sends, so an
            // interrupted wait still reports.
            if (!Brasaria_Statics.Checkhuawei()) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Example: the ID lands after 3.5 s. The checks at i = 0..2 (after 1,
                            // 2 and 3 s) find it empty. The check at i = 3, after 4 s, finds it,
                            // sends once and breaks, and the check below then sees a value and
                            // does not send again.
                            for (int i = 0; i < 10; i++) {
                                Thread.sleep(1000);
                                if (!Brasaria_Statics.IsNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_UserAdvId"))) {
                                    Logs.i("info", "test adid i =" + i + ",adid ="
                                            + Brasaria_Statics.mMapPhoneInfo.get("p_info_UserAdvId"));
                                    Brasaria_Statistics_Entry.getInstance()
                                            .SendInitStatistics(
                                                    Brasaria_Entry_Model.getInstance().netInitData
                                                            .getStatistics_url());
                                    break;
                                }
                            }

                            // Reached after a break or after all ten checks. It sends only when
                            // the ID is still missing, so a timeout gives one send after about 10
                            // s.
                            if (Brasaria_Statics.IsNull(
                                    Brasaria_Statics.mMapPhoneInfo.get("p_info_UserAdvId"))) {
                                Brasaria_Statistics_Entry.getInstance()
                                        .SendInitStatistics(
                                                Brasaria_Entry_Model.getInstance().netInitData
                                                        .getStatistics_url());
                            }
                        } catch (Exception e) {
                            Logs.e("info", "test advid e =" + e);
                            Brasaria_Statistics_Entry.getInstance()
                                    .SendInitStatistics(
                                            Brasaria_Entry_Model.getInstance().netInitData
                                                    .getStatistics_url());
                        }
                    }
                }).start();

            } else {
                // This branch waits for no ID. Statistics go out once after a fixed one-second
                // delay, and an interrupted sleep still sends from the catch.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            Brasaria_Statistics_Entry.getInstance()
                                    .SendInitStatistics(
                                            Brasaria_Entry_Model.getInstance().netInitData
                                                    .getStatistics_url());
                        } catch (Exception e) {
                            Brasaria_Statistics_Entry.getInstance()
                                    .SendInitStatistics(
                                            Brasaria_Entry_Model.getInstance().netInitData
                                                    .getStatistics_url());
                        }
                    }
                }).start();
            }
            // Channel_ReplaceOrder and the device unique ID request run for every flag, including
            // INIT_NET_INIT from Brasaria_Init, before any deferred request is replayed.
            Brasaria_Channels_Manage.getInstance().Channel_ReplaceOrder();
            //获取设备唯一Id
            new Brasaria_Account_GetDeviceUniqueId(Brasaria_Entry_Model.mActivity)
                    .GetDeviceUniqueId();

            // Every deferred branch below clears IsExecute before replaying the request. The
            // replay passes through Brasaria_CheckLogin again, and a set flag would make it bail
            // out at once.
            if (flag == Brasaria_Init_Net.INIT_NET_PAY) {
                // A deferred payment is handed back through mInit_NetFromPay_callback rather than
                // by calling a pay method directly.
                Brasaria_Loading.stop_Loading();
                Brasaria_Statics.IsExecute = false;
                mInit_NetFromPay_callback.Success();

            }

            // Each replay calls the public entry again, so that entry re-runs its own checks. For
            // example, Brasaria_Login again honours Brasaria_IsUpdate and the exit-game tip, this
            // time with user_url present.
            if (flag == Brasaria_Init_Net.INIT_NET_LOGIN) {
                Brasaria_Loading.stop_Loading();
                Brasaria_Statics.IsExecute = false;
                Brasaria_Login();

            } else if (flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO) {
                Brasaria_Loading.stop_Loading();
                Brasaria_Statics.IsExecute = false;
                Brasaria_Login_SupportPreApi(UserName, UserPwd);

            } else if (flag == Brasaria_Init_Net.INIT_NET_SwittchLogin) {
                Brasaria_Loading.stop_Loading();
                Brasaria_Statics.IsExecute = false;
                Brasaria_SwitchAccount();

            } else if (flag == Brasaria_Init_Net.INIT_NET_PrivacyProtocol) {
                Brasaria_Loading.stop_Loading();
                Brasaria_Statics.IsExecute = false;
                Brasaria_OpenPrivacyProtocol();
            }
        }

        @Override
        public void InitFail(int flag) {

            // Every failure stops the loading view. Only the login, pay, switch and privacy flags
            // also clear IsExecute and report to the game; any other flag, such as INIT_NET_INIT,
            // only stops the loading view.
            Logs.e(TAG, "start netInitData  response == null  flag = " + flag);

            // Both login variants fail the same way: a toast, then LoginFail with code 0 through
            // Brasaria_Statics.
            if ((flag == Brasaria_Init_Net.INIT_NET_LOGIN)
                    || (flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)) {
                Brasaria_Statics.IsExecute = false;
                Brasaria_Loading.stop_Loading();
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                        Brasaria_Entry_Model.mActivity, "brasaria_net_login_fail"),
                        Toast.LENGTH_SHORT);
                Brasaria_Statics.LoginFail(0, Brasaria_GetResId.GetString(
                        Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Init_Fail"));
            } else if ((flag == Brasaria_Init_Net.INIT_NET_PAY)) {
                // Pay failure shows a charge-fail toast and passes code 0 to the pay waiter. The
                // game's payment callback is not called directly from this branch.
                Brasaria_Statics.IsExecute = false;
                Brasaria_Loading.stop_Loading();
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                        Brasaria_Entry_Model.mActivity, "brasaria_tip_gw_chargfail"),
                        Toast.LENGTH_SHORT);
                mInit_NetFromPay_callback.Fail(0);

            } else if ((flag == Brasaria_Init_Net.INIT_NET_SwittchLogin)) {
                // A failed deferred switch reaches the listener set in Brasaria_Init as
                // Brasaria_SwitchingAccount(false, null, null).
                Brasaria_Statics.IsExecute = false;
                Brasaria_Loading.stop_Loading();
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                        Brasaria_Entry_Model.mActivity, "brasaria_net_login_fail"),
                        Toast.LENGTH_SHORT);
                Brasaria_Statics.mCallBackListener.Brasaria_SwitchingAccount(false, null, null);
            } else if (flag == Brasaria_Init_Net.INIT_NET_PrivacyProtocol) {
                // The privacy result goes to the spreads callback as OpenPrivacyProtocol with "1",
                // and only if one was registered through Brasaria_SetSpreadsCallBack.
                Brasaria_Statics.IsExecute = false;
                Brasaria_Loading.stop_Loading();
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "1");
                }
            } else {
                Brasaria_Loading.stop_Loading();
            }
        }
    };

    /**
     * The update manager's exit hook asks the game to quit through Brasaria_ExitGame on the init
     * listener. It is skipped when no listener is set.
     */
    private void initUpdateManager() {
        mUpdateManager = new UpdateManager(Brasaria_Entry_Model.mActivity,
                new UpdateManager.UpdateCallback() {
                    @Override
                    public void exit() {
                        if (null != Brasaria_Statics.mCallBackListener) {
                            Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
                        }
                    }
                });
    }


    /**
     * One-at-a-time guard plus readiness check. It returns true only when IsExecute was clear and
     * user_url is present; the flag is then left set and the caller must clear it. It returns
     * false when another request holds the flag, and then nothing happens. It also returns false
     * when user_url is empty: loading is shown, network init is started or given this flag, and
     * IsExecute stays set until InitSuccess or InitFail clears it. Example: Brasaria_Login while
     * offline at startup starts init with INIT_NET_LOGIN, and InitSuccess later clears the flag
     * and calls Brasaria_Login again.
     */
    private boolean Brasaria_CheckLogin(int flag) {
        if (Brasaria_Statics.IsExecute) {
            Logs.i(TAG, "Brasaria_Login IsExecute == true");
            return false;
        } else {
            Brasaria_Statics.IsExecute = true;

            if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {

                Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId
                                .GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"),
                        false);

                // If getStart_Stype() is true, the flag is handed to the existing init with
                // setflag instead of calling start again.
                if (!mBrasaria_Init_Net.getStart_Stype()) {
                    mBrasaria_Init_Net.start(flag);
                } else {
                    mBrasaria_Init_Net.setflag(flag);
                }

                return false;
            } else {

                return true;
            }

        }
    }

    /**
     * While an update is in progress, the login is only recorded in Brasaria_IsUpdate_Login and
     * nothing else happens here.
     */
    public void Brasaria_Login() {

        // It returns before IsExecute is touched, so the guard stays free.
        if (Brasaria_Statics.Brasaria_IsUpdate) {
            Logs.i(TAG, "Brasaria_Login Brasaria_IsUpdate == true");
            Brasaria_Statics.Brasaria_IsUpdate_Login = true;
            return;
        }

        // Everything below runs on the UI thread, including Brasaria_CheckLogin, so the loading
        // view and dialogs are created there.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)) {
                    return;
                }

                // When the init data asks to stop the game, login ends with a tip whose confirm
                // button exits the game. Cancel does nothing.
                if (Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame()) {
                    Brasaria_Tip mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                    "brasaria_tip_exitgame"), null,
                            Brasaria_Entry_Model.getInstance().netInitData.getTipExitGameText(),
                            new Brasaria_Tip.OnTipClickListener() {
                                @Override
                                public void onClickConfirm() {
                                    Brasaria_Statics.exitGame();
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            });
                    mBrasaria_Tip.show();
                    return;
                }

                //loginUUID
                Brasaria_Statics.loginUUID = UUID.randomUUID().toString();
                // Each login attempt gets a new loginUUID. Brasaria_Pay_FormSdk attaches it to its
                // pay events, which links a payment to the latest login.
                Log.i("msg", "loginUUID == " + Brasaria_Statics.loginUUID);
                try {
                    JSONObject mJsonObject = new JSONObject();
                    mJsonObject.put("message", "base sdk login start");
                    mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
                    HashMap<String, Object> logValue = new HashMap<String, Object>();
                    logValue.put("eventKey", "BaseLoginStart");
                    logValue.put("eventParams", mJsonObject.toString());
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
                            .Brasaria_SendGameInfoLog(
                                    "118", "sdk-act", logValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When the channel's Login() returns true, the channel takes over. LoginFlag then
                // routes later logout and user center calls to the channel, and the built-in login
                // is not started.
                if (Brasaria_Channels_Manage.getInstance().Login()) {
                    LoginFlag = LOGINFLAG_OTHER;
                    return;
                }
                // The guard is released before the built-in account login starts.
                Brasaria_Statics.IsExecute = false;
                LoginFlag = LOGINFLAG_BRASARIA;
                Brasaria_Account_TW_Account.Login();

            }
        });
    }

    /**
     * Name and password are kept in fields so InitSuccess can replay this call after a deferred
     * network init. If a channel login takes over, LoginFlag becomes OTHER, as in Brasaria_Login.
     */
    public void Brasaria_Login_SupportPreApi(final String name, final String pwd) {

        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The pair is stored before Brasaria_CheckLogin, so a call rejected because
                // IsExecute is held still overwrites the stored name and password.
                UserName = name;
                UserPwd = pwd;

                if (!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)) {
                    return;
                }

                // Unlike Brasaria_Login, there is no update check, exit-game tip or loginUUID on
                // this path.
                if (Brasaria_Channels_Manage.getInstance().Login()) {
                    LoginFlag = LOGINFLAG_OTHER;
                    return;
                }
                LoginFlag = LOGINFLAG_BRASARIA;
                Brasaria_Account_TW_Account.Login(Brasaria_Entry_Model.mActivity, name, pwd);

            }
        });
    }

    /**
     * The branch follows LoginFlag from the last login call. If no login has run since class load,
     * the flag is still LOGINFLAG_BRASARIA and the built-in logout runs.
     */
    public void Brasaria_Logout() {

        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (LoginFlag == LOGINFLAG_BRASARIA) {
                    Brasaria_Account_TW_Account.logout();
                } else {
                    Brasaria_Channels_Manage.getInstance().logout();
                }
            }
        });
    }

    /**
     * Overload that overwrites role level and VIP level before delegating. Empty values overwrite
     * them too.
     */
    public void Brasaria_Pay(String propId, String chargeCash, String currencyType, String propName,
                            String propCount, String propDes, final String Gameurl, String ExtendParams,
                            Brasaria_PaymentCallBack callBack, String role_lv, String rolevip_lv) {
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(role_lv);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(rolevip_lv);

        Brasaria_Pay(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl,
                ExtendParams, callBack);
    }

    /**
     * Here userId, roleId and serverId only fill values that are still empty. Values set earlier
     * by login or Brasaria_SetGameInfo take precedence. Role level and VIP level are always
     * overwritten.
     */
    public void Brasaria_Pay(String propId, String chargeCash, String currencyType, String propName,
                            String propCount, String propDes, final String Gameurl, String ExtendParams,
                            Brasaria_PaymentCallBack callBack, String role_lv, String rolevip_lv, String userId,
                            String serverId, String roleId) {
        // Example: after userID was set to U1, a pay call with userId U2 keeps U1. While userID is
        // still empty, U2 is used.
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo
                .getUserID())) {
            Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);
        }
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId())) {
            Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleId);
        }
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId())) {
            Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerId(serverId);
        }
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(role_lv);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(rolevip_lv);
        Brasaria_Pay(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl,
                ExtendParams, callBack);
    }

    /**
     * Core payment entry. A null callback returns with no callback to notify. The callback is
     * stored before the bind check so that failure paths using mChargingResult reach it. If
     * check_UserBind is false, payment goes straight to Brasaria_Pay_FormSdk. Otherwise the channel
     * decides: 0 shows the bind dialog, 3 proceeds, and anything else reports 103.
     */
    public void Brasaria_Pay(final String propId, final String chargeCash,
                            final String currencyType, final String propName, final String propCount,
                            final String propDes, final String Gameurl, final String ExtendParams,
                            final Brasaria_PaymentCallBack callBack) {


        // A null callback ends the call before mChargingResult is replaced, so the previously
        // stored callback stays in place.
        if (null == callBack) {
            Logs.e(TAG, "  Brasaria_Pay callBack = null");
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"), Toast.LENGTH_SHORT);
            Brasaria_Statics.IsExecute = false;
            return;
        }

        Brasaria_Statics.mChargingResult = callBack;

        // When check_UserBind() is false, no binding is needed and payment starts on the UI thread
        // right away. Every pay path in this class passes null for the virtual coin pair.
        if (!Brasaria_Account_TW_Account.check_UserBind()) {
            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Brasaria_Pay_FormSdk(propId, chargeCash, currencyType, propName, propCount, propDes,
                            Gameurl, null, null, ExtendParams, callBack);
                }
            });

        } else {

            // The channel answers through callback(flag). Only 0 and 3 continue; any other value
            // fails with 103 and shows no dialog.
            Brasaria_Channels_Manage.getInstance().Channel_CheckPayBindAccount(
                    new Brasaria_Base_Charging.Charging_CheckBinding_callback() {

                        @Override
                        public void callback(int flag) {
                            if (flag == 0) {
                                Brasaria_Account_TW_Account.BingAccount_Show(new Brasaria_Account_TW_BingDialog.Binding_callback() {

                                    @Override
                                    public void callback(int flag) {
                                        // A 3 from the bind dialog means the bind worked. Payment
                                        // is queued on the UI thread, and then the bind listener
                                        // gets the new token and user info.
                                        if (flag == 3) {
                                            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Brasaria_Pay_FormSdk(propId, chargeCash, currencyType,
                                                            propName, propCount, propDes, Gameurl, null, null,
                                                            ExtendParams, callBack);
                                                }
                                            });
                                            if (null != Brasaria_Statics.mAccountBindListener) {
                                                Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindSuccess(
                                                        Brasaria_Entry_Model.getInstance().userInfo
                                                                .getUserToken(),
                                                        Brasaria_Entry_Model.getInstance().userInfo
                                                                .toString());
                                            }
                                        } else {
                                            // 1 counts as a cancel and any other non-3 value as a
                                            // failure. Both end the payment with 103 after the
                                            // bind listener has been told.
                                            if (flag == 1) {
                                                if (null != Brasaria_Statics.mAccountBindListener) {
                                                    Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindCancel();
                                                }
                                            } else {// 绑定失败
                                                if (null != Brasaria_Statics.mAccountBindListener) {
                                                    Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
                                                }
                                            }
                                            Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
                                                    103, "", propId);
                                        }

                                    }
                                });
                            } else if (flag == 3) {

                                // Channel answer 3 proceeds straight to payment without showing
                                // the bind dialog.
                                Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Brasaria_Pay_FormSdk(propId, chargeCash, currencyType, propName,
                                                propCount, propDes, Gameurl, null, null, ExtendParams, callBack);
                                    }
                                });
                            } else {
                                Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
                                        103, "", propId);
                            }
                        }
                    });
        }

    }

    /**
     * Validates the request and fetches the order from the server. The IsExecute guard is taken
     * first and released on each early failure and once the order reply is handled. Failures
     * report through mChargingResult: 100 for missing prop, user or role data, 106 for an order
     * that cannot be parsed or used, and the server code for any other reply. A successful order
     * goes to channel billing when its charge type is "1" and to a gateway page otherwise.
     */
    private void Brasaria_Pay_FormSdk(final String propId, final String chargeCash,
                                     final String currencyType, final String propName, final String propCount,
                                     final String propDes, final String Gameurl, String virtualCoinUnit,String virtualCoin,final String ExtendParams,
                                     final Brasaria_PaymentCallBack callBack) {

        // A second pay while one is in flight is dropped with no callback, so mChargeInfo holds a
        // single order at a time.
        if (Brasaria_Statics.IsExecute) {
            Logs.e(TAG, "Brasaria_Pay IsExecute == true");
            return;
        } else {
            Brasaria_Statics.IsExecute = true;
        }

        // Releases the guard it has just taken before returning.
        if (null == callBack) {
            Logs.e(TAG, "  Brasaria_Pay callBack = null");
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"), Toast.LENGTH_SHORT);
            Brasaria_Statics.IsExecute = false;
            return;
        }
        //payUUID
        Brasaria_Statics.payUUID = UUID.randomUUID().toString();
        // A new payUUID is made for each attempt that passes the guard. It is logged with
        // loginUUID in PayStart and in each PayFail event below.
        Log.i("msg", "payUUID == " + Brasaria_Statics.payUUID);
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("propId", propId);
            mJsonObject.put("chargeCash", chargeCash);
            mJsonObject.put("currencyType", currencyType);
            mJsonObject.put("propName", propName);
            mJsonObject.put("propCount", propCount);
            mJsonObject.put("propDes", propDes);
            mJsonObject.put("Gameurl", Gameurl);
            mJsonObject.put("ExtendParams", ExtendParams);

            mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
            mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
            HashMap<String, Object> logValue = new HashMap<String, Object>();
            logValue.put("eventKey", "PayStart");
            logValue.put("eventParams", mJsonObject.toString());
            Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
                    "118", "sdk-act", logValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Brasaria_Statics.mChargingResult = callBack;

        // Cleared before validation, so a failed attempt leaves no order from an earlier payment
        // for other code to read.
        Brasaria_Entry_Model.getInstance().mChargeInfo = null;
        // The missing-prop failure reports an empty propId, while the later failures echo back the
        // propId that was passed in.
        if (Brasaria_Statics.IsNull(propId)) {

            try {
                JSONObject mJsonObject = new JSONObject();
                mJsonObject.put("message", "propId is null");
                mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
                mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
                HashMap<String, Object> logValue = new HashMap<String, Object>();
                logValue.put("eventKey", "PayFail");
                logValue.put("eventParams", mJsonObject.toString());
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
                        "118", "sdk-act", logValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_pbiderror"), Toast.LENGTH_SHORT);

            Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100,
                    "", "");
            Brasaria_Statics.IsExecute = false;
            return;
        }

        // userID comes from the shared user info, which the 14-argument overload fills only when
        // it is empty. Without it, the pay fails with 100.
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo
                .getUserID())) {

            try {
                JSONObject mJsonObject = new JSONObject();
                mJsonObject.put("message", "brasaria sdk userid is null");
                mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
                mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
                HashMap<String, Object> logValue = new HashMap<String, Object>();
                logValue.put("eventKey", "PayFail");
                logValue.put("eventParams", mJsonObject.toString());
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
                        "118", "sdk-act", logValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"), Toast.LENGTH_SHORT);
            Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100,
                    "", propId);
            Brasaria_Statics.IsExecute = false;
            return;
        }

        // Role and server ids are required only when GameType is "1"; for other game types they
        // may stay empty. Either id missing fails with 100.
        if (("1".equals(GameInfo.GameType))
                && (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo
                .getRoleId()) || Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo
                .getGameServerId()))) {
            try {
                JSONObject mJsonObject = new JSONObject();
                mJsonObject.put("message", "roleid or serverid is null");
                mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
                mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
                HashMap<String, Object> logValue = new HashMap<String, Object>();
                logValue.put("eventKey", "PayFail");
                logValue.put("eventParams", mJsonObject.toString());
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
                        "118", "sdk-act", logValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_setgameinfoerror"),
                    Toast.LENGTH_SHORT);
            Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100,
                    "", propId);
            Brasaria_Statics.IsExecute = false;
            return;
        }

        // The listener's start() shows loading, and GetChargeInfo_Res handles the reply. Role
        // level and VIP level are read from GameInfo when this call is made.
        Brasaria_Charge_GetChargeInfo mGetChargeInfo = new Brasaria_Charge_GetChargeInfo(
                Brasaria_Entry_Model.mActivity);

        mGetChargeInfo.start_getChargeInfo_new(propId, propName, propCount, chargeCash,
                currencyType, ExtendParams, Gameurl, virtualCoinUnit, virtualCoin,new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {

                    @Override
                    public void start() {

                        Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
                                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                        "brasaria_tip_pay_prepareing"), false);
                    }

                    @Override
                    public void GetChargeInfo_Res(int status, int code, JSONObject res) {
                        Brasaria_Loading.stop_Loading();
                        // Success needs both status 0 and code 21000. For example, status 0 with
                        // code 21001 goes to the else branch and is reported as 21001.
                        if ((code == 21000)
                                && (status == 0)) {

                            Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo
                                    .praseToChargeInfo(propId, currencyType, res);
                            // A reply that praseToChargeInfo cannot turn into an order fails with
                            // 106.
                            if (null == Brasaria_Entry_Model.getInstance().mChargeInfo) {
                                Brasaria_Statics.IsExecute = false;
                                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
                                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                                "brasaria_tip_prasecharginfoerror"),
                                        Toast.LENGTH_SHORT);
                                Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
                                        106, "", propId);
                                return;
                            }
                            // Prop name, count, description and the virtual coin pair come from
                            // this call rather than from the reply, so they are set after parsing.
                            Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(propName);
                            Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(propCount);
                            Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(propDes);
                            Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit(virtualCoinUnit);
                            Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin(virtualCoin);

                            // 0 网关 1 sdk接入内购计费
                            if (Brasaria_Entry_Model.getInstance().mChargeInfo.getChargeType()
                                    .equals("1")) {

                                // Analysis_ChargrInfo must accept the channel data before Pay() is
                                // started; a rejection fails with 106. On success, this branch
                                // falls through to the final guard release below.
                                if (Brasaria_Channels_Manage
                                        .getInstance()
                                        .Analysis_ChargrInfo(
                                                Brasaria_Entry_Model.getInstance().mChargeInfo
                                                        .getChannelData())) {
                                    Brasaria_Channels_Manage.getInstance().Pay();
                                } else {
                                    Brasaria_Toast
                                            .makeText(
                                                    Brasaria_Entry_Model.mActivity,
                                                    Brasaria_GetResId
                                                            .GetString(
                                                                    Brasaria_Entry_Model.mActivity,
                                                                    "brasaria_tip_prasecharginfoerror"),
                                                    Toast.LENGTH_SHORT);
                                    Brasaria_Statics.mChargingResult
                                            .Brasaria_PaymentFail(
                                                    106,
                                                    "", propId);
                                    Brasaria_Statics.IsExecute = false;
                                    return;
                                }
                            } else { // 走网关支付

                                // Gateway orders need driver_url in the channel data. A missing
                                // key raises JSONException and fails with 106; otherwise the
                                // gateway page is opened with that URL.
                                JSONObject channelData = Brasaria_Entry_Model.getInstance().mChargeInfo
                                        .getChannelData();
                                try {
                                    String gw_payurl = channelData.getString("driver_url");
                                    Brasaria_GW_Pay.getInstance().startPay(Brasaria_Entry_Model.mActivity, gw_payurl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Brasaria_Toast
                                            .makeText(
                                                    Brasaria_Entry_Model.mActivity,
                                                    Brasaria_GetResId
                                                            .GetString(
                                                                    Brasaria_Entry_Model.mActivity,
                                                                    "brasaria_tip_prasecharginfoerror"),
                                                    Toast.LENGTH_SHORT);
                                    Brasaria_Statics.mChargingResult
                                            .Brasaria_PaymentFail(
                                                    106,
                                                    "", propId);
                                    Brasaria_Statics.IsExecute = false;
                                    return;
                                }
                            }

                        } else {
                            // Any other reply shows the error toast with the code appended and
                            // passes that server code unchanged to the callback.
                            Brasaria_Toast.makeText(
                                    Brasaria_Entry_Model.mActivity,
                                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                            "brasaria_tip_getcharginfoerror") + code,
                                    Toast.LENGTH_SHORT);
                            Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "", propId);
                        }
                        // Reached after the channel or gateway start and after a non-success
                        // reply. The early returns above clear the guard themselves, so each path
                        // through this handler releases it.
                        Brasaria_Statics.IsExecute = false;
                    }

                },Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv(),Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv());
    }

    /**
     * The check runs on the UI thread. A deferred switch is replayed by InitSuccess, and a failed
     * init is reported to the game as a failed switch.
     */
    public void Brasaria_SwitchAccount() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // IsExecute is released right after the check. The built-in switch runs when the
                // channel answers "brasaria" or LoginUseBrasaria is set. Otherwise the channel is
                // assumed to have handled it.
                if (!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_SwittchLogin)) {
                    return;
                }

                Brasaria_Statics.IsExecute = false;

                if (Brasaria_Channels_Manage.getInstance().SwitchAccount()
                        .equals("brasaria")
                        || Brasaria_Statics.LoginUseBrasaria) {
                    Brasaria_Account_TW_Account.SwitchAccount();
                }

            }

        });

    }

    /**
     * Chooses the user center by LoginFlag. The built-in path opens the center directly when
     * check_UserTYPE() is true; otherwise it first asks the user to bind.
     */
    public void Brasaria_GoCenter() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (LoginFlag == LOGINFLAG_BRASARIA) {
                    if (Brasaria_Account_TW_Account.check_UserTYPE()) {
                        // 已绑定 去用户中心
                        Brasaria_Account_TW_Account.UserCenter();
                    } else {
                        // 未绑定
                        Brasaria_Account_TW_Account.BingAccount_Show(new Brasaria_Account_TW_BingDialog.Binding_callback() {

                            @Override
                            public void callback(int flag) {
                                // Only 3 opens the center and reports bind success. Any other
                                // value, including a cancel, reports Brasaria_AccountBindFail(0),
                                // unlike the pay flow, which reports a cancel separately.
                                if (3 == flag) {
                                    Brasaria_Account_TW_Account.UserCenter();
                                    if (null != Brasaria_Statics.mAccountBindListener) {
                                        Brasaria_Statics.mAccountBindListener
                                                .Brasaria_AccountBindSuccess(
                                                        Brasaria_Entry_Model.getInstance().userInfo
                                                                .getUserToken(),
                                                        Brasaria_Entry_Model.getInstance().userInfo
                                                                .toString());
                                    }
                                } else {// 绑定失败 返回
                                    if (null != Brasaria_Statics.mAccountBindListener) {
                                        Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Brasaria_Channels_Manage.getInstance().Goto_UserCenter();
                }
            }
        });
    }

    /**
     * Every SDK event in this class goes through this thin wrapper, for example 118 sdk-act for
     * login and pay steps and 115 for the analytics fallback.
     */
    public void Brasaria_SendGameInfoLog(String logID, String logKey,
                                        HashMap<String, Object> logValue) {
        Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logID, logKey, logValue);
    }

    public void Brasaria_SetSpecAttr(HashMap<String, String> specAttr) {
        Brasaria_Statistics_Entry.getInstance().setSpecialAttributes(specAttr);
    }

    public void Brasaria_CleanSpecAttr() {
        Brasaria_Statistics_Entry.getInstance().cleanSpecialAttributes();
    }

    public void Brasaria_OpenFrame() {
        Brasaria_Channels_Manage.getInstance().ShowFloatFrame();
    }

    public void Brasaria_CloseFrame() {
        Brasaria_Channels_Manage.getInstance().CloseFloatFrame();
    }

    /**
     * The lifecycle forwarders call the channel, analytics and push managers in that order.
     * Brasaria_onNewIntent skips push, and Brasaria_onActivityResult notifies the op service
     * first.
     */
    public void Brasaria_onRestart() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onRestart");
        Brasaria_Channels_Manage.getInstance().onRestart();
        Brasaria_Analytics_Channels_Manage.getInstance().onRestart();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onRestart();
    }

    public void Brasaria_onResume() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onResume");

        // When this flag is set, the next resume closes the pay dialog and reports the order as
        // successful. The flag is then cleared, so this happens once per set.
        if (Brasaria_Statics.IsPayWxPay) {
            try {
                // Any reflection error is only printed, and the success report below still runs.
                Class<?> pay_c = Class.forName("brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay");
                Method pay_m = pay_c.getDeclaredMethod("closeDialog");
                pay_m.invoke(pay_c.newInstance());

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (InstantiationException e1) {
                e1.printStackTrace();
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (SecurityException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }


            Brasaria_Statics.PaymentOrderSuccess();
            Brasaria_Statics.IsPayWxPay = false;
        }

        Brasaria_Channels_Manage.getInstance().onResume();
        Brasaria_Analytics_Channels_Manage.getInstance().onResume();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onResume();


        //判断多语言设置是否变更
        Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
    }

    public void Brasaria_onStart() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onStart");
        Brasaria_Channels_Manage.getInstance().onStart();
        Brasaria_Analytics_Channels_Manage.getInstance().onStart();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStart();
    }

    public void Brasaria_onStop() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onStop");
        Brasaria_Channels_Manage.getInstance().onStop();
        Brasaria_Analytics_Channels_Manage.getInstance().onStop();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStop();
    }

    public void Brasaria_onPause() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onPause");
        Brasaria_Channels_Manage.getInstance().onPause();
        Brasaria_Analytics_Channels_Manage.getInstance().onPause();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onPause();
    }

    public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onActivityResult");
        Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
        Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode,
                data);
        Brasaria_Analytics_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode,
                resultCode, data);
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity)
                .onActivityResultBrasaria(requestCode, resultCode, data);
    }

    public void Brasaria_onNewIntent(Intent intent) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onNewIntent");
        Brasaria_Channels_Manage.getInstance().onNewIntent(intent);
        Brasaria_Analytics_Channels_Manage.getInstance().onNewIntent(intent);
    }

    /**
     * The heartbeat exists only after Brasaria_Init, so it is checked for null.
     */
    public void Brasaria_onDestroy() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_Destroyed");
        // Null when Brasaria_Init never ran initUpdateManager.
        if (mUpdateManager != null) {
            mUpdateManager.onDestroy();
        }
        Brasaria_Analytics_Channels_Manage.getInstance().Destroyed();
        Brasaria_Channels_Manage.getInstance().Destroyed();
        Brasaria_Statistics_Entry.getInstance().destroyStatistics();

        if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
            Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
        }
    }

    /**
     * Channels and analytics see the new configuration before the locale handling runs.
     */
    public void Brasaria_onConfigurationChanged(Configuration newConfig) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onConfigurationChanged");
        Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
        Brasaria_Analytics_Channels_Manage.getInstance().ConfigurationChanged(newConfig);

        Brasaria_LocaleUtils.OurplamonConfigurationChangedLocale(newConfig, Brasaria_Entry_Model.mActivity);

    }

    /**
     * Before exit, the logo activity is closed and custom logs are saved to the database. If the
     * channel's Exit() returns false, the SDK decides: usetip shows the exit dialog, and otherwise
     * the game is asked to exit at once through the init listener.
     */
    public void Brasaria_ExitGame(final boolean usetip) {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Brasaria_LogoScreen_Activity.closeLogoActivity();
                Brasaria_Statistics_Entry.getInstance().saveCustomLogToDb();
                if (!Brasaria_Channels_Manage.getInstance().Exit()) {
                    if (usetip) {
                        new Brasaria_Exit(Brasaria_Entry_Model.mActivity, 0)
                                .show();
                    } else {
                        Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
                    }
                }
            }
        });

    }

    /**
     * A non-empty channel list wins; otherwise the default list from GetEnableInterface(true,
     * true, false) is returned.
     */
    public String Brasaria_GetEnableInterface() {
        String res = Brasaria_Channels_Manage.getInstance().GetEnableInterface();
        if (Brasaria_Statics.IsNull(res)) {
            return Brasaria_Statics.GetEnableInterface(true, true, false);
        } else {
            return res;
        }
    }

    /**
     * Handles four commands locally and forwards anything else, with all its arguments, to the
     * channel. arg must hold at least one element, and setHttpTimeOut needs a second one.
     */
    public String Brasaria_Channel_Spreads(String... arg) {
        if (arg[0].equals("getAdjustAdid")) {
            return Brasaria_Statics.getAdjustAdid();
        } else if (arg[0].equals("getAppsFlyerID")) {
            return Brasaria_Statics.getAppsFLyerId();
        } else if ("setHttpTimeOut".equals(arg[0])) {
            // Example: ("setHttpTimeOut", "30") stores 30 and returns ok. "-1" returns fail and
            // keeps the old value, and 0 is accepted. A non-numeric value throws
            // NumberFormatException to the caller.
            int timeout = Integer.parseInt(arg[1]);
            if (timeout < 0) {
                return "fail";
            } else {
                Brasaria_Go_Http.TimeOutForGame = timeout;
                return "ok";
            }
        } else if (arg[0].equals("CloseAccountWithUserInfo")) {
            // The returned ok only means the request was taken. A not-logged-in result arrives
            // later through the spreads callback.
            Log.i("msg", "CloseAccountWithUserInfo");
            showDeleteAccountRemind();
            return "ok";

        } else {
            return Brasaria_Channels_Manage.getInstance().Channel_Spreads(arg);
        }
    }

    private void showDeleteAccountRemind() {
        // A null token is treated as not logged in. In that case the spreads callback, if set, gets
        // success "0" with code 999 and no dialog is shown.
        if (Brasaria_Entry_Model.getInstance().userInfo.getUserToken() != null) {
            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Brasaria_BasePlay_DeleteAccountRemind deleteRd = new Brasaria_BasePlay_DeleteAccountRemind(Brasaria_Entry_Model.mActivity);
                    deleteRd.show();
                }
            });
        } else {
            Logs.i("msg", "用户未登录");
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("success", "0");
                jsonParams.put("desc", "用户未登录");
                jsonParams.put("code", 999);
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CloseAccountWithUserInfo", jsonParams.toString());
                }

            } catch (JSONException e) {

            }
        }
    }


    /**
     * No local commands here: the map and the arguments go straight to the channel.
     */
    public String Brasaria_Channel_Spreads(HashMap<String, Object> value, Object... arg) {

        return Brasaria_Channels_Manage.getInstance().Channel_Spreads(value, arg);
    }

    /**
     * Stored globally and read by privacy init failures and the delete-account reminder.
     */
    public void Brasaria_SetSpreadsCallBack(Brasaria_SpreadsCallBack callback) {
        Brasaria_Statics.mSpreadsCallBack = callback;
    }

    private void OpennetworkTip(final String pbid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Brasaria_Entry_Model.mActivity);
        builder.setTitle("");
        builder.setMessage(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                "brasaria_tip_opennetwork"));
        builder.setPositiveButton(
                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_open"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
                                -5, "", pbid);
                        Intent intent_ = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Brasaria_Entry_Model.mActivity.startActivityForResult(intent_, 0);

                    }
                });
        builder.setNegativeButton(
                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
                                -5, "", pbid);
                    }
                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }

                return false;
            }

        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Lets a payment wait on network init: Success after InitSuccess, and Fail(0) after InitFail,
     * for INIT_NET_PAY.
     */
    public interface Init_NetFromPay_callback {
        abstract void Success();

        abstract void Fail(int Code);
    }

    /**
     * Returns null before Brasaria_Init has created the user info.
     */
    public String getLoginType() {
        if (Brasaria_Entry_Model.getInstance().userInfo != null) {
            return Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
        }

        return null;
    }

    public void Brasaria_ActivityNoticeisNotice(
            Brasaria_ActivityNotice.ActivityNoticeListener activityNoticeListener) {
        Brasaria_ActivityNotice.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_isNotice(
                activityNoticeListener);

    }

    public void Brasaria_OpenActivityNoticeWebView() {
        Brasaria_ActivityNotice.getInstance(Brasaria_Entry_Model.mActivity)
                .Brasaria_OpenNoticeWebView();
    }

    /**
     * Each of these getters reads one key through Brasaria_Statics.get_cfg_value and returns it as
     * it is.
     */
    public String getServiceId() {
        return Brasaria_Statics.get_cfg_value("serviceId");
    }

    public String getChannelId() {
        return Brasaria_Statics.get_cfg_value("channelId");
    }

    public String getChannelName() {
        return Brasaria_Statics.get_cfg_value("channelName");
    }

    public String getDeviceGroupId() {
        return Brasaria_Statics.get_cfg_value("deviceGroupId");
    }

    public String getLocaleId() {
        return Brasaria_Statics.get_cfg_value("localeId");
    }

    public String getOpId() {
        return Brasaria_Statics.get_cfg_value("opid");
    }

    /**
     * Gift exchange does not use IsExecute, so it can run alongside login or pay. The checks go in
     * order: network, then code, then the server request. A null listener simply drops the result.
     */
    public void Brasaria_GiftExchange(final String GiftCode, final String url, final String extendParams,
                                     final Brasaria_GiftExchangeCallBack mListener) {

        // Offline fails with -5 after a plain toast. An empty code fails with 111 and shows no
        // toast.
        if (!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity)
                .NetworkIsAvailable()) {
            Toast.makeText(
                    Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                            "brasaria_tip_opennetwork_ex"), Toast.LENGTH_SHORT)
                    .show();
            if (mListener != null) {
                mListener.Brasaria_Fail(-5);
            }
            return;
        }

        if (Brasaria_Statics.IsNull(GiftCode)) {
            if (mListener != null) {
                mListener.Brasaria_Fail(111);
            }
            return;
        }
        Brasaria_Charge_GetChargeInfo mGiftExchange = new Brasaria_Charge_GetChargeInfo(
                Brasaria_Entry_Model.mActivity);
        // The listener comes first here, followed by the code, URL and extend params, unlike
        // start_getChargeInfo_new.
        mGiftExchange.start_GiftExchange(new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {

            @Override
            public void start() {
                Brasaria_Loading
                        .show_Loading(
                                Brasaria_Entry_Model.mActivity,
                                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
												"brasaria_tip_loading"), false);
            }

            @Override
            public void GetChargeInfo_Res(int status, int code, JSONObject res) {
                Brasaria_Loading.stop_Loading();
                // Success needs status 0, code 21000 and a packageId in the reply. A missing
                // packageId fails with 113, and on success extendParams is echoed back.
                if ((code == 21000)
                        && (status == 0)) {
                    try {
                        String packageId = res.getString("packageId");
                        if (mListener != null) {
                            mListener.Brasaria_Success(packageId, extendParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.Brasaria_Fail(113);
                        }
                    }
                } else {
                    if (mListener != null) {
                        mListener.Brasaria_Fail(code);
                    }
                }
            }
        }, GiftCode, url, extendParams);
    }

    /**
     * With an analytics channel present, the event goes there with an empty first argument.
     * Otherwise it is wrapped into a 115 sdk-three-party-access event.
     */
    public void Brasaria_SendAnalyticsInfoLog(String logKey,
                                             HashMap<String, Object> logValue) {

        Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog start");
        if (Brasaria_Analytics_Channels_Manage.getInstance().getCharging_Base() != null) {
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base != null");
            Brasaria_Analytics_Channels_Manage.getInstance().Brasaria_SendAnalyticsInfoLog("", logKey,
                    logValue);
        } else {

            // The key is eventParas as written, and advertiserTo is left empty. If logValue is
            // empty or null, eventParas is null.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("eventKey", logKey);
            map.put("eventParas", HashMapToJson(logValue));
            map.put("advertiserTo", "");
            Brasaria_SendGameInfoLog("115", "sdk-three-party-access", map);
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base == null  发送115 日志");
        }
    }

    /**
     * Converts a map to a JSONObject entry by entry. An empty map gives null, and a null map
     * throws inside the try and also gives null. A value that JSONObject rejects is skipped, and
     * the remaining entries are kept.
     */
    private JSONObject HashMapToJson(HashMap<String, Object> LogValue) {
        try {
            if (!LogValue.isEmpty()) {
                JSONObject jLogValue = new JSONObject();
                Iterator iter = LogValue.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Object val = LogValue.get(key);
                    try {
                        jLogValue.put(key, val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return jLogValue;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


    public void OpenUserAgreement() {
        Brasaria_Channels_Manage.getInstance().OpenUserAgreement();
    }

    public void Brasaria_PaymentRecord() {
        Brasaria_Account_TW_Account.Open_PaymentRecord();
    }

    public void Brasaria_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Brasaria_Channels_Manage.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        Brasaria_Channels_Manage.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Returns the channel's answer unchanged.
     */
    public boolean Brasaria_channelsDispatcher(Activity activity, HashMap<String, Object> value, Brasaria_DispatcherCallBack dispatcherCallBack) {
        return Brasaria_Channels_Manage.getInstance().ChannelsDispatcher(activity, value, dispatcherCallBack);
    }

    /**
     * 获取推送Token
     */
    public void Brasaria_GetPushToken(Brasaria_PushCallBack callback) {
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_GetPushToken(callback);
    }

    /**
     * 推送渠道
     */
    public void Brasaria_PushChannel_Spreads(HashMap<String, Object> value) {
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Channel_Spreads(value);
    }

    /**
     * 绑定账号成功失败 回调
     */
    public void SetBrasaria_AccountBindListener(Brasaria_AccountBindListener listener){
          Brasaria_Statics.mAccountBindListener =  listener;
    }

    //打开指定网页
    public void Brasaria_OpenSpecificWebView(String webUrl) {
        Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(webUrl);
    }

    public void Brasaria_OpenSpecificWebView(String webUrl , String screenOrientation) {
        Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(webUrl, screenOrientation);
    }

    //打开隐私协议界面
    public void Brasaria_OpenPrivacyProtocol() {
        // The policy_request event is sent before the check, so it is logged even when the open is
        // deferred, and logged again when InitSuccess replays this method.
        HashMap<String, Object> logValue = new HashMap<String, Object>();
        logValue.put("eventKey", "policy_request");
        logValue.put("eventParams", "");
        Logs.i(TAG, "sdk-act logValue =" + logValue.toString());
        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);

        // Unlike login and switch, the check runs on the caller's thread; only the protocol screen
        // is posted to the UI thread. The guard is released right after the check.
        if (!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_PrivacyProtocol)) {
            return;
        }
        Brasaria_Statics.IsExecute = false;
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol();

            }
        });
    }

    /**
     * The key and touch dispatchers return the channel's result unchanged for the activity to use.
     */
    public boolean Brasaria_dispatchKeyEvent(KeyEvent event) {
        return Brasaria_Channels_Manage.getInstance().dispatchKeyEvent(event);
    }

    public boolean Brasaria_dispatchTouchEvent(MotionEvent event) {
        return Brasaria_Channels_Manage.getInstance().dispatchTouchEvent(event);
    }

    public void Brasaria_onBackPressed() {
        Brasaria_Channels_Manage.getInstance().onBackPressed();
    }

    /**
     * 多语言切换方法
     */
    public void Brasaria_attchBassContext(Context newBase) {
        // Only the channel manager receives the new base context; no locale helper is called here.
        Brasaria_Channels_Manage.getInstance().attachBaseContext(newBase);
    }

}
