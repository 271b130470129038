/*
 * Opens the account page's vouchers list and voucher screens, reusing OrdersTest's helpers. It
 * checks how codes, dates, amounts, usage and the products or groups of a voucher are shown.
 * vouchersList waits through both pages, seven vouchers, so every test starts from the full list.
 * openVoucher waits for the detail load to finish. PaymentTest uses both helpers to reach a
 * product through a voucher.
 */
package com.zalmetra.olseramobile.orders;

import static com.zalmetra.olseramobile.orders.OrdersTest.card;
import static com.zalmetra.olseramobile.orders.OrdersTest.count;
import static com.zalmetra.olseramobile.orders.OrdersTest.refreshing;
import static com.zalmetra.olseramobile.orders.OrdersTest.scrollToEnd;
import static com.zalmetra.olseramobile.orders.OrdersTest.signedInAccount;
import static com.zalmetra.olseramobile.orders.OrdersTest.tapOnAccount;
import static com.zalmetra.olseramobile.orders.OrdersTest.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.olseramobile.AppTest;
import com.zalmetra.olseramobile.DiscountVoucherActivity;
import com.zalmetra.olseramobile.DiscountVouchersActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.R;

import org.junit.Test;

/** The account page's vouchers: the list with its pages and refresh, and a voucher's detail. */
public class VouchersTest extends AppTest {

    /** Opens the vouchers list from the account page and waits for both pages. */
    static DiscountVouchersActivity vouchersList() {
        tapOnAccount(signedInAccount(), R.id.btnDiscountVouchers);
        final DiscountVouchersActivity list = open(DiscountVouchersActivity.class);
        // The first page has arrived once the grid has cards and the spinner has stopped. The
        // scroll then loads the second page.
        waitFor(() -> count(list, R.id.grdDiscountVoucher) > 0 && !refreshing(list));
        scrollToEnd(list, R.id.grdDiscountVoucher);
        waitFor(() -> count(list, R.id.grdDiscountVoucher) == 7 && !refreshing(list));
        return list;
    }

    /** Taps the card and opens the voucher's screen once its content shows. */
    static DiscountVoucherActivity openVoucher(DiscountVouchersActivity list, int index) {
        card(list, R.id.grdDiscountVoucher, index).performClick();
        final DiscountVoucherActivity voucher = open(DiscountVoucherActivity.class);
        waitFor(() -> voucher.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE && !refreshing(voucher));
        return voucher;
    }

    static String cardTexts(DiscountVouchersActivity list, int index) {
        View card = card(list, R.id.grdDiscountVoucher, index);
        // Five card fields joined by single spaces: code, active date, expiry, amount and usage,
        // e.g. "WELCOME10 01 Jan 2024 ~ 10% Not yet".
        return text(card, R.id.tvCode) + " " + text(card, R.id.tvActiveDate) + " " + text(card, R.id.tvExpiry) + " "
                + text(card, R.id.tvDiscountAmount) + " " + text(card, R.id.tvUtilization);
    }

    @Test
    public void voucherListPagesRefreshesAndOpensVouchersWithTheirGroupsProducts() {
        final DiscountVouchersActivity list = vouchersList();
        assertEquals("Discount codes", list.getSupportActionBar().getTitle());
        // These cards show "~" in the expiry field and a percentage as the amount. Other vouchers
        // show a date and a currency value.
        assertEquals("WELCOME10 01 Jan 2024 ~ 10% Not yet", cardTexts(list, 0));
        assertEquals("BAGS20 01 Jan 2024 ~ 20% Not yet", cardTexts(list, 6));
        pullToRefresh(list.getWindow().getDecorView());
        waitFor(() -> !refreshing(list));
        scrollToEnd(list, R.id.grdDiscountVoucher);
        waitFor(() -> !refreshing(list));
        // A refresh followed by another scroll still gives 7 vouchers, so refreshing reloads from
        // the first page instead of adding to the list.
        assertEquals(7, count(list, R.id.grdDiscountVoucher));

        DiscountVoucherActivity voucher = openVoucher(list, 1);
        View screen = voucher.findViewById(R.id.layoutContent);
        assertEquals("TOPS25K|IDR 25,000 off tops and totes", text(screen, R.id.tvDiscountCode) + "|" + text(screen, R.id.tvDiscountTitle));
        assertEquals("31 Dec 2099|IDR 0|IDR 25,000|Not yet", text(screen, R.id.tvExpiryDate) + "|" + text(screen, R.id.tvMinOrderAmount)
                + "|" + text(screen, R.id.tvDiscountAmount) + "|" + text(screen, R.id.tvUtilization));
        // The voucher's groups and its products are listed in separate containers.
        assertEquals("Tops", texts(screen.findViewById(R.id.container_product_groups), R.id.tvName));
        assertEquals("Classic Tee|Dress Shirt|Canvas Tote", texts(screen.findViewById(R.id.container_products), R.id.tvName));

        View groupOnly = openVoucher(list, 6).findViewById(R.id.layoutContent);
        assertEquals("Accessories", texts(groupOnly.findViewById(R.id.container_product_groups), R.id.tvName));
        ViewGroup products = (ViewGroup) groupOnly.findViewById(R.id.container_products);
        // This voucher has a single group and still lists three products.
        assertEquals("Canvas Tote|Leather Belt|Sun Hat", texts(products, R.id.tvName));
        // Tapping a product row's name opens that product's screen, titled with its name.
        products.getChildAt(1).findViewById(R.id.tvName).performClick();
        ProductActivity product = open(ProductActivity.class);
        assertEquals("Leather Belt", product.getSupportActionBar().getTitle());
    }

    @Test
    public void usedAndStoreWideVouchersShowSo() {
        DiscountVouchersActivity list = vouchersList();
        assertEquals("FLASH15 01 Jan 2024 ~ 15% SO-1002", cardTexts(list, 4));
        int red = OrdersTest.color(list, R.color.red);
        // A used voucher shows the order it was used on, in red, both on its card and on its
        // screen.
        assertEquals(red, ((TextView) card(list, R.id.grdDiscountVoucher, 4).findViewById(R.id.tvUtilization)).getCurrentTextColor());
        assertEquals("VIP50K 01 Jan 2024 31 Dec 2099 IDR 50,000 Not yet", cardTexts(list, 3));

        View used = openVoucher(list, 4).findViewById(R.id.layoutContent);
        assertEquals("SO-1002", text(used, R.id.tvUtilization));
        assertEquals(red, ((TextView) used.findViewById(R.id.tvUtilization)).getCurrentTextColor());
        assertEquals("Sun Hat", texts(used.findViewById(R.id.container_products), R.id.tvName));
        // With no groups, the groups section is hidden.
        assertEquals(View.GONE, used.findViewById(R.id.layout_product_groups).getVisibility());

        View storeWide = openVoucher(list, 0).findViewById(R.id.layoutContent);
        assertEquals("~|IDR 100,000|10%", text(storeWide, R.id.tvExpiryDate) + "|" + text(storeWide, R.id.tvMinOrderAmount)
                + "|" + text(storeWide, R.id.tvDiscountAmount));
        // This voucher shows the all-products line and hides both its product and group sections.
        assertEquals("Valid for all products", texts(storeWide, R.id.tvValidAllProducts));
        assertEquals(View.GONE, storeWide.findViewById(R.id.container_products).getVisibility());
        assertEquals(View.GONE, storeWide.findViewById(R.id.layout_product_groups).getVisibility());
    }
}
