/*
 * Robolectric tests of the product-list pages opened from the drawer: the title's chooser of
 * sub-groups or collection sublinks, the search bar, and the sort menu. Each action reloads the
 * page's grid from the test API server, and the cards are read after loaded() is called on the
 * page. names() reduces the cards to product names so that orders can be compared. Stopping the
 * server shows that a failed search or refresh leaves the current cards on screen and still
 * tappable.
 */
package com.zalmetra.olseramobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.ProductComboActivity;
import com.zalmetra.olseramobile.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The product lists' sub-group and sublink choosers, search and sort.
 */
public class ProductListTest extends BrowseTest {

    @Test
    public void subGroupChooserAndCollectionSublinksReloadTheList() {
        MainActivity main = startApp();
        Fragment apparel = drawer(main, "Apparel");

        // The chooser lists the group itself, as 'All - Apparel', followed by its sub-groups.
        // Choice 2 is Bottoms, and choice 0 brings back all three apparel products.
        apparel.getView().findViewById(R.id.tvTitle).performClick();
        assertEquals("All - Apparel|Tops|Bottoms", dialogItems(main));
        choose(main, 2);
        loaded(apparel.getView());
        assertEquals("Bottoms [Chino Pants|IDR 249,000]", products(apparel));
        apparel.getView().findViewById(R.id.tvTitle).performClick();
        choose(main, 0);
        loaded(apparel.getView());
        assertEquals(3, cards(apparel.getView(), R.id.grdProduct).size());

        Fragment collection = drawer(main, "Collections");
        collection.getView().findViewById(R.id.tvTitle).performClick();
        // Collections offer their sibling sublinks instead. Office Wear includes a sold-out item,
        // whose card carries an extra '[sold out]' text.
        assertEquals("Summer Picks|Office Wear", dialogItems(main));
        choose(main, 1);
        loaded(collection.getView());
        assertEquals("Office Wear [Leather Belt|IDR 149,000|[sold out], Dress Shirt|IDR 199,000, Chino Pants|IDR 249,000]",
                products(collection));
    }

    @Test
    public void searchFindsAcrossPagesAndCancelRestoresTheList() {
        MainActivity main = startApp();
        Fragment news = drawer(main, "New Arrivals");
        View page = news.getView();
        // Opening search swaps the category bar for the search bar.
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutSearch).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layoutCategory).getVisibility());

        EditText search = (EditText) page.findViewById(R.id.edtSearch);
        // A query made only of spaces still yields the page's three cards, so whitespace does not
        // narrow the list.
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(page);
        assertEquals(3, cards(page, R.id.grdProduct).size());

        // The query 'a' returns seven products from across the store, not just the three New
        // Arrivals.
        search.setText("a");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(page);
        assertEquals("[Gift Card 100K, Sun Hat, Leather Belt, Canvas Tote, Dress Shirt, Chino Pants, Classic Tee]",
                names(news).toString());

        // Cancelling brings back the category bar and the link's own three products in their
        // original order.
        page.findViewById(R.id.btnCancelSearch).performClick();
        loaded(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutCategory).getVisibility());
        assertEquals("[Sun Hat, Dress Shirt, Classic Tee]", names(news).toString());

        // A failed search keeps the bundle cards, and they still open their bundle.
        Fragment bundles = drawer(main, "Bundles");
        EditText bundleSearch = (EditText) bundles.getView().findViewById(R.id.edtSearch);
        // The query is typed before the server stops, so only the search request itself fails.
        bundleSearch.setText("set");
        server.stop();
        bundleSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(bundles.getView());
        tapCard(bundles.getView(), R.id.grdProduct, 0);
        assertEquals("Weekend Set", open(ProductComboActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void theFiveSortOrdersReorderTheListAndRefreshKeepsTheOrderAndAFailedOneTheCards() throws Exception {
        MainActivity main = startApp();
        Fragment apparel = drawer(main, "Apparel");
        // The expected name orders for sort choices 0 to 4, in menu order. For example, price low
        // to high gives Classic Tee (99,000), then Dress Shirt (199,000), then Chino Pants
        // (249,000).
        String[] orders = {"[Dress Shirt, Chino Pants, Classic Tee]", "[Chino Pants, Classic Tee, Dress Shirt]",
                "[Dress Shirt, Classic Tee, Chino Pants]", "[Classic Tee, Dress Shirt, Chino Pants]",
                "[Chino Pants, Dress Shirt, Classic Tee]"};
        // The choices run from last to first, so each pick differs from the order shown before it.
        // The menu labels are checked once, on the final pass.
        for (int i = orders.length - 1; i >= 0; i--) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            if (i == 0) {
                assertEquals("Latest|Name A to Z|Name Z to A|Price low to high|Price high to low", dialogItems(main));
            }
            choose(main, i);
            loaded(apparel.getView());
            assertEquals(orders[i], names(apparel).toString());
        }

        // After sorting by price low to high, a refresh must build a new adapter and still keep
        // that order.
        shadowOf(main).clickMenuItem(R.id.action_sort);
        choose(main, 3);
        loaded(apparel.getView());
        GridView grid = (GridView) apparel.getView().findViewById(R.id.grdProduct);
        ListAdapter before = grid.getAdapter();
        refresh(apparel.getView());
        assertNotSame(before, grid.getAdapter());
        assertEquals(orders[3], names(apparel).toString());

        // After a failed refresh the cards shown still open their products.
        server.stop();
        // The failed refresh leaves the sorted cards in place, so card 1 is still Dress Shirt.
        refresh(apparel.getView());
        tapCard(apparel.getView(), R.id.grdProduct, 1);
        assertEquals("Dress Shirt", open(ProductActivity.class).getSupportActionBar().getTitle());
    }

    /** The product names of a list page's cards. */
    private static List<String> names(Fragment page) {
        List<String> names = new ArrayList<>();
        for (String card : cards(page.getView(), R.id.grdProduct)) {
            // A card's first '|'-separated text is its name; for example, 'Sun Hat|IDR 79,000|20%
            // Off' gives 'Sun Hat'.
            names.add(card.split("\\|")[0]);
        }
        return names;
    }
}
