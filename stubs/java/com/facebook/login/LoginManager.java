/*
 * Stand-in for the Facebook SDK (com.facebook.login): signs in this device's local identity (the
 * first user of GraphRequest's local graph) without network, setting the current AccessToken and
 * Profile; logOut clears them.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import java.util.UUID;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public AccessToken logIn() {
        String[] me = GraphRequest.localUser();
        AccessToken t = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), me[0]);
        AccessToken.setCurrentAccessToken(t);
        Profile.setCurrentProfile(new Profile(me[0], me[1]));
        return t;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
