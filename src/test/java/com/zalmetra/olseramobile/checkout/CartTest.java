package com.zalmetra.olseramobile.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.ProductComboActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.WishlistActivity;
import com.zalmetra.olseramobile.model.db.WishComboItem;

import java.util.List;

import org.junit.Test;

import se.emilsjolander.sprinkles.Query;

/**
 * Filling the cart and the wishlist from the product and bundle screens, and the cart screen.
 */
public class CartTest extends CheckoutAppTest {

    /** The chosen variant goes to the cart; adding it again re-checks and takes the new price. */
    @Test
    public void addProductWithItsVariantAndAgainWithTheServersPrice() {
        MainActivity main = startApp();
        ProductActivity tee = product(main, "Apparel", "Classic Tee");
        tee.findViewById(R.id.btnVariant1).performClick();
        assertEquals("S (stock 5)|M (stock 3)|L (out of stock)", items(tee));
        pick(tee, 1);
        tap(tee, R.id.btnAddCart);
        message(tee, "Item added to the cart");
        entry(serverStore("demo"), "products", 101).addProperty("price", 109000);
        tap(tee, R.id.btnAddCart);
        message(tee, "1 item price(s) changed");

        CartActivity cart = openCart(tee);
        assertEquals("1 item(s)", text(cart, R.id.tvTitle));
        assertEquals("2 x Classic Tee|M|IDR 109,000|Edit|Remove", texts(cart, R.id.container_layout));
        assertEquals("IDR 239,800", text(cart, R.id.tvTotalAmount));
    }

    /**
     * Out of stock is refused for a product and for a variant; each variant is a line of its own;
     * more than the stock is refused by the server's check on a repeated add.
     */
    @Test
    public void addRefusesWhatIsOutOfStock() {
        MainActivity main = startApp();
        ProductActivity belt = product(main, "Accessories", "Leather Belt");
        assertFalse(belt.findViewById(R.id.btnAddCart).isEnabled());
        ProductActivity tee = product(main, "Apparel", "Classic Tee");
        variant(tee, 2);
        tap(tee, R.id.btnAddCart);
        message(tee, "Not enough stock");
        variant(tee, 1);
        for (int i = 0; i < 4; i++) {
            tap(tee, R.id.btnAddCart);
        }
        message(tee, "Only 3 left of Classic Tee");
        variant(tee, 0);
        tap(tee, R.id.btnAddCart);

        CartActivity cart = openCart(tee);
        assertEquals("4 x Classic Tee|M|IDR 99,000|Edit|Remove|1 x Classic Tee|S|IDR 99,000|Edit|Remove",
                texts(cart, R.id.container_layout));
    }

    /** A bundle and a product (out of stock, wished twice) listed, opened and removed. */
    @Test
    public void wishlistListsOpensAndRemovesItsItems() {
        MainActivity main = startApp();
        ProductComboActivity set = bundle(main, 1);
        tap(set, R.id.btnAddWishlist);
        message(set, "Item added to the wishlist");
        ProductActivity belt = product(main, "Accessories", "Leather Belt");
        tap(belt, R.id.btnAddWishlist);
        tap(belt, R.id.btnAddWishlist);

        tapAction(belt, R.id.action_wishlist);
        WishlistActivity wishlist = open(WishlistActivity.class);
        assertEquals("2 item(s)", text(wishlist, R.id.tvTitle));
        assertEquals("Weekend Set|IDR 159,000|1 Classic Tee|M|1 Sun Hat|Remove|Leather Belt|IDR 149,000|Remove",
                texts(wishlist, R.id.container_layout));
        wishlist.findViewById(R.id.tvName).performClick();
        assertEquals("Weekend Set", open(ProductComboActivity.class).getSupportActionBar().getTitle());

        all(wishlist, R.id.btnRemove).get(0).performClick();
        assertEquals("Remove item|Remove this item from your wishlist?|No|Yes", shown(wishlist));
        button(wishlist, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1 item(s)", text(wishlist, R.id.tvTitle));
        assertEquals("Leather Belt|IDR 149,000|Remove", texts(wishlist, R.id.container_layout));
        assertEquals(0, Query.many(WishComboItem.class, "select * from wish_combo_item").get().asList().size());
        wishlist.findViewById(R.id.tvName).performClick();
        assertEquals("Leather Belt", open(ProductActivity.class).getSupportActionBar().getTitle());
    }

    /** A bundle is one cart line with its items and the size picked for its tee. */
    @Test
    public void bundleGoesToTheCartAsOneLineWithItsItems() {
        ProductComboActivity set = bundle(startApp(), 1);
        tap(set, R.id.btnAddCart);
        message(set, "Item added to the cart");

        CartActivity cart = openCart(set);
        assertEquals("1 item(s)", text(cart, R.id.tvTitle));
        assertEquals("1 x Weekend Set|IDR 159,000|1 Classic Tee|M|1 Sun Hat|Edit|Remove", texts(cart, R.id.container_layout));
        assertEquals("IDR 174,900", text(cart, R.id.tvTotalAmount));
    }

    /**
     * The cart's lines and total; a new quantity (a number above 0) re-checked by the server,
     * whose promotion then lowers the total; a line removed only on Yes, and the promotion re-checked;
     * lines open their screens.
     */
    @Test
    public void cartChangesQuantityRemovesAndOpensLines() {
        MainActivity main = startApp();
        ProductComboActivity set = bundle(main, 0);
        tap(set, R.id.btnAddCart);
        ProductActivity tote = product(main, "Accessories", "Canvas Tote");
        tap(tote, R.id.btnAddCart);
        final CartActivity cart = openCart(tote);
        assertEquals("2 item(s)", text(cart, R.id.tvTitle));
        assertEquals("IDR 239,800", text(cart, R.id.tvTotalAmount));

        all(cart, R.id.btnEdit).get(1).performClick();
        Dialog number = dialog(cart);
        EditText edtNumber = (EditText) number.findViewById(R.id.edtNumber);
        edtNumber.setText("0");
        number.findViewById(R.id.btnOk).performClick();
        assertEquals("Enter a number above 0", edtNumber.getError().toString());
        edtNumber.setText("9");
        number.findViewById(R.id.btnOk).performClick();
        // 690,000 reaches the store's 5% promotion: (690,000 - 34,500) plus 10% tax
        waitFor(() -> text(cart, R.id.tvTotalAmount).equals("IDR 721,050"));
        assertEquals("1 x Weekend Set|IDR 159,000|1 Classic Tee|S|1 Sun Hat|Edit|Remove|9 x Canvas Tote|IDR 59,000|Edit|Remove",
                texts(cart, R.id.container_layout));

        List<View> names = all(cart, R.id.tvName);
        names.get(0).performClick();
        assertEquals("Weekend Set", open(ProductComboActivity.class).getSupportActionBar().getTitle());
        names.get(names.size() - 1).performClick();
        assertEquals("Canvas Tote", open(ProductActivity.class).getSupportActionBar().getTitle());
        all(cart, R.id.btnRemove).get(1).performClick();
        assertEquals("Remove item|Remove this item from the cart?|No|Yes", shown(cart));
        button(cart, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2 item(s)", text(cart, R.id.tvTitle));
        all(cart, R.id.btnRemove).get(1).performClick();
        button(cart, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1 item(s)", text(cart, R.id.tvTitle));
        assertEquals("1 x Weekend Set|IDR 159,000|1 Classic Tee|S|1 Sun Hat|Edit|Remove", texts(cart, R.id.container_layout));
        // 159,000 no longer reaches the promotion: the server's check drops its discount
        waitFor(() -> text(cart, R.id.tvTotalAmount).equals("IDR 174,900"));
    }
}
