package com.zalmetra.olseramobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmetra.olseramobile.AppTest;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.utils.GlobalVars;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Helpers of the account tests: driving the sign-in from the drawer's account item, typing,
 * tapping, reading what a screen shows, and the stored and server-side user.
 */
abstract class AccountsAppTest extends AppTest {

    /** The app's per-store settings, as the settings of another store's build would give them. */
    static void useStore(String urlId, String accessToken) {
        GlobalVars.url_id = urlId;
        GlobalVars.access_token = accessToken;
    }

    /** Taps the drawer's last item, the account page (or the sign-in it asks for). */
    static void openAccountPage(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.actions);
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
    }

    /** Signs in on the demo store from the account page and returns the main screen showing it. */
    static MainActivity signedIn(String email, String password) {
        MainActivity main = startApp();
        openAccountPage(main);
        signInFor(main, email, password);
        assertTrue(shows(main, storedUser().getName()));
        return main;
    }

    static void signIn(Activity signin, String email, String password) {
        type(signin, R.id.edtEmail, email);
        type(signin, R.id.edtPassword, password);
        click(signin, R.id.btnSignIn);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Whether a shown text view of the activity's window (an AppMsg too) has this text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the AppMsg with this text, then lets its time run out. */
    static void waitForMessage(final Activity activity, final String text) {
        waitFor(() -> shows(activity, text));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** Waits for the list dialog the activity opens and taps the item with this text. */
    static void choose(String item) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static User storedUser() {
        return ComplexPreferences.getComplexPreferences(RuntimeEnvironment.getApplication(), "pref:user", 0)
                .getObject("user", User.class);
    }

    /** The user as the replacement server keeps it, or null. */
    JsonObject serverUser(String urlId, String email) {
        for (JsonElement user : serverStore(urlId).getAsJsonArray("users")) {
            if (email.equals(user.getAsJsonObject().get("email").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static void assertStoredUser(long id, String name) {
        assertEquals(id, storedUser().getId());
        assertEquals(name, storedUser().getName());
    }
}
