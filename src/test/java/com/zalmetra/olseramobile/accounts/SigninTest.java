package com.zalmetra.olseramobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.facebook.LocalAccount;
import com.zalmetra.olseramobile.ForgotPasswordActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SigninActivity;
import com.zalmetra.olseramobile.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sign-in with email and password, with Facebook, the sign-in gate of a store that requires it,
 * and the forgotten password.
 */
public class SigninTest extends AccountsAppTest {

    @After
    public void signOutOfFacebook() {
        LocalAccount.setProfile(null);
    }

    /** The account item asks for sign-in, and after it the account page shows. */
    @Test
    public void signInOpensTheAccountPage() {
        MainActivity main = signedIn("dewi@example.com", "secret123");
        assertEquals("Dewi Lestari", text(main, R.id.tvUser));
        assertStoredUser(1, "Dewi Lestari");
    }

    /** Sign-in's checks: required and e-mail fields, and a wrong password refused by the server. */
    @Test
    public void signInRefusesMissingOrMalformedFieldsAndAWrongPassword() {
        openAccountPage(startApp());
        SigninActivity signin = open(SigninActivity.class);
        signIn(signin, "", "secret123");
        assertEquals(signin.getString(R.string.error_required), error(signin, R.id.edtEmail));
        signIn(signin, "dewi.example.com", "secret123");
        assertEquals(signin.getString(R.string.error_invalid_email), error(signin, R.id.edtEmail));
        signIn(signin, "dewi@example.com", "");
        assertEquals(signin.getString(R.string.error_required), error(signin, R.id.edtPassword));

        signIn(signin, "dewi@example.com", "secret999");
        waitForMessage(signin, "Wrong email or password");
        assertEquals(signin.getString(R.string.signin), text(signin, R.id.btnSignIn));
        assertFalse(signin.isFinishing());
        assertNull(storedUser());
    }

    /**
     * A store that requires sign-in: sign-in comes before the main screen and
     * leads into it; logout clears the user and goes back to sign-in.
     */
    @Test
    public void aStoreThatRequiresSignInGatesTheMainScreen() {
        useStore("members", "members-token-5678");
        assertTrue(startApp().isFinishing());
        SigninActivity signin = open(SigninActivity.class);
        assertEquals(View.GONE, signin.findViewById(R.id.layoutSignup).getVisibility());
        signIn(signin, "budi@example.com", "member123");
        waitFor(signin::isFinishing);
        assertStoredUser(1, "Budi Santoso");

        open(MainActivity.class);
        final SplashActivity splash = open(SplashActivity.class);
        waitFor(splash::isFinishing);
        MainActivity main = open(MainActivity.class);
        assertEquals("Members Club", text(main, R.id.navTitle));

        openAccountPage(main);
        settle();
        click(main, R.id.btnLogout);
        assertEquals(0, storedUser().getId());
        assertTrue(main.isFinishing());
        nextStarted(SigninActivity.class);
    }

    /** Facebook's profile signs in (here a new customer) and the account page shows. */
    @Test
    public void facebookSignInOpensTheAccountPage() throws Exception {
        MainActivity main = startApp();
        openAccountPage(main);
        Intent request = nextStarted(SigninActivity.class);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, request).setup().get();
        LocalAccount.setProfile(new JSONObject().put("id", "fb-77").put("name", "Rina Wati").put("email", "rina@example.com"));
        click(signin, R.id.btnFacebook);
        waitFor(signin::isFinishing);
        returnResult(signin, main, request);

        assertEquals("Rina Wati", text(main, R.id.tvUser));
        assertStoredUser(2, "Rina Wati");
        assertEquals("fb-77", serverUser("demo", "rina@example.com").get("_fb_id").getAsString());
    }

    /** Facebook sign-in's other outcomes: a profile without e-mail, and no Facebook profile at all. */
    @Test
    public void facebookWithoutAnEmailOrAProfileSignsNobodyIn() throws Exception {
        openAccountPage(startApp());
        SigninActivity signin = open(SigninActivity.class);
        LocalAccount.setProfile(new JSONObject().put("id", "fb-78").put("name", "Tanpa Surel"));
        click(signin, R.id.btnFacebook);
        waitForMessage(signin, signin.getString(R.string.could_not_retrieve_email_from_fb));

        LocalAccount.setProfile(null);
        click(signin, R.id.btnFacebook);
        waitForMessage(signin, "Cancelled");
        assertFalse(signin.isFinishing());
        assertNull(storedUser());
    }

    /** From sign-in to the forgotten-password form; an unknown e-mail, then the success text. */
    @Test
    public void forgotPasswordShowsTheSuccessText() {
        openAccountPage(startApp());
        click(open(SigninActivity.class), R.id.tvForgotPassword);
        final ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        click(forgot, R.id.btnRetrievePassword);
        assertEquals(forgot.getString(R.string.error_required), error(forgot, R.id.edtEmail));
        type(forgot, R.id.edtEmail, "nobody@example.com");
        click(forgot, R.id.btnRetrievePassword);
        waitForMessage(forgot, "No account with this email");
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.layoutForm).getVisibility());

        type(forgot, R.id.edtEmail, "dewi@example.com");
        click(forgot, R.id.btnRetrievePassword);
        waitFor(() -> forgot.findViewById(R.id.tvSuccess).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.layoutForm).getVisibility());
        assertTrue(shows(forgot, forgot.getString(R.string.label_recover_success)));
    }
}
