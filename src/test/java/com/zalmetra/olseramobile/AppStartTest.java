package com.zalmetra.olseramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.olseramobile.fragment.BannersFragment;

import it.gmariotti.cardslib.library.view.CardGridView;

import org.junit.Test;

/**
 * The app's start, as the README's start command runs it: the splash syncs the store from the
 * replacement server and opens the main screen with its drawer and first page, and the test
 * prints what the screen shows.
 */
public class AppStartTest extends AppTest {

    @Test
    public void splashSyncsAndOpensTheMainScreen() {
        MainActivity main = startApp();
        final CardGridView banners = (CardGridView) main.findViewById(R.id.grdBanner);
        waitFor(() -> banners != null && banners.getAdapter() != null && banners.getAdapter().getCount() > 0);

        String title = ((TextView) main.findViewById(R.id.navTitle)).getText().toString();
        ListAdapter drawer = ((ListView) main.findViewById(R.id.actions)).getAdapter();
        StringBuilder screen = new StringBuilder("Main screen: " + title + "\nDrawer:");
        for (int i = 0; i < drawer.getCount(); i++) {
            View item = drawer.getView(i, null, null);
            screen.append("\n  ").append(((TextView) item.findViewById(R.id.tvTitle)).getText());
        }
        screen.append("\nFirst page: ").append(banners.getAdapter().getCount()).append(" banners");
        System.out.println(screen);

        assertEquals("Demo Store", title);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(BannersFragment.TAG).isVisible());
    }
}
