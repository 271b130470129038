/*
 * Checks how an Order totals the cart items saved in the local database, and how DataAccess loads,
 * serializes and clears the current order. Each test saves CartItem rows first, because
 * recalculate and getOrder read the cart from the database, not from the Order object. Amounts are
 * compared as doubles within DELTA, and formatted strings are checked under the US locale set
 * around each test. The store supplies the currency prefix and the tax rate; a test either sets it
 * on the order or commits it to preferences for getOrder to read.
 */
package com.zalmetra.olseramobile.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.utils.DataAccess;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order totals and the loading of the current order from the local database, which
 * MobileApplication sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private static final double DELTA = 0.001;

    private Locale locale;
    private Context context;

    @Before
    public void setUp() {
        // The default locale is kept so tearDown can restore it. The US locale makes grouping use
        // commas, as in "IDR 120,000", whatever the machine's default is.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Restoring the locale keeps the US setting from leaking into other tests in the same JVM.
        Locale.setDefault(locale);
    }

    private static Store store(double taxPercent) {
        // Building the store through Gson sets its fields from JSON keys. The tax rate is spliced
        // in as a number, so 10.0 gives a 10% tax.
        return new Gson().fromJson("{\"currency_id\":\"IDR\",\"tax_name\":\"VAT\",\"tax_percent\":" + taxPercent
                + ",\"phone\":\"0211234\"}", Store.class);
    }

    private static CartItem addCartItem(double price, double qty, double weight) {
        CartItem item = new CartItem();
        item.setName("item");
        item.setPrice(price);
        item.setQty(qty);
        item.setWeight(weight);
        item.save();
        return item;
    }

    @Test
    public void recalculateAddsTaxOnDiscountedSubtotalAndShipping() {
        addCartItem(50000, 2, 500);
        addCartItem(20000, 1, 1000);
        Order order = new Order();
        order.setStore(store(10));
        order.setDiscountAmount(10000);
        order.setShippingCourierId("jne");
        order.setShippingCost(15000);

        // The subtotal is 50000 x 2 + 20000 x 1 = 120000. Tax is 10% of the discounted 110000,
        // which is 11000, so shipping is not taxed. The total is 120000 - 10000 + 11000 + 15000 =
        // 136000. Weight counts per unit: 500 x 2 + 1000 = 2000.
        order.recalculate();

        assertEquals(120000, order.subtotal, DELTA);
        assertEquals(11000, order.getTaxAmount(), DELTA);
        assertEquals(15000, order.getShippingCost(), DELTA);
        assertEquals(136000, order.getTotalAmount(), DELTA);
        assertEquals(2000, order.getTotalWeight(), DELTA);
        assertEquals("IDR 120,000", order.getFSubtotal());
        assertEquals("IDR 10,000", order.getFDiscountAmount());
        assertEquals("IDR 11,000", order.getFTaxAmount());
        assertEquals("IDR 15,000", order.getFShippingCost());
        assertEquals("IDR 136,000", order.getFTotalAmount());
        assertEquals("VAT", order.getTaxName());
    }

    @Test
    public void recalculateDropsShippingWithoutCourier() {
        addCartItem(30000, 1, 100);
        Order order = new Order();
        order.setShippingCost(15000);

        // With no courier the shipping cost is zeroed. With no store there is no tax and no
        // currency prefix on the formatted total.
        order.recalculate();

        assertEquals(0, order.getShippingCost(), DELTA);
        assertEquals(0, order.getTaxAmount(), DELTA);
        assertEquals(30000, order.getTotalAmount(), DELTA);
        assertEquals("30,000", order.getFTotalAmount());
    }

    @Test
    public void getOrderOnEmptyCart() {
        Order order = DataAccess.getOrder(context, false);

        assertNotNull(order);
        assertEquals(0, order.getCartItems().size());
        assertEquals(0, order.getTotalAmount(), DELTA);
        // An id of 0 shows the order was never saved.
        assertEquals(0, order.id);
    }

    @Test
    public void getOrderOnFilledCartReadsStoredOrderAndStore() {
        // getOrder reads the store from these preferences, so they must be committed before the
        // call.
        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(context, "pref:store", 0);
        preferences.putObject("store", store(10));
        preferences.commit();
        CartItem bundle = addCartItem(100000, 1, 800);
        CartComboItem part = new CartComboItem();
        // The part is tied to the first cart item by its id, and on loading it appears under that
        // item.
        part.setCartItemId(bundle.getId());
        part.setProductName("part");
        part.setQty(2);
        part.save();
        addCartItem(25000, 2, 200);
        Order stored = DataAccess.getOrder(context, true);
        stored.setDiscountCode("HEMAT");
        stored.setDiscountAmount(50000);
        // The saved order keeps the discount code and amount. The next getOrder call reloads it
        // with the same id.
        stored.save();

        Order order = DataAccess.getOrder(context, false);

        assertEquals(stored.id, order.id);
        assertEquals("HEMAT", order.getDiscountCode());
        assertEquals(2, order.getCartItems().size());
        assertEquals("part", order.getCartItems().get(0).getComboItems().get(0).getProductName());
        // The subtotal is 100000 + 25000 x 2 = 150000. After the 50000 discount, 10% tax on 100000
        // is 10000, so the total is 100000 + 10000 = 110000.
        assertEquals(150000, order.subtotal, DELTA);
        assertEquals(10000, order.getTaxAmount(), DELTA);
        assertEquals(110000, order.getTotalAmount(), DELTA);
        assertEquals("IDR 110,000", order.getFTotalAmount());
        // Gson writes the cart under cart_items and each item's parts under combo_items, so combo
        // parts travel with the order's JSON.
        JsonObject json = new Gson().toJsonTree(order).getAsJsonObject();
        assertEquals(2, json.getAsJsonArray("cart_items").size());
        assertEquals(1, json.getAsJsonArray("cart_items").get(0).getAsJsonObject()
                .getAsJsonArray("combo_items").size());

        // After clearing, the next load has no cart items, no total and no discount code.
        DataAccess.clearOrder();

        Order cleared = DataAccess.getOrder(context, false);
        assertEquals(0, cleared.getCartItems().size());
        assertEquals(0, cleared.getTotalAmount(), DELTA);
        assertEquals(null, cleared.getDiscountCode());
    }
}
