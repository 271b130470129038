/*
 * Robolectric tests of start-up: the splash activity's store sync against the test API server, its
 * retries when the server reports an error, and a push message delivered to the running main
 * screen. The sync test seeds a stale product group and cart lines of different ages, starts the
 * app, and then reads the tables back. The retry test puts a local HttpServer on the API port in
 * place of the shared server, and in finally starts a new ApiServer there so that later tests find
 * one running.
 */
package com.zalmetra.olseramobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pushwoosh.fragment.PushFragment;
import com.sun.net.httpserver.HttpServer;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SplashActivity;
import com.zalmetra.olseramobile.model.db.CartComboItem;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.Link;
import com.zalmetra.olseramobile.model.db.ProductGroup;
import com.zalmetra.olseramobile.server.ApiServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.sprinkles.Query;

/**
 * The splash's store sync and cart clean-up, and a push message on the
 * main screen.
 */
public class StartTest extends BrowseTest {

    @Test
    public void splashSyncsTheStoreClearsOldCartItemsAndOpensTheMainScreen() throws Exception {
        // Group 99 belongs to store 1 but is not served, so its absence from the names below shows
        // that the sync dropped it.
        new Gson().fromJson("{\"id\":99,\"store_id\":1,\"parent_id\":0,\"name\":\"Gone\"}", ProductGroup.class).save();
        // A three-day-old line with a bundle part linked to it, and a line made a day ago. Only
        // the newer line may remain, with no parts left.
        CartItem old = cartItem(3);
        CartComboItem oldPart = new CartComboItem();
        oldPart.setCartItemId(old.getId());
        oldPart.save();
        final CartItem yesterday = cartItem(1);

        MainActivity main = startApp();

        assertEquals("Demo Store", ((TextView) main.findViewById(R.id.navTitle)).getText().toString());
        assertEquals("Apparel|Tops|Bottoms|Accessories|Gift Cards", names(ProductGroup.class, "product_group"));
        assertEquals("Apparel|Accessories|Collections|New Arrivals|Sale|Best Sellers|Featured|Bundles|About Us",
                names(Link.class, "link"));
        // The clean-up may finish after the main screen opens, so the test polls until exactly one
        // line and no parts remain.
        waitFor(() -> Query.many(CartItem.class, "select * from cart_item").get().asList().size() == 1
                && Query.many(CartComboItem.class, "select * from cart_combo_item").get().asList().isEmpty());
        assertEquals(yesterday.getId(), Query.one(CartItem.class, "select * from cart_item").get().getId());
    }

    @Test
    public void syncAsksAFailingServerFiveTimesThenShowsItsError() throws Exception {
        // The port comes from the api.port system property, defaulting to 18080, so the
        // replacement server answers where the app sends its requests.
        int port = Integer.getInteger("api.port", 18080);
        server.stop();
        final AtomicInteger calls = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every request is counted and gets HTTP 200 with an error field, so the failure is
        // carried in the body.
        failing.createContext("/", ex -> {
            calls.incrementAndGet();
            byte[] reply = "{\"error\":\"Store is closed\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        failing.start();
        try {
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> screen(splash).contains("Store is closed"));
            settle();
            // There are five requests in all, then the error shows and the splash stays open.
            assertEquals(5, calls.get());
            assertFalse(splash.isFinishing());
        } finally {
            failing.stop(0);
            server = ApiServer.start(port);
        }
    }

    @Test
    public void pushMessageShowsItsTitleOnTheMainScreen() {
        MainActivity main = startApp();
        // onNewIntent is called directly with the push extra as JSON, and its title must become
        // the message of a showing dialog.
        main.onNewIntent(new Intent(main, MainActivity.class)
                .putExtra(PushFragment.EXTRA_MESSAGE, "{\"title\":\"Flash sale today\"}"));
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Flash sale today", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** A stored cart line made the given number of days ago. */
    private static CartItem cartItem(int daysAgo) throws Exception {
        CartItem item = new CartItem();
        item.setName("Old line");
        item.setQty(1);
        Field created = CartItem.class.getDeclaredField("created_date");
        created.setAccessible(true);
        // created_date is set through reflection. The extra 60000 ms places the date one minute
        // short of whole days, so daysAgo 1 gives 23 h 59 min ago rather than landing exactly on
        // the day boundary.
        created.set(item, new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000 + 60000));
        item.save();
        return item;
    }

    private static String names(Class<? extends se.emilsjolander.sprinkles.Model> type, String table) {
        StringBuilder sb = new StringBuilder();
        // Reads store 1's rows ordered by view_order and then id, and joins each row's title or
        // name with '|'. Any row that is not a Link is cast to ProductGroup, so only those two
        // types fit here.
        for (Object row : Query.many(type, "select * from " + table + " where store_id=? order by view_order, id", 1L).get().asList()) {
            sb.append(sb.length() == 0 ? "" : "|").append(row instanceof Link ? ((Link) row).getTitle() : ((ProductGroup) row).getName());
        }
        return sb.toString();
    }
}
