package com.zalmetra.olseramobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.CartComboItem;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.Order;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.Query;

/**
 * Reads and clears the locally stored order and cart, and builds the store's contact intents.
 */
public class DataAccess {

    /**
     * The current order with its cart lines and totals computed for the stored store. A new,
     * unsaved order when none is stored yet. With save, the order is then stored, which creates
     * its row.
     */
    public static Order getOrder(Context context, boolean save) {
        Order order = Query.one(Order.class, "select * from orders order by id limit 1").get();
        if (order == null) {
            order = new Order();
        }
        Store store = getStore(context);
        if (store != null) {
            order.setStore(store);
        }
        User user = ComplexPreferences.getComplexPreferences(context, "pref:user", Context.MODE_PRIVATE)
                .getObject("user", User.class);
        if (user != null) {
            order.setCustomerId(user.getId());
        }
        order.recalculate();
        if (save) {
            order.save();
        }
        return order;
    }

    /**
     * Removes the cart and the order once it has been placed.
     */
    public static void clearOrder() {
        for (CartComboItem comboItem : Query.many(CartComboItem.class, "select * from cart_combo_item").get().asList()) {
            comboItem.delete();
        }
        for (CartItem cartItem : Query.many(CartItem.class, "select * from cart_item").get().asList()) {
            cartItem.delete();
        }
        for (Order order : Query.many(Order.class, "select * from orders").get().asList()) {
            order.delete();
        }
    }

    /**
     * The texts of getContactIntents, in the same order.
     */
    public static List<String> getContactIntentNames(Context context) {
        List<String> names = new ArrayList<>();
        for (ContactIntent contactIntent : getContactIntents(context)) {
            names.add(contactIntent.getName());
        }
        return names;
    }

    /**
     * Dialling the store's phone and writing to its email, for those it has.
     */
    public static List<ContactIntent> getContactIntents(Context context) {
        List<ContactIntent> contactIntents = new ArrayList<>();
        Store store = getStore(context);
        if (store == null) {
            return contactIntents;
        }
        if (store.getPhone() != null && store.getPhone().length() > 0) {
            contactIntents.add(new ContactIntent(store.getPhone(),
                    new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", store.getPhone(), null))));
        }
        if (store.getEmail() != null && store.getEmail().length() > 0) {
            contactIntents.add(new ContactIntent(store.getEmail(),
                    new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", store.getEmail(), null))));
        }
        return contactIntents;
    }

    private static Store getStore(Context context) {
        return ComplexPreferences.getComplexPreferences(context, "pref:store", Context.MODE_PRIVATE)
                .getObject("store", Store.class);
    }
}
