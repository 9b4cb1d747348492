package brasaria.android.statistics;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's logs to the statistics server (statistics_url of the init data). A log that can't go out
 * yet (no statistics url, or the server out of reach) waits in memory, in order; saveCustomLogToDb
 * keeps the waiting ones in SQLite, and those go out first on the next successful send.
 */
public class Brasaria_Statistics_Entry {

    private static final String TAG = "info";
    private static Brasaria_Statistics_Entry mInstance;

    private final LinkedList<String> mPending = new LinkedList<String>();
    private final HashMap<String, String> mSpecAttr = new HashMap<String, String>();
    private ThreadPoolExecutor mSender;
    private Context mContext;
    private SQLiteDatabase mDb;

    public static synchronized Brasaria_Statistics_Entry getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_Statistics_Entry();
        }
        return mInstance;
    }

    /** Opens the store of kept logs; they go out with the first send that reaches the server. */
    public void initStatisticsLog(Activity act) {
        db(act);
        flush(statisticsUrl());
    }

    public void SendInitStatistics(String url) {
        try {
            queue(entry("/init.do", common()));
        } catch (JSONException e) {
            Logs.e(TAG, "SendInitStatistics " + e);
        }
        flush(url);
    }

    public void sendGameInfoLog(String logID, String logKey, HashMap<String, Object> logValue) {
        try {
            queue(entry("/log.do", log(logID, logKey, logValue)));
        } catch (JSONException e) {
            Logs.e(TAG, "sendGameInfoLog " + e);
        }
        flush(statisticsUrl());
    }

    /** Stores a log straight in the database (used for a crash, when nothing can be sent). */
    public void keepLog(Context ctx, String logID, String logKey, HashMap<String, Object> logValue) {
        try {
            db(ctx).execSQL("INSERT INTO logs (log) VALUES (?)",
                    new Object[]{entry("/log.do", log(logID, logKey, logValue))});
        } catch (Exception e) {
            Logs.e(TAG, "keepLog " + e);
        }
    }

    public void setSpecialAttributes(HashMap<String, String> attr) {
        synchronized (mSpecAttr) {
            mSpecAttr.clear();
            if (attr != null) {
                mSpecAttr.putAll(attr);
            }
        }
    }

    public void cleanSpecialAttributes() {
        synchronized (mSpecAttr) {
            mSpecAttr.clear();
        }
    }

    public void saveCustomLogToDb() {
        SQLiteDatabase db = db(null);
        if (db == null) {
            return;
        }
        synchronized (mPending) {
            for (String log : mPending) {
                db.execSQL("INSERT INTO logs (log) VALUES (?)", new Object[]{log});
            }
            mPending.clear();
        }
    }

    /** Stops sending; what still waits is kept in the database. */
    public void destroyStatistics() {
        synchronized (this) {
            if (mSender != null) {
                mSender.shutdownNow();
                mSender = null;
            }
        }
        saveCustomLogToDb();
    }

    /** The store of kept logs, opened for the app of ctx (null: the app seen last). */
    private synchronized SQLiteDatabase db(Context ctx) {
        Context app = ctx == null ? null : ctx.getApplicationContext();
        if (app != null && app != mContext) {
            mContext = app;
            mDb = null;
        }
        if (mContext != null && (mDb == null || !mDb.isOpen())) {
            mDb = new SQLiteOpenHelper(mContext, "brasaria_statistics.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return mDb;
    }

    private static String statisticsUrl() {
        return Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
    }

    private static String entry(String path, JSONObject body) throws JSONException {
        return new JSONObject().put("path", path).put("body", body).toString();
    }

    private JSONObject log(String logID, String logKey, HashMap<String, Object> logValue)
            throws JSONException {
        JSONObject b = common();
        b.put("logId", logID);
        b.put("logKey", logKey);
        b.put("logValue", new JSONObject(logValue == null ? new HashMap<String, Object>() : logValue));
        return b;
    }

    /** The fields every log carries: phone info, special attributes, the UUIDs, user and role. */
    private JSONObject common() throws JSONException {
        JSONObject b = new JSONObject();
        HashMap<String, String> phone = new HashMap<String, String>();
        try {
            phone.putAll(Brasaria_Statics.mMapPhoneInfo);
        } catch (Exception e) {
            // the advertising id thread may write meanwhile; the log goes without phone info
        }
        for (Map.Entry<String, String> e : phone.entrySet()) {
            b.put(e.getKey(), e.getValue());
        }
        synchronized (mSpecAttr) {
            b.put("specAttr", new JSONObject(mSpecAttr));
        }
        b.put("launchUUID", Brasaria_Statics.launchUUID);
        b.put("loginUUID", Brasaria_Statics.loginUUID);
        b.put("payUUID", Brasaria_Statics.payUUID);
        Brasaria_Entry_Model m = Brasaria_Entry_Model.getInstance();
        if (m.userInfo != null) {
            b.put("userId", m.userInfo.getUserID());
        }
        if (m.mGameInfo != null) {
            b.put("roleId", m.mGameInfo.getRoleId());
            b.put("serverId", m.mGameInfo.getGameServerId());
        }
        b.put("time", System.currentTimeMillis());
        return b;
    }

    private void queue(String entry) {
        synchronized (mPending) {
            mPending.add(entry);
        }
    }

    /** One worker sends, in order: the kept logs first, then the waiting ones; it stops at a failure. */
    private void flush(final String base) {
        if (Brasaria_Statics.IsNull(base)) {
            return;
        }
        synchronized (this) {
            if (mSender == null) {
                mSender = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            mSender.execute(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = db(null);
                    if (db != null) {
                        Cursor c = db.rawQuery("SELECT id, log FROM logs ORDER BY id", null);
                        try {
                            while (c.moveToNext()) {
                                if (!post(base, c.getString(1))) {
                                    return;
                                }
                                db.execSQL("DELETE FROM logs WHERE id = ?", new Object[]{c.getLong(0)});
                            }
                        } finally {
                            c.close();
                        }
                    }
                    while (true) {
                        String log;
                        synchronized (mPending) {
                            log = mPending.poll();
                        }
                        if (log == null) {
                            return;
                        }
                        if (!post(base, log)) {
                            synchronized (mPending) {
                                mPending.addFirst(log);
                            }
                            return;
                        }
                    }
                }
            });
        }
    }

    /** False only when the server can't be reached; an answer of any kind means delivered. */
    private static boolean post(String base, String entry) {
        try {
            JSONObject e = new JSONObject(entry);
            return Brasaria_Go_Http.post(base + e.getString("path"), e.getJSONObject("body")) != null;
        } catch (JSONException e) {
            return true;
        }
    }
}
