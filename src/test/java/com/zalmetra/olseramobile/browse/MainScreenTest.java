/*
 * Robolectric tests that drive the main activity through its navigation drawer, the Back key and
 * the home banners grid. Each test starts the app afresh, opens pages by drawer label and checks
 * the fragment now in the content area against the fixture data from the test API server. The
 * expected strings give a page's title and then its cards in brackets, with each card's texts
 * joined by '|'. The failure cases stop the shared server partway through a test so that later
 * loads fail.
 */
package com.zalmetra.olseramobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SigninActivity;
import com.zalmetra.olseramobile.fragment.BannersFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's drawer, Back and exit, and the banners page.
 */
public class MainScreenTest extends BrowseTest {

    @Test
    public void drawerItemsOpenTheirContent() {
        MainActivity main = startApp();

        // The home page starts as the banners grid, with eight banner cards.
        assertEquals(8, cards(content(main).getView(), R.id.grdBanner).size());
        View actions = main.findViewById(R.id.tvSourceCode);
        // The source-code link sits in the drawer, so it stays hidden until the menu button opens
        // the drawer.
        assertFalse(actions.isShown());
        main.findViewById(R.id.navMenu).performClick();
        assertTrue(actions.isShown());
        ListView list = (ListView) main.findViewById(R.id.actions);
        StringBuilder drawer = new StringBuilder();
        // Labels come from the adapter's item views rather than from the rows on screen, so items
        // scrolled out of view still count. Each label is prefixed by '|', which matches the
        // leading bar of the expected string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            drawer.append('|').append(texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("|Shop|Home|Apparel|Accessories|Collections|New Arrivals|Sale|Best Sellers|Featured|Bundles|About Us"
                + "|Settings|My account", drawer.toString());
        // Each product group or link in the drawer opens a list with its own title and cards. Sale
        // lists only discounted items, for example Sun Hat at 20% Off.
        assertEquals("All - Apparel [Dress Shirt|IDR 199,000, Chino Pants|IDR 249,000, Classic Tee|IDR 99,000|23% Off]",
                products(drawer(main, "Apparel")));
        assertEquals("Summer Picks [Sun Hat|IDR 79,000|20% Off, Canvas Tote|IDR 59,000, Classic Tee|IDR 99,000|23% Off]",
                products(drawer(main, "Collections")));
        assertEquals("New Arrivals [Sun Hat|IDR 79,000|20% Off, Dress Shirt|IDR 199,000, Classic Tee|IDR 99,000|23% Off]",
                products(drawer(main, "New Arrivals")));
        assertEquals("Sale [Sun Hat|IDR 79,000|20% Off, Classic Tee|IDR 99,000|23% Off]", products(drawer(main, "Sale")));
        assertEquals("Best Sellers [Canvas Tote|IDR 59,000, Chino Pants|IDR 249,000, Classic Tee|IDR 99,000|23% Off]",
                products(drawer(main, "Best Sellers")));
        assertEquals("Featured [Canvas Tote|IDR 59,000, Chino Pants|IDR 249,000]", products(drawer(main, "Featured")));
        assertEquals("Bundles [Weekend Set|IDR 159,000|11% Off]", products(drawer(main, "Bundles")));
        // About Us is a web-page link, so its content is a WebView, and the check is on the URL it
        // last loaded rather than on any text.
        assertEquals("https://example.com/about", shadowOf((WebView) drawer(main, "About Us").getView()).getLastLoadedUrl());

        // My account starts the sign-in activity instead of replacing the content, and Home then
        // brings the banners fragment back.
        drawer(main, "My account");
        nextStarted(SigninActivity.class);
        assertTrue(drawer(main, "Home") instanceof BannersFragment);

        // The source-code link hands an ACTION_VIEW intent to the system, using the link from
        // resources as its data.
        main.findViewById(R.id.tvSourceCode).performClick();
        Intent sources = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sources.getAction());
        assertEquals(main.getString(R.string.sources_link), sources.getDataString());
    }

    @Test
    public void backGoesBackInAWebPageElseAsksBeforeExiting() {
        MainActivity main = startApp();
        WebView web = (WebView) drawer(main, "About Us").getView();
        // Two history entries give the page somewhere to go back to, so the first Back goes back
        // inside the WebView and no exit dialog appears.
        shadowOf(web).pushEntryToHistory("https://example.com/about");
        shadowOf(web).pushEntryToHistory("https://example.com/team");

        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // The next Back asks about exiting instead. The negative button keeps the activity alive
        // once the pending work has settled.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit the app?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(main.isFinishing());

        // Home is not a web page, so Back asks straight away, and the positive button finishes the
        // activity.
        drawer(main, "Home");
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannersPageLoadsItsNextPageRefreshesAndKeepsItsBannersOnAFailure() throws Exception {
        MainActivity main = startApp();
        View home = content(main).getView();
        GridView grid = (GridView) home.findViewById(R.id.grdBanner);
        assertEquals(8, grid.getAdapter().getCount());

        // Keeping the old adapter shows that the refresh built a new one holding the same eight
        // banners, rather than leaving the grid untouched.
        ListAdapter before = grid.getAdapter();
        refresh(home);
        assertNotSame(before, grid.getAdapter());
        assertEquals(8, grid.getAdapter().getCount());

        // With the server stopped the refresh fails. The error text must show on screen, and the
        // screen text is the assertion's message if it does not.
        server.stop();
        refresh(home);
        assertTrue(screen(main), screen(main).contains(main.getString(R.string.error_load_data)));
        // The banners still shown still open their targets.
        tapCard(home, R.id.grdBanner, 0);
        // The first banner opens the Tops group. With the server down its list loads no cards, so
        // only the title shows.
        assertEquals("All - Tops []", products(content(main)));
    }

    @Test
    public void bannersOpenTheirTargets() {
        MainActivity main = startApp();

        // Banner 0 opens a sub-group, banner 1 a collection, banner 6 the bundles link and banner
        // 7 a web page. Home is reopened from the drawer before each tap so that the grid is
        // present again.
        tapCard(content(main).getView(), R.id.grdBanner, 0);
        assertEquals("All - Tops [Dress Shirt|IDR 199,000, Classic Tee|IDR 99,000|23% Off]", products(content(main)));

        tapCard(drawer(main, "Home").getView(), R.id.grdBanner, 1);
        Fragment collection = content(main);
        assertEquals("Summer Picks [Sun Hat|IDR 79,000|20% Off, Canvas Tote|IDR 59,000, Classic Tee|IDR 99,000|23% Off]",
                products(collection));
        // A collection reached from a banner still offers its sibling sublinks when its title is
        // tapped.
        collection.getView().findViewById(R.id.tvTitle).performClick();
        assertEquals("Summer Picks|Office Wear", dialogItems(main));

        tapCard(drawer(main, "Home").getView(), R.id.grdBanner, 6);
        assertEquals("Bundles [Weekend Set|IDR 159,000|11% Off]", products(content(main)));

        tapCard(drawer(main, "Home").getView(), R.id.grdBanner, 7);
        assertEquals("https://example.com/story", shadowOf((WebView) content(main).getView()).getLastLoadedUrl());
    }
}
