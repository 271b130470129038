/*
 * Drives sign-up along the two ways the app reaches it, then checks what the app stored and what
 * the server recorded. On a store without required sign-in, sign-in finishes with a result; the
 * test hands that result back to the main screen, which then starts sign-up. On a store that
 * requires sign-in, sign-in starts sign-up itself, and a finished sign-up leads back into the main
 * screen through the splash.
 */
package com.zalmetra.olseramobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SigninActivity;
import com.zalmetra.olseramobile.SignupActivity;
import com.zalmetra.olseramobile.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sign-up, reached by "sign up now" from sign-in.
 */
public class SignupTest extends AccountsAppTest {

    /**
     * Every field is refilled on each call so that no earlier input carries over; the phone is
     * always "0856777", which the first test looks for on the server.
     */
    private static void fill(Activity signup, String name, String email, String password, String repeat) {
        type(signup, R.id.edtName, name);
        type(signup, R.id.edtEmail, email);
        type(signup, R.id.edtPhone, "0856777");
        type(signup, R.id.edtPassword, password);
        type(signup, R.id.edtRepeatPassword, repeat);
    }

    /** Sign-in's "sign up now" on a store that doesn't require sign-in: the main screen asks for sign-up. */
    private static Intent signUpRequest(MainActivity main) {
        openAccountPage(main);
        // The request intent is kept so that sign-in's result can be handed back to the main
        // screen that started it.
        Intent request = nextStarted(SigninActivity.class);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, request).setup().get();
        click(signin, R.id.tvSignupNow);
        assertTrue(signin.isFinishing());
        // Only after the main screen gets sign-in's result does it start sign-up, whose intent is
        // returned for the caller to build and later answer.
        returnResult(signin, main, request);
        return nextStarted(SignupActivity.class);
    }

    /** Sign-in hands "sign up" back to the main screen, which opens sign-up; then the account page. */
    @Test
    public void signUpThroughTheMainScreenOpensTheAccountPage() {
        MainActivity main = startApp();
        Intent request = signUpRequest(main);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, request).setup().get();
        fill(signup, "Sari Dewi", "sari@example.com", "sari1234", "sari1234");
        ((CheckBox) signup.findViewById(R.id.chkSubscribe)).setChecked(false);
        click(signup, R.id.btnSignup);
        waitFor(signup::isFinishing);
        returnResult(signup, main, request);

        assertEquals("Sari Dewi", text(main, R.id.tvUser));
        // Dewi is user 1 on the demo store, so the new user gets id 2.
        assertStoredUser(2, "Sari Dewi");
        JsonObject recorded = serverUser("demo", "sari@example.com");
        assertEquals("0856777", recorded.get("phone").getAsString());
        // The server keeps the password as typed, under "_password".
        assertEquals("sari1234", recorded.get("_password").getAsString());
        assertEquals(0, recorded.get("_newsletter").getAsInt());
    }

    /** Sign-up on a store that requires sign-in: straight to sign-up, then into the main screen. */
    @Test
    public void signUpWhereSignInIsRequiredLeadsIntoTheMainScreen() {
        // Switches to the "club" store, which requires sign-in, so the main screen finishes as
        // soon as the app starts.
        useStore("club", "club-token-9012");
        assertTrue(startApp().isFinishing());
        SigninActivity signin = open(SigninActivity.class);
        click(signin, R.id.tvSignupNow);
        // Here sign-in finishes and starts sign-up itself; no result goes to the main screen.
        assertTrue(signin.isFinishing());

        SignupActivity signup = open(SignupActivity.class);
        fill(signup, "Andi Wijaya", "andi@example.com", "andi1234", "andi1234");
        click(signup, R.id.btnSignup);
        waitFor(signup::isFinishing);
        // Andi is the first user on the club store, so he gets id 1.
        assertStoredUser(1, "Andi Wijaya");
        assertEquals(1, serverUser("club", "andi@example.com").get("_newsletter").getAsInt());

        // After sign-up the app starts the main screen, which in turn starts the splash; the
        // second main screen shows the store's name.
        open(MainActivity.class);
        final SplashActivity splash = open(SplashActivity.class);
        waitFor(splash::isFinishing);
        assertEquals("Book Club", text(open(MainActivity.class), R.id.navTitle));
    }

    /** Sign-up's checks: required name, e-mail form, the password confirmation, a taken e-mail. */
    @Test
    public void signUpChecksItsFieldsAndAnEmailAlreadyTaken() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signUpRequest(startApp())).setup().get();
        // The first three checks fail on the screen itself, so their errors can be read right
        // after the tap.
        fill(signup, "", "dewi@example.com", "secret123", "secret123");
        click(signup, R.id.btnSignup);
        assertEquals(signup.getString(R.string.error_required), error(signup, R.id.edtName));
        fill(signup, "Dewi", "dewi@example", "secret123", "secret123");
        click(signup, R.id.btnSignup);
        assertEquals(signup.getString(R.string.error_invalid_email), error(signup, R.id.edtEmail));
        fill(signup, "Dewi", "dewi@example.com", "secret123", "secret321");
        click(signup, R.id.btnSignup);
        // Only the presence of an error on the confirmation field is checked, not its text.
        assertTrue(error(signup, R.id.edtRepeatPassword) != null);

        fill(signup, "Dewi", "dewi@example.com", "secret123", "secret123");
        click(signup, R.id.btnSignup);
        // Once all fields pass, the server refuses Dewi's e-mail: the button shows its label
        // again, the screen stays open and nobody is stored.
        waitForMessage(signup, "This email is already registered");
        assertEquals(signup.getString(R.string.signup), text(signup, R.id.btnSignup));
        assertFalse(signup.isFinishing());
        assertNull(storedUser());
    }
}
