/*
 * Stand-in for the publisher's backend server (accounts, sign-in checks, orders, gift codes, logs, update
 * check, notices, web pages). One JDK HttpServer on 127.0.0.1:PORT, state kept in memory, every answer
 * computed from the request. The SDK's client classes (brasaria.*) are written against this protocol:
 *
 * - API calls are POST with a JSON body, signed by the client: header X-Brasaria-Key = the SDK's public key,
 *   X-Brasaria-Sign = md5hex(body + md5hex(key + body.serviceId)). A bad sign is refused with code 40001.
 * - The answer is {"status":0,"code":21000,"message":"ok","data":{...}}, or {"status":0,"code":N,"message":..}
 *   when the request is refused. An unknown path answers HTTP 404.
 * - Pages are GET (query parameters) and answer HTML.
 * - user_url = http://127.0.0.1:PORT, statistics_url = user_url + "/stat".
 *   SvcApi:     /sdk/init.do, /stat/init.do, /stat/log.do, /sdk/deviceUniqueId.do, /sdk/heartbeat.do,
 *               /sdk/bindGame.do, /uMember/userLoginMgr.do, /sdk/notice.do, /sdk/notice.html,
 *               /sdk/service.html, /sdk/service/newReply.do
 *   AccountApi: /sdk/register.do, /sdk/login.do, /sdk/quickLogin.do, /sdk/loginAuth.do, /sdk/bindAccount.do,
 *               /sdk/logout.do, /sdk/deleteAccount.do, /sdk/userCenter.html, /sdk/toProtocol.do,
 *               /sdk/forgetPwd.do, /sdk/privacy.html, /sdk/payRecord.html
 *   PayApi:     /sdk/charge/order.do, /sdk/charge/gateway.html, /sdk/charge/query.do, /sdk/gift/exchange.do
 *               (it stands in for a billing service: no payment is taken, every order stays unpaid)
 * - Failure codes: 40001 bad sign, 21001 no such account, 21002 wrong password, 21003 account exists,
 *   21004 bad token, 21005 already bound, 22001 no such order, 22002 bad amount, 23001 unknown gift code,
 *   23002 gift code used up.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BackendServer {

    public static final int PORT = 18571;
    public static final String URL = "http://127.0.0.1:" + PORT;

    /** Every call received, in order, for a reader (a test or the launcher) to look back at. */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private static final Map<String, Handler> routes = new HashMap<String, Handler>();
    private static HttpServer server;

    public interface Handler {
        Object handle(Call c) throws Fail;
    }

    public static final class Call {
        public final String path;
        public final JSONObject body;
        public final Map<String, String> query;

        Call(String path, JSONObject body, Map<String, String> query) {
            this.path = path;
            this.body = body;
            this.query = query;
        }
    }

    public static final class Fail extends Exception {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        SvcApi.register();
        AccountApi.register();
        PayApi.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers the handler that the path had before. */
    public static Handler route(String path, Handler h) {
        return routes.put(path, h);
    }

    public static List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals(path)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler h = routes.get(path);
        if (h == null) {
            answer(ex, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> query = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        boolean post = "POST".equals(ex.getRequestMethod());
        String text = post ? read(ex.getRequestBody()) : "";
        JSONObject reply = new JSONObject();
        try {
            JSONObject body = post ? new JSONObject(text) : new JSONObject();
            Call call = new Call(path, body, query);
            calls.add(call);
            if (post) {
                String key = ex.getRequestHeaders().getFirst("X-Brasaria-Key");
                String secret = md5(key + body.optString("serviceId"));
                if (key == null || !md5(text + secret).equals(ex.getRequestHeaders().getFirst("X-Brasaria-Sign"))) {
                    throw new Fail(40001, "bad sign");
                }
            }
            Object data = h.handle(call);
            if (data instanceof String) {
                answer(ex, 200, "text/html; charset=utf-8", (String) data);
                return;
            }
            reply.put("status", 0).put("code", 21000).put("message", "ok").put("data", data);
        } catch (Fail f) {
            put(reply, f.code, f.getMessage());
        } catch (Exception e) {
            put(reply, 500, String.valueOf(e));
        }
        answer(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    private static void put(JSONObject reply, int code, String msg) {
        try {
            reply.put("status", 0).put("code", code).put("message", msg);
        } catch (Exception ignored) {
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
