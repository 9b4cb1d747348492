/*
 * Stand-in for the publisher's backend server: the account routes (see BackendServer for the protocol).
 * Accounts live in memory: named accounts (type 0), one guest per device (type 1), Facebook users (type 2).
 */
package stubs.backend;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi implements BackendServer.Handler {

    private static final class Account {
        String id, name, pwd, loginType;
        int type;
    }

    private static final Map<String, Account> byName = new HashMap<String, Account>();
    /** "dev:" + device key -> guest, "fb:" + Facebook uid -> Facebook user. */
    private static final Map<String, Account> byKey = new HashMap<String, Account>();
    private static final Map<String, Account> byToken = new HashMap<String, Account>();
    private static int lastId = 100000;

    static void register() {
        AccountApi h = new AccountApi();
        for (String p : new String[] {"register.do", "login.do", "quickLogin.do", "loginAuth.do", "bindAccount.do",
                "logout.do", "deleteAccount.do", "userCenter.html", "toProtocol.do", "forgetPwd.do", "privacy.html",
                "payRecord.html"}) {
            BackendServer.route("/sdk/" + p, h);
        }
    }

    @Override
    public synchronized Object handle(BackendServer.Call c) throws BackendServer.Fail {
        JSONObject b = c.body;
        String name = b.optString("userName"), pwd = b.optString("password");
        try {
            switch (c.path.substring(5)) {
                case "register.do":
                    if (byName.containsKey(name)) {
                        throw new BackendServer.Fail(21003, "account exists");
                    }
                    return login(add(name, pwd, 0, "0201"));
                case "login.do": {
                    Account a = byName.get(name);
                    if (a == null) {
                        throw new BackendServer.Fail(21001, "no such account");
                    }
                    if (!a.pwd.equals(pwd)) {
                        throw new BackendServer.Fail(21002, "wrong password");
                    }
                    return login(a);
                }
                case "quickLogin.do": {
                    // The device's guest is found by either key the client sends, and then answers to both.
                    String[] keys = {b.optString("deviceUniqueId"), b.optString("deviceId")};
                    Account a = null;
                    for (String k : keys) {
                        if (a == null && k.length() > 0) {
                            a = byKey.get("dev:" + k);
                        }
                    }
                    if (a == null) {
                        a = add(null, "", 1, "0202");
                    }
                    for (String k : keys) {
                        if (k.length() > 0) {
                            byKey.put("dev:" + k, a);
                        }
                    }
                    return login(a);
                }
                case "loginAuth.do": {
                    String uid = b.optString("uid");
                    if (uid.length() == 0 || b.optString("accessToken").length() == 0) {
                        throw new BackendServer.Fail(21004, "bad token");
                    }
                    Account a = byKey.get("fb:" + uid);
                    if (a == null) {
                        a = add(b.optString("nickName", "fb" + uid), "", 2, "0231");
                        byKey.put("fb:" + uid, a);
                    }
                    return login(a);
                }
                case "bindAccount.do": {
                    Account a = user(b.optString("token"));
                    if (a.type != 1) {
                        throw new BackendServer.Fail(21005, "already bound");
                    }
                    if (byName.containsKey(name)) {
                        throw new BackendServer.Fail(21003, "account exists");
                    }
                    a.name = name;
                    a.pwd = pwd;
                    a.type = 0;
                    a.loginType = "0201";
                    byName.put(name, a);
                    // The device's next quick login makes a new guest.
                    byKey.values().removeAll(Collections.singleton(a));
                    return data(b.optString("token"), a);
                }
                case "logout.do":
                    user(b.optString("token"));
                    byToken.remove(b.optString("token"));
                    return new JSONObject();
                case "deleteAccount.do": {
                    Account a = user(b.optString("token"));
                    for (Map<String, Account> m : Arrays.asList(byName, byKey, byToken)) {
                        m.values().removeAll(Collections.singleton(a));
                    }
                    return new JSONObject().put("userId", a.id);
                }
                case "userCenter.html": {
                    Account a = byToken.get(c.query.get("token"));
                    return page("User center", a == null ? "<p>Not signed in.</p>"
                            : "<p>Account: " + esc(a.name) + "</p><p>User id: " + a.id + "</p><p>Type: "
                            + (a.type == 0 ? "account" : a.type == 1 ? "guest" : "Facebook") + "</p>");
                }
                case "payRecord.html": {
                    Account a = byToken.get(c.query.get("token"));
                    if (a == null) {
                        return page("Payment record", "<p>Not signed in.</p>");
                    }
                    StringBuilder rows = new StringBuilder();
                    for (BackendServer.Call o : BackendServer.callsTo("/sdk/charge/order.do")) {
                        if (a.id.equals(o.body.optString("userId"))) {
                            rows.append("<li>").append(esc(o.body.optString("propId"))).append(" ")
                                    .append(esc(o.body.optString("chargeCash"))).append(" ")
                                    .append(esc(o.body.optString("currencyType")))
                                    .append(o.body.optBoolean("debug") ? " (test order)" : "").append("</li>");
                        }
                    }
                    return page("Payment record", rows.length() == 0 ? "<p>No payments yet.</p>"
                            : "<ul>" + rows + "</ul>");
                }
                case "toProtocol.do":
                    return page("User agreement", "<p>By playing you agree to the terms of service.</p>");
                case "forgetPwd.do":
                    return page("Forgot password", "<p>Contact customer service with your account name to reset "
                            + "your password.</p>");
                default:
                    return page("Privacy policy", "<p>We keep your account name, device id and payments only to "
                            + "run the game.</p>");
            }
        } catch (JSONException e) {
            throw new BackendServer.Fail(500, String.valueOf(e));
        }
    }

    private static Account add(String name, String pwd, int type, String loginType) {
        Account a = new Account();
        a.id = String.valueOf(++lastId);
        a.name = name == null ? "guest" + a.id : name;
        a.pwd = pwd;
        a.type = type;
        a.loginType = loginType;
        if (type == 0) {
            byName.put(name, a);
        }
        return a;
    }

    private static Account user(String token) throws BackendServer.Fail {
        Account a = byToken.get(token);
        if (a == null) {
            throw new BackendServer.Fail(21004, "bad token");
        }
        return a;
    }

    /** A new session: answers {"token", "userInfo":{userId, userName, userType, loginType}}. */
    private static JSONObject login(Account a) throws JSONException {
        String token = BackendServer.md5(a.id + System.nanoTime());
        byToken.put(token, a);
        return data(token, a);
    }

    private static JSONObject data(String token, Account a) throws JSONException {
        return new JSONObject().put("token", token).put("userInfo", new JSONObject().put("userId", a.id)
                .put("userName", a.name).put("userType", a.type).put("loginType", a.loginType));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }
}
