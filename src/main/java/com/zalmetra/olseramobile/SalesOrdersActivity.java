/*
 * Shows the signed-in customer's sales orders as a grid of cards, fetched one page at a time from
 * the server's order list endpoint with the status taken from the launching intent. onCreate reads
 * the stored user, wires pull-to-refresh and posts a short-delayed first load; loadSalesOrders
 * posts the customer id, status and next page number, then either replaces the grid adapter (first
 * page) or appends cards (later pages), and an endless-scroll listener asks for more while pages
 * remain. mSalesOrders and each card's Index are kept aligned, because a card click looks up its
 * order by that position and hands it to the detail screen. The action bar carries cart and
 * wishlist buttons whose badges show quantities summed from the local database, plus a call item
 * that lists contact options.
 */
package com.zalmetra.olseramobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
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
import com.zalmetra.olseramobile.model.SalesOrder;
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

public class SalesOrdersActivity extends AppCompatActivity implements IListDialogListener {

    /**
     * Tags the call-us list dialog so onListItemSelected can tell its result apart.
     */
    private final static int LIST_CALL_REQUEST_CODE = 1;

    private SwipyRefreshLayout mSwipyRefreshLayout;

    private CardGridView mGridSalesOrder;

    /**
     * Orders in the same sequence as the grid's cards; a card's Index is a position in this list,
     * so it is replaced on page 1 and only appended to on later pages.
     */
    private List<SalesOrder> mSalesOrders = new ArrayList<>();

    /**
     * Last page number the server reported as loaded; 0 means nothing is loaded yet, so the next
     * request asks for page 1 and the list is cleared first.
     */
    private int _currentPage;
    /**
     * Server's last_page; onLoadMore only requests more while _currentPage is below it.
     */
    private int _totalPage = 1;

    /**
     * Customer read from preferences in onCreate; when it is null loadSalesOrders closes the
     * activity instead of requesting.
     */
    User mUser;
    /**
     * Status filter from the intent extras, sent to the server as-is; "P" and "Z" also pick the
     * screen title, any other value keeps the my-orders title.
     */
    private String mStatus = "";

    /**
     * Created in onCreateOptionsMenu, so both badges stay null until the menu exists;
     * showCartWishBadgeValue checks the cart one before touching either.
     */
    private BadgeView mCartBadgeView;
    private BadgeView mWishListBadgeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked from a boolean resource rather than following the device.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.sales_orders_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.my_orders));

        mStatus = getIntent().getExtras().getString("status");
        if (mStatus != null) {
            if (mStatus.equals("P")) {
                actionBar.setTitle(getString(R.string.open_orders));
            } else if (mStatus.equals("Z")) {
                actionBar.setTitle(getString(R.string.past_orders));
            }
        }

        // The user object is stored under the key "user" in the "pref:user" preferences file.
        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
        mUser = complexPrefenreces.getObject("user", User.class);

        mGridSalesOrder = (CardGridView) findViewById(R.id.grdSalesOrder);

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // A pull in either direction resets paging, so loadSalesOrders clears the list and fetches
        // page 1 again.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                _currentPage = 0;
                _totalPage = 1;
                loadSalesOrders();
            }
        });

        // Gives the grid an empty adapter until the first response arrives; page 1 then swaps in a
        // new adapter.
        ArrayList<Card> itemCards = new ArrayList<Card>();
        // Init
        CardGridArrayAdapter mCardArrayAdapter = new CardGridArrayAdapter(this, itemCards);

        // Set the adapter
        mGridSalesOrder.setAdapter(mCardArrayAdapter);

        // The first load starts 100 ms after onCreate, switching the spinner on before the request
        // goes out.
        new Handler().postDelayed(new Runnable () {
            @Override
            public void run() {

                // run some code on UI Thread
                SalesOrdersActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mSwipyRefreshLayout.setRefreshing(true);
                        loadSalesOrders();
                    }
                });

            }
        }, 100);
    }

    /**
     * The cart and wishlist items get custom action views so that badges can be attached to their
     * buttons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product, menu);

        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        // Picks the icon drawable by name, suffixed with the colour name in GlobalVars; the
        // wishlist icon below is resolved the same way.
        int imgCart = getResources().getIdentifier("drawable/ic_nav_item_cart_" + GlobalVars.nav_bar_item_color_name, null, getPackageName());
        ImageButton btnCart = new ImageButton(this, null);
        btnCart.setBackgroundColor(getResources().getColor(R.color.primary));
        btnCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgCart, null));
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SalesOrdersActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout containerCart = new LinearLayout(this);
        containerCart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        containerCart.addView(btnCart);
        // The badge targets the button, which already sits inside its own container.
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
            public void onClick(View v) {

                Intent intent = new Intent(SalesOrdersActivity.this, WishlistActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout containerWishlist = new LinearLayout(this);
        containerWishlist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        containerWishlist.addView(btnWishlist);
        mWishListBadgeView = new BadgeView(this, btnWishlist);
        mWishListBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));
        menuItemWishlist.setActionView(containerWishlist);

        // Fills both badges once their views exist; earlier calls return without doing anything.
        showCartWishBadgeValue();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The call item opens a list of contact options; any other item, including the home/up
        // arrow, closes the screen.
        if (item.getItemId() == R.id.action_call) {

            // Contact names and intents are loaded once into MainActivity's shared static lists;
            // their positions match, which onListItemSelected relies on.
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
        } else {
            finish();
        }

        // Reports every item as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes badges whenever the screen returns, for example after visiting the cart; any
        // exception from the queries is ignored so resuming still completes.
        try {
            showCartWishBadgeValue();
        } catch (Exception e) {

        }
    }

    private void showCartWishBadgeValue() {

        if (mCartBadgeView != null) {

            // Each query returns one row whose summed qty is aliased to count and read back
            // through getCount.
            CartItem cartItem = Query.one(CartItem.class, "select sum(qty) as count from cart_item").get();
            WishItem wishItem = Query.one(WishItem.class, "select sum(qty) as count from wish_item").get();

            // A badge is shown only for a positive total; otherwise its text is cleared and it is
            // hidden.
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

    /**
     * Requests the page after _currentPage and merges the response into the grid.
     */
    private void loadSalesOrders() {

        // Without a stored user there is no customer id to send, so the screen closes.
        if (mUser == null) {
            finish();
            return;
        }

        // Page 0 means a first load or a refresh, so earlier orders are dropped.
        if (_currentPage == 0)
            mSalesOrders.clear();

        String url = MainActivity.GetAPIUrl("order/list");

        // Sends tokens, platform, customer id, status and page as body parameters; the page is one
        // past the loaded one, so after page 2 it asks for 3.
        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("cid", String.valueOf(mUser.getId()))
                .setBodyParameter("status", mStatus)
                .setBodyParameter("page", String.valueOf(_currentPage + 1))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On a request or parse failure the message is shown and the spinner
                        // stopped, and paging state is left as it was, so the next scroll retries
                        // the same page.
                        if (e != null) {
                            AppMsg.makeText(SalesOrdersActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            mSwipyRefreshLayout.setRefreshing(false);
                            return;
                        }

                        // A server-side error arrives as an "error" field whose text is shown
                        // directly.
                        if (result.has("error")) {
                            AppMsg.makeText(SalesOrdersActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                            mSwipyRefreshLayout.setRefreshing(false);
                            return;
                        }

                        // Paging state is taken from the response rather than counted locally, so
                        // the append/replace choice below follows the server's current_page.
                        _currentPage = result.get("current_page").getAsInt();
                        _totalPage = result.get("last_page").getAsInt();

                        // Date fields in the order JSON are parsed with this pattern.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        Gson gson = gsonBuilder.create();

                        Type listSalesOrderType = new TypeToken<List<SalesOrder>>() {
                        }.getType();

                        List<SalesOrder> salesOrders = gson.fromJson(result.get("data"), listSalesOrderType);

                        ArrayList<Card> itemCards = new ArrayList<Card>();
                        // Card indexes continue from the orders already held; with 20 loaded, the
                        // first card of the next page gets Index 20.
                        int index = mSalesOrders.size();
                        for (SalesOrder salesOrder : salesOrders) {

                            SalesOrderItemCard itemCard = new SalesOrderItemCard(SalesOrdersActivity.this);
                            itemCard.Index = index;
                            itemCard.ID = salesOrder.getId();
                            itemCard.OrderNo = salesOrder.getOrderNo();
                            itemCard.FOrderDate = salesOrder.getFOrderDate();
                            itemCard.FOrderAmount = salesOrder.getFTotalAmount();
                            itemCard.IsPaid = salesOrder.getIsPaid();
                            itemCard.IsPaidDesc = salesOrder.getIsPaidDesc();
                            itemCard.PaymentRef = salesOrder.getPaymentRef();
                            itemCard.Status = salesOrder.getStatus();
                            itemCard.StatusDesc = salesOrder.getStatusDesc();
                            itemCard.init();
                            itemCards.add(itemCard);

                            index += 1;
                        }

                        // Later pages append to both the order list and the existing adapter; page
                        // 1 replaces both.
                        if (_currentPage > 1) {

                            mSalesOrders.addAll(salesOrders);

                            CardGridArrayAdapter mCardArrayAdapter = (CardGridArrayAdapter) mGridSalesOrder.getAdapter();
                            mCardArrayAdapter.addAll(itemCards);
                            mCardArrayAdapter.notifyDataSetChanged();

                        } else {

                            // The parsed list itself becomes the backing list, and later pages are
                            // appended to it.
                            mSalesOrders = salesOrders;

                            // A fresh adapter discards every card from the earlier load.
                            CardGridArrayAdapter mCardArrayAdapter = new CardGridArrayAdapter(SalesOrdersActivity.this, itemCards);

                            mGridSalesOrder.setAdapter(mCardArrayAdapter);

                            // The scroll listener is installed with each page-1 response;
                            // onLoadMore ignores its own arguments and checks the activity's
                            // paging fields, so with current 2 and total 2 no request is made.
                            mGridSalesOrder.setOnScrollListener(new EndlessScrollListener() {
                                @Override
                                public void onLoadMore(int page, int totalItemsCount) {
                                    if (_currentPage < _totalPage) {
                                        mSwipyRefreshLayout.setRefreshingDown();
                                        loadSalesOrders();
                                    }
                                }
                            });
                        }

                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * number is the tapped row's position, used directly as an index into ContactIntents.
     */
    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        if (requestCode == LIST_CALL_REQUEST_CODE) {
            ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
            startActivity(contactIntent.getIntent());
        }
    }

    /**
     * Card for one order; the activity fills its fields, then calls init, and the cards library
     * later calls setupInnerViewElements to draw it.
     */
    public class SalesOrderItemCard extends Card {

        /**
         * Position of this card's order in mSalesOrders, used by the click handler.
         */
        protected int Index;
        protected long ID;
        protected String OrderNo;
        protected String FOrderDate;
        protected String FOrderAmount;
        protected int IsPaid;
        protected String IsPaidDesc;
        protected String PaymentRef;
        protected String Status;
        protected String StatusDesc;

        public SalesOrderItemCard(Context context) {
            super(context, R.layout.card_sales_order_grid_inner_content);
        }

        /**
         * Attaches the click handler; it reads Index when tapped, so Index must be set by then.
         */
        private void init() {

            //Set onClick Item
            OnCardClickListener onCardClickListener = new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {

                    // Checks Index against the current list; if the list no longer reaches that
                    // position the activity closes instead of opening details.
                    if (mSalesOrders != null && mSalesOrders.size() > Index) {
                        SalesOrder salesOrder = mSalesOrders.get(Index);
                        Intent intent = new Intent(SalesOrdersActivity.this, SalesOrderActivity.class);

                        Bundle bundle = new Bundle();
                        // The order is wrapped with Parceler and passed under "sales_order" to the
                        // detail screen.
                        bundle.putParcelable("sales_order", Parcels.wrap(salesOrder));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            };
            setOnClickListener(onCardClickListener);
        }

        /**
         * Fills the inner layout: titles come from string resources, values from the fields copied
         * from the order.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {

            TextView tvOrderNoTitle = (TextView) view.findViewById(R.id.tvOrderNoTitle);
            tvOrderNoTitle.setText(getString(R.string.order_no));

            TextView tvOrderNo = (TextView) view.findViewById(R.id.tvOrderNo);
            tvOrderNo.setText(OrderNo);

            TextView tvOrderDateTitle = (TextView) view.findViewById(R.id.tvOrderDateTitle);
            tvOrderDateTitle.setText(getString(R.string.order_date));

            TextView tvOrderDate = (TextView) view.findViewById(R.id.tvOrderDate);
            tvOrderDate.setText(FOrderDate);

            TextView tvAmountTitle = (TextView) view.findViewById(R.id.tvAmountTitle);
            tvAmountTitle.setText(getString(R.string.order_amount));

            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            tvAmount.setText(FOrderAmount);

            TextView tvPaymentStatusTitle = (TextView) view.findViewById(R.id.tvPaymentStatusTitle);
            tvPaymentStatusTitle.setText(getString(R.string.payment));

            TextView tvPaymentStatus = (TextView) view.findViewById(R.id.tvPaymentStatus);
            tvPaymentStatus.setText(IsPaidDesc);

            TextView tvStatusTitle = (TextView) view.findViewById(R.id.tvStatusTitle);
            tvStatusTitle.setText(getString(R.string.status));

            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvStatus.setText(StatusDesc);

            // Payment text colour: IsPaid of 1 is green, unpaid with a non-empty payment reference
            // is orange, anything else is red.
            if (IsPaid == 1)
                tvPaymentStatus.setTextColor(getResources().getColor(R.color.green_complete));
            else if (PaymentRef != null && PaymentRef.length() > 0)
                tvPaymentStatus.setTextColor(getResources().getColor(R.color.holo_orange_light));
            else
                tvPaymentStatus.setTextColor(getResources().getColor(R.color.red));
        }

        /**
         * Header variant that keeps its own copy of the title and writes it into the layout's
         * title view.
         */
        class SalesOrderItemHeaderInnerCard extends CardHeader {

            private String mTitle;

            public SalesOrderItemHeaderInnerCard(Context context) {
                super(context, R.layout.card_product_inner_header);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                TextView tvTitle = (TextView) view.findViewById(R.id.title);
                tvTitle.setText(mTitle);
            }

            @Override
            public void setTitle(String title) {
                super.setTitle(title);
                mTitle = title;
            }
        }
    }
}
