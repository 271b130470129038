/*
 * Tests of the checkout that starts on the cart screen. The static helpers chain into one path:
 * cartWith adds a product and opens the cart, checkout signs in and checks for the shipping choice
 * dialog, and toSelfPickup or toAddress picks a row of that dialog and opens the next screen.
 * Tests change the server's seed entries between steps, so the next server check sees a new price
 * or stock. Assertions read view texts joined by "|", the app's stored Order, and the last order
 * in the server store.
 */
package com.zalmetra.olseramobile.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.CartReviewActivity;
import com.zalmetra.olseramobile.CartShippingAddressActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SalesOrderActivity;
import com.zalmetra.olseramobile.SigninActivity;
import com.zalmetra.olseramobile.SignupActivity;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.Order;
import com.zalmetra.olseramobile.utils.DataAccess;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Checkout from the cart: sign-in, the server's check, self pickup or the shipping address with
 * its rates, and the review with its discount code, payment mode and the placed order.
 */
public class CheckoutTest extends CheckoutAppTest {

    /** Puts the product once into the cart and opens the cart. */
    static CartActivity cartWith(MainActivity main, String link, String search, String name) {
        // The cast assumes the card opens a product screen: openCard returns a
        // ProductComboActivity for a bundle card, and the cast would then fail.
        ProductActivity product = (ProductActivity) openCard(main, link, search, name);
        tap(product, R.id.btnAddCart);
        return openCart(product);
    }

    /** Checkout as a signed-out user: signs in as Dewi, then the shipping choice shows. */
    static void checkout(CartActivity cart) {
        cart.findViewById(R.id.btnCheckout).performClick();
        // The checkout button is tapped while signed out, so a sign-in must come before the
        // shipping choice can show.
        signInFor(cart, "dewi@example.com", "secret123");
        // This dialog stays open on the cart; its row 0 is Self pickup and row 1 is the shipping
        // address, which the two helpers below rely on.
        assertEquals("Self pickup|Send to my shipping address", items(cart));
    }

    static CartShippingAddressActivity toAddress(MainActivity main, String link, String search, String name) {
        CartActivity cart = cartWith(main, link, search, name);
        checkout(cart);
        // Row 1 is "Send to my shipping address", so this helper opens the address screen.
        pick(cart, 1);
        return open(CartShippingAddressActivity.class);
    }

    static CartReviewActivity toSelfPickup(CartActivity cart) {
        checkout(cart);
        // Row 0 is "Self pickup", which skips the address screen and goes straight to the review.
        pick(cart, 0);
        return open(CartReviewActivity.class);
    }

    /**
     * Fills only the text fields; callers pick state, city and district themselves, because their
     * lists come from the server.
     */
    static void fillIn(CartShippingAddressActivity address) {
        type(address, R.id.edtName, "Dewi Lestari");
        type(address, R.id.edtPhone, "081234567890");
        type(address, R.id.edtAddress, "Jl. Kenanga No. 7");
        type(address, R.id.edtPostalCode, "12110");
    }

    /**
     * The app's locally stored order; the tests read its cart items to see whether placing an
     * order emptied the cart.
     */
    static Order order(Context context) {
        return DataAccess.getOrder(context, false);
    }

    /**
     * Takes the last entry of the server's "orders" array, so at least one order must have been
     * placed, or get(-1) throws.
     */
    JsonObject lastOrder() {
        JsonArray orders = serverStore("demo").getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /**
     * Both INVISIBLE and GONE count as not visible here.
     */
    static boolean visible(CartReviewActivity review, int id) {
        return review.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Checkout signs in first, the server's check passes, self pickup takes the store's address. */
    @Test
    public void checkoutSignsInChecksAndPicksUpAtTheStore() {
        CartReviewActivity review = toSelfPickup(cartWith(startApp(), "Apparel", null, "Classic Tee"));

        assertEquals("Self pickup", text(review, R.id.tvShippingToTitle));
        assertFalse(visible(review, R.id.tvShippingTo));
        assertEquals("Jl. Melati No. 5, Jakarta Selatan - DKI Jakarta, Indonesia 12160", text(review, R.id.tvShippingAddress));
        assertEquals("1 x Classic Tee|S|IDR 99,000", texts(review, R.id.container_layout));
        assertFalse(visible(review, R.id.layoutShipping));
        assertFalse(visible(review, R.id.layoutDiscount));
        // 99,000 for one tee plus 10% tax is 108,900; self pickup adds no shipping cost.
        assertEquals("IDR 108,900", text(review, R.id.tvTotalAmount));
    }

    /** Sign-up offered on the sign-in screen opens for the cart, and the checkout goes on. */
    @Test
    public void checkoutSignsUpFromTheSignInScreen() {
        CartActivity cart = cartWith(startApp(), "Apparel", null, "Classic Tee");
        cart.findViewById(R.id.btnCheckout).performClick();
        // The cart opens the sign-in screen, which is built here from that same request intent so
        // it receives the cart's extras.
        Intent request = nextStarted(SigninActivity.class);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, request).setup().get();
        signin.findViewById(R.id.tvSignupNow).performClick();
        returnResult(signin, cart, request);

        request = nextStarted(SignupActivity.class);
        final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, request).setup().get();
        type(signup, R.id.edtName, "Rina Wati");
        type(signup, R.id.edtEmail, "rina@example.com");
        type(signup, R.id.edtPhone, "081311112222");
        type(signup, R.id.edtPassword, "secret456");
        type(signup, R.id.edtRepeatPassword, "secret456");
        signup.findViewById(R.id.btnSignup).performClick();
        // Sign-up waits for the server's answer, so its result can only go back to the cart once
        // the screen is finishing.
        waitFor(() -> signup.isFinishing());
        returnResult(signup, cart, request);

        assertEquals("Self pickup|Send to my shipping address", items(cart));
        // The account just signed up is the stored user, not Dewi, since no sign-in by email ran
        // in this test.
        User user = ComplexPreferences.getComplexPreferences(cart, "pref:user", Context.MODE_PRIVATE).getObject("user", User.class);
        assertEquals("rina@example.com", user.getEmail());
    }

    /** The server's check at checkout: a changed price is taken and shown; missing stock stops it. */
    @Test
    public void checkoutTakesTheServersPricesAndStopsOnStock() {
        MainActivity main = startApp();
        CartActivity cart = cartWith(main, "Apparel", null, "Classic Tee");
        JsonObject tee = entry(serverStore("demo"), "products", 101);
        // The seed entry is changed after the item is in the cart, so only the checkout's check
        // can see the new price.
        tee.addProperty("price", 109000);
        checkout(cart);
        message(cart, "1 item price(s) changed");
        assertEquals("1 x Classic Tee|S|IDR 109,000|Edit|Remove", texts(cart, R.id.container_layout));
        // 109,000 plus 10% tax is 119,900.
        assertEquals("IDR 119,900", text(cart, R.id.tvTotalAmount));
        // After the price notice the check still passes and the shipping choice shows; cancelling
        // it lets the checkout button be tapped again.
        dialog(cart).cancel();

        // The variant's stock is set to 0 inside the same product entry, so the next check fails
        // on stock instead of price.
        entry(tee, "variants", 1011).addProperty("stock", 0);
        cart.findViewById(R.id.btnCheckout).performClick();
        message(cart, "Classic Tee is out of stock");
        // The button keeps its label and stays enabled after the refusal, so the user can try
        // again.
        assertEquals("Pay now", text(cart, R.id.btnCheckout));
        assertTrue(cart.findViewById(R.id.btnCheckout).isEnabled());
    }

    /** Regions and rates from the server; the chosen rate and the dropship sender on the review. */
    @Test
    public void shippingAddressWithTheServersRegionsAndRates() {
        CartShippingAddressActivity address = toAddress(startApp(), "Apparel", null, "Classic Tee");
        assertEquals("Indonesia", text(address, R.id.btnCountry));
        fillIn(address);
        // The dropship sender fields are optional extras that the review shows on their own lines.
        type(address, R.id.edtDropshipSender, "Sari");
        type(address, R.id.edtDropshipPhone, "0815");
        type(address, R.id.edtDropshipStore, "Sari Shop");
        address.findViewById(R.id.btnState).performClick();
        assertEquals("DKI Jakarta|Jawa Barat", items(address));
        // DKI Jakarta; each choice loads the next level's list from the server.
        pick(address, 0);
        address.findViewById(R.id.btnCity).performClick();
        assertEquals("Jakarta Pusat|Jakarta Selatan", items(address));
        pick(address, 1);
        address.findViewById(R.id.btnSubdistrict).performClick();
        assertEquals("Kebayoran Baru|Cilandak", items(address));
        // Kebayoran Baru in Jakarta Selatan, the district that the review's address line must
        // show.
        pick(address, 0);
        address.findViewById(R.id.btnUpdate).performClick();
        // Three rate rows, each adding a courier and a price text to the "|"-joined string.
        assertEquals("Pos Indonesia|IDR 7,000 (KILAT, 3-5 days)|JNE|IDR 9,000 (REG, 2-3 days)|JNE|IDR 18,000 (YES, 1 days)",
                items(address));
        // Row 1 is JNE REG at IDR 9,000.
        pick(address, 1);

        CartReviewActivity review = open(CartReviewActivity.class);
        assertEquals("Shipping to", text(review, R.id.tvShippingToTitle));
        assertEquals("Dewi Lestari (081234567890)", text(review, R.id.tvShippingTo));
        assertEquals("Jl. Kenanga No. 7, Kebayoran Baru, Jakarta Selatan - DKI Jakarta, Indonesia 12110",
                text(review, R.id.tvShippingAddress));
        assertEquals("Sari (0815)", text(review, R.id.tvDropshipSender));
        assertEquals("Sari Shop", text(review, R.id.tvDropshipStore));
        assertEquals("IDR 9,000", text(review, R.id.tvShippingCost));
        // 99,000 plus 10% tax is 108,900, plus 9,000 shipping is 117,900, so the tax is not
        // charged on the shipping.
        assertEquals("IDR 117,900", text(review, R.id.tvTotalAmount));
        assertEquals("JNE", order(review).getShippingCourierId());
    }

    /** Name, address and phone are required, and for Indonesia state, city and district; the postal code too. */
    @Test
    public void shippingAddressNeedsItsFieldsAndIndonesiasRegions() {
        final CartShippingAddressActivity address = toAddress(startApp(), "Apparel", null, "Classic Tee");
        // With every field empty, the name is the first one checked and the only one given an
        // error here.
        address.findViewById(R.id.btnUpdate).performClick();
        assertEquals("This field is required", ((EditText) address.findViewById(R.id.edtName)).getError().toString());
        type(address, R.id.edtName, "Dewi Lestari");
        type(address, R.id.edtPhone, "081234567890");
        type(address, R.id.edtAddress, "Jl. Kenanga No. 7");
        address.findViewById(R.id.btnUpdate).performClick();
        // Once the text fields pass, an Indonesian address next needs its state.
        message(address, "Please select a state or province");
        address.findViewById(R.id.btnState).performClick();
        pick(address, 0);
        address.findViewById(R.id.btnCity).performClick();
        pick(address, 1);
        address.findViewById(R.id.btnUpdate).performClick();
        // The city was picked but not the district, which is the last region checked.
        message(address, "Please select a district");

        address.findViewById(R.id.btnCountry).performClick();
        assertEquals("Indonesia|Singapore", items(address));
        pick(address, 1);
        // Choosing a country clears all three region buttons to "-".
        assertEquals("-|-|-", text(address, R.id.btnState) + "|" + text(address, R.id.btnCity) + "|" + text(address, R.id.btnSubdistrict));
        address.findViewById(R.id.btnUpdate).performClick();
        // Without Indonesia's regions, the postal code is what the address screen asks for next.
        message(address, "Postal code is required");
        type(address, R.id.edtPostalCode, "018956");
        address.findViewById(R.id.btnUpdate).performClick();
        // Singapore gets one rate row from the server, by a single courier.
        assertEquals("Pos Indonesia|IDR 150,000 (EMS, 5-8 days)", items(address));
    }

    /** An order that needs no shipping (a gift card) goes from the address straight to the review. */
    @Test
    public void orderWithoutShippingSkipsTheRates() {
        // The gift card is found through the Featured page's search rather than its first page.
        CartShippingAddressActivity address = toAddress(startApp(), "Featured", "gift", "Gift Card 100K");
        fillIn(address);
        address.findViewById(R.id.btnState).performClick();
        pick(address, 0);
        address.findViewById(R.id.btnCity).performClick();
        pick(address, 1);
        address.findViewById(R.id.btnSubdistrict).performClick();
        pick(address, 0);
        address.findViewById(R.id.btnUpdate).performClick();

        CartReviewActivity review = open(CartReviewActivity.class);
        assertEquals("Shipping to", text(review, R.id.tvShippingToTitle));
        // No rates dialog was shown, and the review has no shipping line.
        assertFalse(visible(review, R.id.layoutShipping));
        assertEquals("IDR 110,000", text(review, R.id.tvTotalAmount));
    }

    /**
     * An unknown code refused and a known one applied; Pay now first lists the payment modes;
     * the placed order opens its detail, is kept by the server and the cart is emptied.
     */
    @Test
    public void reviewAppliesACodeChoosesThePaymentAndPlacesTheOrder() {
        MainActivity main = startApp();
        ProductActivity tote = product(main, "Accessories", "Canvas Tote");
        tap(tote, R.id.btnAddCart);
        tap(tote, R.id.btnAddCart);
        // Two totes at 59,000 make a subtotal of 118,000.
        final CartReviewActivity review = toSelfPickup(openCart(tote));

        // A check still running when the dialog is cancelled is dropped with the dialog.
        review.findViewById(R.id.btnDiscountCode).performClick();
        Dialog cancelled = dialog(review);
        ((EditText) cancelled.findViewById(R.id.edtVoucherCode)).setText("NOPE10");
        // The check is started and the dialog cancelled right after, before its answer is handled.
        cancelled.findViewById(R.id.btnProcess).performClick();
        ((AlertDialog) cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        review.findViewById(R.id.btnDiscountCode).performClick();
        final Dialog code = dialog(review);
        EditText edtCode = (EditText) code.findViewById(R.id.edtVoucherCode);
        code.findViewById(R.id.btnProcess).performClick();
        // An empty code is refused on the field itself, before any server check.
        assertEquals("This field is required", edtCode.getError().toString());
        edtCode.setText("NOPE10");
        code.findViewById(R.id.btnProcess).performClick();
        // The server refuses the code, and the dialog stays open for another try.
        message(review, "Unknown voucher code");
        edtCode.setText("WELCOME10");
        code.findViewById(R.id.btnProcess).performClick();
        // A known code closes the dialog once the server accepts it.
        waitFor(() -> !code.isShowing());
        assertEquals("Discount (WELCOME10)", text(review, R.id.tvDiscountLabel));
        assertEquals("-IDR 11,800", text(review, R.id.tvDiscountAmount));
        assertEquals("IDR 10,620", text(review, R.id.tvTaxAmount));
        // 10% of 118,000 is an 11,800 discount, leaving 106,200; 10% tax on that is 10,620, so the
        // total is 116,820.
        assertEquals("IDR 116,820", text(review, R.id.tvTotalAmount));

        review.findViewById(R.id.btnPayment).performClick();
        // The bank transfer row has a line break inside its text, between the bank and the
        // account.
        assertEquals("Bank Transfer - Bank Demo\n123-456-7890 PT Demo Store|Card / e-wallet", items(review));
        pick(review, 0);
        assertTrue(text(review, R.id.tvPaymentMode).startsWith("Bank Transfer - Bank Demo\n123-456-7890"));
        type(review, R.id.edtNotes, "Pick up on Saturday");
        // With a payment mode now chosen, the same button places the order instead of listing the
        // modes.
        review.findViewById(R.id.btnPayment).performClick();

        SalesOrderActivity placed = await(SalesOrderActivity.class);
        // The default of true means the extra must be present and false for a bank transfer.
        assertFalse(placed.getIntent().getBooleanExtra("is_vt", true));
        JsonObject order = lastOrder();
        assertEquals("WELCOME10", order.get("discount_voucher_code").getAsString());
        // The server keeps the same total the review showed after the discount.
        assertEquals(116820, order.get("total_amount").getAsDouble(), 0.001);
        assertEquals(1, order.get("_customer_id").getAsLong());
        assertEquals("Pick up on Saturday", order.get("notes").getAsString());
        // Placing the order emptied the stored cart.
        assertEquals(0, order(review).getCartItems().size());
    }

    /**
     * The server's promotion on the review; placing the order refused for missing stock keeps the
     * cart; the card / e-wallet mode opens the order for online payment.
     */
    @Test
    public void placingTheOrderStopsOnStockAndPaysOnlineByCard() {
        MainActivity main = startApp();
        ProductActivity tote = product(main, "Accessories", "Canvas Tote");
        // Nine totes at 59,000 make 531,000, which reaches the IDR 500,000 promotion.
        for (int i = 0; i < 9; i++) {
            tap(tote, R.id.btnAddCart);
        }
        final CartReviewActivity review = toSelfPickup(openCart(tote));
        assertEquals("Discount (5% off orders from IDR 500,000)", text(review, R.id.tvDiscountLabel));
        // 531,000 less 5% (26,550) is 504,450; with 10% tax that is 554,895.
        assertEquals("IDR 554,895", text(review, R.id.tvTotalAmount));
        // Tapping the payment mode text opens the same list as Pay now; row 1 is card / e-wallet.
        review.findViewById(R.id.tvPaymentMode).performClick();
        pick(review, 1);
        assertEquals("Card / e-wallet", text(review, R.id.tvPaymentMode));

        JsonObject product = entry(serverStore("demo"), "products", 104);
        // Stock of 5 is below the cart's 9 totes, so placing the order must be refused.
        product.addProperty("stock", 5);
        review.findViewById(R.id.btnPayment).performClick();
        message(review, "Only 5 left of Canvas Tote");
        assertEquals("Pay now", text(review, R.id.btnPayment));
        // The refused order leaves the cart's single tote line in place.
        assertEquals(1, order(review).getCartItems().size());

        product.addProperty("stock", 20);
        review.findViewById(R.id.btnPayment).performClick();
        // The default of false means the extra must be present and true for the card / e-wallet
        // mode.
        assertTrue(await(SalesOrderActivity.class).getIntent().getBooleanExtra("is_vt", false));
        assertEquals(0, order(review).getCartItems().size());
    }
}
