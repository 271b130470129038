/*
 * Shows the signed-in user's discount vouchers as a grid of cards, fetched page by page from the
 * server's discountvoucher/list endpoint. onCreate reads the user from preferences, installs an
 * empty adapter and posts the first load 100 ms later. Pull-to-refresh resets paging and reloads,
 * and the first page installs an endless-scroll listener that fetches further pages while the
 * current page is below the last page. mDiscountVouchers and the adapter's cards stay
 * index-aligned, so a card's Index picks its voucher on click. The menu adds cart and wishlist
 * buttons whose badges are summed from the local database.
 */
package com.zalmetra.olseramobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.DiscountVoucher;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.WishItem;
import com.zalmetra.olseramobile.utils.DataAccess;
import com.zalmetra.olseramobile.utils.EndlessScrollListener;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.readystatesoftware.viewbadger.BadgeView;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardGridArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import se.emilsjolander.sprinkles.Query;

public class DiscountVouchersActivity extends AppCompatActivity implements IListDialogListener {
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private CardGridView mGridDiscountVoucher;
    private BadgeView mCartBadgeView;
    private BadgeView mWishListBadgeView;

    /**
     * Vouchers loaded so far, in grid order; each card's Index points into this list, so it must
     * grow in step with the adapter's cards.
     */
    private List<DiscountVoucher> mDiscountVouchers = new ArrayList<>();
    /**
     * Last page number reported by the server; compared with _currentPage before loading more.
     */
    private int _totalPage = 1;
    /**
     * Last page loaded, where 0 means nothing is loaded yet; each request asks for page
     * _currentPage + 1, and 0 also makes loadDiscountVouchers clear the list.
     */
    private int _currentPage;
    /**
     * Tags the contact dialog so onListItemSelected only reacts to rows chosen from it.
     */
    private static final int LIST_CALL_REQUEST_CODE = 1;

    /**
     * Read from the "pref:user" preferences in onCreate; its id is sent as the cid parameter of
     * every list request.
     */
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The boolean resource decides the locked orientation: portrait if true, otherwise
        // landscape.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.discount_vouchers_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.discount_codes));

        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
        mUser = complexPrefenreces.getObject("user", User.class);

        mGridDiscountVoucher = (CardGridView) findViewById(R.id.grdDiscountVoucher);

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // A refresh from either direction restarts at page 1: zeroing _currentPage makes the next
        // load clear the list, and the response then replaces the adapter.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                _currentPage = 0;
                _totalPage = 1;
                loadDiscountVouchers();
            }
        });

        // The grid gets an empty adapter at once; it is replaced when the first page arrives.
        ArrayList<Card> itemCards = new ArrayList<>();
        CardGridArrayAdapter mCardArrayAdapter = new CardGridArrayAdapter(this, itemCards);
        mGridDiscountVoucher.setAdapter(mCardArrayAdapter);

        // The first load is delayed 100 ms and shows the refresh spinner first. The Handler is
        // created on the main thread, so run() already executes there and runOnUiThread runs its
        // body directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipyRefreshLayout.setRefreshing(true);

                        loadDiscountVouchers();
                    }
                });
            }
        }, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product, menu);

        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        // The icon is looked up by name, suffixed with GlobalVars.nav_bar_item_color_name;
        // getIdentifier returns 0 when no drawable has that name.
        int imgCart = getResources().getIdentifier("drawable/ic_nav_item_cart_" + GlobalVars.nav_bar_item_color_name, null, getPackageName());

        ImageButton btnCart = new ImageButton(this, null);
        btnCart.setBackgroundColor(getResources().getColor(R.color.primary));
        btnCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgCart, null));
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscountVouchersActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
        // The button goes into an action view, so taps reach its own listener rather than
        // onOptionsItemSelected. The badge is attached to the button itself.
        LinearLayout containerCart = new LinearLayout(this);
        containerCart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        containerCart.addView(btnCart);

        mCartBadgeView = new BadgeView(this, btnCart);
        mCartBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));
        menuItemCart.setActionView(containerCart);

        MenuItem menuItemWishlist = menu.findItem(R.id.action_wishlist);
        int imgWishlist = getResources().getIdentifier("drawable/ic_nav_item_wishlist_" + GlobalVars.nav_bar_item_color_name, null, getPackageName());
        ImageButton btnWishlist = new ImageButton(this, null);
        btnWishlist.setBackgroundColor(getResources().getColor(R.color.primary));
        btnWishlist.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgWishlist, null));
        btnWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscountVouchersActivity.this, WishlistActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout containerWishlist = new LinearLayout(this);
        containerWishlist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        containerWishlist.addView(btnWishlist);

        mWishListBadgeView = new BadgeView(this, btnWishlist);
        mWishListBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));
        menuItemWishlist.setActionView(containerWishlist);

        // onResume can run before the menu exists; the null check in showCartWishBadgeValue skips
        // that case, so the badges are filled here once they have been created.
        showCartWishBadgeValue();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The call item loads contact names and intents into MainActivity's static lists only when
        // the names are missing or empty. Every other item, including the up arrow, closes the
        // screen.
        if(item.getItemId() == R.id.action_call) {
            if(MainActivity.ContactIntentNames == null || MainActivity.ContactIntentNames.size() == 0) {
                MainActivity.ContactIntentNames = DataAccess.getContactIntentNames(this);
                MainActivity.ContactIntents = DataAccess.getContactIntents(this);
            }

            // The dialog rows come from ContactIntentNames, and onListItemSelected uses the row
            // number to index ContactIntents, so the two lists must stay in the same order.
            ListDialogFragment.createBuilder(this, getSupportFragmentManager()).setRequestCode(LIST_CALL_REQUEST_CODE).setTitle(getString(R.string.call_us)).setItems(MainActivity.ContactIntentNames.toArray(new String[MainActivity.ContactIntentNames.size()])).show();
        }
        else finish();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            showCartWishBadgeValue();
        }
        catch (Exception ex){
        }
    }

    /**
     * Sums qty over all rows of cart_item and of wish_item. Each badge shows its total when above
     * 0; otherwise it is cleared and hidden. For example, cart rows with qty 2 and 3 give a cart
     * badge of "5". Both badges are created together in onCreateOptionsMenu, so checking only the
     * cart badge covers both.
     */
    private void showCartWishBadgeValue(){
        if(mCartBadgeView != null) {
            CartItem cartItem = Query.one(CartItem.class, "select sum(qty) as count from cart_item").get();
            WishItem wishItem = Query.one(WishItem.class, "select sum(qty) as count from wish_item").get();
            if(cartItem.getCount() > 0) {
                mCartBadgeView.setText(String.valueOf(cartItem.getCount()));
                mCartBadgeView.show();
            }
            else {
                mCartBadgeView.setText("");
                mCartBadgeView.hide();
            }
            if(wishItem.getCount() > 0) {
                mWishListBadgeView.setText(String.valueOf(wishItem.getCount()));
                mWishListBadgeView.show();
            }
            else {
                mWishListBadgeView.setText("");
                mWishListBadgeView.hide();
            }
        }
    }

    /**
     * Posts the session tokens, platform, user id and the next page number. The callback either
     * appends the page or replaces everything, depending on the current_page the server returns.
     */
    private void loadDiscountVouchers() {

        if(_currentPage == 0)
            mDiscountVouchers.clear();

        String url = MainActivity.GetAPIUrl("discountvoucher/list");

        Ion.with(this)
                .load(url).setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("cid", String.valueOf(mUser.getId()))
                .setBodyParameter("page", String.valueOf(_currentPage + 1))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a request failure or a server "error" field, only a message is shown
                        // and the spinner stopped. Paging state is left unchanged, so the next
                        // attempt asks for the same page.
                        if (e != null) {
                            AppMsg.makeText(DiscountVouchersActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            mSwipyRefreshLayout.setRefreshing(false);
                        } else if (result.has("error")) {
                            AppMsg.makeText(DiscountVouchersActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                            mSwipyRefreshLayout.setRefreshing(false);
                        } else {
                            // Paging state comes from the response fields, not from the page that
                            // was requested.
                            _currentPage = result.get("current_page").getAsInt();
                            _totalPage = result.get("last_page").getAsInt();
                            // Dates in the voucher JSON are parsed with the yyyy-MM-dd pattern.
                            GsonBuilder builder = new GsonBuilder();
                            builder.setDateFormat("yyyy-MM-dd");
                            Gson gson = builder.create();

                            // The TypeToken keeps the generic element type, so Gson builds
                            // DiscountVoucher objects rather than plain maps.
                            Type listDiscountVoucherType = new TypeToken<List<DiscountVoucher>>() {
                            }.getType();
                            List<DiscountVoucher> discountVouchers = gson.fromJson(result.get("data"), listDiscountVoucherType);

                            // Create an ArrayList of Card objects
                            ArrayList<Card> itemCards = new ArrayList<>();

                            // Card indexes continue from the loaded count. With 20 vouchers
                            // already loaded, the next page's cards get Index 20, 21 and so on,
                            // matching where addAll puts their vouchers.
                            int i = mDiscountVouchers.size();
                            for (DiscountVoucher discountVoucher : discountVouchers) {
                                DiscountVoucherItemCard itemCard = new DiscountVoucherItemCard(DiscountVouchersActivity.this);
                                itemCard.Index = i;
                                itemCard.ID = discountVoucher.getId();
                                itemCard.DiscountCode = discountVoucher.getCode();
                                itemCard.FActiveDate = discountVoucher.getFActiveDate();
                                itemCard.FExpiryDate = discountVoucher.getFExpiryDate();
                                itemCard.NoExpiry = discountVoucher.getNoExpiry();
                                itemCard.FDiscountAmount = discountVoucher.getFDiscountAmount();
                                itemCard.FDiscountPercent = discountVoucher.getFDiscountPercent();
                                itemCard.SalesOrderNo = discountVoucher.getSalesOrderNo();
                                itemCard.init();
                                itemCards.add(itemCard);
                                i++;
                            }

                            // Later pages append to both the list and the existing adapter. Page 1
                            // replaces the list and the adapter and installs a fresh scroll
                            // listener.
                            if (_currentPage > 1) {
                                mDiscountVouchers.addAll(discountVouchers);
                                CardGridArrayAdapter mCardArrayAdapter = (CardGridArrayAdapter) mGridDiscountVoucher.getAdapter();

                                mCardArrayAdapter.addAll(itemCards);
                                mCardArrayAdapter.notifyDataSetChanged();
                            }
                            else {
                                mDiscountVouchers = discountVouchers;

                                CardGridArrayAdapter mCardArrayAdapter = new CardGridArrayAdapter(DiscountVouchersActivity.this, itemCards);
                                mGridDiscountVoucher.setAdapter(mCardArrayAdapter);

                                mGridDiscountVoucher.setOnScrollListener(new EndlessScrollListener() {
                                    @Override
                                    public void onLoadMore(int page, int totalItemsCount) {
                                        // Loads only while pages remain. With current page 2 and
                                        // last page 3, page 3 is fetched; after that 3 < 3 fails
                                        // and scrolling stops loading.
                                        if(_currentPage < _totalPage) {
                                            mSwipyRefreshLayout.setRefreshingDown();
                                            loadDiscountVouchers();
                                        }
                                    }
                                });
                            }

                            // Stops either spinner, the top one from a refresh or the bottom one
                            // from loading more.
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        if(requestCode == LIST_CALL_REQUEST_CODE) {
            // The row number indexes ContactIntents, which holds the intent for the name shown in
            // that row.
            ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
            startActivity(contactIntent.getIntent());
        }
    }

    /**
     * A grid card holding display values copied from one voucher. Index links it back to its entry
     * in mDiscountVouchers.
     */
    public class DiscountVoucherItemCard extends Card {
        protected int Index;
        protected long ID;
        protected String DiscountCode;
        protected String FActiveDate;
        protected String FExpiryDate;
        /**
         * A value of 1 makes the card show "~" in place of the expiry date.
         */
        protected int NoExpiry;
        protected String FDiscountAmount;
        protected String FDiscountPercent;
        protected String SalesOrderNo;

        public DiscountVoucherItemCard(Context context) {
            //set the layout of the inner content
            super(context, R.layout.card_discount_voucher_grid_inner_content);
        }

        /**
         * Must run after Index is set. A click wraps the matching voucher with Parceler under
         * "discount_voucher" and opens DiscountVoucherActivity.
         */
        private void init() {
            setOnClickListener(new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    //implement click listener for card
                    DiscountVoucher discountVoucher = mDiscountVouchers.get(Index);
                    Intent intent = new Intent(DiscountVouchersActivity.this, DiscountVoucherActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("discount_voucher", Parcels.wrap(discountVoucher));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * The percent text wins over the amount whenever it is non-empty. A non-empty sales order
         * number is shown in red; otherwise the "not yet" string is shown in green.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            //set values into the view
            TextView tvCode = (TextView) view.findViewById(R.id.tvCode);
            tvCode.setText(DiscountCode);

            TextView tvActiveDate = (TextView) view.findViewById(R.id.tvActiveDate);
            tvActiveDate.setText(FActiveDate);

            TextView tvExpiryDate = (TextView) view.findViewById(R.id.tvExpiry);
            if (NoExpiry == 1)
                tvExpiryDate.setText("~");
            else
                tvExpiryDate.setText(FExpiryDate);

            TextView tvDiscountAmount = (TextView) view.findViewById(R.id.tvDiscountAmount);
            if (FDiscountPercent != null && FDiscountPercent.length() > 0)
                tvDiscountAmount.setText(FDiscountPercent);
            else
                tvDiscountAmount.setText(FDiscountAmount);

            TextView tvUtilization = (TextView) view.findViewById(R.id.tvUtilization);
            if (SalesOrderNo != null && SalesOrderNo.length() > 0) {
                tvUtilization.setText(SalesOrderNo);
                tvUtilization.setTextColor(getResources().getColor(R.color.red));
            } else {
                tvUtilization.setText(getString(R.string.not_yet));
                tvUtilization.setTextColor(getResources().getColor(R.color.green_complete));
            }
        }

        /**
         * Header card whose layout's R.id.title view shows the title passed to setTitle.
         */
        class DiscountVoucherItemHeaderInnerCard extends CardHeader {

            private String mTitle;

            public DiscountVoucherItemHeaderInnerCard(Context context) {
                super(context, R.layout.card_product_inner_header);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                TextView tvTitle = (TextView) view.findViewById(R.id.title);
                tvTitle.setText(mTitle);
            }

            /**
             * Keeps its own copy of the title so setupInnerViewElements can write it into the
             * view.
             */
            @Override
            public void setTitle(String title) {
                super.setTitle(title);
                mTitle = title;
            }
        }
    }
}
