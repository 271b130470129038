/*
 * Shows a paged grid of banner cards loaded from the server and sends a tap on a card to the
 * matching MainActivity content. onCreateView installs an empty grid adapter and starts the first
 * load after a 100 ms delay. Pull-to-refresh resets the paging counters and reloads, and the
 * grid's endless scroll listener asks for further pages while _currentPage is below _totalPage.
 * loadBanners keeps mBanners and the grid's cards in the same order, so a card's Index finds its
 * banner again when the card is clicked. The options menu has cart and wishlist buttons with count
 * badges read from the local database, and a call action whose contact dialog answers through
 * onListItemSelected.
 */
package com.zalmetra.olseramobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.WishlistActivity;
import com.zalmetra.olseramobile.model.Banner;
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.SubLink;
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
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.view.CardGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.sprinkles.Query;

public class BannersFragment extends Fragment implements IListDialogListener {
    public final static String TAG = BannersFragment.class.getSimpleName();
    private static final String URI_SCHEME = "banners";
    public static final Uri URI = new Uri.Builder().scheme(URI_SCHEME).build();

    /**
     * The call dialog is shown with this request code, and onListItemSelected ignores a selection
     * that carries any other code.
     */
    private static final int LIST_CALL_REQUEST_CODE = 1;

    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Banners in grid order: the card whose Index is i shows the banner at position i, and the
     * card click handler reads it from here.
     */
    private List<Banner> mBanners = new ArrayList<>();
    private CardGridView mGridBanner;
    private BadgeView mCartBadgeView, mWishListBadgeView;


    /**
     * The last page number the server reported as loaded, with 0 meaning nothing is loaded yet, so
     * the next request asks for page _currentPage + 1.
     */
    private int _currentPage;
    /**
     * The last page number the server reported; onLoadMore fetches another page only while
     * _currentPage is below this value.
     */
    private int _totalPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked, so the cart and wishlist badges
        // would never be created.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.banners_layout, container,
                false);

        mGridBanner = (CardGridView) v.findViewById(R.id.grdBanner);
        mSwipyRefreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Resetting to 0 makes the next request ask for page 1, and makes the callback
                // clear mBanners and replace the grid instead of appending to it.
                _currentPage = 0;
                _totalPage = 1;

                loadBanners();
            }
        });

        // The grid gets an empty adapter straight away; the response for page 1 later swaps in a
        // new adapter built from the loaded cards.
        ArrayList<Card> itemCards = new ArrayList<Card>();

        CardGridArrayAdapter mCardArrayAdapter = new CardGridArrayAdapter(getActivity(),itemCards);

        mGridBanner.setAdapter(mCardArrayAdapter);

        {
            // The first load runs 100 ms later and only if the fragment still has an activity
            // then, because loadBanners hands getActivity() to Ion.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipyRefreshLayout.setRefreshing(true);
                                loadBanners();
                            }
                        });
                }
            }, 100);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refreshes the badges when the fragment comes back, so cart and wish rows changed in
            // the meantime show up; an exception thrown during the refresh is swallowed so that
            // resuming still completes.
            if (isAdded()) {
                showCartWishBadgeValue();
            }
        }catch (Exception e){
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has created the badges, which creates both together.
     * Each query sums the qty column into the count field of one row: cart rows with qty 2 and 3
     * give the text "5" and the badge shows, while a sum of 0 hides the badge and clears its text.
     */
    private void showCartWishBadgeValue(){
        if (mCartBadgeView != null) {
            CartItem cartItem = Query.one(CartItem.class, "select sum(qty) as count from cart_item").get();
            WishItem wishItem = Query.one(WishItem.class, "select sum(qty) as count from wish_item").get();

            if (cartItem.getCount() > 0){
                mCartBadgeView.setText(String.valueOf(cartItem.getCount()));
                mCartBadgeView.show();
            }
            else
            {
                mCartBadgeView.setText("");
                mCartBadgeView.hide();
            }

            if (wishItem.getCount() > 0){
                mWishListBadgeView.setText(String.valueOf(wishItem.getCount()));
                mWishListBadgeView.show();
            }
            else
            {
                mWishListBadgeView.setText("");
                mWishListBadgeView.hide();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isAdded()) {
            inflater.inflate(R.menu.product, menu);


            //set cart menu
            MenuItem menuItemCart = menu.findItem(R.id.action_cart);
            // The drawable name ends in GlobalVars.nav_bar_item_color_name, so the icon variant
            // follows the configured colour.
            int imgCart = getResources().getIdentifier("drawable/ic_nav_item_cart_" + GlobalVars.nav_bar_item_color_name, null, getActivity().getPackageName());
            ImageButton btnCart = new ImageButton(getActivity(), null);
            btnCart.setBackgroundColor(getResources().getColor(R.color.primary_dark));
            btnCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgCart, null));
            btnCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CartActivity.class);
                    startActivity(intent);
                }
            });
            // The button is placed inside a container before the BadgeView is attached to it, and
            // that container becomes the menu item's action view.
            LinearLayout containerCart = new LinearLayout(getActivity());
            containerCart.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            containerCart.addView(btnCart);

            mCartBadgeView = new BadgeView(getActivity(), btnCart);
            mCartBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

            menuItemCart.setActionView(containerCart);


            //set wishlist menu
            MenuItem menuItemWishlist = menu.findItem(R.id.action_wishlist);
            int imgWishlist = getResources().getIdentifier("drawable/ic_nav_item_wishlist_" + GlobalVars.nav_bar_item_color_name, null, getActivity().getPackageName());
            ImageButton btnWishlist = new ImageButton(getActivity(), null);
            btnWishlist.setBackgroundColor(getResources().getColor(R.color.primary_dark));
            btnWishlist.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imgWishlist, null));
            btnWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WishlistActivity.class);
                    startActivity(intent);
                }
            });
            LinearLayout containerWishlist = new LinearLayout(getActivity());
            containerWishlist.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            containerWishlist.addView(btnWishlist);

            mWishListBadgeView = new BadgeView(getActivity(), btnWishlist);
            mWishListBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

            menuItemWishlist.setActionView(containerWishlist);

            // Fills the badges now that they exist, because onResume can run before the menu is
            // created.
            showCartWishBadgeValue();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_call) {
            // The contact names and intents are loaded together the first time, into static lists
            // in MainActivity, so a position in the dialog matches the intent at the same position
            // in onListItemSelected.
            if (MainActivity.ContactIntentNames == null || MainActivity.ContactIntentNames.size() == 0) {
                MainActivity.ContactIntentNames = DataAccess.getContactIntentNames(getActivity());
                MainActivity.ContactIntents = DataAccess.getContactIntents(getActivity());
            }

            // The target fragment and request code send the chosen row back to this fragment's
            // onListItemSelected.
            ListDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTargetFragment(this, LIST_CALL_REQUEST_CODE)
                    .setTitle(getString(R.string.call_us))
                    .setItems(MainActivity.ContactIntentNames.toArray(new String[MainActivity.ContactIntentNames.size()]))
                    .show();

        }

        // Every item id is reported as handled, not just action_call.
        return true;
    }

    /**
     * Requests page _currentPage + 1. After page 2 has loaded, _currentPage is 2 and the next call
     * posts page=3. With _currentPage at 0, earlier banners are dropped once the page has arrived.
     */
    private void loadBanners() {
        String url = MainActivity.GetAPIUrl("banners/list");

        Ion.with(getActivity())
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("page", String.valueOf(_currentPage + 1))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A response that arrives after the fragment is detached is ignored. On a
                        // network error or an "error" field, only a message is shown and the
                        // spinner stops, so mBanners and the paging counters stay as they were and
                        // the next scroll or refresh asks for the same page.
                        if (isAdded()) {
                            if (e != null) {
                                AppMsg.makeText(getActivity(), getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                                mSwipyRefreshLayout.setRefreshing(false);
                                return;
                            }

                            if (result.has("error")) {
                                AppMsg.makeText(getActivity(), result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                                mSwipyRefreshLayout.setRefreshing(false);
                                return;
                            }

                            // The list is cleared only on a fresh load, so the numbering of
                            // indexes below starts at 0.
                            if (_currentPage == 0)
                                mBanners.clear();

                            // The paging state comes from the server rather than being counted
                            // locally: with current_page 2 and last_page 5, onLoadMore keeps
                            // requesting pages until a response reports page 5.
                            _currentPage = result.get("current_page").getAsInt();
                            _totalPage = result.get("last_page").getAsInt();

                            Type listBannerType = new TypeToken<List<Banner>>() {}.getType();
                            List<Banner> banners = new Gson().fromJson(result.get("data"), listBannerType);

                            ArrayList<Card> itemCards = new ArrayList<Card>();

                            // Card indexes continue from the current banner count. With 20 banners
                            // held, the new cards get Index 20, 21 and so on, which matches their
                            // positions after addAll below.
                            int itemIndex = mBanners.size();
                            for (Banner banner : banners) {
                                BannerItemCard itemCard = new BannerItemCard(getActivity());
                                itemCard.Index = itemIndex;
                                itemCard.ID = banner.getId();
                                itemCard.PhotoUrl = banner.getPhotoMD();
                                itemCard.init();

                                itemCards.add(itemCard);

                                itemIndex++;
                            }

                            // Pages after the first are appended to both the list and the existing
                            // adapter. Page 1 replaces the list and installs a new adapter and
                            // scroll listener, which drops all old cards.
                            if (_currentPage > 1) {
                                mBanners.addAll(banners);

                                CardGridArrayAdapter mCardArrayAdapter = (CardGridArrayAdapter) mGridBanner.getAdapter();
                                mCardArrayAdapter.addAll(itemCards);
                                mCardArrayAdapter.notifyDataSetChanged();

                            } else {
                                mBanners = banners;

                                CardGridArrayAdapter mCardArrayAdapter = new CardGridArrayAdapter(getActivity(), itemCards);
                                 mGridBanner.setAdapter(mCardArrayAdapter);
                                // The scroll listener's page argument is ignored, and the next
                                // page number comes from _currentPage; setRefreshingDown shows the
                                // spinner at the bottom edge while that page loads.
                                mGridBanner.setOnScrollListener(new EndlessScrollListener() {
                                    @Override
                                    public void onLoadMore(int page, int totalItemsCount) {
                                        if (_currentPage < _totalPage) {
                                            mSwipyRefreshLayout.setRefreshingDown();
                                            loadBanners();
                                        }
                                    }
                                });
                            }

                            // Reached only after a successful page, whichever branch ran.
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }


    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        if (requestCode == LIST_CALL_REQUEST_CODE) {
            // number is the row position in a dialog built from ContactIntentNames, so it indexes
            // ContactIntents only while both lists keep the same order.
            ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
            startActivity(contactIntent.getIntent());
        }
    }
    /**
     * One grid card per banner. Index is the banner's position in mBanners and is read only when
     * the card is clicked, and PhotoUrl becomes the thumbnail image.
     */
    private class BannerItemCard extends Card {
        protected int resourceIdThumbnail = -1;

        protected int Index;
        protected long ID;
        protected int count;
        protected String PhotoUrl;

        public BannerItemCard(Context context) {
            super(context);
        }

        public BannerItemCard(Context context, int innerLayout) {
            super(context, innerLayout);
        }

        /**
         * Must run after Index and PhotoUrl are set, because the thumbnail takes its URL here.
         * When PhotoUrl is null the thumbnail is added with no URL.
         */
        private void init() {
            BannerItemThumb thumbnail = new BannerItemThumb(getContext());

            //Load the banner photo from its URL
            if(PhotoUrl != null) {
                // Marks the thumbnail for loading outside the library;
                // BannerItemThumb.setupInnerViewElements then loads it with Ion.
                thumbnail.setExternalUsage(true);
                thumbnail.setUrlResource(PhotoUrl);
            }

            addCardThumbnail(thumbnail);

            //Set OnClick Listener
            setOnClickListener(new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    // The banner is looked up when the card is clicked, using the index the card
                    // was given when it was built.
                    Banner banner = mBanners.get(Index);
                    Uri uri = null;
                    List<SubLink> lstSubLink = null;

                    if (banner.getLinkTypeId() != null) {
                        if (banner.getLinkTypeId().equals("PGR")) {
                            uri = Uri.parse(String.format("products://group?id=%s&name=%s", String.valueOf(banner.getLinkId()),Uri.encode(banner.getTitle())));
                        } else if (banner.getLinkTypeId().equals("PCL")) {
                            // For this type, the banner's extra text is parsed as JSON. If its
                            // sublinks list is not empty, the first sublink's id and name build
                            // the collection URI, and the whole list goes to updateContent. Empty,
                            // malformed or sublink-free extra text leaves uri null and passes an
                            // empty list.
                            JSONObject obj = null;
                            lstSubLink = new ArrayList<SubLink>();
                            if (banner.getExtra() != null && banner.getExtra().length() > 0){
                                try {
                                    obj = new JSONObject(banner.getExtra());

                                    if (!obj.isNull("sublinks")) {
                                        Type listType = new TypeToken<List<SubLink>>() {
                                        }.getType();
                                        // The org.json value is written back to a string so that
                                        // Gson can parse it into SubLink objects.
                                        lstSubLink = new Gson().fromJson(obj.get("sublinks").toString(), listType);

                                        if(lstSubLink.size() > 0) {
                                            String collection_id = String.valueOf(lstSubLink.get(0).getId());
                                            String collection_name = lstSubLink.get(0).getName();

                                            uri = Uri.parse(String.format("products://collection?id=%s&name=%s", collection_id, Uri.encode(collection_name)));
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (banner.getLinkTypeId().equals("NRL")) {
                            uri = Uri.parse(String.format("products://newrelease?title=%s", Uri.encode(banner.getTitle())));
                        } else if (banner.getLinkTypeId().equals("SAL")) {
                            uri = Uri.parse(String.format("products://sale?title=%s", Uri.encode(banner.getTitle())));
                        } else if (banner.getLinkTypeId().equals("POP")) {
                            uri = Uri.parse(String.format("products://popular?title=%s", Uri.encode(banner.getTitle())));
                        } else if (banner.getLinkTypeId().equals("FEA")) {
                            uri = Uri.parse(String.format("products://featured?title=%s", Uri.encode(banner.getTitle())));
                        } else if (banner.getLinkTypeId().equals("PCB")) {
                            uri = Uri.parse(String.format("products://combo?title=%s", Uri.encode(banner.getTitle())));
                        } else if (banner.getLinkUrl() != null && banner.getLinkUrl().length() > 0) {
                            uri = Uri.parse(banner.getLinkUrl());
                        } else {
                            uri = Uri.parse(banner.getTitle());
                        }

                        // The cast assumes MainActivity hosts this fragment. lstSubLink is null
                        // here for every type except the collection one.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.updateContent(uri, lstSubLink);
                    }
                }
            });
        }

        class BannerItemThumb extends CardThumbnail {

            public BannerItemThumb(Context context) {
                super(context);
            }

            /**
             * Ion loads the image at urlResource into the thumbnail view each time the library
             * sets that view up.
             */
            @Override
            public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                Ion.with((ImageView) viewImage)
                        .load(urlResource);
            }
        }
    }
}
