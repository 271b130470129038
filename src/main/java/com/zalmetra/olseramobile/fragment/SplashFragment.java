/*
 * Keeps a progress wheel spinning while it downloads store data from the sync endpoint. It
 * replaces the stored product groups and links for that store, saves the store to preferences and
 * then opens the main activity. onActivityCreated starts the sync and a separate clean-up of old
 * cart items, and the two run without waiting on each other. A network exception or a response
 * with an "error" key is retried by calling syncStore again with the attempt number raised, up to
 * five tries in all. The cart clean-up chains loader queries: each stale cart item starts a query
 * for its combo items, and a second handler deletes those.
 */
package com.zalmetra.olseramobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.devspark.appmsg.AppMsg;
import com.devspark.progressfragment.ProgressFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.db.CartComboItem;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.Link;
import com.zalmetra.olseramobile.model.db.ProductGroup;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;
import com.todddavies.components.progressbar.ProgressWheel;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.LocalDate;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Query;

/**
 * Splash fragment that contains the progress bar for store/sync call
 */
public class SplashFragment extends ProgressFragment {

    /**
     * Takes no arguments; the fragment needs nothing passed in to start syncing.
     */
    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    /**
     * Relative path turned into the full request address by MainActivity.GetAPIUrl.
     */
    private static final String SYNC_URI = "store/sync";
    /**
     * Assigned in onCreateView; onActivityCreated and the sync callback use it, so they depend on
     * the view having been created first.
     */
    private ProgressWheel mProgressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sync_progress, container, false);
        mProgressView = (ProgressWheel) v.findViewById(R.id.pw_spinner);
        // Spins from the start; it is stopped only when retries give up, and on success the
        // activity is finished instead.
        mProgressView.spin();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgressView.setText(getResources().getString(R.string.please_wait_));
        // Numbering starts at 1, so with the att <= 5 check the request is sent at most five
        // times.
        syncStore(1);
        // Starts right after the sync request goes out, without waiting for its result, since the
        // sync is asynchronous.
        deleteOutdatedCartItems();
    }

    private void syncStore(final int attempt) {
        String url = MainActivity.GetAPIUrl(SYNC_URI);
        // Posts the access token, the encrypted token and the platform as body parameters and
        // parses the reply as a JSON object.
        Ion.with(SplashFragment.this.getActivity())
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken()) // encrypted token
                .setBodyParameter("platform", GlobalVars.platform)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(final Exception e, JsonObject result) {
                        // The reply can arrive after the fragment is detached, when getActivity
                        // would be null; all handling is skipped then.
                        if (isAdded()) {
                            // retry up to 5 attempts on request failure
                            if (e != null) {
                                // Example: a failure on attempt 5 gives att = 6, so no retry is
                                // made and the error message is shown instead.
                                int att = attempt + 1;
                                if (att <= 5) {
                                    syncStore(att);
                                } else {
                                    AppMsg.makeText(getActivity(), e.getMessage(), AppMsg.STYLE_ALERT).show();
                                    mProgressView.stopSpinning(); // stop spinning the progress wheel
                                }
                                // Returning here keeps the code below from reading a result that
                                // is missing after an exception.
                                return;
                            }

                            // retry up to 5 attempts on server error
                            if (result.has("error")) {
                                int att = attempt + 1;
                                if (att <= 5) {
                                    syncStore(att);
                                } else {
                                    // After the last try the server's error text itself is shown
                                    // to the user.
                                    AppMsg.makeText(getActivity(), result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                                    mProgressView.stopSpinning(); // stop spinning the progress wheel
                                }
                                return;
                            }

                            // The store's id scopes the deletes below to this store's rows.
                            Store store = new Gson().fromJson(result.get("store"), Store.class);

                            // delete existing data
                            List<ProductGroup> listProductGroup = Query.many(ProductGroup.class, "select id from product_group where store_id=?", // get all product groups for this store
                                    Long.valueOf(store.getId())).get().asList();
                            // Only the id column is read, since these objects are used just to be
                            // deleted one by one.
                            ProductGroup productGroup;
                            for (int i = 0; i < listProductGroup.size(); i++) {
                                productGroup = listProductGroup.get(i);
                                productGroup.delete();
                            }

                            List<Link> listLink = Query.many(Link.class, "select id from link where store_id=?", // get all links for this store
                                    Long.valueOf(store.getId())).get().asList();
                            Link link;
                            for (int i = 0; i < listLink.size(); i++) {
                                link = listLink.get(i);
                                link.delete();
                            }

                            // load all received product groups and save to db
                            Type listProductGroupType = new TypeToken<List<ProductGroup>>() {}.getType();
                            // The received groups are saved after the old ones are removed, so
                            // groups the server no longer sends do not remain.
                            List<ProductGroup> productGroups = new Gson().fromJson(result.get("product_groups"), listProductGroupType);
                            for (int i = 0; i < productGroups.size(); i++) {
                                productGroup = productGroups.get(i);
                                productGroup.save();
                            }

                            // load all received links and save to db
                            Type listLinkType = new TypeToken<List<Link>>() {}.getType();
                            List<Link> links = new Gson().fromJson(result.get("links"), listLinkType);
                            for (int i = 0; i < links.size(); i++) {
                                link = links.get(i);
                                link.save();
                            }

                            // update current store to preferences
                            final ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getActivity().getBaseContext(), "pref:store", Context.MODE_PRIVATE);
                            complexPrefenreces.putObject("store", store);
                            complexPrefenreces.commit();

                            // move to the main activity after completing sync
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // The boolean extra marks this launch of the main activity as coming
                            // from a completed sync.
                            intent.putExtra("com.zalmetra.olseramobile.extras.EXTRA_SYNCED", true);
                            getActivity().startActivity(intent);
                            // Finishing the hosting activity means Back from the main activity
                            // does not return to the splash.
                            getActivity().finish();
                        }
                    }
                });
    }

    private void deleteOutdatedCartItems() {
        // The cutoff is the start of yesterday: run on day 10, the cutoff is the start of day 9,
        // so items created on day 8 or earlier are deleted and those from days 9 and 10 are kept.
        LocalDate today = new LocalDate();
        Query.many(CartItem.class, "select id from cart_item where created_date < ?",
                today.plusDays(-1).toDate()).getAsync(getLoaderManager(), onCartItemsLoaded, CartItem.class);
    }

    /**
     * Field initializers run at construction, so this handler exists before
     * deleteOutdatedCartItems passes it to the loader.
     */
    private ManyQuery.ResultHandler<CartItem> onCartItemsLoaded = new ManyQuery.ResultHandler<CartItem>() {
        @Override
        public boolean handleResult(CursorList<CartItem> result) {
            List<CartItem> cartItems = result.asList();
            if (cartItems != null && cartItems.size() > 0) {
                for (int i = 0; i < cartItems.size(); i++) {
                    // Each stale cart item starts its own loader query for its combo items,
                    // matched by the item's id, and the item's own delete is queued right after.
                    Query.many(CartComboItem.class, "select id from cart_combo_item where cart_item_id=?",
                            cartItems.get(i).getId()).getAsync(getLoaderManager(), onCartComboItemsLoaded,
                            CartComboItem.class);

                    cartItems.get(i).deleteAsync();
                }
            }

            return false;
        }
    };

    /**
     * Receives the results of every per-item combo query started above and deletes each combo item
     * found.
     */
    private ManyQuery.ResultHandler<CartComboItem> onCartComboItemsLoaded = new ManyQuery.ResultHandler<CartComboItem>() {
        @Override
        public boolean handleResult(CursorList<CartComboItem> result) {
            // delete combo items
            List<CartComboItem> cartComboItems = result.asList();
            if (cartComboItems != null && cartComboItems.size() > 0) {
                for (int i = 0; i < cartComboItems.size(); i++) {
                    cartComboItems.get(i).deleteAsync();
                }
            }

            return false;
        }
    };
}
