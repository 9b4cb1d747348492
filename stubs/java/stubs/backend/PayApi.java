/*
 * Stand-in for the publisher's backend server: the pay routes (orders, the gateway page, gift codes). It stands
 * in for a billing service and answers unpaid: no payment is ever taken, and nothing here marks an order paid.
 */
package stubs.backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Pay routes of the backend stand-in (protocol in BackendServer). Orders are kept in memory.
 * - /sdk/charge/order.do {propId, chargeCash, currencyType, userId, roleId, serverId, debug, ...} ->
 *   {ssid, pbid (= propId), chargeType, channelData:{driver_url}}. chargeType is "1" (channel pay)
 *   when currencyType is "IAP", else "0" (this server's gateway page, which needs a currency to price
 *   the order: without one channelData has no driver_url). A chargeCash that is not a positive amount
 *   is refused with 22002. An order sent with debug true (SetDebug: the test box) is kept as a test order.
 * - GET /sdk/charge/gateway.html?ssid=.. the gateway page (it names a test order as one): its Pay link
 *   (&confirm=1) answers that the payment was not taken, its Cancel link (&confirm=0) that it was cancelled;
 *   either way the order stays unpaid. Brasaria_GW_Pay closes its web view once a page with "confirm=" has
 *   loaded, then asks query.do.
 * - /sdk/charge/query.do {ssid} -> {ssid, pbid, paid: false}; an unknown ssid -> 22001.
 * - /sdk/gift/exchange.do {giftCode} -> {packageId}, or {} for a code configured with an empty
 *   packageId. Codes come from stubs/backend/giftcodes.txt (code,packageId,uses); each success uses
 *   one: unknown code -> 23001, used up -> 23002.
 * The client reports a server it can't reach as code -1 (order, gift, query) and an order still
 * unpaid after the gateway as code 1.
 */
final class PayApi {

    private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private static final Map<String, String[]> gifts = new HashMap<String, String[]>();
    private static final AtomicInteger seq = new AtomicInteger();

    static void register() {
        loadGifts(new File("stubs/backend/giftcodes.txt"));
        BackendServer.route("/sdk/charge/order.do", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call c) throws BackendServer.Fail {
                String cash = c.body.optString("chargeCash");
                if (!cash.matches("\\d+(\\.\\d+)?") || Double.parseDouble(cash) <= 0) {
                    throw new BackendServer.Fail(22002, "bad amount");
                }
                String ssid = "SS" + System.currentTimeMillis() + seq.incrementAndGet();
                String currency = c.body.optString("currencyType");
                JSONObject order = new JSONObject();
                try {
                    order.put("ssid", ssid).put("pbid", c.body.optString("propId"))
                            .put("propName", c.body.optString("propName"))
                            .put("chargeCash", c.body.optString("chargeCash"))
                            .put("userId", c.body.optString("userId")).put("debug", c.body.optBoolean("debug"));
                    synchronized (orders) {
                        orders.put(ssid, order);
                    }
                    return new JSONObject().put("ssid", ssid).put("pbid", order.getString("pbid"))
                            .put("chargeType", "IAP".equals(currency) ? "1" : "0")
                            .put("channelData", new JSONObject().putOpt("driver_url", currency.length() == 0 ? null
                                    : BackendServer.URL + "/sdk/charge/gateway.html?ssid=" + ssid));
                } catch (Exception e) {
                    throw new BackendServer.Fail(500, e.toString());
                }
            }
        });
        BackendServer.route("/sdk/charge/gateway.html", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call c) throws BackendServer.Fail {
                String ssid = c.query.get("ssid");
                JSONObject order = order(ssid);
                String confirm = c.query.get("confirm");
                if ("1".equals(confirm)) {
                    return "<html><body><p>Payment not taken. Order " + ssid + "</p></body></html>";
                }
                if (confirm != null) {
                    return "<html><body><p>Cancelled. Order " + ssid + "</p></body></html>";
                }
                String link = "/sdk/charge/gateway.html?ssid=" + ssid + "&confirm=";
                return "<html><body><h3>" + (order.optBoolean("debug") ? "Test order: " : "")
                        + order.optString("propName") + "</h3><p>" + order.optString("chargeCash")
                        + "</p><p><a id=\"pay\" href=\"" + link + "1\">Pay</a> <a id=\"cancel\" href=\"" + link
                        + "0\">Cancel</a></p></body></html>";
            }
        });
        BackendServer.route("/sdk/charge/query.do", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call c) throws BackendServer.Fail {
                JSONObject order = order(c.body.optString("ssid"));
                JSONObject res = new JSONObject();
                put(res, "ssid", order.optString("ssid"));
                put(res, "pbid", order.optString("pbid"));
                put(res, "paid", false);
                return res;
            }
        });
        BackendServer.route("/sdk/gift/exchange.do", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call c) throws BackendServer.Fail {
                synchronized (gifts) {
                    String[] gift = gifts.get(c.body.optString("giftCode"));
                    if (gift == null) {
                        throw new BackendServer.Fail(23001, "unknown gift code");
                    }
                    int uses = Integer.parseInt(gift[1]);
                    if (uses <= 0) {
                        throw new BackendServer.Fail(23002, "gift code used up");
                    }
                    gift[1] = String.valueOf(uses - 1);
                    JSONObject res = new JSONObject();
                    if (gift[0].length() > 0) {
                        put(res, "packageId", gift[0]);
                    }
                    return res;
                }
            }
        });
    }

    private static JSONObject order(String ssid) throws BackendServer.Fail {
        synchronized (orders) {
            JSONObject order = ssid == null ? null : orders.get(ssid);
            if (order == null) {
                throw new BackendServer.Fail(22001, "no such order");
            }
            return order;
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception ignored) {
        }
    }

    /** Lines "code,packageId,uses"; # starts a comment. */
    private static void loadGifts(File file) {
        synchronized (gifts) {
            gifts.clear();
            try {
                BufferedReader in = new BufferedReader(new FileReader(file));
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.trim().split(",", -1);
                    if (f.length == 3 && !f[0].startsWith("#")) {
                        gifts.put(f[0].trim(), new String[]{f[1].trim(), f[2].trim()});
                    }
                }
                in.close();
            } catch (Exception e) {
                System.err.println("PayApi: no gift codes from " + file + ": " + e);
            }
        }
    }
}
