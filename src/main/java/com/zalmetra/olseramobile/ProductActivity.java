/*
 * Shows the detail screen for one product. It starts from a product summary passed in the
 * launching intent and the store saved in preferences, then fetches the full product record from
 * the API to fill in SKU, category, brand, condition, description and related products. Variant
 * pickers have one to three nested levels. Each picker button's text and Integer tag hold the
 * current choice, and deeper levels are filtered by the text of earlier ones. The chosen variant
 * id feeds the cart and wishlist actions, which write local database rows and refresh the
 * action-bar badges. A text built up step by step is what the share and copy actions send.
 */
package com.zalmetra.olseramobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.adapter.ProductRelatedAdapter;
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.Photo;
import com.zalmetra.olseramobile.model.Product;
import com.zalmetra.olseramobile.model.ProductVariant;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.VariantGroup;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.Order;
import com.zalmetra.olseramobile.model.db.WishItem;
import com.zalmetra.olseramobile.utils.DataAccess;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.readystatesoftware.viewbadger.BadgeView;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;
import org.parceler.Parcels;

import se.emilsjolander.sprinkles.OneQuery;
import se.emilsjolander.sprinkles.Query;

/**
 * Also acts as the listener for every list dialog it opens. onListItemSelected tells the dialogs
 * apart by their request code.
 */
public class ProductActivity extends AppCompatActivity implements IListDialogListener {
    /**
     * Four request codes: one for each variant level and one for the contact list opened from the
     * call menu item.
     */
    private static final int LIST_VARIANT_1_REQUEST_CODE = 1;
    private static final int LIST_VARIANT_2_REQUEST_CODE = 2;
    private static final int LIST_VARIANT_3_REQUEST_CODE = 3;
    private static final int LIST_CALL_REQUEST_CODE = 4;
    /**
     * Only as many of these are assigned as the variant layout chosen in onCreate has. Null checks
     * elsewhere therefore show how many levels are on screen. Each tag holds the Integer index of
     * the chosen entry within that level's filtered list.
     */
    BootstrapButton _btnVariant1, _btnVariant2, _btnVariant3;
    TextView _tvSellPrice, _tvMarketPrice, _tvProductCode;
    BootstrapButton _btnAddCart, _btnAddWishlist;
    ProgressWheel _progressWheel;
    /**
     * Variant id stored by add-to-cart and add-to-wishlist. It starts as the first variant's id
     * and stays 0 when the summary has no variants.
     */
    long _selectedVariantId;
    Store _store;
    /**
     * _productSummary comes from the intent and drives variants, prices and cart data. _product is
     * the full API record: it is null until loadProduct succeeds and is read only by populateView.
     */
    Product _productSummary, _product;
    /**
     * Created in onCreateOptionsMenu, so they are null until the menu is built.
     * showCartWishBadgeValue checks the cart badge for that reason.
     */
    BadgeView  mCartBadgeView, mWishListBadgeView;
    /**
     * Grows as the screen fills: name and optional share url, then price, then SKU and details
     * once the API load finishes. Share and copy send whatever it holds at that moment.
     */
    String _shareText="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A boolean resource fixes the orientation to either portrait or landscape.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.product_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The store is read from the "pref:store" preferences under the key "store". Without it,
        // or without a product extra, the activity finishes at once.
        ComplexPreferences complexPrefenrecesStore = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:store", MODE_PRIVATE);

        _store = complexPrefenrecesStore.getObject("store", Store.class);
        SliderLayout photoSlider = (SliderLayout)findViewById(R.id.photoslider);

        // The "product" extra holds a Parceler-wrapped Product. The intent is expected to carry
        // extras.
        _productSummary = Parcels.unwrap((Parcelable) getIntent().getExtras().get("product"));
        if(_store != null && _productSummary!=null) {
            getSupportActionBar().setTitle(_productSummary.getName());

            // One list object is shared by every slide's click listener. Once the loop ends, each
            // listener passes the full list along with its own index. For example, with three
            // photos, tapping the second opens the gallery with all three urls and selectedIndex
            // 1.
            ArrayList<String> photosUrl2 = new ArrayList<String>();
            int i = 0;
            for (final Photo photo : _productSummary.getPhotos()) {
                photosUrl2.add(photo.getUrl2());

                DefaultSliderView sliderView = new DefaultSliderView(this);

                sliderView.image(photo.getUrl()).setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
                // Fixes the loop counter for this slide, because the anonymous listener needs an
                // effectively final value.
                final int finalI = i;
                final ArrayList<String> finalPhotosUrl2 = photosUrl2;
                sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        Intent intent = new Intent(ProductActivity.this, ProductGalleryActivity.class);
                        Bundle bundle = new Bundle();

                        bundle.putStringArrayList("photosUrl", finalPhotosUrl2);
                        bundle.putInt("selectedIndex", finalI);
                        intent.putExtras(bundle);

                        ProductActivity.this.startActivity(intent);
                    }
                });

                photoSlider.addSlider(sliderView);
                i++;
            }
            photoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

            // A ViewStub can be inflated only once. Each stub on this screen is inflated at most
            // once, either here or in populateView.
            ViewStub stubHeader = (ViewStub) findViewById(R.id.stub_header);
            stubHeader.setLayoutResource(R.layout.product_header_stub);
            View inflatedHeader = stubHeader.inflate();

            // The sold-out image is looked up from the activity root rather than from the inflated
            // header.
            ImageView imgSoldout = (ImageView) findViewById(R.id.imgSoldOut);
            if (_productSummary.getInStock()) {
                imgSoldout.setVisibility(View.GONE);
            } else {
                imgSoldout.setVisibility(View.VISIBLE);
            }


            TextView tvTitle = (TextView) inflatedHeader.findViewById(R.id.tvTitle);
            tvTitle.setText(_productSummary.getName());
            _shareText = _productSummary.getName();
            if(_productSummary.getShareUrl()!= null && _productSummary.getShareUrl().length()>0){
                _shareText += "\nUrl : " + _productSummary.getShareUrl();
            }
            _tvSellPrice = (TextView) inflatedHeader.findViewById(R.id.tvSellPrice);
            _tvMarketPrice = (TextView) inflatedHeader.findViewById(R.id.tvMarketPrice);
            // With variants, the header shows the first variant's prices, which matches the
            // _selectedVariantId set further down. Without variants, it shows product-level prices
            // and possibly a stock count.
            if (_productSummary.getVariants() != null && _productSummary.getVariants().size() > 0) {
                ProductVariant variant = _productSummary.getVariants().get(0);
                _tvSellPrice.setText(variant.getFSellPrice());
                _shareText += "\n" + variant.getFSellPrice();
                // The market price appears, struck through, only when it is greater than zero.
                if (variant.getMarketPrice() > 0) {
                    _tvMarketPrice.setText(variant.getFMarketPrice());
                    _tvMarketPrice.setPaintFlags(_tvMarketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    _tvMarketPrice.setVisibility(View.VISIBLE);
                } else {
                    _tvMarketPrice.setVisibility(View.GONE);
                }
            } else {
                // Stock is added to the title only when the store allows customers to see stock,
                // the product tracks inventory and it is in stock. The figure is stock minus held
                // quantity, printed without decimals. For example, stock 12 and hold 3 shows "Name
                // (stock-label 9)".
                if(_store.getAllowCustomerViewStock() == 1 && _productSummary.getTrackInventory() == 1) {
                    if (_productSummary.getInStock()) {
                        tvTitle.setText(String.format("%s (%s %.0f)", _productSummary.getName(), getString(R.string.stock), _productSummary.getStockQty() - _productSummary.getHoldQty()));
                    }
                }

                _tvSellPrice.setText(_productSummary.getFSellPrice());
                _shareText += "\n" + _productSummary.getFSellPrice();
                if (_productSummary.getMarketPrice() > 0) {
                    _tvMarketPrice.setText(_productSummary.getFMarketPrice());
                    _tvMarketPrice.setPaintFlags(_tvMarketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    _tvMarketPrice.setVisibility(View.VISIBLE);
                } else {
                    _tvMarketPrice.setVisibility(View.GONE);
                }
            }

            // The number of variant types picks the layout. Two and three types get two- and
            // three-level pickers. One type, or more than three, gets a single picker.
            if (_productSummary.getVariants() != null && _productSummary.getVariants().size() > 0) {
                _selectedVariantId = _productSummary.getVariants().get(0).getId();
                if (_productSummary.getVariantTypes().size() == 1 || _productSummary.getVariantTypes().size() > 3) {
                    ViewStub stubVariants = (ViewStub) findViewById(R.id.stub_variants);
                    stubVariants.setLayoutResource(R.layout.product_variants1_stub);
                    View inflatedVariants = stubVariants.inflate();

                    _btnVariant1 = (BootstrapButton) inflatedVariants.findViewById(R.id.btnVariant1);
                    // In the single-picker layout the button starts on the first variant's name,
                    // with tag 0.
                    _btnVariant1.setText(_productSummary.getVariants().get(0).getName());
                    _btnVariant1.setTag(0);
                } else if (_productSummary.getVariantTypes().size() == 2) {
                    ViewStub stubVariants = (ViewStub) findViewById(R.id.stub_variants);
                    stubVariants.setLayoutResource(R.layout.product_variants2_stub);
                    View inflatedVariants = stubVariants.inflate();

                    _btnVariant1 = (BootstrapButton) inflatedVariants.findViewById(R.id.btnVariant1);
                    // Button 1 gets the first top-level group. Button 2 is then filled from the
                    // sub-groups whose group equals button 1's text, so button 1's text must be
                    // set first.
                    _btnVariant1.setText(_productSummary.getVariantsGroup().get(0).getName());
                    _btnVariant1.setTag(0);

                    _btnVariant2 = (BootstrapButton) inflatedVariants.findViewById(R.id.btnVariant2);
                    _btnVariant2.setText(getVariantsGroupSub().get(0).getName());
                    _btnVariant2.setTag(0);
                } else if (_productSummary.getVariantTypes().size() == 3) {
                    ViewStub stubVariants = (ViewStub) findViewById(R.id.stub_variants);
                    stubVariants.setLayoutResource(R.layout.product_variants3_stub);
                    View inflatedVariants = stubVariants.inflate();

                    _btnVariant1 = (BootstrapButton) inflatedVariants.findViewById(R.id.btnVariant1);
                    _btnVariant1.setText(_productSummary.getVariantsGroup().get(0).getName());
                    _btnVariant1.setTag(0);

                    _btnVariant2 = (BootstrapButton) inflatedVariants.findViewById(R.id.btnVariant2);
                    _btnVariant2.setText(getVariantsGroupSub().get(0).getName());
                    _btnVariant2.setTag(0);

                    _btnVariant3 = (BootstrapButton) inflatedVariants.findViewById(R.id.btnVariant3);
                    // The third level keeps only sub-sub-groups that match both button 1's text
                    // and button 2's text, so both must already be set.
                    _btnVariant3.setText(getVariantsGroupSubSub().get(0).getName());
                    _btnVariant3.setTag(0);
                }
            }

            ViewStub stubCartWishlist = (ViewStub) findViewById(R.id.stub_cart_wishlist);
            stubCartWishlist.setLayoutResource(R.layout.product_cart_wishlist_stub);
            View inflatedCartWishlist = stubCartWishlist.inflate();


            _btnAddCart = (BootstrapButton) inflatedCartWishlist.findViewById(R.id.btnAddCart);
            _btnAddWishlist = (BootstrapButton) inflatedCartWishlist.findViewById(R.id.btnAddWishlist);

            _btnAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCartItem();
                }
            });
            // An out-of-stock product disables add to cart. The wishlist button stays enabled.
            if(!_productSummary.getInStock()){
                _btnAddCart.setEnabled(false);
            }
            _btnAddWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addWishItem();
                }
            });

            // Hidden again in every outcome of the loadProduct callback.
            _progressWheel = (ProgressWheel) inflatedCartWishlist.findViewById(R.id.progress_wheel);


            if (_btnVariant1 != null) {
                // Each click rebuilds the dialog items from the current button texts, so the level
                // 2 and level 3 lists always reflect the earlier choices.
                _btnVariant1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ListDialogFragment.createBuilder(ProductActivity.this, getSupportFragmentManager())
                                .setRequestCode(LIST_VARIANT_1_REQUEST_CODE)
                                .setTitle(getString(R.string.please_select))
                                .setItems(getVariantsGroupNamesWithStockInfo().toArray(new String[getVariantsGroupNamesWithStockInfo().size()]))
                                .show();
                    }
                });
            }
            if (_btnVariant2 != null) {
                _btnVariant2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ListDialogFragment.createBuilder(ProductActivity.this, getSupportFragmentManager())
                                .setRequestCode(LIST_VARIANT_2_REQUEST_CODE)
                                .setTitle(getString(R.string.please_select))
                                .setItems(getVariantsGroupSubNamesWithStockInfo().toArray(new String[getVariantsGroupSubNamesWithStockInfo().size()]))
                                .show();
                    }
                });
            }
            if (_btnVariant3 != null) {
                _btnVariant3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ListDialogFragment.createBuilder(ProductActivity.this, getSupportFragmentManager())
                                .setRequestCode(LIST_VARIANT_3_REQUEST_CODE)
                                .setTitle(getString(R.string.please_select))
                                .setItems(getVariantsGroupSubSubNamesWithStockInfo().toArray(new String[getVariantsGroupSubSubNamesWithStockInfo().size()]))
                                .show();
                    }
                });
            }
            // The full product is fetched last, after the summary views and progress wheel exist,
            // because the callback uses them.
            loadProduct(_productSummary.getId());
        }else{
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badges on return from other screens. Any exception from the queries is
        // caught, so resuming continues.
        try {
            showCartWishBadgeValue();
        } catch (Exception e) {

        }
    }
    /**
     * Sums qty over all rows of each table into the count field of a single row object. For
     * example, cart rows with qty 2 and 1 show badge "3", and a count of zero hides the badge.
     * Both badges are created together, so checking the cart badge covers the wishlist badge too.
     */
    private void showCartWishBadgeValue() {
        if (mCartBadgeView != null) {
            CartItem cartItem = Query.one(CartItem.class, "select sum(qty) as count from cart_item").get();

            WishItem wishItem = Query.one(WishItem.class, "select sum(qty) as count from wish_item").get();
            if (cartItem.getCount() > 0) {
                mCartBadgeView.setText(String.valueOf(cartItem.getCount()));
                mCartBadgeView.show();
            } else {
                mCartBadgeView.setText("");
                mCartBadgeView.hide();
            }

            if (wishItem.getCount() > 0) {
                mWishListBadgeView.setText(String.valueOf(wishItem.getCount()));
                mWishListBadgeView.show();
            } else {
                mWishListBadgeView.setText("");
                mWishListBadgeView.hide();
            }

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Inflates the share menu when the summary has a non-empty share url, and the copy menu
        // otherwise.
        if(_productSummary != null && _productSummary.getShareUrl()!= null && _productSummary.getShareUrl().length()>0){
            inflater.inflate(R.menu.product_share, menu);// Inflate the menu; this adds items to the action bar if it is present.
        }else{
            inflater.inflate(R.menu.product_copy, menu);// Inflate the menu; this adds items to the action bar if it is present.
        }

        //Cart Icon
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        // The icon is looked up by name at runtime, with a colour suffix taken from GlobalVars
        // appended to the base name. For example, the suffix "white" resolves
        // ic_nav_item_cart_white.
        int imgCart = this.getResources().getIdentifier("drawable/ic_nav_item_cart_" + GlobalVars.nav_bar_item_color_name, null, this.getPackageName());
        ImageButton btnCart = new ImageButton(this, null);
        btnCart.setBackgroundColor(getResources().getColor(R.color.primary));
        btnCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgCart, null));
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductActivity.this, CartActivity.class);
                ProductActivity.this.startActivity(intent);
            }
        });

        // The button gets its own container before the badge is attached to it. That container
        // becomes the menu item's action view, so taps go to the button's listener.
        LinearLayout containerCart = new LinearLayout(this);
        containerCart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        containerCart.addView(btnCart);
        mCartBadgeView = new BadgeView(this, btnCart);
        mCartBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

        menuItemCart.setActionView(containerCart);

        //Wishlist Icon
        MenuItem menuItemWishlist = menu.findItem(R.id.action_wishlist);
        int imgWishlist = this.getResources().getIdentifier("drawable/ic_nav_item_wishlist_" + GlobalVars.nav_bar_item_color_name, null, this.getPackageName());
        ImageButton btnWishlist = new ImageButton(this, null);
        btnWishlist.setBackgroundColor(getResources().getColor(R.color.primary));
        btnWishlist.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgWishlist, null));
        btnWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductActivity.this, WishlistActivity.class);
                ProductActivity.this.startActivity(intent);
            }
        });

        LinearLayout containerWishlist = new LinearLayout(this);
        containerWishlist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        containerWishlist.addView(btnWishlist);
        mWishListBadgeView = new BadgeView(this, btnWishlist);
        mWishListBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

        menuItemWishlist.setActionView(containerWishlist);


        // Fills both badges right away, since onResume may have run before these badges existed.
        showCartWishBadgeValue();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() ==R.id.action_call ){
            // Contact names and intents are loaded into MainActivity's shared lists only when the
            // names are missing or empty. The dialog's item index is later used to pick from
            // ContactIntents in the same order.
            if(MainActivity.ContactIntentNames == null || MainActivity.ContactIntentNames.size()==0) {
                MainActivity.ContactIntentNames = DataAccess.getContactIntentNames(this);
                MainActivity.ContactIntents = DataAccess.getContactIntents(this);
            }
            ListDialogFragment.createBuilder(ProductActivity.this, getSupportFragmentManager())
                    .setRequestCode(LIST_CALL_REQUEST_CODE)
                    .setTitle(getString(R.string.call_us))
                    .setItems(MainActivity.ContactIntentNames.toArray(new String[MainActivity.ContactIntentNames.size()]))
                    .show();
        }else if(item.getItemId() == R.id.action_share){
            shareUrl();
        }else if(item.getItemId() == R.id.action_copy){
            copyContent();
        } else {
            // Any other item, including the home/up arrow, closes this screen.
            finish();

        }
        return true;
    }

    private void shareUrl() {
        // Sends _shareText as plain text through a chooser, using the product name as the subject.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, _productSummary.getName());
        share.putExtra(Intent.EXTRA_TEXT, _shareText);

        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Puts the same _shareText on the clipboard and confirms with a long toast.
     */
    private void copyContent() {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", _shareText);

        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.product_info_copied), Toast.LENGTH_LONG).show();
    }
    private void loadProduct(long id) {
        // Builds the path "products/<id>"; for example, id 42 gives "products/42".
        // MainActivity.GetAPIUrl turns it into the full url, and the access token, encrypted token
        // and platform go as body parameters.
        String name = String.format("%s/%d", "products", id);
        String url = MainActivity.GetAPIUrl(name);

        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // There are three outcomes: a transport failure, a JSON reply with an
                        // "error" field, or a product parsed and shown. The progress wheel is
                        // hidden in all three.
                        if (e != null) {
                            AppMsg.makeText(ProductActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            _progressWheel.setVisibility(View.GONE);
                        } else if (result.has("error")) {
                            AppMsg.makeText(ProductActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                            _progressWheel.setVisibility(View.GONE);
                        } else {
                            Gson gson = new Gson();
                            Type productType = new TypeToken<Product>() {}.getType();
                            // Gson maps the whole reply object onto a Product.
                            _product = gson.fromJson(result, productType);

                            populateView();

                            _progressWheel.setVisibility(View.GONE);
                        }
                    }
                });
    }
    /**
     * Inflates the detail rows from _product and appends most of them to _shareText. It runs after
     * a successful load only, because each stub can be inflated once.
     */
    private void populateView(){
        ViewStub stubSKU = (ViewStub) findViewById(R.id.stub_sku);
        stubSKU.setLayoutResource(R.layout.product_content_stub);
        View inflatedSKU = stubSKU.inflate();
        TextView tvSKUTitle = (TextView) inflatedSKU.findViewById(R.id.tvTitle);
        tvSKUTitle.setText(getString(R.string.product_code));

        _tvProductCode = (TextView) inflatedSKU.findViewById(R.id.tvContent);
        // The SKU row first shows the full product's SKU. The first variant's SKU, or the
        // summary's own SKU, then replaces it, and an empty value hides the row. Only the
        // non-variant SKU is added to the share text.
        _tvProductCode.setText(_product.getSKU());
        if (_productSummary.getVariants() != null && _productSummary.getVariants().size() > 0) {
            if (_productSummary.getVariants().get(0).getSKU() != null && _productSummary.getVariants().get(0).getSKU().length() > 0) {
                _tvProductCode.setText(_productSummary.getVariants().get(0).getSKU());
            } else {
                stubSKU.setVisibility(View.GONE);
            }
        } else {
            if (_productSummary.getSKU() != null && _productSummary.getSKU().length() > 0) {
                _tvProductCode.setText(_productSummary.getSKU());
                _shareText += "\nSKU : " + _productSummary.getSKU();
            } else {
                stubSKU.setVisibility(View.GONE);
            }
        }
        ViewStub stubCategory = (ViewStub) findViewById(R.id.stub_category);
        stubCategory.setLayoutResource(R.layout.product_content_stub);
        View inflatedCategory = stubCategory.inflate();
        TextView tvCategoryTitle = (TextView) inflatedCategory.findViewById(R.id.tvTitle);
        tvCategoryTitle.setText(getString(R.string.category));

        TextView tvCategory = (TextView) inflatedCategory.findViewById(R.id.tvContent);
        tvCategory.setText(_product.getProductGroupName());
        // Category is always shown and appended to the share text, whatever its value.
        _shareText += String.format("\n%s : %s" ,getString(R.string.category), _product.getProductGroupName());

        // Brand, condition and description rows are inflated only when their text is non-empty;
        // otherwise their stubs stay uninflated.
        if(_product.getBrandName()!= null && _product.getBrandName().length()>0) {
            ViewStub stubBrand = (ViewStub) findViewById(R.id.stub_brand);
            stubBrand.setLayoutResource(R.layout.product_content_stub);
            View inflatedBrand = stubBrand.inflate();
            TextView tvBrandTitle =  (TextView) inflatedBrand.findViewById(R.id.tvTitle);
            tvBrandTitle.setText(getString(R.string.brand));

            TextView tvBrand = (TextView) inflatedBrand.findViewById(R.id.tvContent);
            tvBrand.setText(_product.getBrandName());
            _shareText += String.format("\n%s : %s" ,getString(R.string.brand), _product.getBrandName());

        }

        if(_product.getConditionName()!= null && _product.getConditionName().length()>0) {
            ViewStub stubCondition = (ViewStub) findViewById(R.id.stub_condition);
            stubCondition.setLayoutResource(R.layout.product_content_stub);
            View inflatedCondition = stubCondition.inflate();
            TextView tvConditionTitle =  (TextView) inflatedCondition.findViewById(R.id.tvTitle);
            tvConditionTitle.setText(getString(R.string.condition));

            TextView tvCondition = (TextView) inflatedCondition.findViewById(R.id.tvContent);
            tvCondition.setText(_product.getConditionName());
            _shareText += String.format("\n%s : %s" ,getString(R.string.condition), _product.getConditionName());

        }
        if(_product.getDescription()!= null && _product.getDescription().length()>0) {
            ViewStub stubDescription = (ViewStub) findViewById(R.id.stub_description);
            stubDescription.setLayoutResource(R.layout.product_content_stub);
            View inflatedDescription = stubDescription.inflate();

            TextView tvDescriptionTitle =  (TextView) inflatedDescription.findViewById(R.id.tvTitle);
            tvDescriptionTitle.setText(getString(R.string.description));

            TextView tvDescriptionContent = (TextView) inflatedDescription.findViewById(R.id.tvContent);
            tvDescriptionContent.setText(_product.getDescription());
            _shareText += String.format("\n%s" , _product.getDescription());

        }

        // Related products go into a horizontal list with 10 as the item margin. Tapping one opens
        // a new ProductActivity with that product as its summary.
        if(_product.getRelateds().size()>0) {
            ViewStub stubRelated = (ViewStub) findViewById(R.id.stub_related);
            stubRelated.setLayoutResource(R.layout.product_related_stub);
            View inflatedRelated = stubRelated.inflate();

            TextView tvRelatedTitle =  (TextView) inflatedRelated.findViewById(R.id.tvTitle);
            tvRelatedTitle.setText(getString(R.string.related_products));

            TwoWayView hlRelated = (TwoWayView) findViewById(R.id.hlRelated);
            hlRelated.setItemMargin(10);

            ProductRelatedAdapter relatedProductAdapter = new ProductRelatedAdapter(getApplicationContext(), _product.getRelateds());
            hlRelated.setAdapter(relatedProductAdapter);
            hlRelated.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Product selProduct = _product.getRelateds().get(i);
                            Intent intent = new Intent(ProductActivity.this, ProductActivity.class);
                            Bundle bundle = new Bundle();

                            bundle.putParcelable("product", Parcels.wrap(selProduct));
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }
                    }
            );
        }

    }
    /**
     * Picks the chosen variant id from the deepest level's tag, used as an index into that level's
     * filtered list. With one type the index goes into the variant groups; with more than three
     * types it goes into the variants list. For example, in the two-level layout a level 2 tag of
     * 1 picks the second sub-group under the current top group. An id not found among the summary
     * variants leaves the views unchanged.
     */
    private void refreshPriceAndSKU() {
        long variantId ;
        if (_productSummary.getVariantTypes().size() == 1) {
            variantId =  _productSummary.getVariantsGroup().get((Integer) _btnVariant1.getTag()).getId();
        }else if (_productSummary.getVariantTypes().size() == 2) {
            variantId =  getVariantsGroupSub().get((Integer)_btnVariant2.getTag()).getId();
        }else if (_productSummary.getVariantTypes().size() == 3) {
            variantId =  getVariantsGroupSubSub().get((Integer)_btnVariant3.getTag()).getId();
        }else{
            variantId =  _productSummary.getVariants().get((Integer)_btnVariant1.getTag()).getId();
        }

        ProductVariant variant = getVariant(variantId);
        if(variant != null) {
            _tvSellPrice.setText(variant.getFSellPrice());
            _tvMarketPrice.setText(variant.getFMarketPrice());
            _tvMarketPrice.setPaintFlags(_tvMarketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // As in the header, a market price of 0 is hidden.
            _tvMarketPrice.setVisibility(variant.getMarketPrice() > 0 ? View.VISIBLE : View.GONE);
            // The SKU row exists only after populateView has run, so it is updated only when
            // present.
            if(_tvProductCode != null) {
                _tvProductCode.setText(variant.getSKU());
            }
        }
    }
    private ProductVariant getVariant(long id) {
        // Linear search over the summary variants; returns null when no id matches.
        for (ProductVariant variant : _productSummary.getVariants()) {
            if(variant.getId() == id){
                return variant;
            }
        }
        return null;
    }

    /**
     * Keeps the order of the source list. Its indices therefore line up with the button tags and
     * with the dialog rows from getVariantsGroupSubNamesWithStockInfo, which applies the same
     * filter.
     */
    private List<VariantGroup> getVariantsGroupSub() {
        List<VariantGroup> lstVariantGroupSub = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroupSub()) {
            if (variantGroup.getGroup().equals(_btnVariant1.getText())) {
                lstVariantGroupSub.add(variantGroup);
            }
        }
        return lstVariantGroupSub;
    }

    /**
     * Reads both button 1's text and button 2's text, so it is only meaningful in the three-level
     * layout.
     */
    private List<VariantGroup> getVariantsGroupSubSub() {
        List<VariantGroup> lstVariantGroupSubSub = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroupSubSub()) {
            if (variantGroup.getGroup().equals(_btnVariant1.getText()) && variantGroup.getSubGroup().equals(_btnVariant2.getText())) {
                lstVariantGroupSubSub.add(variantGroup);
            }
        }
        return lstVariantGroupSubSub;
    }

    /**
     * Gives plain names without stock labels. onListItemSelected uses these for button text,
     * because deeper levels are filtered by matching that text against group names.
     */
    private List<String> getVariantsGroupNames() {
        List<String> lstVariantGroupName = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroup()) {
            lstVariantGroupName.add(variantGroup.getName());
        }
        return lstVariantGroupName;
    }

    /**
     * Out-of-stock groups get an out-of-stock suffix. A stock count, for example "Red (stock-label
     * 5)", is added only in the single-picker layouts (one type or more than three) and only when
     * the store and product allow it.
     */
    private List<String> getVariantsGroupNamesWithStockInfo() {
        List<String> lstVariantGroupName = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroup()) {
            if(!variantGroup.getInStock()){
                lstVariantGroupName.add(String.format("%s (%s)",variantGroup.getName(), getString(R.string.out_of_stock)));
            }else{
                if(_store.getAllowCustomerViewStock() == 1 && _productSummary.getTrackInventory() == 1 && (_productSummary.getVariantTypes().size() == 1 || _productSummary.getVariantTypes().size() >3)) {
                    lstVariantGroupName.add(String.format("%s (%s %.0f)", variantGroup.getName(), getString(R.string.stock), variantGroup.getStockQty()));
                }else{
                    lstVariantGroupName.add(variantGroup.getName());
                }
            }
        }
        return lstVariantGroupName;
    }

    /**
     * Plain-name counterpart of getVariantsGroupSub, in the same order.
     */
    private List<String> getVariantsGroupSubNames() {
        List<String> lstVariantGroupSubName = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroupSub()) {
            if (variantGroup.getGroup().equals(_btnVariant1.getText())) {
                lstVariantGroupSubName.add(variantGroup.getName());
            }
        }
        return lstVariantGroupSubName;
    }
    /**
     * Stock counts appear here only when there are exactly two types, so only the deepest level
     * shows quantities.
     */
    private List<String> getVariantsGroupSubNamesWithStockInfo() {
        List<String> lstVariantGroupSubName = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroupSub()) {
            if (variantGroup.getGroup().equals(_btnVariant1.getText())) {
                if(!variantGroup.getInStock()){
                    lstVariantGroupSubName.add(String.format("%s (%s)",variantGroup.getName(), getString(R.string.out_of_stock)));
                }else{
                    if(_store.getAllowCustomerViewStock() == 1 && _productSummary.getTrackInventory() == 1 && _productSummary.getVariantTypes().size() ==2) {
                        lstVariantGroupSubName.add(String.format("%s (%s %.0f)", variantGroup.getName(), getString(R.string.stock), variantGroup.getStockQty()));
                    }else{
                        lstVariantGroupSubName.add(variantGroup.getName());
                    }
                }
            }
        }
        return lstVariantGroupSubName;
    }
    /**
     * Plain-name counterpart of getVariantsGroupSubSub, used for button 3's text.
     */
    private List<String> getVariantsGroupSubSubNames() {
        List<String> lstVariantGroupSubSubName = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroupSubSub()) {
            if (variantGroup.getGroup().equals(_btnVariant1.getText()) && variantGroup.getSubGroup().equals(_btnVariant2.getText())) {
                lstVariantGroupSubSubName.add(variantGroup.getName());
            }
        }
        return lstVariantGroupSubSubName;
    }
    /**
     * Stock counts appear here only when there are exactly three types, which makes this the
     * deepest level.
     */
    private List<String> getVariantsGroupSubSubNamesWithStockInfo() {
        List<String> lstVariantGroupSubSubName = new ArrayList<>();
        for (VariantGroup variantGroup : _productSummary.getVariantsGroupSubSub()) {
            if (variantGroup.getGroup().equals(_btnVariant1.getText()) && variantGroup.getSubGroup().equals(_btnVariant2.getText())) {
                if (!variantGroup.getInStock()) {
                    lstVariantGroupSubSubName.add(String.format("%s (%s)", variantGroup.getName(), getString(R.string.out_of_stock)));
                } else {
                    if (_store.getAllowCustomerViewStock() == 1 && _productSummary.getTrackInventory() == 1 && _productSummary.getVariantTypes().size() == 3) {
                        lstVariantGroupSubSubName.add(String.format("%s (%s %.0f)", variantGroup.getName(), getString(R.string.stock), variantGroup.getStockQty()));
                    } else {
                        lstVariantGroupSubSubName.add(variantGroup.getName());
                    }
                }
            }
        }
        return lstVariantGroupSubSubName;
    }


    /**
     * Same lookup as getVariant, but a summary with a null variants list returns null instead of
     * failing. A _selectedVariantId of 0 finds a variant only if one has that id.
     */
    private ProductVariant getProductVariantById(long Id) {
        ProductVariant productVariant = null;
        if (_productSummary.getVariants() != null) {
            for (ProductVariant variant : _productSummary.getVariants()) {
                if (variant.getId() == Id) {
                    productVariant = variant;
                    break;
                }
            }
        }
        return productVariant;
    }

    /**
     * Keeps one cart row per product and variant-id pair. A second add on the same pair raises qty
     * by one. A new row takes its name, price, weight and photo from the summary, then the chosen
     * variant's name, price and photo override them. An out-of-stock variant stops the add before
     * any row is created.
     */
    private void addCartItem() {
        if(!_productSummary.getInStock()){
            AppMsg.makeText(this, getString(R.string.error_no_stock), AppMsg.STYLE_ALERT).show();
        }else {
            OneQuery<CartItem> query = Query.one(CartItem.class, "select * from cart_item where product_id=? AND variant_id = ?", _productSummary.getId(), _selectedVariantId);
            CartItem cartItem = query.get();
            if (cartItem == null) {
                //lookup variant
                ProductVariant productVariant = getProductVariantById(_selectedVariantId);
                if(productVariant != null && !productVariant.getInStock()){
                    AppMsg.makeText(this, getString(R.string.error_no_stock), AppMsg.STYLE_ALERT).show();
                    return;
                }
                cartItem = new CartItem();

                cartItem.setProductId(_productSummary.getId());
                cartItem.setName(_productSummary.getName());

                cartItem.setVariantId(_selectedVariantId);

                cartItem.setQty(1);
                cartItem.setCurrencyId(_productSummary.getCurrencyId());
                cartItem.setPrice(_productSummary.getSellPrice());
                cartItem.setWeight(_productSummary.getWeight());
                cartItem.setPhotoUrl(_productSummary.getPhotoUrl());
                if(productVariant != null){
                    cartItem.setVariantName(productVariant.getName());
                    cartItem.setPrice(productVariant.getSellPrice());
                    cartItem.setPhotoUrl(productVariant.getPhotoUrl());
                }
                Gson gson = new Gson();
                Type type = new TypeToken<Product>() {}.getType();
                // The whole summary is stored as a JSON string in the row's extra field.
                JsonObject jExtra = gson.toJsonTree(_productSummary, type).getAsJsonObject();

                cartItem.setExtra(gson.toJson(jExtra));
            } else {
                cartItem.setQty(cartItem.getQty() + 1);
            }
            cartItem.save();

            showCartWishBadgeValue();
            AppMsg.makeText(this, getString(R.string.item_added_to_cart), AppMsg.STYLE_INFO).show();
            // Server price verification runs only when a save leaves qty above one. For example, a
            // second tap on the same variant raises qty from 1 to 2 and triggers the check.
            if (cartItem.getQty() > 1) {
                verifyPriceInventory();
            }
        }
    }

    private void addWishItem() {
        // Keeps one wishlist row per product and variant-id pair. An existing row is saved again
        // unchanged; its qty is not increased and no stock check applies.
        OneQuery<WishItem> query = Query.one(WishItem.class, "select * from wish_item where product_id=? AND variant_id = ?", _productSummary.getId(), _selectedVariantId);
        WishItem wishItem = query.get();
        if (wishItem == null) {
            //lookup variant
            ProductVariant productVariant = getProductVariantById(_selectedVariantId);
            wishItem = new WishItem();

            wishItem.setProductId(_productSummary.getId());
            wishItem.setName(_productSummary.getName());

            wishItem.setVariantId(_selectedVariantId);

            wishItem.setQty(1);
            wishItem.setCurrencyId(_productSummary.getCurrencyId());
            wishItem.setPrice(_productSummary.getSellPrice());
            wishItem.setWeight(_productSummary.getWeight());
            wishItem.setPhotoUrl(_productSummary.getPhotoUrl());
            if(productVariant != null){
                wishItem.setVariantName(productVariant.getName());
                wishItem.setPrice(productVariant.getSellPrice());
                wishItem.setPhotoUrl(productVariant.getPhotoUrl());
            }
            Gson gson = new Gson();
            Type type = new TypeToken<Product>() {}.getType();
            JsonObject jExtra = gson.toJsonTree(_productSummary, type).getAsJsonObject();

            wishItem.setExtra(gson.toJson(jExtra));
        }
        wishItem.save();

        showCartWishBadgeValue();
        AppMsg.makeText(this, getString(R.string.item_added_to_wishlist), AppMsg.STYLE_INFO).show();
    }

    private void verifyPriceInventory() {
        // Builds the current order from local data and serialises it to JSON. The token, encrypted
        // token and platform are added into that same object before it is posted.
        final Order order = DataAccess.getOrder(getBaseContext(), true);

        String url = MainActivity.GetAPIUrl("order/verifypriceinventory");

        Gson gson = new Gson();
        JsonObject jsonOrder = gson.toJsonTree(order).getAsJsonObject();
        jsonOrder.addProperty("token", GlobalVars.access_token);
        jsonOrder.addProperty("enc_token", Helper.getEncryptedToken());
        jsonOrder.addProperty("platform", GlobalVars.platform);


        Ion.with(this)
                .load(url)
                .setJsonObjectBody(jsonOrder)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // A transport failure ends the check without any message.
                        if (e != null) {
                            return;
                        }
                        if (result.has("error")) {
                            AppMsg.makeText(ProductActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                        } else {


                            Gson gson = new Gson();
                            Type listCartItemType = new TypeToken<List<CartItem>>() {}.getType();

                            // Expects "price_changes" to be an array of cart items carrying new
                            // prices. A non-empty array shows how many items changed.
                            List<CartItem> cartItemChanges = gson.fromJson(result.get("price_changes"), listCartItemType);
                            if (cartItemChanges.size() > 0) {
                                AppMsg.makeText(ProductActivity.this, String.format("%d %s", cartItemChanges.size(), getString(R.string.item_price_changed)), AppMsg.STYLE_INFO).show();
                            }

                            for (CartItem cartItem : order.getCartItems()) {
                                for (CartItem cartItemChanged : cartItemChanges) {
                                    // A local cart item is matched on product, variant and combo
                                    // ids together. The first match sets and saves the new price.
                                    if (cartItem.getProductId() == cartItemChanged.getProductId() && cartItem.getVariantId() == cartItemChanged.getVariantId() && cartItem.getProductComboId() == cartItemChanged.getProductComboId()) {
                                        cartItem.setPrice(cartItemChanged.getPrice());

                                        cartItem.save();
                                        break;
                                    }
                                }


                            }
                            // The order totals are recomputed after all price updates and then
                            // saved.
                            order.recalculate();
                            order.save();

                        }
                    }
                });

    }

    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        if (requestCode == LIST_VARIANT_1_REQUEST_CODE) {
            // Button text is set to the plain name without a stock suffix, so later filters that
            // compare group names to this text still match.
            _btnVariant1.setText(getVariantsGroupNames().get(number));
            _btnVariant1.setTag(number);

            if(_btnVariant2 != null){
                // Changing level 1 resets level 2 (and level 3) to the first entry under the new
                // group and selects its id. This must follow the level 1 text update, because the
                // filter reads that text.
                _btnVariant2.setText(getVariantsGroupSubNames().get(0));
                _btnVariant2.setTag(0);

                _selectedVariantId = getVariantsGroupSub().get(0).getId();
                if(_btnVariant3 != null){
                    _btnVariant3.setText(getVariantsGroupSubSubNames().get(0));
                    _btnVariant3.setTag(0);
                    _selectedVariantId = getVariantsGroupSubSub().get(0).getId();
                }

            }else{
                // In the single-picker layout, the index goes straight into the summary's variants
                // list.
                _selectedVariantId = _productSummary.getVariants().get(number).getId();
            }
            refreshPriceAndSKU();
        } else if (requestCode == LIST_VARIANT_2_REQUEST_CODE) {
            // Level 2 names are filtered by the level 1 text already on button 1.
            _btnVariant2.setText(getVariantsGroupSubNames().get(number));
            _btnVariant2.setTag(number);
            if(_btnVariant3 != null){
                // A new level 2 choice resets level 3 to its first entry under the new pair, and
                // takes that entry's id.
                _btnVariant3.setText(getVariantsGroupSubSubNames().get(0));
                _btnVariant3.setTag(0);
                _selectedVariantId = getVariantsGroupSubSub().get(0).getId();
            }else{
                // In the two-level layout, the chosen sub-group's own id becomes the selected
                // variant.
                _selectedVariantId = getVariantsGroupSub().get(number).getId();
            }
            refreshPriceAndSKU();
        } else if (requestCode == LIST_VARIANT_3_REQUEST_CODE) {
            _btnVariant3.setText(getVariantsGroupSubSubNames().get(number));
            _btnVariant3.setTag(number);
            // In the three-level layout, the chosen sub-sub-group's id becomes the selected
            // variant.
            _selectedVariantId = getVariantsGroupSubSub().get(number).getId();
            refreshPriceAndSKU();
        } else if (requestCode == LIST_CALL_REQUEST_CODE) {
            // The index follows ContactIntentNames order, which matches ContactIntents. The chosen
            // contact's intent is started directly.
            ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
            startActivity(contactIntent.getIntent());
        }
    }
}
