/*
 * Part of the stand-in for the Facebook sign-in SDK (the served SDK needs Facebook's servers):
 * the Facebook profile signed in on this machine, a JSON object with "id", "name" and "email",
 * set by a test. With none, a login is cancelled.
 */
package com.facebook;

import org.json.JSONObject;

public final class LocalAccount {

    private static JSONObject profile;

    private LocalAccount() {
    }

    public static synchronized void setProfile(JSONObject profile) {
        LocalAccount.profile = profile;
    }

    public static synchronized JSONObject getProfile() {
        return profile;
    }
}
