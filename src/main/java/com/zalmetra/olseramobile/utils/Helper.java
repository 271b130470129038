/*
 * Static helpers that keep no state of their own. One hashes the access token held in GlobalVars
 * for API requests. Two show or hide the on-screen keyboard through the activity's focused view
 * and do nothing when no view has the focus.
 */
package com.zalmetra.olseramobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Helper {
    /**
     * The enc_token of every API request: the lowercase hex SHA-256 of the access token's UTF-8
     * bytes.
     */
    public static String getEncryptedToken() {
        try {
            // GlobalVars.access_token must be set before the first call, because a null token
            // throws NullPointerException here.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(GlobalVars.access_token.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x writes a byte as two unsigned hex digits, so 0x0f gives 0f and -1 gives ff;
                // the 32 bytes of the hash give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows the keyboard for the view that has the focus.
     */
    public static void showSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
