/*
 * Stand-in for the ComplexPreferences library (objects kept as JSON in SharedPreferences),
 * written from the app's callers. One store serves every name the callers open.
 */
package br.com.kots.mob.complex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class ComplexPreferences {

    private static final String FILE_NAME = "complex_preferences";

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private final Gson gson = new Gson();

    private ComplexPreferences(Context context, int mode) {
        preferences = context.getSharedPreferences(FILE_NAME, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, mode);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, gson.toJson(object));
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    public void commit() {
        editor.commit();
    }
}
