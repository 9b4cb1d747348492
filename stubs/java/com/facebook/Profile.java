/* Stand-in for the Facebook SDK (com.facebook): the signed-in user's profile, kept as the current one. */
package com.facebook;

public class Profile {
    private static Profile sCurrent;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile p) {
        sCurrent = p;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
