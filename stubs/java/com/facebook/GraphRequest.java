/*
 * Stand-in for the Facebook sign-in SDK: the "me" request answers with the signed-in profile of
 * the access token, on the main thread. With a "fields" parameter only those fields are given,
 * and the email only when the "email" permission was asked for.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        String fields = "," + parameters.getString("fields", "").replace(" ", "") + ",";
        try {
            Iterator<String> keys = accessToken.profile.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                boolean asked = fields.equals(",,") || fields.contains("," + key + ",");
                if (asked && (!key.equals("email") || accessToken.permissions.contains("email"))) {
                    object.put(key, accessToken.profile.get(key));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }
}
