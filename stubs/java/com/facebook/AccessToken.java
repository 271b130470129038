/*
 * Stand-in for the Facebook sign-in SDK: the grant of a login, the signed-in profile and the read
 * permissions asked for.
 */
package com.facebook;

import org.json.JSONObject;

import java.util.List;

public final class AccessToken {

    final JSONObject profile;
    final List<String> permissions;

    public AccessToken(JSONObject profile, List<String> permissions) {
        this.profile = profile;
        this.permissions = permissions;
    }
}
