/*
 * Sends JSON POST requests to the SDK's server. post fills in missing common fields from the
 * config and statics, signs the body, writes it and parses the reply as JSON, returning null on
 * any failure. postAsync runs post on a new thread and hands the result to the model activity's UI
 * thread. md5 gives the lowercase hex digest used in the signature header.
 */
package brasaria.tools.android.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's requests to its server: a signed JSON POST answered by the envelope
 * {"status","code","message","data"}.
 */
public class Brasaria_Go_Http {

    /** Seconds, set by the game through setHttpTimeOut; 0 keeps the default. */
    public static int TimeOutForGame = 0;
    /**
     * Seconds, used whenever TimeOutForGame isn't positive.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    public interface Callback {
        void onResult(JSONObject reply);
    }

    public static String serverUrl() {
        return Brasaria_Statics.get_cfg_value("serverUrl");
    }

    /** Blocking: the reply, or null when the server can't be reached or answers no JSON. */
    public static JSONObject post(String url, JSONObject body) {
        try {
            String[] common = {"serviceId", "channelId", "opid"};
            for (String key : common) {
                // Fields the caller already set are kept and only missing ones are added; the
                // caller's body object itself is changed.
                if (!body.has(key)) {
                    body.put(key, Brasaria_Statics.get_cfg_value(key));
                }
            }
            if (!body.has("deviceUniqueId")) {
                body.put("deviceUniqueId", Brasaria_Statics.DeviceUniqueId);
            }
            if (!body.has("gameVersion")) {
                body.put("gameVersion", Brasaria_Statics.getAppVersion(Brasaria_Entry_Model.mActivity));
            }
            // The body is serialized once, so the signed text and the bytes sent are exactly the
            // same.
            String text = body.toString();
            // Example: TimeOutForGame 0 gives 15 * 1000 = 15000 ms, used for both the connect and
            // the read timeout.
            int timeout = (TimeOutForGame > 0 ? TimeOutForGame : DEFAULT_TIMEOUT) * 1000;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("X-Brasaria-Key", Brasaria_Statics.Brasaria_kkey);
            // The signature is the hex MD5 of the body text with the secret key appended.
            conn.setRequestProperty("X-Brasaria-Sign", md5(text + Brasaria_Statics.SecretKey));
            OutputStream out = conn.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
            // An HTTP error status makes getInputStream throw, so it ends in the catch and returns
            // null, just like an unreachable server.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads in 4096-byte chunks until read reports the end of the stream with -1.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            conn.disconnect();
            // A reply that isn't a JSON object throws here and is also turned into null.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            Logs.e("info", "post " + url + " failed: " + e);
            return null;
        }
    }

    /** post on a worker thread; the reply (or null) is handed to cb on the UI thread. */
    public static void postAsync(final String url, final JSONObject body, final Callback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = post(url, body);
                // The model's activity must be set; cb runs even when reply is null, so every
                // callback has to handle null.
                Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResult(reply);
                    }
                });
            }
        }).start();
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // & 0xff turns the signed byte into 0..255, so byte -1 becomes "ff" rather than a
                // sign-extended value; %02x pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
