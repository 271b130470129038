/*
 * Shows the stored order as a cart, lets the user change an item's quantity or remove it, and
 * checks the order with the server before checkout. The order is loaded into _order through
 * DataAccess and is reloaded after every edit. Rows are rebuilt by clearing the container and then
 * calling refreshAll, because refreshContent only appends. verifyPriceInventory posts the order,
 * saves any changed prices and the discount, and redraws the cart. When continuing to checkout, it
 * then offers self-pickup or goes to the shipping address screen. Dialog results come back through
 * the listener callbacks, keyed by request code, and _selectedIndex carries the tapped row between
 * the button click and its dialog's callback.
 */
package com.zalmetra.olseramobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.fragment.NumberDialogFragment;
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.Product;
import com.zalmetra.olseramobile.model.ProductCombo;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.CartComboItem;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.Order;
import com.zalmetra.olseramobile.utils.DataAccess;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

import eu.inmite.android.lib.dialogs.ICustomDialogListener;
import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Implements the dialog listener interfaces so the simple, number and list dialogs it opens report
 * their button and item choices back to this activity, told apart by the request codes below.
 */
public class CartActivity extends AppCompatActivity
        implements ISimpleDialogListener, ICustomDialogListener, IListDialogListener {
    /**
     * Each dialog or started activity gets its own code so the shared callbacks can tell which
     * action a result belongs to.
     */
    private static final int REQUEST_CODE_REMOVE_CART_ITEM = 1;
    private static final int REQUEST_CODE_CHANGE_QTY = 2;
    /**
     * Also reused for the sign-up screen started from a cancelled sign-in, so a successful sign-up
     * follows the same path as a sign-in.
     */
    private static final int REQUEST_CODE_SIGNIN = 3; //checkout
    private static final int LIST_CALL_REQUEST_CODE = 4;
    private static final int LIST_SELF_PICKUP_REQUEST_CODE = 5;

    ActionProcessButton _btnCheckout;
    TextView _tvTitle, _tvTotalAmount;
    LinearLayout _containerLayout, _layoutFooter;
    Store _mStore;
    User _mUser;
    /**
     * Set from the "require_shipping" field of the last verify response and passed to the shipping
     * address screen as "not_require_shipping".
     */
    boolean _notRequireShipping;
    /**
     * Current order whose cart items are listed; replaced whenever the order is reloaded from
     * DataAccess.
     */
    Order _order;
    /**
     * Position in _order.getCartItems() of the row whose edit or remove button was tapped, read
     * later by the matching positive-button callback.
     */
    int _selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource boolean picks a fixed orientation, so this screen never rotates in either
        // case.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.cart_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_cart));
        // The signed-in user is read from preferences; it is null when nothing has been stored,
        // and the checkout click checks for that.
        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(),
                "pref:user", Context.MODE_PRIVATE);
        _mUser = complexPrefenreces.getObject("user", User.class);

        ComplexPreferences complexPrefenrecesStore = ComplexPreferences.getComplexPreferences(getBaseContext(),
                "pref:store", Context.MODE_PRIVATE);
        _mStore = complexPrefenrecesStore.getObject("store", Store.class);

        _tvTitle = (TextView)findViewById(R.id.tvTitle);
        _tvTotalAmount = (TextView)findViewById(R.id.tvTotalAmount);
        _containerLayout = (LinearLayout)findViewById(R.id.container_layout);
        _layoutFooter = (LinearLayout)findViewById(R.id.layoutFooter);
        _btnCheckout = (ActionProcessButton)findViewById(R.id.btnCheckout);
        _btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored user or with id 0, checkout first goes to sign-in, and
                // onActivityResult resumes checkout after a successful result.
                if (_mUser == null || _mUser.getId() == 0) {
                    Intent intent = new Intent(CartActivity.this, SigninActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SIGNIN);
                }
                else {
                    verifyPriceInventory(true);
                }
            }
        });
        // finish does not stop this method, so refreshAll is only called when loadCartItems
        // actually found an order.
        loadCartItems();
        if (_order != null) refreshAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the order each time the screen returns to the foreground, passing false
            // where loadCartItems passes true. The screen closes if there is no order or it has no
            // items. Any exception here is ignored and the screen stays open.
            _order = DataAccess.getOrder(getBaseContext(), false);
            if (_order == null || _order.getCartItems().size() == 0) {
                finish();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sends the whole order to the server. On success it applies changed prices, the shipping flag
     * and the discount, then redraws the cart. With continueCheckout true it goes on to the
     * shipping choice; with false it only refreshes the totals.
     */
    private void verifyPriceInventory(final boolean continueCheckout) {
        String url = MainActivity.GetAPIUrl("order/verifypriceinventory");
        // The button is disabled and shows progress while the request runs, so checkout can't be
        // started twice; the callback restores it for every outcome before anything else.
        _btnCheckout.setEnabled(false);
        _btnCheckout.setProgress(50);

        Gson gson = new Gson();
        // Gson turns the order into a JSON tree, and the token and platform fields are added to
        // that tree rather than to the Order object.
        JsonObject jsonOrder = gson.toJsonTree(_order).getAsJsonObject();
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
                        _btnCheckout.setEnabled(true);
                        _btnCheckout.setProgress(0);
                        // A network or parse failure and a server-reported "error" field are both
                        // shown as an alert and leave the order unchanged.
                        if (e != null) {
                            AppMsg.makeText(CartActivity.this,
                                    getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            _btnCheckout.setText(R.string.pay_now);
                        }
                        else {
                            if (result.has("error")) {
                                AppMsg.makeText(CartActivity.this,
                                        result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                                _btnCheckout.setText(R.string.pay_now);
                            }
                            else {
                                Type listCartItemType = new TypeToken<List<CartItem>>() {
                                }.getType();
                                // "price_changes" is read as a list of CartItem, so its entries
                                // carry the same id fields as the local items.
                                List<CartItem> cartItemChanges = new Gson()
                                        .fromJson(result.get("price_changes"), listCartItemType);

                                if (cartItemChanges.size()>0) {
                                    AppMsg.makeText(CartActivity.this,
                                            String.format("%d %s", cartItemChanges.size(),
                                                    getString(R.string.item_price_changed)), AppMsg.STYLE_INFO).show();
                                }

                                // A local item takes the price of the first change whose product,
                                // variant and combo ids all match, and the item is saved. For
                                // example, a local item (product 7, variant 0, combo 0) and a
                                // change (7, 0, 0, price 12000) give the local item price 12000;
                                // items with no matching change keep their price.
                                for (CartItem cartItem : _order.getCartItems()) {
                                    for (CartItem cartItemChanged : cartItemChanges) {
                                        if (cartItem.getProductId() == cartItemChanged.getProductId() &&
                                                cartItem.getVariantId() == cartItemChanged.getVariantId() &&
                                                cartItem.getProductComboId() == cartItemChanged.getProductComboId()) {
                                            cartItem.setPrice(cartItemChanged.getPrice());
                                            cartItem.save();
                                            break;
                                        }
                                    }
                                }

                                // Only 0 means shipping is not required; any other number sets the
                                // flag to false.
                                int requireShipping = result.get("require_shipping").getAsInt();
                                if (requireShipping == 0) {
                                    _notRequireShipping = true;
                                }
                                else {
                                    _notRequireShipping = false;
                                }

                                double discountAmount = result.get("discount_amount").getAsDouble();
                                String discountTitle = result.get("discount_title").getAsString();
                                _order.setDiscountAmount(discountAmount);
                                _order.setDiscountTitle(discountTitle);
                                // Recalculated after prices and discount are applied so the saved
                                // totals include both.
                                _order.recalculate();
                                _order.save();

                                // The container must be cleared first because refreshContent adds
                                // rows after any that are already there.
                                _containerLayout.removeAllViews();
                                refreshAll();

                                if (continueCheckout) {
                                    // The pickup choice is offered only when the store's
                                    // self-pickup flag is 1. List positions 0 and 1 are handled in
                                    // onListItemSelected. Otherwise checkout goes straight to the
                                    // address screen.
                                    if (_mStore != null && _mStore.getShippingSelfPickup()==1) {
                                        String[] shippingOptions = new String[] {
                                                getString(R.string.self_pickup),
                                                getString(R.string.send_to_my_shipping_address)
                                        };
                                        ListDialogFragment.createBuilder(CartActivity.this, getSupportFragmentManager())
                                                .setRequestCode(LIST_SELF_PICKUP_REQUEST_CODE)
                                                .setTitle(getString(R.string.shipping))
                                                .setItems(shippingOptions)
                                                .show();
                                    }
                                    else {
                                        Intent intent = new Intent(CartActivity.this, CartShippingAddressActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("not_require_shipping", _notRequireShipping);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call) {
            // The contact names and intents are loaded into MainActivity's static lists only when
            // the names are missing or empty. They are kept index-aligned so a chosen position
            // maps to its intent in onListItemSelected.
            if (MainActivity.ContactIntentNames == null || MainActivity.ContactIntentNames.size()==0) {
                MainActivity.ContactIntentNames =  DataAccess.getContactIntentNames(this);
                MainActivity.ContactIntents = DataAccess.getContactIntents(this);
            }
            ListDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setRequestCode(LIST_CALL_REQUEST_CODE)
                    .setTitle(getResources().getString(R.string.call_us))
                    .setItems(MainActivity.ContactIntentNames.toArray(new String[MainActivity.ContactIntentNames.size()]))
                    .show();
        }
        else {
            // Any other menu item, including the up arrow, simply closes the cart.
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SIGNIN) {
            if (resultCode == RESULT_OK) {
                ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(),
                        "pref:user", Context.MODE_PRIVATE);
                // The user is read again because sign-in stores it in preferences, and the order
                // is reloaded before checkout continues.
                _mUser = complexPrefenreces.getObject("user", User.class);
                loadCartItems();
                verifyPriceInventory(true); //_mUser != null after login
            }
            else {
                if (resultCode == RESULT_CANCELED) {
                    // A cancelled sign-in that carries a "signup" extra opens the sign-up screen;
                    // a plain cancel does nothing.
                    if (data!=null && data.hasExtra("signup")) {
                        Intent intent = new Intent(CartActivity.this, SignupActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SIGNIN);
                    }
                }
            }
        }
    }

    /**
     * Reads the order with the true flag and closes the screen when none exists; callers still run
     * after finish, so onCreate checks _order itself.
     */
    private void loadCartItems() {
        _order = DataAccess.getOrder(getBaseContext(), true);
        if (_order==null) finish();

    }

    private void refreshAll() {
        refreshHeader();
        refreshContent();
        refreshFooter();
    }

    /**
     * Shows the number of cart items, for example "3" followed by the item_s string.
     */
    private void refreshHeader() {
        _tvTitle.setText(String.format("%d %s", _order.getCartItems().size(),
                getString(R.string.item_s)));
    }

    /**
     * For each cart item it appends an item row, one row per combo item, a row of buttons and a
     * divider. i counts cart items, not views, so each button's tag is the item's position in
     * getCartItems. For example, the item after a three-part combo still gets tag 1.
     */
    private void refreshContent() {
        int i=0;
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        for(final CartItem cartItem : _order.getCartItems()) {
            View view = getLayoutInflater().inflate(R.layout.cart_item, _containerLayout, false);
            _containerLayout.addView(view);

            ImageView ivPhoto = (ImageView)view.findViewById(R.id.ivPhoto);
            TextView tvName = (TextView)view.findViewById(R.id.tvName);
            TextView tvPrice = (TextView)view.findViewById(R.id.tvPrice);
            TextView tvVariant = (TextView)view.findViewById(R.id.tvVariant);

            // Ion loads the photo asynchronously into the image view, resized to 240x240 and
            // center-cropped.
            Ion.with(ivPhoto)
                    .resize(240, 240)
                    .centerCrop()
                    .load(cartItem.getPhotoUrl());

            // Quantities use the default-locale NumberFormat, so a quantity of 2.0 shows as "2 x"
            // and not "2.0 x".
            tvName.setText(String.format("%s x %s", nf.format(cartItem.getQty()), cartItem.getName()));
            tvName.setTag(i);
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's extra holds the JSON of the product or combo it came from. A
                    // combo id above 0 decodes it as a ProductCombo, otherwise as a Product, and
                    // the result is wrapped with Parceler for the detail screen.
                    if (cartItem.getProductComboId() > 0) {
                        Type productComboType = new TypeToken<ProductCombo>() {
                        }.getType();
                        ProductCombo productCombo = new Gson()
                                .fromJson(cartItem.getExtra(), productComboType);
                        Intent intent = new Intent(CartActivity.this, ProductComboActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("productcombo", Parcels.wrap(productCombo));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else {
                        Type productType = new TypeToken<Product>() {
                        }.getType();
                        Product product = new Gson().fromJson(cartItem.getExtra(), productType);
                        Intent intent = new Intent(CartActivity.this, ProductActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("product", Parcels.wrap(product));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            tvPrice.setText(String.format("%s %s", cartItem.getCurrencyId(), nf.format(cartItem.getPrice())));
            // The variant line is shown only for items with a variant id above 0, and is hidden
            // otherwise.
            if (cartItem.getVariantId() > 0) {
                tvVariant.setText(cartItem.getVariantName());
            }
            else {
                tvVariant.setVisibility(View.GONE);
            }
            // Combo contents are added as separate rows in the same container, below their item
            // row and before its buttons.
            if (cartItem.getProductComboId() > 0) {
                for(CartComboItem comboItem : cartItem.getComboItems()) {
                    View viewComboItem = getLayoutInflater().inflate(R.layout.cart_item_combo_item, _containerLayout, false);
                    _containerLayout.addView(viewComboItem);
                    TextView tvCIName = (TextView)viewComboItem.findViewById(R.id.tvName);
                    TextView tvCIVariant = (TextView)viewComboItem.findViewById(R.id.tvVariant);
                    tvCIName.setText(String.format("%s %s", nf.format(comboItem.getQty()), comboItem.getProductName()));
                    if (comboItem.getVariantId() > 0) {
                        tvCIVariant.setText(comboItem.getVariantName());
                    }
                    else {
                        tvCIVariant.setVisibility(View.GONE);
                    }
                }
            }
            View viewButtons = getLayoutInflater().inflate(R.layout.cart_item_buttons, _containerLayout, false);
            _containerLayout.addView(viewButtons);
            BootstrapButton btnEdit = (BootstrapButton)viewButtons.findViewById(R.id.btnEdit);
            btnEdit.setTag(i);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set when the row was built becomes the selected index for the
                    // quantity dialog's result.
                    _selectedIndex = (int)v.getTag();
                    String title = getString(R.string.order_qty);
                    // The entered number comes back through onPositiveButtonClicked(int, Object)
                    // with REQUEST_CODE_CHANGE_QTY.
                    NumberDialogFragment.show(CartActivity.this,
                            REQUEST_CODE_CHANGE_QTY,
                            title,
                            0d,
                            0d,
                            false);
                }
            });

            BootstrapButton btnRemove = (BootstrapButton)viewButtons.findViewById(R.id.btnRemove);
            btnRemove.setTag(i);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _selectedIndex = (int)v.getTag();
                    // Choosing yes calls onPositiveButtonClicked(int) with
                    // REQUEST_CODE_REMOVE_CART_ITEM; choosing no does nothing.
                    SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                            .setTitle(R.string.remove_item)
                            .setMessage(R.string.remove_item_from_cart_quiz)
                            .setPositiveButtonText(R.string.yes)
                            .setNegativeButtonText(R.string.no)
                            .setRequestCode(REQUEST_CODE_REMOVE_CART_ITEM)
                            .show();
                }
            });
            View viewBottomLine = getLayoutInflater().inflate(R.layout.cart_item_bottom_line, _containerLayout, false);
            _containerLayout.addView(viewBottomLine);
            i++;
        }
    }

    /**
     * The total is the order's own formatted amount, so it reflects the last recalculate. The
     * footer is hidden when the list is null or empty.
     */
    private void refreshFooter() {
        _tvTotalAmount.setText(_order.getFTotalAmount());
        if (_order.getCartItems()==null || _order.getCartItems().size()==0) {
            _layoutFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the store's address as the shipping address. A subdistrict of 0 with no courier marks
     * the order as self-pickup, and the saved order goes straight to the review screen, skipping
     * the shipping address screen.
     */
    private void setAsSelfPickupAndContinue() {
        _order.setShippingAddress(_mStore.getAddress());
        _order.setShippingPostalCode(_mStore.getPostalCode());
        _order.setShippingCountryID(_mStore.getCountryId());
        _order.setShippingCountryName(_mStore.getCountryName());
        _order.setShippingStateID(_mStore.getStateId());
        _order.setShippingStateName(_mStore.getStateName());
        _order.setShippingCityID(_mStore.getCityId());
        _order.setShippingCityName(_mStore.getCityName());

        _order.setShippingSubdistrictID(0); // mark as self pickup
        _order.setShippingSubdistrictName(null);
        _order.setShippingCourierId(null);
        _order.setShippingCourierName(null);
        _order.save();

        Intent intent = new Intent(this, CartReviewActivity.class);
        startActivity(intent);
    }


    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == REQUEST_CODE_REMOVE_CART_ITEM) {
            // _selectedIndex is valid only while the reloaded list keeps the order the rows were
            // built in, since it is a position and not an id.
            CartItem cartItem = _order.getCartItems().get(_selectedIndex);
            cartItem.delete();
            loadCartItems(); // reload, since item count is changed
            _containerLayout.removeAllViews();
            refreshAll();
            verifyPriceInventory(false); // check if the promo discount still applies
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Object value) {
        if (requestCode == REQUEST_CODE_CHANGE_QTY) {
            CartItem cartItem = _order.getCartItems().get(_selectedIndex);
            // The number dialog's value arrives as an Object and is cast to double before being
            // saved as the new quantity.
            cartItem.setQty((double)value);
            cartItem.save();
            loadCartItems(); // reload, since the item is changed
            _containerLayout.removeAllViews();
            refreshAll();
            verifyPriceInventory(false); // check if could give new promo discount
        }
    }

    /**
     * Negative and neutral buttons need no action; the dialog just closes.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        if (requestCode == LIST_CALL_REQUEST_CODE) {
            // number is the chosen list position, used as an index into the contact intents
            // aligned with the names shown.
            ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
            startActivity(contactIntent.getIntent());
        }
        else if (requestCode == LIST_SELF_PICKUP_REQUEST_CODE) {
            // Position 0 is self-pickup and position 1 is the shipping address screen, matching
            // the order of shippingOptions in verifyPriceInventory.
            if (number == 0) {
                setAsSelfPickupAndContinue();
            }
            else if (number == 1) {
                Intent intent = new Intent(CartActivity.this, CartShippingAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("not_require_shipping", _notRequireShipping);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }


}
