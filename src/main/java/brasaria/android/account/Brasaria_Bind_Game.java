/*
 * Posts the logged-in user's id and token, together with the current role from
 * Brasaria_Entry_Model.mGameInfo (server id and name, role id, name and level), to the backend's
 * bind-game request. The reply is only logged; nothing is retried or reported to the game.
 */
package brasaria.android.account;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Tells the server which game role (server, role) the logged-in user plays.
 */
public class Brasaria_Bind_Game {

    /**
     * The activity is neither kept nor used.
     */
    public Brasaria_Bind_Game(Activity activity) {
    }

    public void bindGame() {
        GameInfo game = Brasaria_Entry_Model.getInstance().mGameInfo;
        JSONObject body = new JSONObject();
        try {
            body.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
            body.put("token", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
            body.put("serverId", game.getGameServerId());
            body.put("serverName", game.getGameServerName());
            body.put("roleId", game.getRoleId());
            body.put("roleName", game.getRoleName());
            body.put("roleLevel", game.getRoleLv());
        } catch (Exception e) {
            // If any field can't be read, the whole request is dropped rather than sent
            // half-filled.
            return;
        }
        Brasaria_Go_Http.postAsync(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
                + "/sdk/bindGame.do", body, new Brasaria_Go_Http.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                Logs.i("info", "bindGame " + reply);
            }
        });
    }
}
