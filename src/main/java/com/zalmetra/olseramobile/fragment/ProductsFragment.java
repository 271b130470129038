/*
 * Shows a paged grid of product or combo cards loaded from the shop's web API and filtered by one
 * FilterType mode, with search, sorting, a sub-group picker and cart and wishlist badges in the
 * toolbar. A caller picks the mode through one of the setFilterBy methods before the view is
 * built. onCreateView then wires the title, the search bar and the refresh gesture, and posts the
 * first loadProducts call. loadProducts posts the filter, sort and next page number, and its
 * callback either replaces or extends both the grid and the backing list that the cards index
 * into. Picks from the list dialogs come back through onListItemSelected, which resets paging and
 * reloads.
 */
package com.zalmetra.olseramobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrlplusz.anytextview.AnyTextView;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProductActivity;
import com.zalmetra.olseramobile.ProductComboActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.WishlistActivity;
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.Product;
import com.zalmetra.olseramobile.model.ProductCombo;
import com.zalmetra.olseramobile.model.SortBy;
import com.zalmetra.olseramobile.model.SubLink;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.ProductGroup;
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
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.view.CardGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Query;

/**
 * Receives the picks of every list dialog it opens through IListDialogListener, and tells the
 * dialogs apart by the request codes below.
 */
public class ProductsFragment extends Fragment implements IListDialogListener {

    /**
     * Each ListDialogFragment gets one of these request codes, and onListItemSelected branches on
     * it. The four values must stay distinct or one dialog's pick would run another's handler.
     */
    private static final int LIST_PRODUCT_GROUP_REQUEST_CODE = 1;
    private static final int LIST_COLLECTION_REQUEST_CODE = 2;
    private static final int LIST_CALL_REQUEST_CODE = 3;
    private static final int LIST_SORTING_REQUEST_CODE = 4;

    private static final String URI_SCHEME = "products";
    public static final String TAG = ProductsFragment.class.getSimpleName();
    public static final Uri URI = new Uri.Builder().scheme(URI_SCHEME).build();

    private AnyTextView mTvTitle;
    private CardGridView mGridProduct;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Child groups of the current group, in query order. A pick at dialog position n maps to
     * element n - 1, because position 0 is the All entry.
     */
    private List<ProductGroup> mProductGroups;
    /**
     * Names shown in the title picker. In group mode it holds the All entry followed by the child
     * group names. In collection mode it holds the sublink names at the same positions as
     * mSubLinks.
     */
    private List<String> mProductGroupNames = new ArrayList<>();
    /**
     * mProducts and mProductCombos back the cards. A card's Index is its position in whichever of
     * the two lists holds the current results.
     */
    private List<Product> mProducts = new ArrayList<>();
    private List<ProductCombo> mProductCombos = new ArrayList<>();
    /**
     * Both badges stay null until onCreateOptionsMenu builds them, and showCartWishBadgeValue
     * checks for that.
     */
    private BadgeView mCartBadgeView;
    private BadgeView mWishListBadgeView;

    /**
     * Each value selects one API path in loadProducts. Only COMBO results are parsed as
     * ProductCombo; all other values are parsed as Product.
     */
    public enum FilterType {
        GROUP, SEARCH, COLLECTION, NEW_RELEASE, SALE, POPULAR, FEATURED, COMBO
    }

    /**
     * Group or collection id given to setFilterBy. It is kept so that choosing the All entry can
     * restore it after _groupId has moved to a child group.
     */
    private long _originGroupId;
    /**
     * Sent as the groupid field on every request, whatever the filter. For modes set without an id
     * it keeps whatever it last held, 0 on a fresh fragment.
     */
    private long _groupId;
    private String _groupName;
    private FilterType _filterType;
    /**
     * Filter chosen by the caller. Search temporarily replaces _filterType, and cancelling search,
     * picking a group or picking a sublink restores it from here.
     */
    private FilterType _originalfilterType;
    private String _search;

    /**
     * mSortBys and mSortNames are parallel lists filled by setupSortingParams. Dialog position n
     * picks mSortBys element n.
     */
    private List<SortBy> mSortBys;
    private SortBy mSortBy;
    private List<String> mSortNames;
    private String _title;
    private List<SubLink> mSubLinks;
    /**
     * Last page number the server reported, or 0 before any page of the current query has arrived.
     * The next request asks for this value plus one, so 0 requests page 1.
     */
    private int _currentPage;
    /**
     * The server's last_page value. Loading more stops once _currentPage reaches it. Starting at 1
     * lets the first request through the scroll check.
     */
    private int _totalPage =1;

    private RelativeLayout layoutSearch;
    private RelativeLayout layoutCategory;
    private ImageButton btnSearch;
    private ImageButton btnCancelSearch;
    private EditText edtSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment add the cart, wishlist, call and sort items built in
        // onCreateOptionsMenu.
        setHasOptionsMenu(true);
        final View v = inflater.inflate(R.layout.products_layout, container, false);

        mTvTitle = (AnyTextView)v.findViewById(R.id.tvTitle);
        mGridProduct = (CardGridView)v.findViewById(R.id.grdProduct);
        mSwipyRefreshLayout = (SwipyRefreshLayout)v.findViewById(R.id.swipyrefreshlayout);
        layoutSearch = (RelativeLayout)v.findViewById(R.id.layoutSearch);
        layoutCategory = (RelativeLayout)v.findViewById(R.id.layoutCategory);

        btnSearch = (ImageButton)v.findViewById(R.id.btnSearch);
        btnCancelSearch = (ImageButton)v.findViewById(R.id.btnCancelSearch);
        edtSearch = (EditText)v.findViewById(R.id.edtSearch);

        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull in either direction restarts from page 1. The old cards stay visible
                // until the callback clears them once the new page arrives.
                _currentPage = 0;
                _totalPage =1;
                loadProducts();
            }
        });

        // Reads the mode stored by setFilterBy, so one of those methods must run before the view
        // is created.
        if(_filterType == FilterType.GROUP){
            loadProductGroupNames();
            // The title text matches picker entry 0, so the title already names the All choice
            // before anything is picked.
            mTvTitle.setText(String.format("%s - %s",getString(R.string.all),_groupName));
            mTvTitle.setTextColor(getResources().getColor(R.color.blue_zalmetra));
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the group picker with the names collected so far. Child names loaded
                    // asynchronously appear only after the query has returned.
                    ListDialogFragment
                            .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                            .setTargetFragment(ProductsFragment.this,LIST_PRODUCT_GROUP_REQUEST_CODE)
                            .setTitle(getString(R.string.please_select))
                            .setItems(mProductGroupNames.toArray(new String[mProductGroupNames.size()])).show();
                }
            });
        }else if(_filterType == FilterType.COLLECTION && mSubLinks.size() > 0){

            // Reached only for a collection with at least one sublink. The dialog positions match
            // mSubLinks directly, with no All entry in front.
            mTvTitle.setText(_groupName);
            mTvTitle.setTextColor(getResources().getColor(R.color.blue_zalmetra));
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListDialogFragment
                            .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                            .setTargetFragment(ProductsFragment.this,LIST_COLLECTION_REQUEST_CODE)
                            .setTitle(getString(R.string.please_select))
                            .setItems(mProductGroupNames.toArray((new String[mProductGroupNames.size()]))).show();
                }
            });
        }else{
            // Other modes, and collections without sublinks, show the caller's title with no
            // picker attached.
            mTvTitle.setText(_title);
        }

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the category bar for the search bar and opens the keyboard on the search
                // field.
                layoutCategory.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                Helper.showSoftKeyboard(getActivity());
            }
        });

        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling empties the query, restores the caller's filter and reloads from page
                // 1 with the spinner showing.
                layoutSearch.setVisibility(View.GONE);
                layoutCategory.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                _search = "";
                _currentPage = 0;
                _totalPage =1;

                _filterType = _originalfilterType;
                mSwipyRefreshLayout.setRefreshing(true);
                loadProducts();
                Helper.hideSoftKeyboard(getActivity());
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Runs for the keyboard's search or done action, or for a hardware Enter key
                // press. Anything else returns false so the default editor handling still applies.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)||(actionId == EditorInfo.IME_ACTION_DONE)||(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Blank or whitespace-only text starts no search. The untrimmed text is what
                    // gets stored and sent.
                    if(edtSearch.getText().toString().trim().length() > 0){
                        _search = edtSearch.getText().toString();
                        _currentPage = 0;
                        _totalPage =1;

                        // The group id is left as it was and is still sent along with the search
                        // request.
                        _filterType = FilterType.SEARCH;
                        mSwipyRefreshLayout.setRefreshing(true);
                        loadProducts();
                        Helper.hideSoftKeyboard(getActivity());
                        return true;
                    }
                }
                return false;
            }
        });

        // Must run before any load, because loadProducts reads mSortBy and the sort dialog reads
        // mSortNames.
        setupSortingParams();

        ArrayList<Card> itemCards = new ArrayList<>();
        // An empty adapter keeps the grid valid until the first page arrives and replaces it.
        CardGridArrayAdapter mCardArrayAdapter =  new CardGridArrayAdapter(getActivity(),itemCards);
        mGridProduct.setAdapter(mCardArrayAdapter);

        // Load the first page shortly after the view has been created
        final Handler handler = new Handler();
        Runnable r =new Runnable() {
            public void run() {
                // Skips the load if the fragment has been detached during the delay, since the
                // load needs the activity.
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            mSwipyRefreshLayout.setRefreshing(true);
                            loadProducts();
                        }
                    });
                }
            }
        };
        handler.postDelayed(r,100);

        return  v;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            if(isAdded()){
                showCartWishBadgeValue();
            }
        }catch(Exception ex){

        }
    }

    /**
     * Sums the qty column of each table into the count field of a single returned row. A positive
     * sum is shown, and a zero sum hides the badge. Only the cart badge is checked for null,
     * because both badges are created together in onCreateOptionsMenu.
     */
    private void showCartWishBadgeValue(){
        if(mCartBadgeView != null){
            CartItem cartItem = Query.one(CartItem.class,"select sum(qty) as count from cart_item").get();
            WishItem wishItem = Query.one(WishItem.class,"select sum(qty) as count from wish_item").get();
            // With cart rows holding quantities 2 and 3, the count is 5 and the badge shows 5.
            if(cartItem.getCount() > 0){
                mCartBadgeView.setText(String.valueOf(cartItem.getCount()));
                mCartBadgeView.show();
            }else{
                mCartBadgeView.setText("");
                mCartBadgeView.hide();
            }
            if(wishItem.getCount() > 0){
                mWishListBadgeView.setText(String.valueOf(wishItem.getCount()));
                mWishListBadgeView.show();
            }else{
                mWishListBadgeView.setText("");
                mWishListBadgeView.hide();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Skips building the menu when the fragment is not attached, because the code below needs
        // both the activity and its resources.
        if(isAdded()){
            inflater.inflate(R.menu.products, menu);

            //cart button
            MenuItem menuItemCart = menu.findItem(R.id.action_cart);

            // The drawable name is built from the configured nav bar colour name, so each colour
            // needs matching cart and wishlist icons among the drawables.
            int imgCart =  getResources().getIdentifier("drawable/ic_nav_item_cart_"+GlobalVars.nav_bar_item_color_name, null, getActivity().getPackageName());

            ImageButton btnCart = new ImageButton(getActivity(),null);
            btnCart.setBackgroundColor(getResources().getColor(R.color.primary_dark));
            btnCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(),imgCart,null));
            btnCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),CartActivity.class);
                    startActivity(intent);
                }
            });

            // The button is wrapped in a layout, and that layout becomes the menu item's action
            // view in place of a plain icon.
            LinearLayout containerCart = new LinearLayout(getActivity());
            containerCart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            containerCart.addView(btnCart);

            // The badge is built against the button, so its count is drawn over the cart icon.
            mCartBadgeView = new BadgeView(getActivity(),btnCart);
            mCartBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

            menuItemCart.setActionView(containerCart);

            //wishlist button
            MenuItem menuItemWishlist = menu.findItem(R.id.action_wishlist);

            int imgWishlist =  getResources().getIdentifier("drawable/ic_nav_item_wishlist_"+GlobalVars.nav_bar_item_color_name, null, getActivity().getPackageName());

            ImageButton btnWishlist = new ImageButton(getActivity(),null);
            btnWishlist.setBackgroundColor(getResources().getColor(R.color.primary_dark));
            btnWishlist.setImageDrawable(ResourcesCompat.getDrawable(getResources(),imgWishlist,null));
            btnWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),WishlistActivity.class);
                    startActivity(intent);
                }
            });

            LinearLayout containerWishlist = new LinearLayout(getActivity());
            containerWishlist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            containerWishlist.addView(btnWishlist);

            mWishListBadgeView = new BadgeView(getActivity(),btnWishlist);
            mWishListBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

            menuItemWishlist.setActionView(containerWishlist);

            // Both badges exist at this point, so they can be filled from the database right away.
            showCartWishBadgeValue();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Contact names and intents are cached in static MainActivity lists, and both are reloaded
        // only while the name list is null or empty. The two lists share indexes, which
        // onListItemSelected relies on.
        if (item.getItemId() == R.id.action_call) {
            if(MainActivity.ContactIntentNames == null || MainActivity.ContactIntentNames.size() == 0){
                MainActivity.ContactIntentNames = DataAccess.getContactIntentNames(getActivity());
                MainActivity.ContactIntents = DataAccess.getContactIntents(getActivity());
            }

            ListDialogFragment
                    .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTargetFragment(ProductsFragment.this, LIST_CALL_REQUEST_CODE)
                    .setTitle(getString(R.string.call_us))
                    .setItems(MainActivity.ContactIntentNames.toArray(new String[MainActivity.ContactIntentNames.size()])).show();


        }else if(item.getItemId() == R.id.action_sort){
            // Shows the sort labels. The picked position indexes mSortBys in onListItemSelected.
            ListDialogFragment
                    .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTargetFragment(ProductsFragment.this, LIST_SORTING_REQUEST_CODE)
                    .setTitle(getString(R.string.sorting_by))
                    .setItems(mSortNames.toArray(new String[mSortNames.size()])).show();
        }
        // Returns true for every item, so any selection counts as handled here.
        return true;
    }

    /**
     * Builds two parallel lists in which the label at each position names the field and order at
     * the same position. For example, position 3 is sell_price ascending. The default sort is the
     * first pair, id descending.
     */
    private void setupSortingParams(){
        mSortNames = new ArrayList<>();
        mSortNames.add(getString(R.string.latest));
        mSortNames.add(getString(R.string.name_a_to_z));
        mSortNames.add(getString(R.string.name_z_to_a));
        mSortNames.add(getString(R.string.price_0_to_100));
        mSortNames.add(getString(R.string.price_100_to_0));


        mSortBys = new ArrayList<>();
        mSortBys.add(new SortBy("id", "DESC"));
        mSortBys.add(new SortBy("name", "ASC"));
        mSortBys.add(new SortBy("name", "DESC"));
        mSortBys.add(new SortBy("sell_price", "ASC"));
        mSortBys.add(new SortBy("sell_price", "DESC"));

        mSortBy = mSortBys.get(0);
    }

    /**
     * Each setter only stores state, because the view does not exist yet. Each also sets
     * _originalfilterType so that search and the pickers can return to the caller's mode.
     */
    public void setFilterByGroup(final long groupId, String groupName){
        _originGroupId = groupId;
        _groupId = groupId;
        _groupName = groupName;
        _filterType = FilterType.GROUP;
        _originalfilterType = _filterType;
        _title = groupName;
    }

    /**
     * Appends each sublink name to the picker names in sublink order, so dialog position n maps to
     * mSubLinks element n. The names are appended to what the list already holds.
     */
    public void setFilterByCollection(final long collectionId, String collectionName, List<SubLink> subLinks){
        _originGroupId = collectionId;
        _groupId = collectionId;
        _groupName = collectionName;
        _filterType = FilterType.COLLECTION;
        _originalfilterType = _filterType;
        _title = collectionName;
        mSubLinks = subLinks;

        for(int i = 0; i < mSubLinks.size(); i++){
            SubLink sublink = mSubLinks.get(i);
            mProductGroupNames.add(sublink.getName());
        }
    }

    /**
     * These modes carry no group id or picker. The request still sends _groupId as it stands.
     */
    public void setFilterByNewRelease(String title){
        _filterType = FilterType.NEW_RELEASE;
        _originalfilterType = _filterType;
        _title = title;
    }

    public void setFilterBySale(String title){
        _filterType = FilterType.SALE;
        _originalfilterType = _filterType;
        _title = title;
    }

    public void setFilterByPopular(String title){
        _filterType = FilterType.POPULAR;
        _originalfilterType = _filterType;
        _title = title;
    }

    public void setFilterByFeatured(String title){
        _filterType = FilterType.FEATURED;
        _originalfilterType = _filterType;
        _title = title;
    }

    public void setFilterByCombo(String title){
        _filterType = FilterType.COMBO;
        _originalfilterType = _filterType;
        _title = title;
    }

    private void loadProductGroupNames(){
        // The "All" entry is added before the child groups arrive asynchronously, so it is always
        // at position 0. Names from an earlier view of this fragment are dropped first.
        mProductGroupNames.clear();
        mProductGroupNames.add(String.format("%s - %s", getString(R.string.all), _groupName));
        // Loads the child groups of the current group through the loader manager, ordered by
        // view_order and then name. The handler below appends them after the All entry.
        Query.many(ProductGroup.class, "select * from product_group where parent_id=? order by view_order ASC, name ASC", _groupId).getAsync(getLoaderManager(), onProductGroupsLoaded, ProductGroup.class);
    }

    private ManyQuery.ResultHandler<ProductGroup> onProductGroupsLoaded = new ManyQuery.ResultHandler<ProductGroup>() {
        @Override
        public boolean handleResult(CursorList<ProductGroup> result){
            // Keeps the rows so a dialog pick can map back to a group id. The names added here
            // fill dialog positions 1 and up, in the same order.
            mProductGroups = result.asList();

            for (int i = 0; i < mProductGroups.size(); i++) {
                ProductGroup productGroup = mProductGroups.get(i);
                mProductGroupNames.add(productGroup.getName());
            }
            return false;
        }
    };

    /**
     * Chooses the endpoint from the current filter and posts one page request. The final branch is
     * reached only when the filter is null, and it uses the group endpoint.
     */
    private void loadProducts() {
        String url;

        if(_filterType == FilterType.GROUP){
            url = MainActivity.GetAPIUrl("products/bygroup");
        }else if(_filterType == FilterType.COLLECTION){
            url = MainActivity.GetAPIUrl("products/collection");
        }else if(_filterType == FilterType.SEARCH){
            url = MainActivity.GetAPIUrl("products/search");
        }else if(_filterType == FilterType.NEW_RELEASE){
            url = MainActivity.GetAPIUrl("products/newrelease");
        }else if(_filterType == FilterType.SALE){
            url = MainActivity.GetAPIUrl("products/sale");
        }else if(_filterType == FilterType.POPULAR){
            url = MainActivity.GetAPIUrl("products/popular");
        }else if(_filterType == FilterType.FEATURED){
            url = MainActivity.GetAPIUrl("products/featured");
        }else if(_filterType == FilterType.COMBO){
            url = MainActivity.GetAPIUrl("productcombos");
        }else{
            url = MainActivity.GetAPIUrl("products/bygroup");
        }

        // Posts the auth tokens, platform, group id, search text, sort pair and the page after
        // _currentPage as form fields. The reply is parsed as a single JSON object.
        Ion.with(getActivity())
                .load(url)
                .setBodyParameter("token",GlobalVars.access_token)
                .setBodyParameter("enc_token",Helper.getEncryptedToken())
                .setBodyParameter("platform",GlobalVars.platform)
                .setBodyParameter("groupid",String.valueOf(_groupId))
                .setBodyParameter("search",String.valueOf(_search))
                .setBodyParameter("sortfield",mSortBy.getField())
                .setBodyParameter("sortorder",mSortBy.getOrder())
                .setBodyParameter("page",String.valueOf(_currentPage + 1))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Drops the reply if the fragment has been detached, because every branch
                        // below needs the activity and its resources.
                        if(isAdded()){
                            // A transport or parse failure shows a generic message, while a reply
                            // with an error field shows the server's text. Both stop the spinner
                            // and leave the cards and paging state unchanged.
                            if(e != null) {
                                AppMsg.makeText(getActivity(), getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                                mSwipyRefreshLayout.setRefreshing(false);
                            }else if(result.has("error")) {
                                AppMsg.makeText(getActivity(), result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                                mSwipyRefreshLayout.setRefreshing(false);
                            }else{
                                // A page counter of 0 means a fresh load, either first open, pull-to-refresh,
                                // a new filter or a new sort. Old results are dropped once the page has
                                // arrived, so the new indices start at 0 again.
                                if(_currentPage == 0){
                                    mProductCombos.clear();
                                    mProducts.clear();
                                }
                                // Paging state comes from the reply rather than the request. With
                                // current_page 1 and last_page 3, scrolling loads pages 2 and 3
                                // and then stops.
                                _currentPage = result.get("current_page").getAsInt();
                                _totalPage = result.get("last_page").getAsInt();
                                if(_filterType == FilterType.COMBO){
                                    // Only one backing list holds data at a time. Combos keep
                                    // mProducts empty here, and the product branch clears
                                    // mProductCombos. The card click handler picks the list
                                    // that holds data.
                                    mProducts.clear();

                                    Type listProductComboType = new TypeToken<List<ProductCombo>>() {
                                    }.getType();
                                    List<ProductCombo> productCombos = new Gson().fromJson(result.get("data"), listProductComboType);
                                    ArrayList<Card> itemCards = new ArrayList<>();
                                    // Indexes continue from the list size so each card maps to its
                                    // row in the combined list. With 20 combos already held, the
                                    // first card of the new page gets index 20.
                                    int index = mProductCombos.size();
                                    for (ProductCombo productCombo : productCombos) {
                                        ProductItemCard itemCard = new ProductItemCard(getActivity());
                                        itemCard.Index = index;
                                        itemCard.ID = productCombo.getId();
                                        itemCard.PhotoUrl = productCombo.getPhotoUrl();
                                        itemCard.Name = productCombo.getName();
                                        itemCard.Price = productCombo.getSellPrice();
                                        itemCard.FPrice = productCombo.getFSellPrice();
                                        itemCard.SavePercent = productCombo.getSavePercent();
                                        // Items that are not in stock get the sold out marker on
                                        // their thumbnail.
                                        if(!productCombo.getInStock()){
                                            itemCard.IsSoldOut= true;
                                        }
                                        itemCard.init();

                                        itemCards.add(itemCard);
                                        index++;
                                    }

                                    // Pages after the first are appended to both the backing list
                                    // and the existing adapter. Page 1 replaces the list and
                                    // installs a new adapter and a new scroll listener.
                                    if(_currentPage > 1){
                                        mProductCombos.addAll(productCombos);

                                        CardGridArrayAdapter mCardArrayAdapter =  (CardGridArrayAdapter) mGridProduct.getAdapter();
                                        mCardArrayAdapter.addAll(itemCards);
                                        mCardArrayAdapter.notifyDataSetChanged();
                                    }else{
                                        mProductCombos = productCombos;
                                        CardGridArrayAdapter mCardArrayAdapter =  new CardGridArrayAdapter(getActivity(),itemCards);
                                        mGridProduct.setAdapter(mCardArrayAdapter);

                                        // A new listener comes with each new adapter. It requests
                                        // more only while pages remain, and shows the bottom
                                        // spinner while it does.
                                        mGridProduct.setOnScrollListener(new EndlessScrollListener() {
                                            @Override
                                            public void onLoadMore(int page, int totalItemsCount) {
                                                if(_currentPage < _totalPage){
                                                    mSwipyRefreshLayout.setRefreshingDown();
                                                    loadProducts();
                                                }
                                            }
                                        });
                                    }

                                }else{
                                    // Mirrors the combo branch for plain products, clearing the
                                    // combo list so the click handler indexes mProducts.
                                    mProductCombos.clear();

                                    Type listProductType = new TypeToken<List<Product>>() {
                                    }.getType();
                                    List<Product> products = new Gson().fromJson(result.get("data"), listProductType);
                                    ArrayList<Card> itemCards = new ArrayList<>();
                                    // The same index rule as for combos. For example, a second
                                    // page after 20 products starts at index 20.
                                    int index = mProducts.size();
                                    for (Product product : products) {
                                        ProductItemCard itemCard = new ProductItemCard(getActivity());
                                        itemCard.Index = index;
                                        itemCard.ID = product.getId();
                                        itemCard.PhotoUrl = product.getPhotoUrl();
                                        itemCard.Name = product.getName();
                                        itemCard.Price = product.getSellPrice();
                                        itemCard.FPrice = product.getFSellPrice();
                                        itemCard.SavePercent = product.getSavePercent();
                                        if(!product.getInStock()){
                                            itemCard.IsSoldOut = true;
                                        }
                                        itemCard.init();

                                        itemCards.add(itemCard);
                                        index++;
                                    }

                                    // Appends to the current adapter for page 2 and up. Otherwise
                                    // it replaces the adapter, which drops the previous filter's
                                    // cards.
                                    if(_currentPage > 1){
                                        mProducts.addAll(products);

                                        CardGridArrayAdapter mCardArrayAdapter =  (CardGridArrayAdapter) mGridProduct.getAdapter();
                                        mCardArrayAdapter.addAll(itemCards);
                                        mCardArrayAdapter.notifyDataSetChanged();
                                    }else{
                                        mProducts = products;
                                        CardGridArrayAdapter mCardArrayAdapter =  new CardGridArrayAdapter(getActivity(),itemCards);
                                        mGridProduct.setAdapter(mCardArrayAdapter);

                                        mGridProduct.setOnScrollListener(new EndlessScrollListener() {
                                            @Override
                                            public void onLoadMore(int page, int totalItemsCount) {
                                                if(_currentPage < _totalPage){
                                                    mSwipyRefreshLayout.setRefreshingDown();
                                                    loadProducts();
                                                }
                                            }
                                        });
                                    }
                                }

                                // The spinner stops only after the cards have been updated.
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
   }

    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        if(requestCode == LIST_PRODUCT_GROUP_REQUEST_CODE){
            mTvTitle.setText(value.toString());
            // Position 0 is the All entry and restores the original group. Position 2 picks
            // mProductGroups element 1.
            if(number > 0){
                ProductGroup productGroup = mProductGroups.get(number - 1);
                _groupId = productGroup.getId();
            }else{
                _groupId = _originGroupId;
            }

            _currentPage = 0;
            _totalPage = 1;

            // Restores the caller's filter, so picking a group also leaves search mode. The search
            // text itself is still held in _search.
            _filterType = _originalfilterType;
            mSwipyRefreshLayout.setRefreshing(true);
            loadProducts();
        }

        if(requestCode == LIST_COLLECTION_REQUEST_CODE){
            mTvTitle.setText(value.toString());

            // Collection positions map straight onto mSubLinks, because setFilterByCollection
            // filled the names in the same order.
            SubLink subLink = mSubLinks.get(number);
            _groupId = subLink.getId();
            _currentPage = 0;
            _totalPage = 1;

            _filterType = _originalfilterType;
            mSwipyRefreshLayout.setRefreshing(true);
            loadProducts();
        }else if(requestCode == LIST_SORTING_REQUEST_CODE){
            // Sorting keeps the current filter, including a running search, and reloads from page
            // 1.
            mSortBy = mSortBys.get(number);
            _currentPage = 0;
            _totalPage = 1;

            mSwipyRefreshLayout.setRefreshing(true);
            loadProducts();
        }
        else if(requestCode == LIST_CALL_REQUEST_CODE){
            // Contact positions match the cached intents list, which is filled together with the
            // names.
            ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
            startActivity(contactIntent.getIntent());
        }
    }

    /**
     * Grid card for one product or combo. loadProducts sets its fields, then calls init to build
     * the header, thumbnail and click handler.
     */
    private class ProductItemCard extends Card {
        /**
         * Position of the item in mProducts or mProductCombos, assigned in page order by
         * loadProducts.
         */
        protected int Index;
        protected long ID;
        protected String PhotoUrl;
        protected String Name;
        protected String FPrice;
        protected double Price;
        protected double SavePercent;
        protected int count;
        protected int resourceIdThumbnail = -1;
        protected boolean IsSoldOut;

        public ProductItemCard(Context context) {
            this(context, R.layout.card_product_inner_content );
        }

        public ProductItemCard(Context context, int innerLayout) {
            super(context, innerLayout);
        }

        /**
         * Must run after the fields are set, because it copies Name, PhotoUrl and IsSoldOut into
         * the parts it builds.
         */
        private void init() {

            //Create a CardHeader
            ProductItemHeaderInnerCard header = new ProductItemHeaderInnerCard(getActivity());

            //Add Header to card
            header.setButtonOverflowVisible(true);
            header.setTitle(Name);
            addCardHeader(header);

            //Create thumbnail
             ProductItemThumb thumbnail = new ProductItemThumb(getContext());
            //Set resource
            if(PhotoUrl != null ){
                // Marks the thumbnail as loaded from a URL. Without a photo URL no resource is
                // set, and ProductItemThumb still runs its loading step.
                thumbnail.setExternalUsage(true);
                thumbnail.setUrlResource(PhotoUrl);
            }
            thumbnail.setIsSoldOut(IsSoldOut);
            addCardThumbnail(thumbnail);
            setOnClickListener(new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    // The list to index is the one that holds data, as only the list behind
                    // the cards shown is filled. The filter may already have changed for a
                    // request that has not answered yet.
                    if(!mProductCombos.isEmpty()){
                        // An Index past the end of the chosen list closes the hosting activity
                        // instead of opening a detail screen.
                        if(mProductCombos.size() > Index){
                            ProductCombo productCombo =  mProductCombos.get(Index);
                            Intent intent = new Intent(getActivity(),ProductComboActivity.class);

                            Bundle bundle = new Bundle();
                            // The combo is wrapped with Parceler and passed under the productcombo
                            // key. Plain products go under the product key.
                            bundle.putParcelable("productcombo", Parcels.wrap(productCombo));
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }else{
                            getActivity().finish();
                        }
                    }else{
                        if(mProducts != null && mProducts.size() > Index){
                            Product product =  mProducts.get(Index);
                            Intent intent = new Intent(getActivity(),ProductActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("product", Parcels.wrap(product));
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }else{
                            getActivity().finish();
                        }
                    }

                }
            });
        }

        /**
         * Thumbnail that also toggles the sold out image. That image lives in the card's inner
         * layout, so it is looked up through parent rather than the thumbnail view.
         */
        class ProductItemThumb extends CardThumbnail{

            private boolean mIsSoldout;

            public ProductItemThumb(Context context) {
                super(context);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {

                ImageView viewImage = (ImageView)view.findViewById(R.id.card_thumbnail_image);
                ImageView imgSoldOut = (ImageView)parent.findViewById(R.id.imgSoldOut);

                if(mIsSoldout) {
                    imgSoldOut.setVisibility(View.VISIBLE);
                }else{
                    imgSoldOut.setVisibility(View.GONE);
                }

                // Loads the URL given to setUrlResource into the image, resized to 240 by 240 and
                // centre cropped.
                Ion.with(viewImage)
                        .resize(240, 240)
                        .centerCrop()
                        .load(urlResource);
            }

            public void setIsSoldOut(boolean isSoldOut) {
                this.mIsSoldout = isSoldOut;
            }
        }

        /**
         * Fills the card body with the preformatted price text and a discount label.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {

            TextView tvPrice = (TextView)view.findViewById(R.id.price);
            TextView tvSavePercent = (TextView)view.findViewById(R.id.savePercent);

            tvPrice.setText(FPrice);
            if(SavePercent > 0){
                // Whole percentages print without decimals, so 25.0 shows as 25% Off while 12.5
                // shows as 12.5% Off. Zero or negative values show an empty label.
                if(SavePercent == (long)SavePercent)
                    tvSavePercent.setText(String.format("%d%% Off",(long)SavePercent));
                else
                    tvSavePercent.setText(String.format("%s%% Off",SavePercent));
            }else{
                tvSavePercent.setText("");
            }

        }

        /**
         * Header with its own layout. It keeps a copy of the title because its own title view is
         * filled from that copy.
         */
        class ProductItemHeaderInnerCard extends CardHeader {

            private String mTitle;

            public ProductItemHeaderInnerCard(Context context) {
                super(context, R.layout.card_product_inner_header);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {

                //Retrieve TextViews
                TextView tvTitle = (TextView) view.findViewById(R.id.title);

                tvTitle.setText(mTitle);
            }

            @Override
            public void setTitle( String title) {
                super.setTitle(title);
                this.mTitle = title;
            }
        }
    }
}
