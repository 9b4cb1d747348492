/*
 * Sends a JSON body with an HTTP POST and reads the whole reply as UTF-8 text. Any failure is
 * logged and turned into an empty string.
 */
package com.meldelix.basic.utils;

import com.meldelix.basic.core.BasicSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetUtil {

    public static String doPostJson(String url, JSONObject json) {
        // A null object posts an empty body rather than the text null.
        return doPostJson(url, json == null ? "" : json.toString());
    }

    /**
     * Posts body as JSON and answers the reply text, or "" when the post fails (callers parse it).
     * Blocking: call off the main thread.
     */
    public static String doPostJson(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connecting and reading each give up after 15 seconds, which ends in the empty-string
            // result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            // HttpURLConnection throws here for error statuses, so a 4xx or 5xx reply also returns
            // an empty string; a successful empty body gives the same text.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            BasicSDKLog.e("post to " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
