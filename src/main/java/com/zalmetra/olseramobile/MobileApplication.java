/*
 * Runs once per process, before any screen is created. It copies string resources into the static
 * fields of GlobalVars, registers the local SQLite schema with Sprinkles as a single migration,
 * and starts the shared image loader. Later code depends on this order: screens read GlobalVars,
 * query these tables and use ImageLoader without setting any of them up again.
 */
package com.zalmetra.olseramobile;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalmetra.olseramobile.utils.GlobalVars;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Sprinkles;

/**
 * Fills GlobalVars from the settings, sets up the local database and the image loader.
 */
public class MobileApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs before any activity's onCreate, so every screen finds these
        // static fields already filled from the string resources.
        GlobalVars.api_url_https = getString(R.string.api_url_https);
        GlobalVars.url_id = getString(R.string.url_id);
        GlobalVars.access_token = getString(R.string.access_token);
        GlobalVars.platform = getString(R.string.platform);
        GlobalVars.nav_bar_item_color_name = getString(R.string.nav_bar_item_color_name);

        // Sprinkles.init returns the instance that migrations are added to, and addMigration must
        // come after it.
        Sprinkles sprinkles = Sprinkles.init(getApplicationContext());
        // Sprinkles treats each added migration as one schema step. A table or column added later
        // belongs in a new Migration added after this one, because editing these statements leaves
        // already created databases as they are.
        Migration migration = new Migration();
        // link and product_group use plain INTEGER PRIMARY KEY ids, so the ids come from whatever
        // is inserted. The local tables below use AUTOINCREMENT instead.
        migration.addRawStatement("CREATE TABLE link (id INTEGER PRIMARY KEY, store_id INTEGER, title TEXT,"
                + " link_type_id TEXT, link_id INTEGER, link_url TEXT, view_order INTEGER, extra TEXT)");
        migration.addRawStatement("CREATE TABLE product_group (id INTEGER PRIMARY KEY, store_id INTEGER,"
                + " parent_id INTEGER, view_order INTEGER, name TEXT, extra TEXT)");
        // With AUTOINCREMENT, deleted ids are never handed out again, so ordering by id keeps the
        // order in which items were added.
        migration.addRawStatement("CREATE TABLE cart_item (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " product_id INTEGER, variant_id INTEGER, product_combo_id INTEGER, name TEXT, variant_name TEXT,"
                + " currency_id TEXT, price REAL, qty REAL, weight REAL, photo_url TEXT, extra TEXT,"
                + " created_date INTEGER)");
        // cart_item_id points at cart_item.id with no foreign key, so deleting a line means
        // deleting its combo rows by hand. WishlistActivity does the same for wish_combo_item.
        migration.addRawStatement("CREATE TABLE cart_combo_item (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cart_item_id INTEGER, product_id INTEGER, product_name TEXT, variant_id INTEGER,"
                + " variant_name TEXT, qty REAL, photo_url TEXT, extra TEXT)");
        migration.addRawStatement("CREATE TABLE wish_item (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " product_id INTEGER, variant_id INTEGER, product_combo_id INTEGER, name TEXT, variant_name TEXT,"
                + " currency_id TEXT, price REAL, qty REAL, weight REAL, photo_url TEXT, extra TEXT)");
        migration.addRawStatement("CREATE TABLE wish_combo_item (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " wish_item_id INTEGER, product_id INTEGER, product_name TEXT, variant_id INTEGER,"
                + " variant_name TEXT, qty REAL, photo_url TEXT, extra TEXT)");
        // The table is named "orders" because ORDER is an SQL keyword.
        migration.addRawStatement("CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " shipping_to TEXT, shipping_phone TEXT, shipping_address TEXT, shipping_postal_code TEXT,"
                + " shipping_country_id TEXT, shipping_country_name TEXT, shipping_state_id INTEGER,"
                + " shipping_state_name TEXT, shipping_city_id INTEGER, shipping_city_name TEXT,"
                + " shipping_subdistrict_id INTEGER, shipping_subdistrict_name TEXT, shipping_courier_id TEXT,"
                + " shipping_courier_name TEXT, shipping_service_type TEXT, shipping_etd_days TEXT,"
                + " shipping_cost REAL, drop_ship_sender TEXT, drop_ship_phone TEXT, drop_ship_store TEXT,"
                + " payment_mode_id INTEGER, payment_mode_name TEXT, payment_instructions TEXT,"
                + " discount_code TEXT, discount_title TEXT, discount_amount REAL)");
        sprinkles.addMigration(migration);

        // Universal Image Loader refuses to load images until init has been called, so this has to
        // run before any screen uses ImageLoader.getInstance().
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }
}
