/*
 * Holds the game's server, role and version values as strings that start out null until a setter
 * runs. Brasaria_Entry_Model keeps one instance, and the order, gift and customer-service requests
 * read the role and server ids from it.
 */
package brasaria.android.info;

/**
 * The game's server, role and versions, as the game last reported them.
 */
public class GameInfo {

    public static String GameType;

    private String gameServerName;
    private String gameServerId;
    private String roleName;
    private String roleId;
    /**
     * Levels are stored as plain strings. Nothing here parses them or checks their range.
     */
    private String roleLv;
    private String roleVipLv;
    private String gameResVersion;
    private String gameVersion;

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLv() {
        return roleLv;
    }

    public void setRoleLv(String roleLv) {
        this.roleLv = roleLv;
    }

    public String getRoleVipLv() {
        return roleVipLv;
    }

    public void setRoleVipLv(String roleVipLv) {
        this.roleVipLv = roleVipLv;
    }

    public void setGameResVersion(String gameResVersion) {
        this.gameResVersion = gameResVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
