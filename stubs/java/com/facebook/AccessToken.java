/* Stand-in for the Facebook SDK (com.facebook): the signed-in user's token, kept as the current one. */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken t) {
        sCurrent = t;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
