package brasaria.android.account;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * While a user is logged in, tells the server every minute that the user is online.
 */
public class Brasaria_Account_HeartBeat {

    public static final int INTERVAL_SECONDS = 60;
    private ScheduledExecutorService mTimer;

    /** Starts beating for the current user (again from the start after a new login). */
    public synchronized void startHeartbeat() {
        stopHeartbeat();
        mTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "brasaria-heartbeat");
                t.setDaemon(true);
                return t;
            }
        });
        mTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
                    Brasaria_Go_Http.post(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
                            + "/sdk/heartbeat.do", new JSONObject().put("userId", user.getUserID())
                            .put("token", user.getUserToken()));
                } catch (Exception e) {
                    // the next beat tries again
                }
            }
        }, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stopHeartbeat() {
        if (mTimer != null) {
            mTimer.shutdownNow();
            mTimer = null;
        }
    }
}
