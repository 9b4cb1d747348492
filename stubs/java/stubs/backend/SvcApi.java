/*
 * Stand-in for the publisher's backend: its service routes (init data, statistics, device id, heartbeat, bind
 * game, update check, activity notice, customer service). State is kept in memory; the static setters let a
 * run or a test change what the server holds, as its operators would.
 */
package stubs.backend;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/** Routes of the backend stand-in (see BackendServer for the protocol). */
public final class SvcApi implements BackendServer.Handler {

    private static final String[] PATHS = {"/sdk/init.do", "/stat/init.do", "/stat/log.do",
            "/sdk/deviceUniqueId.do", "/sdk/heartbeat.do", "/sdk/bindGame.do", "/uMember/userLoginMgr.do",
            "/sdk/notice.do", "/sdk/notice.html", "/sdk/service.html", "/sdk/service/newReply.do"};

    /** The released version; the app's versionName by default, so no update is offered. */
    private static String version = "1.0.0";
    private static boolean force;
    /** When set, init tells the client to block play with this text. */
    private static String exitTip;
    private static final String notice = "New event this week: log in every day for a reward.";
    private static final Set<String> noticeSeen = new HashSet<String>();
    private static final Map<String, Integer> logCount = new HashMap<String, Integer>();
    private static final Map<String, Long> beats = new HashMap<String, Long>();
    private static final Map<String, Set<String>> roles = new HashMap<String, Set<String>>();
    private static final Map<String, List<String>> service = new HashMap<String, List<String>>();
    private static final Map<String, Integer> unread = new HashMap<String, Integer>();

    static void register() {
        SvcApi h = new SvcApi();
        for (String p : PATHS) {
            BackendServer.route(p, h);
        }
    }

    public static synchronized void setUpdate(String newVersion, boolean forced) {
        version = newVersion;
        force = forced;
    }

    public static synchronized void setExitTip(String text) {
        exitTip = text;
    }

    /** Customer service answers the user: an unread reply. */
    public static synchronized void reply(String userId, String text) {
        thread(userId).add("A: " + text);
        unread.put(userId, unread(userId) + 1);
    }

    @Override
    public Object handle(BackendServer.Call c) throws BackendServer.Fail {
        synchronized (SvcApi.class) {
            return answer(c);
        }
    }

    private static Object answer(BackendServer.Call c) throws BackendServer.Fail {
        JSONObject b = c.body;
        String user = c.query.containsKey("userId") ? c.query.get("userId") : b.optString("userId");
        switch (c.path) {
            case "/sdk/init.do":
                return obj("user_url", BackendServer.URL, "statistics_url", BackendServer.URL + "/stat",
                        "tip_exit_game", exitTip != null, "tip_exit_game_text", exitTip == null ? "" : exitTip);
            case "/stat/init.do":
            case "/stat/log.do":
                String launch = b.optString("launchUUID");
                Integer n = logCount.get(launch);
                logCount.put(launch, n = n == null ? 1 : n + 1);
                return obj("launchUUID", launch, "logId", b.optString("logId"), "logs", n);
            case "/sdk/deviceUniqueId.do":
                String id = b.optString("deviceUniqueId");
                if (id.length() == 0) {
                    String key = b.optString("androidId") + "/" + b.optString("udid");
                    id = BackendServer.md5("device:" + ("/".equals(key) ? UUID.randomUUID() : key)).substring(0, 16);
                }
                return obj("deviceUniqueId", id, "serviceCode", BackendServer.md5(id).substring(0, 8).toUpperCase());
            case "/sdk/heartbeat.do":
                long now = System.currentTimeMillis();
                beats.put(known(user), now);
                int online = 0;
                for (long t : beats.values()) {
                    online += now - t < 120000 ? 1 : 0;
                }
                return obj("userId", user, "online", online);
            case "/sdk/bindGame.do":
                if (!roles.containsKey(known(user))) {
                    roles.put(user, new HashSet<String>());
                }
                roles.get(user).add(b.optString("serverId") + "/" + b.optString("roleId"));
                return obj("userId", user, "roles", roles.get(user).size());
            case "/uMember/userLoginMgr.do":
                return obj("version", version, "force", force,
                        "url", "market://details?id=" + b.optString("packageName"));
            case "/sdk/notice.do":
                return obj("isNotice", !noticeSeen.contains(user),
                        "url", BackendServer.URL + "/sdk/notice.html?userId=" + enc(user));
            case "/sdk/notice.html":
                noticeSeen.add(user);
                return page("Notice", esc(notice));
            case "/sdk/service.html":
                String q = c.query.get("q");
                if (q != null && q.trim().length() > 0) {
                    thread(user).add("Q: " + q);
                }
                unread.remove(user);
                StringBuilder s = new StringBuilder("<p>Service code: " + esc(c.query.get("serviceCode")) + "</p>");
                for (String line : thread(user)) {
                    s.append("<p>").append(esc(line)).append("</p>");
                }
                s.append("<form><input type='hidden' name='userId' value='").append(esc(user))
                        .append("'><input name='q'><button>Ask</button></form>");
                return page("Customer service", s.toString());
            default: // /sdk/service/newReply.do
                return obj("count", unread(user));
        }
    }

    private static String known(String user) throws BackendServer.Fail {
        if (user == null || user.length() == 0) {
            throw new BackendServer.Fail(21001, "no such account");
        }
        return user;
    }

    private static List<String> thread(String user) {
        if (!service.containsKey(user)) {
            service.put(user, new ArrayList<String>());
        }
        return service.get(user);
    }

    private static int unread(String user) {
        Integer n = unread.get(user);
        return n == null ? 0 : n;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
