/*
 * Adapts the Sea Facebook channel to the base charging interface. Lifecycle, share and
 * activity-result calls are forwarded to a Brasaria_FB_Charging instance. Login, user center,
 * binding, logout and exit go to the Brasaria_Account_Sea_Account singleton. A completed Facebook
 * login becomes a login map in Brasaria_Statics and is checked by a Brasaria_LoginAuth started on
 * a new thread. The result either records the Facebook login type and reports success, or logs out
 * of Facebook and reports failure, and the stored type later picks the logout path.
 */
package brasaria.android.channels.FB_Sea;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.channels.FB.Brasaria_FB_Charging;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.sea.account.Brasaria_Account_Sea_Account;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_BindAccountDialog;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_Webview;
import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_WelcomeFloatFrame;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * Sea Facebook channel. Facebook SDK work goes to Brasaria_FB_Charging, and account screens go
 * through Brasaria_Account_Sea_Account.
 */
public class Brasaria_SeaFb_Charging extends Brasaria_Base_Charging {

    private static final String Log = "FBPlay ==>";
    /**
     * Holds the pending server check; it is set just before the worker thread starts and set to
     * null when a result or an error arrives.
     */
    private Brasaria_LoginAuth mLoginAuth = null;
    public static final String SharedPreferences = "sea_fb";

    private Brasaria_FB_Charging mBrasaria_FB_Charging;
    /**
     * Values stored through Brasaria_Account_Sea_Account; this class writes only the Brasaria and
     * Facebook values, and logout compares against the Facebook one.
     */
    public static final int UP_lOGIN_TYPE_BRASARIA = 0;
    public static final int UP_lOGIN_TYPE_FB = 1;
    public static final int UP_lOGIN_TYPE_Google = 2;
    /**
     * Key passed to GetLoginType_Brasaria when reading back the stored login type.
     */
    public static final String UP_lOGIN_KEY = "sea_login";

    @Override
    public void Init() {
        // Init must run before any other method: Destroyed, onStart, logout and GoSnsShare use
        // mBrasaria_FB_Charging without a null check.
        mBrasaria_FB_Charging = new Brasaria_FB_Charging();
        mBrasaria_FB_Charging.Init();
        // The listener must be registered before any Facebook login completes, because onCompleted
        // is where the server check is created.
        mBrasaria_FB_Charging.setBrasariaFBOnCompleteListener(mBrasariaFBOnCompleteListener);
        // Init success is reported only when a callback listener is registered; otherwise Init
        // finishes silently.
        if (Brasaria_Statics.mCallBackListener != null) {
            Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
        }
    }

    @Override
    public boolean Pay() {
        // Always returns false; this channel starts no purchase flow.
        return false;
    }

    @Override
    public boolean Login() {
        // True only means the request was handed to the Sea account singleton, not that login
        // succeeded.
        Brasaria_Account_Sea_Account.getInstance().Login();
        return true;
    }

    @Override
    public void Destroyed() {

        mBrasaria_FB_Charging.Destroyed();
    }

    @Override
    public void SwitchAccount() {

    }

    @Override
    public void Goto_UserCenter() {
        Logs.i("info", Log + " Goto_UserCenterGoto_UserCenter  ");
        Logs.i("msg", Log + " userType：" + Brasaria_Account_Sea_Account.getInstance().check_UserTYPE() + "isIsBrasariaUser:" + Brasaria_Entry_Model.getInstance().userInfo.isIsBrasariaUser());
        // The result of check_UserTYPE decides whether the user center opens at once or the bind
        // dialog must succeed first.
        if (Brasaria_Account_Sea_Account.getInstance().check_UserTYPE()) {
            Brasaria_Account_Sea_Account.getInstance().UserCenter();
        } else {
            // Account must be bound before the user center can be opened
            Brasaria_Account_Sea_Account.getInstance().BingAccount_Show(new Brasaria_Account_Sea_BindAccountDialog.Binding_callback() {

                @Override
                public void callback(int flag) {
                    // Only flag 3 is acted on; any other flag leaves the user center closed.
                    if (3 == flag) {
                        Logs.i("info", "BindMobile_Success");
                        // Login flag 0 is written and saved before UserCenter runs; the
                        // pay-binding path below writes 1 instead.
                        Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
                        Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
                        Brasaria_Account_Sea_Account.getInstance().UserCenter();
                    }
                }

            });
        }
    }

    @Override
    public void logout() {
        Logs.i("info", "UP_lOGIN_KEY:" + Brasaria_Account_Sea_Account.getInstance().GetLoginType_Brasaria(UP_lOGIN_KEY));
        // When IsNull reports the user ID missing, no logout runs at all and only a toast is
        // shown.
        if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
            // A Facebook login resets the stored type to the Brasaria value before the Facebook
            // logout, so the next logout does not take this branch again.
            if (Brasaria_Account_Sea_Account.getInstance().GetLoginType_Brasaria(UP_lOGIN_KEY) == UP_lOGIN_TYPE_FB) {
                Brasaria_Account_Sea_Account.getInstance().SaveLoginType_Brasaria(UP_lOGIN_TYPE_BRASARIA);
                mBrasaria_FB_Charging.logout();
            } else {
                Brasaria_Account_Sea_Account.getInstance().logout();
            }
        } else {
            Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean Analysis_ChargrInfo(JSONObject data) {
        return true;
    }

    @Override
    public String GetEnableInterface() {
        return Brasaria_Statics.GetEnableInterface(true, false, true);
    }

    @Override
    public void ShowFloatFrame() {
    }

    @Override
    public void CloseFloatFrame() {
    }

    @Override
    public void onStart() {

        mBrasaria_FB_Charging.onStart();
    }

    @Override
    public void onResume() {
        // Reapplies the stored locale on every resume, using the application context rather than
        // the activity.
        Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity.getApplicationContext());
    }

    @Override
    public void onPause() {
        Logs.i("info", Log + " onPause =  ");

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean Exit() {

        // Exit is delegated to the Sea account singleton and always reports true.
        Brasaria_Account_Sea_Account.getInstance().exit();
        return true;
    }

    @Override
    public String Channel_Spreads(String... data) {
        // data[0] is read for the log before anything else, so callers must pass at least one
        // value; an empty call throws ArrayIndexOutOfBoundsException.
        Logs.i("info", "Base_Charging Channel_Spreads data ="
                + data[0]);
        // This null check lets the call run before Init, unlike the lifecycle forwarders; the
        // return value is always an empty string.
        if (mBrasaria_FB_Charging != null) {
            mBrasaria_FB_Charging.Channel_Spreads(data);
        }
        return "";
    }

    @Override
    public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
        if (mBrasaria_FB_Charging != null) {
            // Every result is forwarded without filtering by request code.
            mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
        }
    }

    /**
     * Desc:分享功能<br>
     *
     * @param thirdType       分享的社交平台类型<br>
     * @param shareTitle      分享标题<br>
     * @param shareContent    分享内容<br>
     * @param shareLocalImgPath 分享本地图片<br>
     * @param shareNetUrl     分享网络图片<br>
     */
    @Override
    public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
        // No argument is checked here; all five pass unchanged to the wrapper.
        mBrasaria_FB_Charging.GoSnsShare(thirdType, shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
    }

    @Override
    public void Channel_CheckPayBindAccount(final Charging_CheckBinding_callback callback) {
        Logs.i("info", "Channel_CheckPayBindAccountChannel_CheckPayBindAccountChannel_CheckPayBindAccount");
        Brasaria_Account_Sea_Account.getInstance().BingAccount_Show(new Brasaria_Account_Sea_BindAccountDialog.Binding_callback() {

            @Override
            public void callback(int flag) {
                // On flag 3 this path writes login flag 1 and saves it; the caller's callback then
                // receives the flag on every outcome, not only on success.
                if (3 == flag) {
                    Logs.i("info", "BindMobile_Success");
                    Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
                    Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
                    callback.callback(flag);
                } else {
                    callback.callback(flag);
                }
            }

        });
    }

    @Override
    public void OpenUserAgreement() {
        Logs.i("info", "Brasaria_FBPlay_Charging  OpenUserAgreement ");
        Brasaria_Account_Sea_Webview mWebview = new Brasaria_Account_Sea_Webview(
                Brasaria_Entry_Model.mActivity,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The URL is the user_url from netInitData with "/sdk/toProtocol.do" appended, so
        // netInitData must already be loaded.
        mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/" + "toProtocol.do");
    }

    private Brasaria_FB_Charging.BrasariaFBOnCompleteListener mBrasariaFBOnCompleteListener = new Brasaria_FB_Charging.BrasariaFBOnCompleteListener() {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            try {
                Profile profile = Profile.getCurrentProfile();
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // The current access token, not the callback arguments, decides success; without
                // one the pending check is dropped, Facebook is logged out and login fails with
                // code 10.
                if (accessToken == null) {
                    mLoginAuth = null;
                    mBrasaria_FB_Charging.brasaria_logout();
                    Brasaria_Statics.LoginFail(10);
                    return;
                }
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();
                Logs.i("info", "Base_ChargingDK_LOGIN_SUCCESS DkErrorCode.DK_LOGIN_SUCCESS");
                // A new map replaces any earlier login data; NickName is added only when a profile
                // exists, while Uid and accessToken are always set.
                Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
                if (profile != null)
                    Brasaria_Statics.mHashMap_Login.put("NickName", profile.getName());
                Brasaria_Statics.mHashMap_Login.put("Uid", userId);
                Brasaria_Statics.mHashMap_Login.put("accessToken", token);
                // Verify the Facebook login against the Brasaria server on a worker thread
                mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, "0231", mOnCompleteListener);
                new Thread(check).start();
            } catch (Exception e) {
                e.printStackTrace();
                mLoginAuth = null;
                mBrasaria_FB_Charging.brasaria_logout();
                Brasaria_Statics.LoginFail(10);
            }

        }

        @Override
        public void onError(FacebookException error) {
        }

        @Override
        public void onCancel() {
        }
    };

    private Brasaria_LoginAuth.OnCompleteListener mOnCompleteListener = new Brasaria_LoginAuth.OnCompleteListener() {

        @Override
        public void onComplete_Success(String brasaria_token, String userinfo) {
            mLoginAuth = null;
            // Recording the Facebook type here is what later sends logout down the Facebook
            // branch.
            Brasaria_Account_Sea_Account.getInstance().SaveLoginType_Brasaria(UP_lOGIN_TYPE_FB);
            Logs.i("info", "onComplete_Success onComplete_Success");
            Logs.i("info", "onComplete_Success LoginSuccess");
            Brasaria_Account_Sea_WelcomeFloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_string_sea_fb_user"));
            Brasaria_Statics.LoginSuccess(brasaria_token, userinfo);

        }

        @Override
        public void onComplete_Fail(int code, String message) {
            mLoginAuth = null;
            // A server rejection ends the Facebook session too, and the server's code and message
            // reach LoginFail unchanged.
            mBrasaria_FB_Charging.brasaria_logout();
            Brasaria_Statics.LoginFail(code, message);
        }
    };

    /**
     * Runs the server check off the calling thread; the listeners above are then invoked from
     * wherever Brasaria_LoginAuth calls them.
     */
    private Runnable check = new Runnable() {
        public void run() {
            mLoginAuth.start();
        }
    };

    /**
     * Opens the store page for packageName: first in the Play Store app through a market URI,
     * otherwise in any app that handles the web store URL; if neither resolves, nothing is
     * launched.
     */
    public void rateNow(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName)); // id为包名
            intent.setPackage("com.android.vending");
            // resolveActivity is checked before each launch, so the catch below is only a last
            // guard.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                // No Play Store app: fall back to the web store page
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            Logs.i(Brasaria_LocaleUtils.class.getSimpleName(), "GoogleMarket Intent not found");
        }
    }


}
