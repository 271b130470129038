/*
 * Shows one product combo passed in the intent as a parceled ProductCombo: a photo slider, a
 * header with prices, and one row for each component product with a variant picker. After the
 * screen is built from that summary, the full combo is fetched from the API, and only its
 * description is added. The cart and wishlist buttons save one parent row plus one child row for
 * each component, and each child row takes the variant held in that product's rebuilt pivot. The
 * variant picker relies on shared state: an edit click sets mSelectedItemIndex, and the
 * list-dialog callback later reads it against the index-aligned mLabelVariants and
 * mProductComboItems. The badge views only exist after onCreateOptionsMenu, and the share text
 * grows again when the description arrives.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.Photo;
import com.zalmetra.olseramobile.model.Product;
import com.zalmetra.olseramobile.model.ProductCombo;
import com.zalmetra.olseramobile.model.ProductComboPivot;
import com.zalmetra.olseramobile.model.ProductVariant;
import com.zalmetra.olseramobile.model.db.CartComboItem;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.WishComboItem;
import com.zalmetra.olseramobile.model.db.WishItem;
import com.zalmetra.olseramobile.utils.DataAccess;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.readystatesoftware.viewbadger.BadgeView;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

import se.emilsjolander.sprinkles.Query;

public class ProductComboActivity extends AppCompatActivity implements IListDialogListener {
    /**
     * Request codes tell onListItemSelected which of the two list dialogs sent the click, since
     * both dialogs report to this one activity.
     */
    private static final int LIST_VARIANT_REQUEST_CODE = 1;
    private static final int LIST_CALL_REQUEST_CODE = 2;
    LinearLayout mContainerLayout;
    ProgressWheel _progressWheel;
    /**
     * Full combo parsed from the API response; only its description is used, in populateView.
     */
    ProductCombo _productCombo;
    /**
     * Combo unwrapped from the intent extras; the header, rows, cart and wishlist entries are all
     * built from it.
     */
    ProductCombo _productComboSummary;
    BootstrapButton _btnAddCart;
    BootstrapButton _btnAddWishlist;
    TextView _tvSellPrice;
    TextView _tvMarketPrice;
    BadgeView mCartBadgeView;
    BadgeView mWishListBadgeView;
    /**
     * Holds the same products as the summary's items, in the same order, with each pivot replaced
     * in renderItems so it holds the variant currently chosen.
     */
    List<Product> mProductComboItems;
    /**
     * Variant labels in row order, so index n is the label of the nth component.
     */
    List<TextView> mLabelVariants;
    /**
     * Row whose edit button was tapped last; onListItemSelected uses it to know which component
     * the chosen variant belongs to.
     */
    int mSelectedItemIndex;
    /**
     * Dialog entries built from the selected component's variants in list order, so a dialog
     * position equals a variant index.
     */
    List<String> mProductVariantNames;
    /**
     * Built from the name, the share URL when present and the formatted sell price, and extended
     * with the description once it loads; share and copy send whatever it holds at that moment.
     */
    String _shareText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock orientation according to the device configuration
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.product_combo_layout);
        mContainerLayout = (LinearLayout) findViewById(R.id.container_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SliderLayout photoSlider = (SliderLayout) findViewById(R.id.photoslider);
        // Requires a "productcombo" extra; without extras or that key, the unwrap or the getName
        // call below throws and the screen cannot open.
        _productComboSummary = Parcels.unwrap((Parcelable) getIntent().getExtras().get("productcombo"));
        getSupportActionBar().setTitle(_productComboSummary.getName());

        // Every click listener holds this same list object, and the loop keeps adding to it, so by
        // the time a user taps, the gallery receives the URLs of all photos, not just those up to
        // that slide.
        ArrayList<String> photosUrl2 = new ArrayList<>();
        int i = 0;
        for (Photo photo: _productComboSummary.getPhotos()){
            photosUrl2.add(photo.getUrl2());
            DefaultSliderView sliderView = new DefaultSliderView(this);
            sliderView
                    .image(photo.getUrl())
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
            // Captures this slide's position for the gallery; for example, the third photo opens
            // the gallery at selectedIndex 2.
            final int finalI = i;
            final ArrayList<String> finalPhotosUrl2 = photosUrl2;
            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    Intent intent = new Intent(ProductComboActivity.this, ProductGalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("photosUrl", finalPhotosUrl2);
                    bundle.putInt("selectedIndex", finalI);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            photoSlider.addSlider(sliderView);
            i++;
        }
        photoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        ViewStub stubHeader = (ViewStub)findViewById(R.id.stub_header);
        stubHeader.setLayoutResource(R.layout.product_header_stub);
        // A ViewStub can be inflated only once, so this header setup must run a single time per
        // activity instance.
        View inflatedHeader = stubHeader.inflate();
        // Looked up on the whole activity rather than on inflatedHeader, so this works only while
        // the layout holds a single view with this id.
        ImageView imgSoldout = (ImageView) findViewById(R.id.imgSoldOut);
        if (_productComboSummary.getInStock()){
            imgSoldout.setVisibility(View.GONE);
        } else {
            imgSoldout.setVisibility(View.VISIBLE);
        }

        TextView tvTitle = (TextView) inflatedHeader.findViewById(R.id.tvTitle);
        tvTitle.setText(_productComboSummary.getName());
        _shareText = _productComboSummary.getName();
        // The share line is added only for a non-empty URL; the same test in onCreateOptionsMenu
        // picks the share menu over the copy menu.
        if (_productComboSummary.getShareUrl() != null && _productComboSummary.getShareUrl().length() > 0) {
            _shareText += "\nUrl : " + _productComboSummary.getShareUrl();
        }

        _tvSellPrice = (TextView) inflatedHeader.findViewById(R.id.tvSellPrice);
        _tvMarketPrice = (TextView) inflatedHeader.findViewById(R.id.tvMarketPrice);

        _tvSellPrice.setText(_productComboSummary.getFSellPrice());
        _shareText += "\n" + _productComboSummary.getFSellPrice();
        // The crossed-out market price appears only when it is above zero; a market price of 0.0
        // hides the view.
        if (_productComboSummary.getMarketPrice() > 0.0){
            _tvMarketPrice.setText(_productComboSummary.getFMarketPrice());
            _tvMarketPrice.setPaintFlags(_tvMarketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            _tvMarketPrice.setVisibility(View.VISIBLE);
        } else {
            _tvMarketPrice.setVisibility(View.GONE);
        }
        ViewStub stubCartWishlist = (ViewStub)findViewById(R.id.stub_cart_wishlist);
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
        // Only out-of-stock combos disable the button, and addCartItem repeats the stock check on
        // its own.
        if (!_productComboSummary.getInStock()){
            _btnAddCart.setEnabled(false);
        }
        _btnAddWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWishItem();
            }
        });
        // The wheel is hidden in all three outcomes of loadProductCombo: request failure, an API
        // error, and success.
        _progressWheel = (ProgressWheel) inflatedCartWishlist.findViewById(R.id.progress_wheel);

        // Rows are drawn from the intent's summary right away, so components and variant pickers
        // work before the network call returns.
        renderItems();

        loadProductCombo(_productComboSummary.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On first launch this runs before the menu is created, so the badge views are still
            // null and the method returns without querying; exceptions from the badge queries are
            // discarded so resuming goes on.
            showCartWishBadgeValue();
        } catch (Exception e) {}
    }

    /**
     * Refreshes both badges from the local database by summing qty across all rows; for example,
     * cart rows with qty 1 and 2 give a badge of "3". It relies on both badge views existing
     * together, which onCreateOptionsMenu ensures.
     */
    private void showCartWishBadgeValue(){
        if (mCartBadgeView != null) {
            CartItem cartItem = Query.one(CartItem.class, "select sum(qty) as count from cart_item").get();
            WishItem wishItem = Query.one(WishItem.class, "select sum(qty) as count from wish_item").get();
            // Zero empties and hides the badge, so a stale number never stays after the table is
            // emptied.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The share menu is used when a share URL exists, otherwise the copy menu. Both menus must
        // contain action_cart and action_wishlist, because the findItem results below are used
        // without a null check.
        if (_productComboSummary != null && _productComboSummary.getShareUrl() != null && _productComboSummary.getShareUrl().length() > 0) {
            inflater.inflate(R.menu.product_share, menu);
        } else {
            inflater.inflate(R.menu.product_copy, menu);
        }

        // Cart item shown in action bar.
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        // Specially rendered just to draw a badge on top of the menu item.
        int imgCart = getResources().getIdentifier("drawable/ic_nav_item_cart_"+ GlobalVars.nav_bar_item_color_name, null, getPackageName());
        // The menu item gets a real ImageButton as its action view so a BadgeView can be attached
        // to it; a plain menu icon gives no view to badge.
        ImageButton btnCart = new ImageButton(this, null);
        btnCart.setBackgroundColor(getResources().getColor(R.color.primary));
        btnCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgCart, null));
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductComboActivity.this,CartActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout containerCart = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerCart.setLayoutParams(params);
        containerCart.addView(btnCart);

        // The button is placed in a container before the badge is attached to it, and this badge
        // field stays null until this line runs.
        mCartBadgeView = new BadgeView(this, btnCart);
        mCartBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));
        menuItemCart.setActionView(containerCart);

        // Wishlist item shown in action bar.
        MenuItem menuItemWishlist = menu.findItem(R.id.action_wishlist);
        int imgWishlist = getResources().getIdentifier("drawable/ic_nav_item_wishlist_"+ GlobalVars.nav_bar_item_color_name, null, getPackageName());
        ImageButton btnWishlist = new ImageButton(this, null);
        btnWishlist.setBackgroundColor(getResources().getColor(R.color.primary));
        btnWishlist.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgWishlist, null));
        btnWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductComboActivity.this,WishlistActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout containerWishlist = new LinearLayout(this);
        LinearLayout.LayoutParams paramsWishlist = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerWishlist.setLayoutParams(paramsWishlist);
        containerWishlist.addView(btnWishlist);

        mWishListBadgeView = new BadgeView(this, btnWishlist);
        mWishListBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));
        menuItemWishlist.setActionView(containerWishlist);

        // Fills the badges now that they exist, which covers the first launch, when onResume ran
        // too early to do so.
        showCartWishBadgeValue();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Contact names and intents are loaded together into MainActivity's static lists when
        // empty, so a dialog position indexes the same contact in both lists.
        if (item.getItemId() == R.id.action_call) {
            if (MainActivity.ContactIntentNames == null || MainActivity.ContactIntentNames.size() == 0) {
                MainActivity.ContactIntentNames = DataAccess.getContactIntentNames(this);
                MainActivity.ContactIntents = DataAccess.getContactIntents(this);
            }
            ListDialogFragment
                    .createBuilder(this, getSupportFragmentManager())
                    .setRequestCode(LIST_CALL_REQUEST_CODE)
                    .setTitle(getString(R.string.call_us))
                    .setItems(MainActivity.ContactIntentNames.toArray(new String[MainActivity.ContactIntentNames.size()]))
                    .show();
        }else if (item.getItemId() == R.id.action_share){
            shareUrl();

        } else if (item.getItemId() == R.id.action_copy){
            copyContent();

        } else {
            // Every other item, including the action bar's up arrow, closes the screen; true is
            // returned for all items.
            finish();
        }
        return true;
    }

    private void shareUrl(){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, _productComboSummary.getName());
        share.putExtra(Intent.EXTRA_TEXT, _shareText);
        // Sends _shareText as plain text through the system chooser, so whether the description is
        // included depends on whether the load has finished.
        startActivity(Intent.createChooser(share, "Share"));
    }

    private void copyContent(){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the same text that sharing would send, for combos with no share URL where the
        // copy menu is shown.
        ClipData clip = ClipData.newPlainText("Copied Text", _shareText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.product_info_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Inflates one row per component in item order and tags each clickable view with its index i,
     * which later maps a click back to the item, label and product lists.
     */
    private void renderItems(){
        mProductComboItems = new ArrayList<Product>();
        mLabelVariants = new ArrayList<TextView>();
        int i = 0;
        // Formats quantities in the device locale; a pivot qty of 2.0 shows as "2 Name" rather
        // than "2.0 Name".
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        for(Product product:_productComboSummary.getItems()){
            // Inflated with attachToRoot false so the row gets the container's layout params and
            // is then added by hand.
            View view = getLayoutInflater().inflate(R.layout.product_combo_item, mContainerLayout, false);
            mContainerLayout.addView(view);
            ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            TextView tvProduct = (TextView) view.findViewById(R.id.tvProduct);
            final TextView tvVariant = (TextView) view.findViewById(R.id.tvVariant);
            BootstrapButton btnEdit = (BootstrapButton) view.findViewById(R.id.btnEdit);
            Ion.with(ivPhoto)
                    .resize(240, 240)
                    .centerCrop()
                    .load(product.getPhotoUrl());
            tvProduct.setText(String.format("%s %s", nf.format(product.getPivot().getQty()), product.getName()));
            tvProduct.setTag(i);
            tvProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the row index, used to pick the product to open in
                    // ProductActivity.
                    Product selProduct = _productComboSummary.getItems().get((int) v.getTag());
                    Intent intent = new Intent(ProductComboActivity.this, ProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("product", Parcels.wrap(selProduct));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // Fall back to the first variant when the pivot has none selected
            long productVariantId = product.getPivot().getProductVariantId();
            String productVariantName = product.getPivot().getProductVariantName();
            // With no variant set on the pivot (id 0) and at least one variant, the first variant
            // is used; for example, variants A (id 11) and B (id 12) give id 11 and label "A".
            // With no variants, the pivot's own id and name stay as they are.
            if (productVariantId == 0L && product.getVariants().size() > 0) {
                productVariantId = product.getVariants().get(0).getId();
                productVariantName = product.getVariants().get(0).getName();
            }
            tvVariant.setText(productVariantName);

            // The pivot is rebuilt with product id, variant id, variant name and qty; any other
            // pivot field is left at its default until a variant is picked.
            ProductComboPivot productComboPivot = new ProductComboPivot();
            productComboPivot.setProductId(product.getId());
            productComboPivot.setProductVariantId(productVariantId);
            productComboPivot.setProductVariantName(productVariantName);
            productComboPivot.setQty(product.getPivot().getQty());
            product.setPivot(productComboPivot);

            mLabelVariants.add(tvVariant);
            mProductComboItems.add(product);
            btnEdit.setTag(i);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the row before the dialog opens, so the callback later applies the
                    // choice to this component.
                    mSelectedItemIndex = (int) v.getTag();
                    mProductVariantNames = new ArrayList<String>();

                    //populate variant array
                    for (ProductVariant variant:_productComboSummary.getItems().get(mSelectedItemIndex).getVariants()){
                        if (variant.getInStock()){
                            mProductVariantNames.add(variant.getName());
                        } else {
                            // Such a variant can still be chosen; the suffix only marks it.
                            mProductVariantNames.add(String.format("%s (%s)", variant.getName(), getString(R.string.out_of_stock)));
                        }
                    }
                    ListDialogFragment
                            .createBuilder(ProductComboActivity.this, getSupportFragmentManager())
                            .setRequestCode(LIST_VARIANT_REQUEST_CODE)
                            .setTitle(getString(R.string.please_select))
                            .setItems(mProductVariantNames.toArray(new String[mProductVariantNames.size()]))
                            .show();
                }
            });

            i++;
        }
    }
    private void loadProductCombo(long id){
        // Builds the endpoint from "productcombos" and the id, so id 42 becomes "productcombos/42"
        // before MainActivity.GetAPIUrl completes the URL.
        String url = MainActivity.GetAPIUrl(String.format("%s/%d", "productcombos", id));
        Ion.with(this).load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request or unreadable JSON shows a generic alert; the screen
                        // keeps the summary data.
                        if (e != null) {
                            AppMsg.makeText(ProductComboActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            _progressWheel.setVisibility(View.GONE);
                        } else {
                            // A response with an "error" key is treated as a failure, and its text
                            // is shown to the user.
                            if (result.has("error")){
                                AppMsg.makeText(ProductComboActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                                _progressWheel.setVisibility(View.GONE);
                            } else {
                                Type productComboType = new TypeToken<ProductCombo>(){}.getType();
                                // The response is parsed into a separate combo, so the intent
                                // summary used by rows, cart and wishlist is left unchanged.
                                _productCombo = new Gson().fromJson(result, productComboType);
                                populateView();
                                _progressWheel.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private void populateView(){
        // The description stub is inflated only for a non-empty description; since a stub inflates
        // once, populateView must run at most once per screen.
        if (_productCombo.getDescription() != null && _productCombo.getDescription().length() > 0){
            ViewStub stubDescription = (ViewStub)findViewById(R.id.stub_description);
            stubDescription.setLayoutResource(R.layout.product_content_stub);
            View inflatedDescription = stubDescription.inflate();
            // Description
            TextView tvDescriptionTitle = (TextView) inflatedDescription.findViewById(R.id.tvTitle);
            tvDescriptionTitle.setText(getString(R.string.description));
            TextView tvDescriptionContent = (TextView) inflatedDescription.findViewById(R.id.tvContent);
            tvDescriptionContent.setText(_productCombo.getDescription());
            // The description is appended after the price, so sharing after the load sends name,
            // URL, price and then description.
            _shareText += String.format("\n%s", _productCombo.getDescription());
        }
    }

    private void addCartItem(){
        // Guards the case where the disabled button is bypassed; nothing is written for an
        // out-of-stock combo.
        if(!_productComboSummary.getInStock()){
            AppMsg.makeText(ProductComboActivity.this, getString(R.string.error_no_stock), AppMsg.STYLE_ALERT).show();
            return;
        }

        CartItem cartItem = new CartItem();
        cartItem.setProductComboId(_productComboSummary.getId());
        cartItem.setName(_productComboSummary.getName());
        cartItem.setCurrencyId(_productComboSummary.getCurrencyId());
        cartItem.setPrice(_productComboSummary.getSellPrice());
        cartItem.setWeight(_productComboSummary.getWeight());
        cartItem.setPhotoUrl(_productComboSummary.getPhotoUrl());
        // Each tap inserts a new cart row with qty 1; nothing here merges it with an existing row
        // for the same combo.
        cartItem.setQty(1.0);

        Gson gson = new Gson();
        JsonObject jExtra = gson.toJsonTree(_productComboSummary, new TypeToken<ProductCombo>(){}.getType()).getAsJsonObject();
        // The whole summary combo is stored as JSON in the row's extra field alongside the flat
        // columns.
        cartItem.setExtra(gson.toJson(jExtra));
        // Saved before the loop so getId returns the row id that links each child row to this cart
        // item.
        cartItem.save();
        // One child row per component carries the variant id and name from the pivot, so choices
        // made in the dialog are recorded here.
        for (Product item: mProductComboItems){
            CartComboItem comboItem = new CartComboItem();
            comboItem.setCartItemId(cartItem.getId());
            comboItem.setProductId(item.getId());
            comboItem.setProductName(item.getName());
            comboItem.setVariantId(item.getPivot().getProductVariantId());
            comboItem.setVariantName(item.getPivot().getProductVariantName());
            comboItem.setQty(item.getPivot().getQty());
            comboItem.setPhotoUrl(item.getPhotoUrl());
            JsonObject jItemExtra = gson.toJsonTree(item, new TypeToken<Product>(){}.getType()).getAsJsonObject();
            comboItem.setExtra(gson.toJson(jItemExtra));
            comboItem.save();
        }
        //update cart badge
        showCartWishBadgeValue();
        AppMsg.makeText(ProductComboActivity.this, getString(R.string.item_added_to_cart), AppMsg.STYLE_INFO).show();
    }

    /**
     * Same row layout as addCartItem, but with no stock check, so out-of-stock combos can still be
     * wished for.
     */
    private void addWishItem(){
        WishItem wishItem = new WishItem();
        wishItem.setProductComboId(_productComboSummary.getId());
        wishItem.setName(_productComboSummary.getName());
        wishItem.setCurrencyId(_productComboSummary.getCurrencyId());
        wishItem.setPrice(_productComboSummary.getSellPrice());
        wishItem.setWeight(_productComboSummary.getWeight());
        wishItem.setPhotoUrl(_productComboSummary.getPhotoUrl());
        wishItem.setQty(1.0);

        Gson gson = new Gson();
        JsonObject jExtra = gson.toJsonTree(_productComboSummary, new TypeToken<ProductCombo>(){}.getType()).getAsJsonObject();
        wishItem.setExtra(gson.toJson(jExtra));
        // Saved first for the same reason as the cart row: the child rows need its id.
        wishItem.save();
        for (Product item: mProductComboItems){
            WishComboItem comboItem = new WishComboItem();
            comboItem.setWishItemId(wishItem.getId());
            comboItem.setProductId(item.getId());
            comboItem.setProductName(item.getName());
            comboItem.setVariantId(item.getPivot().getProductVariantId());
            comboItem.setVariantName(item.getPivot().getProductVariantName());
            comboItem.setQty(item.getPivot().getQty());
            comboItem.setPhotoUrl(item.getPhotoUrl());
            JsonObject jItemExtra = gson.toJsonTree(item, new TypeToken<Product>(){}.getType()).getAsJsonObject();
            comboItem.setExtra(gson.toJson(jItemExtra));
            comboItem.save();
        }
        //update wishlist badge
        showCartWishBadgeValue();
        AppMsg.makeText(ProductComboActivity.this, getString(R.string.item_added_to_wishlist), AppMsg.STYLE_INFO).show();
    }

    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        // The picked position is used as an index into the component's variant list, which is
        // valid because the dialog entries were built in that same order.
        if (requestCode == LIST_VARIANT_REQUEST_CODE) {
            // value - name of the item clicked, number - position
            TextView tvVariant = mLabelVariants.get(mSelectedItemIndex);
            Product product = mProductComboItems.get(mSelectedItemIndex);
            ProductVariant productVariant = _productComboSummary.getItems().get(mSelectedItemIndex).getVariants().get(number);
            tvVariant.setText(productVariant.getName());
            product.getPivot().setProductVariantId(productVariant.getId());
            product.getPivot().setProductVariantName(productVariant.getName());
            // Unlike renderItems, a dialog pick also sets the SKU on the pivot.
            product.getPivot().setProductVariantSKU(productVariant.getSKU());
        }else if (requestCode == LIST_CALL_REQUEST_CODE){
            // The position indexes ContactIntents, which matches ContactIntentNames because both
            // lists were loaded together before the dialog was shown.
            ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
            startActivity(contactIntent.getIntent());
        }
    }
}
