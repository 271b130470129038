/*
 * Drives the orders screens under Robolectric, starting from a signed-in account page, and checks
 * what the lists and the order detail screen show. The static helpers sign in, tap account
 * buttons, read card views straight from a grid's adapter, collect visible texts and fake a scroll
 * to a grid's end. PaymentTest and VouchersTest reuse them. The waiting helpers (ordersList,
 * openOrder, shows) run the looper until content appears, so a caller can read views as soon as
 * they return. Lists load in pages: the first page shows on opening, and scrollToEnd loads the
 * next.
 */
package com.zalmetra.olseramobile.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.google.gson.Gson;
import com.zalmetra.olseramobile.AppTest;
import com.zalmetra.olseramobile.DiscountVouchersActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SalesOrderActivity;
import com.zalmetra.olseramobile.SalesOrdersActivity;
import com.zalmetra.olseramobile.SigninActivity;
import com.zalmetra.olseramobile.fragment.AccountFragment;
import com.zalmetra.olseramobile.model.User;

import it.gmariotti.cardslib.library.view.CardGridView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Orders from the account page: the open and past lists with their pages and refresh, and an
 * order's detail screen.
 */
public class OrdersTest extends AppTest {

    /** From the app's start: signs in through the drawer's account item; the account page shows. */
    static MainActivity signedInAccount() {
        MainActivity main = startApp();
        ListView drawer = (ListView) main.findViewById(R.id.actions);
        ListAdapter items = drawer.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Every drawer entry whose item equals the sign-in URI is clicked. This opens the
            // sign-in screen for signInFor to fill.
            if (SigninActivity.URI.equals(items.getItem(i))) {
                drawer.performItemClick(items.getView(i, null, drawer), i, i);
            }
        }
        signInFor(main, "dewi@example.com", "secret123");
        // The account fragment must be present under its tag, because tapOnAccount looks the
        // buttons up beneath it.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(AccountFragment.TAG));
        return main;
    }

    /** Taps an account page button (open orders, past orders, vouchers). */
    static void tapOnAccount(MainActivity main, int button) {
        // The button is found under the account fragment's view, so the account page must still be
        // attached when this runs.
        main.getSupportFragmentManager().findFragmentByTag(AccountFragment.TAG).getView().findViewById(button).performClick();
    }

    /** Taps the orders button and waits for the list's first page. */
    static SalesOrdersActivity ordersList(MainActivity main, int button) {
        tapOnAccount(main, button);
        final SalesOrdersActivity list = open(SalesOrdersActivity.class);
        final CardGridView grid = (CardGridView) list.findViewById(R.id.grdSalesOrder);
        // The list loads asynchronously. A non-empty adapter means the first page has arrived.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return list;
    }

    /** The card's view as the grid shows it. */
    static View card(Activity activity, int gridId, int index) {
        CardGridView grid = (CardGridView) activity.findViewById(gridId);
        // The adapter is asked for a fresh view, with no view to reuse. This gives the card as
        // bound, whether or not the grid has laid it out.
        return grid.getAdapter().getView(index, null, grid);
    }

    /** The shown texts of the views with this id under the container, joined by "|". */
    static String texts(View container, int id) {
        StringBuilder sb = new StringBuilder();
        collect(container, id, sb);
        return sb.toString();
    }

    private static void collect(View view, int id, StringBuilder sb) {
        // Hidden subtrees, whether GONE or INVISIBLE, are skipped entirely, so texts in hidden
        // rows never reach the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            // The separator goes only between entries: matches "a", "b" and "c" give "a|b|c", and
            // no match gives "".
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, sb);
            }
        }
    }

    static int count(Activity activity, int gridId) {
        return ((CardGridView) activity.findViewById(gridId)).getAdapter().getCount();
    }

    /** Scrolls the grid to its end, as the grid calls its scroll listener. */
    static void scrollToEnd(Activity activity, int gridId) {
        CardGridView grid = (CardGridView) activity.findViewById(gridId);
        int total = grid.getAdapter().getCount();
        // The grid's private listener is called with first visible 0 and a visible count equal to
        // the item count. The last item then counts as visible, which makes the list ask for its
        // next page.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(grid, "mOnScrollListener").onScroll(grid, 0, total, total);
    }

    static boolean refreshing(Activity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipyrefreshlayout)).isRefreshing();
    }

    /**
     * Whether a view with this text is shown in the activity's window within 10 s of the looper's
     * clock (AppMsg adds its own view, and shows queued messages one after another).
     */
    static boolean shows(Activity activity, String text) {
        // Twenty settle rounds bound the wait. If the text has not appeared by then, the result is
        // false.
        for (int i = 0; i < 20; i++) {
            settle();
            if (find(activity.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean find(View view, String text) {
        // isShown also checks every ancestor's visibility, so a text under a hidden parent does
        // not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the card and opens the order's screen once its content shows. */
    static SalesOrderActivity openOrder(Activity list, int index) {
        card(list, R.id.grdSalesOrder, index).performClick();
        final SalesOrderActivity order = open(SalesOrderActivity.class);
        // Waiting for both visible content and a stopped spinner means the detail load has
        // finished.
        waitFor(() -> order.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE && !refreshing(order));
        return order;
    }

    @Test
    public void openAndPastOrdersPageRefreshAndOpen() {
        MainActivity main = signedInAccount();
        final SalesOrdersActivity open = ordersList(main, R.id.btnOpenOrders);
        assertEquals("Open orders", open.getSupportActionBar().getTitle());
        // The first page holds fewer than 7 orders, and scrolling to the end loads the second.
        // Newest orders come first, SO-1008 down to SO-1002.
        scrollToEnd(open, R.id.grdSalesOrder);
        waitFor(() -> count(open, R.id.grdSalesOrder) == 7 && !refreshing(open));
        assertEquals("SO-1008", text(card(open, R.id.grdSalesOrder, 0), R.id.tvOrderNo));
        assertEquals("SO-1002", text(card(open, R.id.grdSalesOrder, 6), R.id.tvOrderNo));

        pullToRefresh(open.getWindow().getDecorView());
        waitFor(() -> !refreshing(open));
        scrollToEnd(open, R.id.grdSalesOrder);
        waitFor(() -> !refreshing(open));
        // After a pull to refresh and another scroll the count is still 7, so a refresh replaces
        // the pages instead of appending to them.
        assertEquals(7, count(open, R.id.grdSalesOrder));
        View second = openOrder(open, 6).findViewById(R.id.layoutContent);
        assertEquals("SO-1002 Discount (15% off hats) -IDR 11,850", text(second, R.id.tvOrderNo) + " "
                + text(second, R.id.tvDiscountLabel) + " " + text(second, R.id.tvDiscountAmount));

        SalesOrdersActivity past = ordersList(main, R.id.btnPastOrders);
        assertEquals("Past orders", past.getSupportActionBar().getTitle());
        assertEquals(1, count(past, R.id.grdSalesOrder));
        View card = card(past, R.id.grdSalesOrder, 0);
        assertEquals("SO-1001 Paid Completed", text(card, R.id.tvOrderNo) + " " + text(card, R.id.tvPaymentStatus)
                + " " + text(card, R.id.tvStatus));
        // A paid order's status is green, while the unpaid first open order below shows red.
        assertEquals(color(past, R.color.green_complete), ((TextView) card.findViewById(R.id.tvPaymentStatus)).getCurrentTextColor());
        assertEquals(color(open, R.color.red),
                ((TextView) card(open, R.id.grdSalesOrder, 0).findViewById(R.id.tvPaymentStatus)).getCurrentTextColor());

        // A paid order takes no more payments: no button, the order no as title, the paid amount.
        SalesOrderActivity paid = openOrder(past, 0);
        assertEquals(View.GONE, paid.findViewById(R.id.btnConfirmPayment).getVisibility());
        assertEquals("SO-1001", paid.getSupportActionBar().getTitle());
        assertEquals("IDR 138,800", text(paid.findViewById(R.id.layoutContent), R.id.tvPaymentAmount));
    }

    static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void serverErrorsShowTheirMessageAndStopTheSpinner() {
        MainActivity main = signedInAccount();
        // The account was removed on the server since this sign-in.
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(main, "pref:user", 0);
        // The server does not know this user id, so the list requests fail with the server's
        // sign-in message.
        prefs.putObject("user", new Gson().fromJson("{\"id\": 99, \"name\": \"Gone\", \"email\": \"gone@example.com\"}", User.class));
        prefs.commit();
        tapOnAccount(main, R.id.btnPastOrders);
        final SalesOrdersActivity orders = open(SalesOrdersActivity.class);
        settle();
        waitFor(() -> !refreshing(orders));
        assertTrue(shows(orders, "Please sign in"));
        // The failure leaves the grid empty and the spinner stopped.
        assertEquals(0, count(orders, R.id.grdSalesOrder));

        tapOnAccount(main, R.id.btnDiscountVouchers);
        final DiscountVouchersActivity vouchers = open(DiscountVouchersActivity.class);
        settle();
        waitFor(() -> !refreshing(vouchers));
        assertTrue(shows(vouchers, "Please sign in"));
    }

    @Test
    public void orderDetailShowsItemsTotalsShippingPaymentNotesAndRefreshes() {
        SalesOrdersActivity open = ordersList(signedInAccount(), R.id.btnOpenOrders);
        final SalesOrderActivity order = openOrder(open, 1);
        View screen = order.findViewById(R.id.layoutContent);
        View items = order.findViewById(R.id.container_layout);
        String shown = texts(items, R.id.tvName) + "/" + texts(items, R.id.tvVariant) + "/" + texts(items, R.id.tvPrice);
        // Names, variants and prices are each joined across rows. A combo's parts, "1 Classic Tee"
        // and "1 Sun Hat", follow its "1 x Weekend Set" line in the names.
        assertEquals("2 x Classic Tee|1 x Weekend Set|1 Classic Tee|1 Sun Hat/M|S/IDR 99,000|IDR 159,000", shown);
        assertEquals("IDR 357,000", text(screen, R.id.tvSubtotal));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutDiscount).getVisibility());
        assertEquals("VAT 10%", text(screen, R.id.tvTaxLabel));
        assertEquals("IDR 35,700", text(screen, R.id.tvTaxAmount));
        assertEquals("IDR 9,000", text(screen, R.id.tvShippingCost));
        // The total adds the parts: 357000 subtotal + 35700 tax (10%) + 9000 shipping = 401700. No
        // discount applies, so its row is hidden.
        assertEquals("IDR 401,700", text(screen, R.id.tvTotalAmount));
        assertEquals("Dewi Lestari (081234567890)", text(screen, R.id.tvShippingTo));
        assertEquals("Jl. Kenanga No. 7, Kebayoran Baru, Jakarta Selatan - DKI Jakarta, Indonesia 12110",
                text(screen, R.id.tvShippingAddress));
        // The courier and tracking texts are joined with no separator, so the expected text is
        // only the courier and its service.
        assertEquals("JNE (REG)", texts(screen, R.id.tvShippingCourier) + texts(screen, R.id.tvShippingTrackNo));
        assertEquals("Bank Transfer - Bank Demo\n123-456-7890 - PT Demo Store", text(screen, R.id.tvPaymentMode));
        assertEquals("Transfer the total, then confirm the payment.", text(screen, R.id.tvPaymentInstructions));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPaymentConfirmation).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPayment2).getVisibility());
        assertEquals("Please gift-wrap the hat.", texts(screen, R.id.tvNotes));
        assertEquals("Confirm payment", text(order.getWindow().getDecorView(), R.id.btnConfirmPayment));

        pullToRefresh(order.getWindow().getDecorView());
        waitFor(() -> !refreshing(order));
        // After a refresh the same rows show, so reloading the detail rebuilds the item list
        // instead of adding to it.
        assertEquals(shown, texts(items, R.id.tvName) + "/" + texts(items, R.id.tvVariant) + "/" + texts(items, R.id.tvPrice));
        assertEquals("IDR 401,700", text(screen, R.id.tvTotalAmount));
    }
}
