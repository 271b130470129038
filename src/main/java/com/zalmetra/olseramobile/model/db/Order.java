/*
 * Holds the checkout state in one orders row and works out the money figures from it. Callers set
 * the store and the customer first, then call recalculate. It pulls the cart lines through
 * getCartItems, sums them, applies discount, tax and shipping, and turns each amount into display
 * text with format. Each setter only writes its own field, and the totals and their texts change
 * only on the next recalculate. The cart lines are read once per object and then kept, so lines
 * added to the database later need a fresh Order.
 */
package com.zalmetra.olseramobile.model.db;

import com.zalmetra.olseramobile.model.Store;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * The order being checked out: one row holding the shipping, payment and discount choices. The
 * cart lines, the store's currency and tax and the totals are not stored; they are filled when the
 * order is loaded (DataAccess.getOrder) and by recalculate(). The whole object, cart lines
 * included, is the JSON body of the order requests.
 */
@Table("orders")
public class Order extends Model {
    /**
     * DataAccess.getOrder reads only the row with the lowest id, so a single row is expected.
     */
    @Key
    @AutoIncrement
    @Column("id")
    long id;

    /**
     * The shipping_ columns keep each chosen place as an id and a display name side by side, so
     * the name is at hand without looking the id up again.
     */
    @Column("shipping_to")
    String shipping_to;

    @Column("shipping_phone")
    String shipping_phone;

    @Column("shipping_address")
    String shipping_address;

    @Column("shipping_postal_code")
    String shipping_postal_code;

    /**
     * The country id is text, while the state, city and subdistrict ids below are numbers.
     */
    @Column("shipping_country_id")
    String shipping_country_id;

    @Column("shipping_country_name")
    String shipping_country_name;

    @Column("shipping_state_id")
    long shipping_state_id;

    @Column("shipping_state_name")
    String shipping_state_name;

    @Column("shipping_city_id")
    long shipping_city_id;

    @Column("shipping_city_name")
    String shipping_city_name;

    @Column("shipping_subdistrict_id")
    long shipping_subdistrict_id;

    @Column("shipping_subdistrict_name")
    String shipping_subdistrict_name;

    /**
     * Null or empty means no courier was chosen, and recalculate then sets shipping_cost to 0.
     */
    @Column("shipping_courier_id")
    String shipping_courier_id;

    @Column("shipping_courier_name")
    String shipping_courier_name;

    @Column("shipping_service_type")
    String shipping_service_type;

    @Column("shipping_etd_days")
    String shipping_etd_days;

    /**
     * Stored with the order, so a cost chosen earlier comes back when the row is loaded again.
     */
    @Column("shipping_cost")
    double shipping_cost;

    @Column("drop_ship_sender")
    String drop_ship_sender;

    @Column("drop_ship_phone")
    String drop_ship_phone;

    @Column("drop_ship_store")
    String drop_ship_store;

    @Column("payment_mode_id")
    long payment_mode_id;

    @Column("payment_mode_name")
    String payment_mode_name;

    @Column("payment_instructions")
    String payment_instructions;

    @Column("discount_code")
    String discount_code;

    @Column("discount_title")
    String discount_title;

    /**
     * Taken off the subtotal before tax is worked out, so it lowers the tax as well.
     */
    @Column("discount_amount")
    double discount_amount;

    /**
     * Filled by DataAccess.getOrder from the signed-in user; it stays 0 when nobody is signed in.
     */
    long customer_id;

    /**
     * When this is null, format leaves the amounts without a currency prefix.
     */
    String currency_id;

    String tax_name;

    /**
     * A percentage: 10 means 10%, and recalculate divides it by 100.
     */
    double tax_percent;

    double subtotal;

    double tax_amount;

    /**
     * The sum of weight times qty over the lines; it does not enter any amount.
     */
    double total_weight;

    double total_amount;

    /**
     * Display texts of the amounts above. They are null until the first recalculate and stay
     * unchanged after any setter until the next one.
     */
    String fsubtotal;

    String fdiscount_amount;

    String fshipping_cost;

    String ftax_amount;

    String ftotal_amount;

    /**
     * Null until getCartItems first runs; after that the same list is reused.
     */
    List<CartItem> cart_items;

    public void setCustomerId(long customerId) {
        this.customer_id = customerId;
    }

    /**
     * Sets the store's currency and tax, which recalculate() uses.
     */
    public void setStore(Store store) {
        // Without this call tax_percent stays 0, so no tax is charged, and currency_id stays null,
        // so amounts show without a currency. store must not be null, and DataAccess.getOrder
        // checks for that before calling.
        currency_id = store.getCurrencyId();
        tax_name = store.getTaxName();
        tax_percent = store.getTaxPercent();
    }

    /**
     * Computes the totals from the cart lines and the stored choices. Shipping costs nothing
     * without a courier (self pickup, or no shipping needed). Tax is tax_percent of the subtotal
     * less the discount; total = subtotal - discount + tax + shipping. For example, lines of
     * 2 x 50,000 and 1 x 20,000, a discount of 10,000, 10% tax and 15,000 shipping give a
     * subtotal of 120,000, tax 11,000 and a total of 136,000.
     */
    public void recalculate() {
        // Reset first, because recalculate can run many times on one object and would otherwise
        // add the lines again on each run.
        subtotal = 0;
        total_weight = 0;
        for (CartItem item : getCartItems()) {
            subtotal += item.price * item.qty;
            // Weight is counted per unit of quantity: a line of weight 0.5 with qty 3 adds 1.5.
            total_weight += item.weight * item.qty;
        }
        // Zeroing here throws away a cost set earlier, so after a courier is picked again,
        // setShippingCost must be called again.
        if (shipping_courier_id == null || shipping_courier_id.length() == 0) {
            shipping_cost = 0;
        }
        // Shipping is added after tax, so it is never taxed, and nothing is rounded: 3 x 33,333 at
        // 10% with no discount gives a tax of 9,999.9.
        tax_amount = (subtotal - discount_amount) * tax_percent / 100;
        total_amount = subtotal - discount_amount + tax_amount + shipping_cost;

        fsubtotal = format(subtotal);
        fdiscount_amount = format(discount_amount);
        fshipping_cost = format(shipping_cost);
        ftax_amount = format(tax_amount);
        ftotal_amount = format(total_amount);
    }

    /**
     * "<currency> <amount>", the amount in the device's number format, as the cart shows prices.
     */
    private String format(double amount) {
        // Makes a new formatter on each call, in the device's locale: 1234.5 becomes 1,234.5 under
        // an English US locale.
        String number = NumberFormat.getInstance(Locale.getDefault()).format(amount);
        // When a currency id is set, it and a space come before the number.
        return currency_id == null ? number : String.format("%s %s", currency_id, number);
    }

    /**
     * The cart lines in the order they were added, read on first use with their bundle products.
     */
    public List<CartItem> getCartItems() {
        // Read once per object; lines saved later are not seen until a new Order is loaded.
        if (cart_items == null) {
            // Takes every cart_item row, because cart lines are not tied to an order row; id order
            // is insertion order because the ids auto-increment.
            cart_items = Query.many(CartItem.class, "select * from cart_item order by id").get().asList();
            for (CartItem item : cart_items) {
                // read now, so that the bundle products go with the order JSON
                item.getComboItems();
            }
        }
        // Returns the cached list itself, so any change a caller makes to it is what the next
        // recalculate sums.
        return cart_items;
    }

    public String getShippingTo() {
        return shipping_to;
    }

    public void setShippingTo(String shippingTo) {
        this.shipping_to = shippingTo;
    }

    public String getShippingPhone() {
        return shipping_phone;
    }

    public void setShippingPhone(String shippingPhone) {
        this.shipping_phone = shippingPhone;
    }

    public String getShippingAddress() {
        return shipping_address;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shipping_address = shippingAddress;
    }

    public String getShippingPostalCode() {
        return shipping_postal_code;
    }

    public void setShippingPostalCode(String shippingPostalCode) {
        this.shipping_postal_code = shippingPostalCode;
    }

    public String getShippingCountryID() {
        return shipping_country_id;
    }

    public void setShippingCountryID(String shippingCountryId) {
        this.shipping_country_id = shippingCountryId;
    }

    public String getShippingCountryName() {
        return shipping_country_name;
    }

    public void setShippingCountryName(String shippingCountryName) {
        this.shipping_country_name = shippingCountryName;
    }

    public long getShippingStateID() {
        return shipping_state_id;
    }

    public void setShippingStateID(long shippingStateId) {
        this.shipping_state_id = shippingStateId;
    }

    public String getShippingStateName() {
        return shipping_state_name;
    }

    public void setShippingStateName(String shippingStateName) {
        this.shipping_state_name = shippingStateName;
    }

    public long getShippingCityID() {
        return shipping_city_id;
    }

    public void setShippingCityID(long shippingCityId) {
        this.shipping_city_id = shippingCityId;
    }

    public String getShippingCityName() {
        return shipping_city_name;
    }

    public void setShippingCityName(String shippingCityName) {
        this.shipping_city_name = shippingCityName;
    }

    public long getShippingSubdistrictID() {
        return shipping_subdistrict_id;
    }

    public void setShippingSubdistrictID(long shippingSubdistrictId) {
        this.shipping_subdistrict_id = shippingSubdistrictId;
    }

    public String getShippingSubdistrictName() {
        return shipping_subdistrict_name;
    }

    public void setShippingSubdistrictName(String shippingSubdistrictName) {
        this.shipping_subdistrict_name = shippingSubdistrictName;
    }

    public String getShippingCourierId() {
        return shipping_courier_id;
    }

    public void setShippingCourierId(String shippingCourierId) {
        this.shipping_courier_id = shippingCourierId;
    }

    public void setShippingCourierName(String shippingCourierName) {
        this.shipping_courier_name = shippingCourierName;
    }

    public void setShippingServiceType(String shippingServiceType) {
        this.shipping_service_type = shippingServiceType;
    }

    public void setShippingEtdDays(String shippingEtdDays) {
        this.shipping_etd_days = shippingEtdDays;
    }

    public double getShippingCost() {
        return shipping_cost;
    }

    /**
     * Does not touch total_amount: recalculate has to run before the new cost counts, and it drops
     * the cost when no courier id is set.
     */
    public void setShippingCost(double shippingCost) {
        this.shipping_cost = shippingCost;
    }

    public String getDropShipSender() {
        return drop_ship_sender;
    }

    public void setDropShipSender(String dropShipSender) {
        this.drop_ship_sender = dropShipSender;
    }

    public String getDropShipPhone() {
        return drop_ship_phone;
    }

    public void setDropShipPhone(String dropShipPhone) {
        this.drop_ship_phone = dropShipPhone;
    }

    public String getDropShipStore() {
        return drop_ship_store;
    }

    public void setDropShipStore(String dropShipStore) {
        this.drop_ship_store = dropShipStore;
    }

    public long getPaymentModeId() {
        return payment_mode_id;
    }

    public void setPaymentModeId(long paymentModeId) {
        this.payment_mode_id = paymentModeId;
    }

    public String getPaymentModeName() {
        return payment_mode_name;
    }

    public void setPaymentModeName(String paymentModeName) {
        this.payment_mode_name = paymentModeName;
    }

    public void setPaymentInstructions(String paymentInstructions) {
        this.payment_instructions = paymentInstructions;
    }

    public String getDiscountCode() {
        return discount_code;
    }

    public void setDiscountCode(String discountCode) {
        this.discount_code = discountCode;
    }

    public String getDiscountTitle() {
        return discount_title;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discount_title = discountTitle;
    }

    public double getDiscountAmount() {
        return discount_amount;
    }

    /**
     * Changing the discount leaves the tax, the total and their texts as they were until
     * recalculate runs.
     */
    public void setDiscountAmount(double discountAmount) {
        this.discount_amount = discountAmount;
    }

    public String getTaxName() {
        return tax_name;
    }

    public double getTaxAmount() {
        return tax_amount;
    }

    /**
     * The value from the last recalculate, or 0 before the first one.
     */
    public double getTotalWeight() {
        return total_weight;
    }

    public double getTotalAmount() {
        return total_amount;
    }

    public String getFSubtotal() {
        return fsubtotal;
    }

    public String getFDiscountAmount() {
        return fdiscount_amount;
    }

    public String getFShippingCost() {
        return fshipping_cost;
    }

    public String getFTaxAmount() {
        return ftax_amount;
    }

    /**
     * Texts from the last recalculate, each with the currency prefix when currency_id was set.
     */
    public String getFTotalAmount() {
        return ftotal_amount;
    }
}
