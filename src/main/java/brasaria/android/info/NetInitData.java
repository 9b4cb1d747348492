/*
 * parse copies the data object from the init reply into four fields. The user url it stores is the
 * prefix for the later order, gift, query and service requests.
 */
package brasaria.android.info;

import org.json.JSONObject;

/**
 * What the server's init answer tells the SDK.
 */
public class NetInitData {

    private String user_url;
    private String statistics_url;
    private boolean tipExitGame;
    private String tipExitGameText;

    public void parse(JSONObject data) {
        // The null fallback makes a missing url null rather than "", which IsNull then catches. A
        // missing tip flag reads false, and a missing tip text reads "".
        user_url = data.optString("user_url", null);
        statistics_url = data.optString("statistics_url", null);
        tipExitGame = data.optBoolean("tip_exit_game");
        tipExitGameText = data.optString("tip_exit_game_text");
    }

    public String getUser_url() {
        return user_url;
    }

    public String getStatistics_url() {
        return statistics_url;
    }

    public boolean getTipExitGame() {
        return tipExitGame;
    }

    public String getTipExitGameText() {
        return tipExitGameText;
    }
}
