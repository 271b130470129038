/*
 * Drives the account page and the profile screens against the in-process server: each test signs
 * Dewi in from the drawer's account item, then either reads the main screen's account page or
 * follows the intents the app starts into the profile and its edit screens. After an edit screen
 * finishes, the test checks the result in three places: the profile once it has been paused and
 * resumed, the user kept in the preferences, and the server's own store data. The picker test runs
 * its taps in one fixed order, because each higher pick changes what the lower buttons show and
 * require.
 */
package com.zalmetra.olseramobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zalmetra.olseramobile.DiscountVouchersActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProfileActivity;
import com.zalmetra.olseramobile.ProfileAddressEditActivity;
import com.zalmetra.olseramobile.ProfileEditActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SalesOrdersActivity;
import com.zalmetra.olseramobile.fragment.BannersFragment;
import com.zalmetra.olseramobile.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The account page, the profile and its edit screens, and logout.
 */
public class ProfileTest extends AccountsAppTest {

    /** Signs Dewi in and opens her profile from the account page. */
    private static ActivityController<ProfileActivity> profile() {
        // signedIn leaves the main screen on the account page, so the profile button is there to
        // click.
        MainActivity main = signedIn("dewi@example.com", "secret123");
        click(main, R.id.btnProfile);
        // The controller is returned instead of the activity so that a test can pause and resume
        // the profile after an edit screen finishes, and then read its texts again.
        return Robolectric.buildActivity(ProfileActivity.class, nextStarted(ProfileActivity.class)).setup();
    }

    /**
     * Draws a drawable into a 48 by 48 bitmap so that two avatars, each drawn at the same size and
     * bounds, can be compared pixel by pixel with sameAs.
     */
    private static Bitmap picture(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The name and its letter avatar; the orders, vouchers and profile buttons open their screens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void accountPageShowsTheUserAndOpensItsScreens() {
        // The test runs in native graphics mode so that drawing the avatar yields pixels worth
        // comparing.
        MainActivity main = signedIn("dewi@example.com", "secret123");
        assertEquals("Dewi Lestari", text(main, R.id.tvUser));
        Bitmap avatar = picture(((ImageView) main.findViewById(R.id.ivPhoto)).getDrawable());
        int accent = main.getResources().getColor(R.color.accent);
        // "D" must match and "L" must not, so the round letter comes from the first word of "Dewi
        // Lestari", drawn in the accent colour.
        assertTrue(avatar.sameAs(picture(TextDrawable.builder().buildRound("D", accent))));
        assertFalse(avatar.sameAs(picture(TextDrawable.builder().buildRound("L", accent))));

        click(main, R.id.btnOpenOrders);
        // Open and past orders share SalesOrdersActivity and differ only by the "status" extra;
        // open() also asserts that each button started that class.
        assertEquals("P", open(SalesOrdersActivity.class).getIntent().getStringExtra("status"));
        click(main, R.id.btnPastOrders);
        assertEquals("Z", open(SalesOrdersActivity.class).getIntent().getStringExtra("status"));
        click(main, R.id.btnDiscountVouchers);
        open(DiscountVouchersActivity.class);
        // Each click starts one activity and open() takes it from the queue, so every nextStarted
        // sees only the start that the click before it made.
        click(main, R.id.btnProfile);
        assertEquals("dewi@example.com", text(open(ProfileActivity.class), R.id.tvEmail));
    }

    /** The edited name and phone reach the server, the stored user and the profile. */
    @Test
    public void editProfileShowsTheNewNameAndPhone() {
        ActivityController<ProfileActivity> profile = profile();
        assertEquals("081234567890", text(profile.get(), R.id.tvPhone));
        click(profile.get(), R.id.btnEditProfile);
        ProfileEditActivity edit = open(ProfileEditActivity.class);
        assertEquals("Dewi Lestari", text(edit, R.id.edtName));
        type(edit, R.id.edtName, "Dewi Kartika");
        type(edit, R.id.edtPhone, "0811222333");
        click(edit, R.id.btnUpdate);
        // The update goes through the server, so the test waits for the edit screen to finish
        // before it reads anything.
        waitFor(edit::isFinishing);

        // The profile is paused and resumed as if the edit screen had covered it; the new texts
        // are expected only after this.
        profile.pause().resume();
        assertEquals("Dewi Kartika", text(profile.get(), R.id.tvName));
        assertEquals("0811222333", text(profile.get(), R.id.tvPhone));
        assertEquals("0811222333", storedUser().getPhone());
        // The server's copy is checked as well, so the name cannot have changed only on the
        // device.
        assertEquals("Dewi Kartika", serverUser("demo", "dewi@example.com").get("name").getAsString());
    }

    /** State, city and subdistrict picked anew; the address reaches the stored user and the profile. */
    @Test
    public void editAddressWithThePickers() {
        ActivityController<ProfileActivity> profile = profile();
        assertEquals("Jl. Kenanga No. 7, Kebayoran Baru, Jakarta Selatan, DKI Jakarta, Indonesia, 12110",
                text(profile.get(), R.id.tvAddress));
        click(profile.get(), R.id.btnEditAddress);
        ProfileAddressEditActivity edit = open(ProfileAddressEditActivity.class);
        // The state button starts from the user's saved state, DKI Jakarta.
        assertEquals("DKI Jakarta", text(edit, R.id.btnState));
        click(edit, R.id.btnState);
        // choose waits for the list dialog to show, taps the item with that text and settles; the
        // levels go state, city, subdistrict.
        choose("Jawa Barat");
        click(edit, R.id.btnCity);
        choose("Bandung");
        click(edit, R.id.btnSubdistrict);
        choose("Coblong");
        type(edit, R.id.edtAddress, "Jl. Dago No. 9");
        type(edit, R.id.edtPostalCode, "40135");
        click(edit, R.id.btnUpdate);
        waitFor(edit::isFinishing);

        User user = storedUser();
        // The ids of the chosen state and subdistrict, as the stored user keeps them beside the
        // address text.
        assertEquals(32, user.getStateId());
        assertEquals(327301, user.getSubdistrictId());
        profile.pause().resume();
        // The profile joins street, subdistrict, city, state, country and postal code with ", ".
        assertEquals("Jl. Dago No. 9, Coblong, Bandung, Jawa Barat, Indonesia, 40135", text(profile.get(), R.id.tvAddress));
    }

    /**
     * The edit screens' checks: a required name and address; a new state resets city and subdistrict,
     * a new city the subdistrict, and each level is then required again.
     */
    @Test
    public void editsRequireTheirFieldsAndAHigherPickResetsTheLowerOnes() {
        ActivityController<ProfileActivity> profile = profile();
        click(profile.get(), R.id.btnEditProfile);
        ProfileEditActivity editProfile = open(ProfileEditActivity.class);
        // An empty name is refused on the screen itself: the field gets the required error and the
        // screen stays open.
        type(editProfile, R.id.edtName, "");
        click(editProfile, R.id.btnUpdate);
        assertEquals(editProfile.getString(R.string.error_required), error(editProfile, R.id.edtName));
        assertFalse(editProfile.isFinishing());

        // The profile edit screen is left open; the address screen is started from the profile all
        // the same.
        click(profile.get(), R.id.btnEditAddress);
        ProfileAddressEditActivity edit = open(ProfileAddressEditActivity.class);
        type(edit, R.id.edtAddress, "");
        click(edit, R.id.btnUpdate);
        assertEquals(edit.getString(R.string.error_required), error(edit, R.id.edtAddress));
        type(edit, R.id.edtAddress, "Jl. Dago No. 9");

        click(edit, R.id.btnState);
        // Choosing the same state again still counts as a new pick: city and subdistrict fall back
        // to their prompts.
        choose("DKI Jakarta");
        assertEquals(edit.getString(R.string.select_city), text(edit, R.id.btnCity));
        assertEquals(edit.getString(R.string.select_district), text(edit, R.id.btnSubdistrict));
        click(edit, R.id.btnSubdistrict);
        // Without a city, the subdistrict button shows a message instead of a list.
        waitForMessage(edit, edit.getString(R.string.error_city_required));
        click(edit, R.id.btnCity);
        choose("Jakarta Pusat");
        click(edit, R.id.btnUpdate);
        // A city without a subdistrict blocks the update with a message.
        waitForMessage(edit, edit.getString(R.string.error_district_required));
        click(edit, R.id.btnSubdistrict);
        choose("Menteng");
        click(edit, R.id.btnCity);
        // A new city after a subdistrict was picked resets the subdistrict to its prompt, so the
        // update is refused again.
        choose("Jakarta Selatan");
        assertEquals(edit.getString(R.string.select_district), text(edit, R.id.btnSubdistrict));
        click(edit, R.id.btnUpdate);
        waitForMessage(edit, edit.getString(R.string.error_district_required));
        // Every update in this test was refused, so the stored subdistrict id is still the one the
        // user had at sign-in.
        assertEquals(317401, storedUser().getSubdistrictId());
    }

    /** Logout clears the stored user and the main screen goes back to its start page. */
    @Test
    public void logoutClearsTheUserAndShowsTheStartPage() {
        MainActivity main = signedIn("dewi@example.com", "secret123");
        click(main, R.id.btnLogout);
        settle();
        // After logout the stored user reads back with id 0, not as null.
        assertEquals(0, storedUser().getId());
        // On this store the main screen stays open and shows its banner start page instead of
        // finishing.
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(BannersFragment.TAG).isVisible());
    }
}
