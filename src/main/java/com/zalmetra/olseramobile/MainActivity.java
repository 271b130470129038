/*
 * Runs the main screen: it either sends the user to the splash screen when the cached sync is
 * missing or stale, or builds a slide-out action list from the stored Store and shows content for
 * the selected Uri. updateContent maps a Uri's scheme and authority to a products, banners,
 * account or web-view fragment. It hides the previous fragment and records currentUri and
 * currentContentFragmentTag, which onSaveInstanceState saves and onCreate restores. Sign-in and
 * sign-up are launched for a result, and a successful result reroutes the account Uri. Push
 * callbacks are logged, and an opened notification's title is shown in a dialog.
 */
package com.zalmetra.olseramobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.ctrlplusz.anytextview.AnyTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmetra.olseramobile.adapter.ActionsAdapter;
import com.zalmetra.olseramobile.fragment.AccountFragment;
import com.zalmetra.olseramobile.fragment.BannersFragment;
import com.zalmetra.olseramobile.fragment.ProductsFragment;
import com.zalmetra.olseramobile.fragment.WebViewFragment;
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.SubLink;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.Link;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.sprinkles.Query;

import shared.ui.actionscontentview.ActionsContentView;

public class MainActivity extends AppCompatActivity implements PushEventListener {
    /**
     * Log tag used by the push callbacks.
     */
    private String TAG = "Zalmetra Mobile";
    /**
     * Shared by the sign-in and sign-up launches, so onActivityResult handles both results under
     * this one code.
     */
    private static final int REQUEST_CODE_SIGNIN = 1;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_URI = "state:uri";
    private static final String STATE_FRAGMENT_TAG = "state:fragment_tag";
    public static List<ContactIntent> ContactIntents;
    public static List<String> ContactIntentNames;
    /**
     * When this extra is absent or false, onCreate only runs the resync check and does not build
     * the content UI.
     */
    public static final String EXTRA_SYNCED = "com.zalmetra.olseramobile.extras.EXTRA_SYNCED";
    /**
     * Key inside the PREF_STORE preferences holding the last sync time in epoch milliseconds,
     * compared with Date.getTime in checkResync.
     */
    public static final String PREF_LAST_SYNC_KEY = "lastsync";
    public static final String PREF_USER = "pref:user";
    public static final String PREF_USER_KEY = "user";
    public static final String PREF_STORE = "pref:store";
    public static final String PREF_STORE_KEY = "store";


    /**
     * Assigned only on the synced path of onCreate; the nav button listener and item clicks rely
     * on it.
     */
    private ActionsContentView viewActionsContentView;
    /**
     * Must be non-null before updateContent runs, because updateContent calls equals on it;
     * onCreate seeds it from the action list first.
     */
    private Uri currentUri = null;
    /**
     * First content entry of the action list, which showFirstUri returns to.
     */
    private Uri firstUri = null;
    /**
     * Tag of the visible content fragment, used to hide it on navigation and to route back
     * presses.
     */
    private String currentContentFragmentTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageButton navMenu = (ImageButton) findViewById(R.id.navMenu);

        // The listener reads viewActionsContentView only when clicked, so it works even though
        // that field is assigned further down.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            navMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewActionsContentView.toggleActions();
                }
            });
        }

        // Sets up push handling for this activity, whose PushEventListener methods below receive
        // the callbacks.
        PushFragment.init(this);

        // The resource flag fixes the orientation: true gives portrait and false gives landscape.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            //noinspection SourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //noinspection SourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        boolean isSynced = getIntent().getBooleanExtra(EXTRA_SYNCED, false);

        if (!isSynced) {
            checkResync();
        } else {
            ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), PREF_STORE, Context.MODE_PRIVATE);
            Store store = complexPrefenreces.getObject(PREF_STORE_KEY, Store.class);
            // Without a cached store there is nothing to build the menu from, so the user returns
            // to the splash screen.
            if(store == null){
                Intent intent = new Intent(getBaseContext(), SplashActivity.class);
                startActivity(intent);
                finish();
            }else {
                // If the store blocks registration or requires sign-in, a missing user or one with
                // id 0 is sent to sign-in, and return stops the rest of the setup.
                if(store.getBlockedCustomerRegistration() == 1 || store.getSigninRequired() == 1){
                    User user = complexPrefenreces.getObject(PREF_USER_KEY, User.class);
                    if (user == null || user.getId() == 0) {
                        Intent intent = new Intent(getBaseContext(), SigninActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }

                AnyTextView navTitle = (AnyTextView) findViewById(R.id.navTitle);
                if (navTitle != null) {
                    if(store != null) {
                        ActionBar ab = getSupportActionBar();
                        // The bar's own title is cleared so that only the custom navTitle view
                        // shows the store name.
                        ab.setTitle("");
                        navTitle.setText(store.getName());
                    }
                }
                viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);

                viewActionsContentView.setSwipingType(ActionsContentView.SWIPING_EDGE);
                viewActionsContentView.setFadeType(ActionsContentView.FADE_NONE);
                // The drawer opens by an edge swipe without fading, and the content shifts by the
                // spacing width set below.
                viewActionsContentView.setSpacingType(ActionsContentView.SPACING_ACTIONS_WIDTH);

                float mDensity = getResources().getDisplayMetrics().density;
                // 200 density-independent units converted to pixels, e.g. density 2.0 gives 400
                // px.
                viewActionsContentView.setSpacingWidth((int)(200 * mDensity));

                final ListView viewActionsList = (ListView) findViewById(R.id.actions);
                final ActionsAdapter actionsAdapter = new ActionsAdapter(this, store);
                viewActionsList.setAdapter(actionsAdapter);

                // A "grouping" first entry is not used as start content, so the second entry is
                // shown instead.
                if(actionsAdapter.getItem(0).getScheme().equals("grouping")){
                    currentUri = actionsAdapter.getItem(1);
                }else{
                    currentUri = actionsAdapter.getItem(0);
                }
                firstUri = currentUri;

                // Tapping an entry routes its Uri to the content area and slides the drawer shut.
                viewActionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Uri uri = actionsAdapter.getItem(i);
                        updateContent(uri);
                        viewActionsContentView.showContent();
                    }
                });

                // After recreation the saved Uri and tag replace the default, so the same content
                // comes back and the old fragment can be found by tag.
                if (savedInstanceState != null) {
                    currentUri = Uri.parse(savedInstanceState.getString(STATE_URI));
                    currentContentFragmentTag = savedInstanceState.getString(STATE_FRAGMENT_TAG);
                }

                updateContent(currentUri);
            }
        }
    }

    public void showFirstUri(){
        updateContent(firstUri);
    }

    /**
     * Sends the user to SplashActivity only when no sync time is stored or more than one whole
     * hour has passed; e.g. 90 minutes gives 5400000 / 3600000 = 1, which is not more than 1,
     * while 2 hours gives 2 and forces a resync.
     */
    private void checkResync() {
        boolean isSynced = true;
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(this, PREF_STORE, Context.MODE_PRIVATE);
        long lastSync;
        try {
            // A failed read, including unboxing a null Long, falls back to 0, which counts as
            // never synced.
            lastSync = complexPreferences.getObject(PREF_LAST_SYNC_KEY, Long.class);
        } catch (Exception e) {
            lastSync = 0;
        }
        Date now = new Date();
        if (lastSync == 0) {
            isSynced = false;
        } else {
            // Whole hours since the last sync
            long diff = now.getTime() - lastSync;
            long hours = diff / (60 * 60 * 1000);
            if (hours > 1) {
                isSynced = false;
            }
        }

        if (!isSynced) {
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Passes intents delivered to the running activity on to push handling.
        PushFragment.onNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // An active web view gets the back press first; if it consumes it, the exit dialog is
        // skipped.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentContentFragmentTag);
        if (currentFragment instanceof WebViewFragment) {
            WebViewFragment webFragment = (WebViewFragment) currentFragment;
            if (webFragment.onBackPressed()) {
                return;
            }
        }

        // Otherwise the user confirms leaving: "yes" finishes the activity, while "no" or
        // cancelling keeps it open.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.confirm_exit_app))
                .setCancelable(true)
                .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                })
                .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        MainActivity.this.finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can restore the same content. currentUri stays null when no
        // content was set up, as after the resync check alone.
        if (currentUri != null)
            outState.putString(STATE_URI, currentUri.toString());
        // The tag is saved even when it is null.
        outState.putString(STATE_FRAGMENT_TAG, currentContentFragmentTag);

        super.onSaveInstanceState(outState);
    }

    public void onSourceCodeClick(View view) {
        // Opens the sources_link string resource in any app that can view it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getString(R.string.sources_link)));
        startActivity(i);
    }

    /**
     * Passing no sublinks makes collection Uris load theirs from the local database.
     */
    public void updateContent(Uri uri) {
        updateContent(uri, null);
    }

    /**
     * Routes a Uri to a content fragment. The previous fragment is hidden only when the Uri
     * changes, so reopening the current Uri keeps it visible.
     */
    public void updateContent(Uri uri, List<SubLink> lstSubLink) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();

        if (!currentUri.equals(uri)) {
            Fragment currentFragment = fm.findFragmentByTag(currentContentFragmentTag);
            if (currentFragment != null) {
                tr.hide(currentFragment);
            }
        }

        String tag;
        Fragment fragment;
        // For the products scheme, the authority picks the filter. collection, newrelease,
        // popular, sale, featured and combo each have their own setter, and any other authority
        // filters by group id and name. Each case builds a new ProductsFragment under the same
        // tag.
        if (ProductsFragment.URI.getScheme().equals(uri.getScheme())) {
            tag = ProductsFragment.TAG;
            if(uri.getAuthority().equals("collection")) {
                fragment = new ProductsFragment();

                // If no sublink overrides it, the id query parameter must parse as a long in
                // setFilterByCollection, or Long.parseLong throws.
                String collectionId = uri.getQueryParameter("id");
                String collectionName = uri.getQueryParameter("name");

                if(lstSubLink == null) {
                    // The lid query parameter selects the Link row whose extra JSON may carry a
                    // "sublinks" array.
                    Link link = Query.one(Link.class, "select * from link where id=?", uri.getQueryParameter("lid")).get();
                    lstSubLink = new ArrayList<>();
                    if (!(link.getExtra() == null || link.getExtra().length() == 0)) {
                        try {
                            JSONObject obj = new JSONObject(link.getExtra());

                            if (!obj.isNull("sublinks")) {
                                Type listType = new TypeToken<List<SubLink>>() {
                                }.getType();
                                lstSubLink = new Gson().fromJson(obj.get("sublinks").toString(), listType);
                                // The first sublink replaces the Uri's id and name; e.g. a list
                                // whose first element has id 5 filters collection "5" under that
                                // element's name.
                                if (lstSubLink.size() > 0) {
                                    collectionId = String.valueOf(lstSubLink.get(0).getId());
                                    collectionName = lstSubLink.get(0).getName();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON leaves the empty list and the Uri's own id and name.
                            e.printStackTrace();
                        }
                    }
                }

                ((ProductsFragment) fragment).setFilterByCollection(Long.parseLong(collectionId), collectionName, lstSubLink);
            }
            else if(uri.getAuthority().equals("newrelease")) {
                fragment = new ProductsFragment();
                String title = uri.getQueryParameter("title");
                ((ProductsFragment) fragment).setFilterByNewRelease(title);
            }
            else if(uri.getAuthority().equals("popular")) {
                fragment = new ProductsFragment();
                String title = uri.getQueryParameter("title");
                ((ProductsFragment) fragment).setFilterByPopular(title);
            }
            else if(uri.getAuthority().equals("sale")) {
                fragment = new ProductsFragment();
                String title = uri.getQueryParameter("title");
                ((ProductsFragment) fragment).setFilterBySale(title);
            }
            else if(uri.getAuthority().equals("featured")) {
                fragment = new ProductsFragment();
                String title = uri.getQueryParameter("title");
                ((ProductsFragment) fragment).setFilterByFeatured(title);
            }
            else if(uri.getAuthority().equals("combo")) {
                fragment = new ProductsFragment();
                String title = uri.getQueryParameter("title");
                ((ProductsFragment) fragment).setFilterByCombo(title);
            }
            else {
                fragment = new ProductsFragment();
                // The id query parameter must be parseable as a long for the group filter.
                String groupId = uri.getQueryParameter("id");
                String groupName = uri.getQueryParameter("name");
                ((ProductsFragment) fragment).setFilterByGroup(Long.parseLong(groupId), groupName);
            }
        } else if (BannersFragment.URI.getScheme().equals(uri.getScheme())) {
            fragment = new BannersFragment();
            tag = BannersFragment.TAG;
        } else if (SigninActivity.URI.equals(uri)) {

            // The account entry reads the user from PREF_USER; with no user or id 0, sign-in
            // starts for a result and the return leaves the transaction uncommitted and currentUri
            // unchanged.
            ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), PREF_USER, Context.MODE_PRIVATE);
            User user = complexPrefenreces.getObject(PREF_USER_KEY, User.class);
            if (user == null || user.getId() == 0) {
                Intent intent = new Intent(this, SigninActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SIGNIN);
                return;
            }
            fragment = new AccountFragment();
            tag = AccountFragment.TAG;
        } else {
            // Every other Uri loads in one shared WebViewFragment: an existing one found by tag
            // gets the new URL instead of a new fragment.
            tag = WebViewFragment.TAG;
            Fragment foundFragment = fm.findFragmentByTag(tag);
            WebViewFragment webViewFragment;
            if (foundFragment != null) {
                fragment = foundFragment;
                webViewFragment = (WebViewFragment) fragment;
            } else {
                webViewFragment = new WebViewFragment();
                fragment = webViewFragment;
            }
            webViewFragment.setUrl(uri.toString());
        }

        // Only a reused web view can already be added; it is shown again, while new fragments
        // replace whatever fills the content container.
        if (fragment.isAdded()) {
            tr.show(fragment);
        } else {
            tr.replace(R.id.content, fragment, tag);
        }
        tr.commit();

        // Recorded after commit so that the next call hides this fragment and back presses reach
        // it.
        currentUri = uri;
        currentContentFragmentTag = tag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_SIGNIN:
                if (resultCode == Activity.RESULT_OK) {
                    // Delay the update so the sign-in flow can finish first
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // With a signed-in user now stored, rerouting the sign-in Uri
                                    // leads to AccountFragment.
                                    updateContent(SigninActivity.URI);
                                }
                            });
                        }
                    }, 100);
                }
                else if(resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled sign-in that carries the "signup" extra opens sign-up under the
                    // same request code, so a successful sign-up also ends in the account view.
                    if(data != null && data.hasExtra("signup")){
                        Intent signupIntent = new Intent(this, SignupActivity.class);
                        startActivityForResult(signupIntent, REQUEST_CODE_SIGNIN);
                    }
                }
                break;

        }
    }

    public static String GetAPIUrl(String uri) {
        // Fills the {url_id} placeholder of the HTTPS base address with GlobalVars.url_id and
        // appends the given path.
        return GlobalVars.api_url_https.replace("{url_id}", GlobalVars.url_id) + uri;
    }

    public static String GetAPIUrl(Context context, String uri) {
        // The context is not used; this variant removes the placeholder by replacing it with an
        // empty string.
        return GlobalVars.api_url_https.replace("{url_id}", "") + uri;
    }

    private void showMessage(String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        // Not cancelable, so only the OK button closes the dialog, and that button does nothing
        // else.
        alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public void doOnRegistered(String registrationId) {
        Log.i(TAG, "Registered for pushes: " + registrationId);
    }

    @Override
    public void doOnRegisteredError(String errorId) {
        Log.e(TAG, "Failed to register for pushes: " + errorId);
    }

    @Override
    public void doOnMessageReceive(String message) {
        Log.i(TAG, "Notification opened: " + message);
        try {
            // The message must be JSON with a "title" string; otherwise the stack trace is printed
            // and no dialog appears.
            JSONObject json = new JSONObject(message);
            String title = json.getString("title");
            showMessage(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doOnUnregistered(String message) {
        Log.i(TAG, "Unregistered from pushes: " + message);
    }

    @Override
    public void doOnUnregisteredError(String errorId) {
        Log.e(TAG, "Failed to unregister from pushes: " + errorId);
    }
}
