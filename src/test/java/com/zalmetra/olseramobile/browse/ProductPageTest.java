/*
 * Robolectric tests of the product and bundle activities reached from list cards. They cover the
 * full product screen, variant choosers with one to three levels, the photo gallery with its save
 * permission, share and copy, and the cart and wishlist badges together with call-us. product()
 * taps a card on a drawer page and waits until the view with id stub_category is gone before
 * anything is read. screen() gives the whole screen text joined by '|', and assertShows() checks
 * pieces of it. What the cart and wishlist store is read back from the Sprinkles tables.
 */
package com.zalmetra.olseramobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daimajia.slider.library.SliderLayout;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.ProductComboActivity;
import com.zalmetra.olseramobile.ProductGalleryActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.WishlistActivity;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.WishItem;

import java.util.Arrays;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.sprinkles.Query;

/**
 * The product page with its variants, gallery, share and copy; the
 * bundle page; the cart and wishlist badges and "call us".
 */
public class ProductPageTest extends BrowseTest {

    @Test
    public void productPageShowsTheFullProductAndOpensARelatedOne() {
        ProductActivity tee = product(startApp(), "Apparel", 2);

        // The screen shows IDR 99,000 followed by IDR 129,000, the first size S already chosen,
        // the detail rows, and related products that include the product being shown.
        assertEquals("Classic Tee|IDR 99,000|IDR 129,000|S|Add to cart|Add to wishlist|Product code|TEE-01-S|Category|Tops"
                + "|Brand|Basics|Condition|New|Description|Soft cotton tee.|Related products|Dress Shirt|IDR 199,000|Classic Tee",
                screen(tee));
        TwoWayView related = (TwoWayView) tee.findViewById(R.id.hlRelated);
        // Tapping the first related item opens a second product activity, this time for Dress
        // Shirt.
        related.performItemClick(related.getChildAt(0), 0, 0);
        assertEquals("Dress Shirt", open(ProductActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void variantChoicesOfOneTwoAndThreeLevelsSetPriceAndCode() {
        MainActivity main = startApp();
        ProductActivity tee = product(main, "Apparel", 2);
        tee.findViewById(R.id.btnVariant1).performClick();
        // Each choice shows its stock, and an out-of-stock size is labelled rather than hidden.
        // Picking M changes both the shown size and the product code.
        assertEquals("S (stock 5)|M (stock 3)|L (out of stock)", dialogItems(tee));
        choose(tee, 1);
        assertShows(tee, "|M|Add to cart|", "|TEE-01-M|");

        ProductActivity chino = product(main, "Apparel", 1);
        chino.findViewById(R.id.btnVariant1).performClick();
        assertEquals("Khaki|Navy", dialogItems(chino));
        choose(chino, 1);
        // On the two-level chino, the first level sets the price (Navy costs 259,000) and the
        // second level shows its first option, 30, even though 30 is out of stock.
        assertShows(chino, "|IDR 259,000|Navy|30|", "|CHN-01-N30|");
        chino.findViewById(R.id.btnVariant2).performClick();
        assertEquals("30 (out of stock)|32 (stock 6)", dialogItems(chino));
        choose(chino, 1);
        assertShows(chino, "|Navy|32|", "|CHN-01-N32|");

        ProductActivity shirt = product(main, "Apparel", 0);
        // The third level is set before the first. Switching the first level to Regular moves the
        // size back to M, and Regular offers only M and L.
        shirt.findViewById(R.id.btnVariant3).performClick();
        choose(shirt, 1);
        assertShows(shirt, "|Slim|White|L|", "|SHT-01-SWL|");
        shirt.findViewById(R.id.btnVariant1).performClick();
        choose(shirt, 1);
        assertShows(shirt, "|IDR 219,000|Regular|White|M|", "|SHT-01-RWM|");
        shirt.findViewById(R.id.btnVariant3).performClick();
        assertEquals("M (stock 2)|L (stock 2)", dialogItems(shirt));
        choose(shirt, 1);
        shirt.findViewById(R.id.btnAddWishlist).performClick();
        // The wishlist line stores the variant name as its levels joined by ' / '.
        assertEquals("Regular / White / L", Query.one(WishItem.class, "select * from wish_item").get().getVariantName());
        shirt.findViewById(R.id.btnVariant1).performClick();
        choose(shirt, 0);
        assertShows(shirt, "|IDR 199,000|Slim|White|M|", "|SHT-01-SWM|");
        shirt.findViewById(R.id.btnAddCart).performClick();
        CartItem added = Query.one(CartItem.class, "select * from cart_item").get();
        // The cart line keeps the chosen variant's id, name and price. Slim / White / M gives id
        // 1031 at 199,000, with the double price rounded so it compares as a whole number.
        assertEquals("1031 Slim / White / M 199000", added.getVariantId() + " " + added.getVariantName() + " " + Math.round(added.getPrice()));
    }

    @Test
    public void galleryShowsTheTappedPhotoZoomableAndSavesIt() {
        ProductActivity tee = product(startApp(), "Apparel", 2);
        SliderLayout slider = (SliderLayout) tee.findViewById(R.id.photoslider);
        // The gallery must open on the slide that was tapped, wherever the slider had moved.
        int tapped = slider.getCurrentPosition();
        slider.getCurrentSlider().getView().performClick();

        ProductGalleryActivity gallery = open(ProductGalleryActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(tapped, pager.getCurrentItem());
        // instantiateItem returns the page fragment at that position so its zoomable view can be
        // reached, and the wait lasts until that view has an image.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tapped);
        final SubsamplingScaleImageView photo = (SubsamplingScaleImageView) page.getView().findViewById(R.id.imageView);
        waitFor(() -> photo.hasImage());

        shadowOf(gallery).clickMenuItem(R.id.action_save);
        // Saving first asks for write-storage permission and shows no toast. The toast appears
        // only after a granted result is passed back.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(asked.requestedPermissions));
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("The photo has been saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndCopyHandOnTheProductInfo() {
        MainActivity main = startApp();
        ProductActivity tote = product(main, "Accessories", 2);
        shadowOf(tote).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser, so the real share intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(tote).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Canvas Tote", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text includes the product URL and the SKU, while the copied text below leaves
        // both out.
        assertEquals("Canvas Tote\nUrl : https://example.com/p/canvas-tote\nIDR 59,000\nSKU : TOT-01\nCategory : Accessories"
                + "\nBrand : Basics\nCondition : New\nRoomy canvas bag.", share.getStringExtra(Intent.EXTRA_TEXT));

        ProductActivity tee = product(main, "Apparel", 2);
        shadowOf(tee).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) tee.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Classic Tee\nIDR 99,000\nCategory : Tops\nBrand : Basics\nCondition : New\nSoft cotton tee.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Product info copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bundlePageShowsItsItemsTheirVariantsAndItsDescription() {
        MainActivity main = startApp();
        tapCard(drawer(main, "Bundles").getView(), R.id.grdProduct, 0);
        final ProductComboActivity bundle = open(ProductComboActivity.class);
        // The bundle page counts as shown once its description stub is gone.
        waitFor(() -> bundle.findViewById(R.id.stub_description) == null);
        // IDR 178,000 matches the items' own prices added together, 99,000 for the tee plus 79,000
        // for the hat. Each item shows its variant and an Edit button.
        assertShows(bundle, "Weekend Set|IDR 159,000|IDR 178,000|1 Classic Tee|S|Edit|1 Sun Hat|Edit|Add to cart|Add to wishlist"
                + "|Description|A tee of your size and a sun hat.");

        ViewGroup items = (ViewGroup) bundle.findViewById(R.id.container_layout);
        // Edit on the first item lists the tee's sizes without stock counts, and picking M changes
        // only that item's line.
        items.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        assertEquals("S|M|L (out of stock)", dialogItems(bundle));
        choose(bundle, 1);
        assertShows(bundle, "|1 Classic Tee|M|Edit|1 Sun Hat|");

        // Tapping an item's name opens that product on its own page.
        items.getChildAt(1).findViewById(R.id.tvProduct).performClick();
        assertEquals("Sun Hat", open(ProductActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void badgesCountTheStoredItemsAndCallUsStartsTheChosenContact() {
        // Two cart lines with quantities 2 and 1, plus one wish line, are stored before start-up.
        // The cart badge must show the summed quantity 3, not the line count 2.
        for (double qty : new double[] {2, 1}) {
            CartItem line = new CartItem();
            line.setQty(qty);
            line.save();
        }
        WishItem wish = new WishItem();
        wish.setQty(1);
        wish.save();
        MainActivity main = startApp();
        content(main);

        assertBadges(main, "3", "1");
        badge(main, R.id.action_cart).performClick();
        nextStarted(CartActivity.class);
        badge(main, R.id.action_wishlist).performClick();
        nextStarted(WishlistActivity.class);

        // Call us lists a phone number and an email address. Choosing the phone starts ACTION_DIAL
        // with the number as the URI's scheme-specific part.
        shadowOf(main).clickMenuItem(R.id.action_call);
        assertEquals("+62215550100|hello@demo-store.example", dialogItems(main));
        choose(main, 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " +62215550100", call.getAction() + " " + call.getData().getSchemeSpecificPart());

        // The counts stay the same after switching pages and on the product activity, which has
        // toolbar icons of its own.
        drawer(main, "Apparel");
        assertBadges(main, "3", "1");
        ProductActivity tee = product(main, "Apparel", 2);
        assertBadges(tee, "3", "1");
        badge(tee, R.id.action_cart).performClick();
        nextStarted(CartActivity.class);
    }

    /** Opens card i of the drawer page's product list and waits for the full product. */
    private static ProductActivity product(MainActivity main, String drawerItem, int card) {
        tapCard(drawer(main, drawerItem).getView(), R.id.grdProduct, card);
        final ProductActivity product = open(ProductActivity.class);
        waitFor(() -> product.findViewById(R.id.stub_category) == null);
        return product;
    }

    /**
     * Fails, with the whole screen text as the message, unless every piece appears in it. Bars
     * around a piece pin it to whole texts, so '|M|' cannot match inside 'M (stock 3)'.
     */
    private static void assertShows(Activity activity, String... parts) {
        String shown = screen(activity);
        for (String part : parts) {
            assertTrue(shown, shown.contains(part));
        }
    }

    /**
     * Settles pending work before reading the badges, then compares both as one 'cart wishlist'
     * string so that a failure shows both counts.
     */
    private static void assertBadges(Activity activity, String cart, String wishlist) {
        settle();
        assertEquals(cart + " " + wishlist, texts(icon(activity, R.id.action_cart)) + " " + texts(icon(activity, R.id.action_wishlist)));
    }

    /** The toolbar icon of a menu item: the action view with its badge. */
    private static View icon(Activity activity, int item) {
        // Searches from the decor view because the action views sit in the toolbar, outside the
        // content view.
        return activity.getWindow().getDecorView().findViewById(item);
    }

    /**
     * The tappable button is the first child of the first child of the icon's LinearLayout, so
     * this depends on that exact nesting.
     */
    private static ImageButton badge(Activity activity, int item) {
        return (ImageButton) ((ViewGroup) ((LinearLayout) icon(activity, item)).getChildAt(0)).getChildAt(0);
    }
}
