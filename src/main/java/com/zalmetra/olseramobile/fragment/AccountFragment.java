/*
 * Shows the signed-in user's initial and name with buttons for profile, open orders, past orders,
 * discount vouchers and logout. It also adds cart and wishlist buttons with count badges to the
 * options menu, plus a call action that opens a list of contact options. onCreateView reads mUser
 * and mStore, both from the "pref:user" preferences file. The badge views exist only after
 * onCreateOptionsMenu has run, and showCartWishBadgeValue does nothing before that. Logout clears
 * the stored user, then either sends the user to sign-in or asks MainActivity to show its first
 * screen, depending on two store flags.
 */
package com.zalmetra.olseramobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.amulyakhare.textdrawable.TextDrawable;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.zalmetra.olseramobile.CartActivity;
import com.zalmetra.olseramobile.DiscountVouchersActivity;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.ProfileActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SalesOrdersActivity;
import com.zalmetra.olseramobile.SigninActivity;
import com.zalmetra.olseramobile.WishlistActivity;
import com.zalmetra.olseramobile.model.ContactIntent;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.CartItem;
import com.zalmetra.olseramobile.model.db.WishItem;
import com.zalmetra.olseramobile.utils.DataAccess;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.readystatesoftware.viewbadger.BadgeView;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import se.emilsjolander.sprinkles.Query;

public class AccountFragment extends Fragment implements IListDialogListener {

    public static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * Tags the contact list dialog so its result can be recognised in onListItemSelected.
     */
    private static final int LIST_CALL_REQUEST_CODE = 1;

    private User mUser;
    /**
     * Created in onCreateOptionsMenu together with mWishListBadgeView, so a non-null value here
     * means both badges exist.
     */
    private BadgeView mCartBadgeView;
    private BadgeView mWishListBadgeView;

    private static final String URI_SCHEME = "account";
    public static final Uri URI = new Uri.Builder().scheme(URI_SCHEME).build();

    private Store mStore;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.account_layout, container, false);

        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getActivity().getBaseContext(), "pref:user", Context.MODE_PRIVATE);

        mUser = complexPrefenreces.getObject("user", User.class);
        mStore = complexPrefenreces.getObject("store", Store.class);

        // The avatar is a round drawable of the name's first character, so the stored user must
        // have a non-empty name; substring(0, 1) throws on an empty one.
        TextDrawable drawable = TextDrawable.builder().buildRound(mUser.getName().substring(0, 1), getResources().getColor(R.color.accent));

        ImageView ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
        ivPhoto.setImageDrawable(drawable);

        TextView tvUser = (TextView) v.findViewById(R.id.tvUser);
        tvUser.setText(mUser.getName());

        BootstrapButton btnLogout = (BootstrapButton) v.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getActivity().getBaseContext(), "pref:user", Context.MODE_PRIVATE);

                // Logging out stores an empty User under the same key instead of removing the
                // entry.
                complexPrefenreces.putObject("user", new User());
                complexPrefenreces.commit();

                // If the store blocks registration or requires sign-in (either flag equal to 1),
                // the app cannot go on without an account. In that case it opens SigninActivity
                // and finishes the host, so Back does not return to the account screen.
                if (mStore.getBlockedCustomerRegistration() == 1 ||
                    mStore.getSigninRequired() == 1) {

                    Intent intent = new Intent(getActivity(), SigninActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                } else {

                    // This branch needs the host activity to be MainActivity, or the cast fails.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showFirstUri();
                }
            }
        });


        BootstrapButton btnProfile = (BootstrapButton) v.findViewById(R.id.btnProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        BootstrapButton btnOpenOrders = (BootstrapButton) v.findViewById(R.id.btnOpenOrders);
        btnOpenOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SalesOrdersActivity.class);
                Bundle bundle = new Bundle(); //put params in here
                // Open orders and past orders both open SalesOrdersActivity. Only this status
                // extra differs: "P" here and "Z" for past orders.
                bundle.putString("status", "P"); //put params in here
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        BootstrapButton btnPastOrders = (BootstrapButton) v.findViewById(R.id.btnPastOrders);
        btnPastOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SalesOrdersActivity.class);
                Bundle bundle = new Bundle(); //put params in here
                bundle.putString("status", "Z"); //put params in here
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        BootstrapButton btnDiscountVouchers = (BootstrapButton) v.findViewById(R.id.btnDiscountVouchers);
        btnDiscountVouchers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DiscountVouchersActivity.class);
                startActivity(intent);
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the badges each time the fragment resumes, for example after returning from
        // the cart. Any exception is swallowed, so a failed refresh does not stop the resume.
        try {
            // prevent crash
            if (isAdded()) {
                showCartWishBadgeValue();
            }
        } catch (Exception e) {

        }
    }

    private void showCartWishBadgeValue() {
        if (mCartBadgeView != null) {
            // sum(qty) is mapped onto the count of a single entity, so cart rows with qty 2 and 3
            // show a badge of "5".
            CartItem cartItem = Query.one(CartItem.class, "select sum(qty) as count from cart_item").get();
            WishItem wishItem = Query.one(WishItem.class, "select sum(qty) as count from wish_item").get();

            // A zero total clears the text and hides the badge instead of showing "0".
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (isAdded()) {
            inflater.inflate(R.menu.profile, menu);

            // cart
            MenuItem menuItemCart = menu.findItem(R.id.action_cart);

            // The icon is looked up by name from the nav bar colour setting. getIdentifier returns
            // 0 when no drawable has that name.
            int imgCart = getResources().getIdentifier("drawable/ic_nav_item_cart_" + GlobalVars.nav_bar_item_color_name, null, getActivity().getPackageName());
            // A custom action view replaces the menu item's own icon. Taps therefore reach this
            // button's listener, not onOptionsItemSelected.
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

            LinearLayout containerCart = new LinearLayout(getActivity());
            containerCart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            containerCart.addView(btnCart);

            // add a badge view on the cart button
            mCartBadgeView = new BadgeView(getActivity(), btnCart);
            mCartBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

            menuItemCart.setActionView(containerCart);

            // wishlist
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
            containerWishlist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            containerWishlist.addView(btnWishlist);

            // add a badge view on the wishlist button
            mWishListBadgeView = new BadgeView(getActivity(), btnWishlist);
            mWishListBadgeView.setBadgeBackgroundColor(getResources().getColor(R.color.badge_bg));

            menuItemWishlist.setActionView(containerWishlist);

            // onResume can run before the menu exists, and then the null check in
            // showCartWishBadgeValue skips the refresh. This call fills the badges as soon as they
            // are created.
            showCartWishBadgeValue();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call) {

            // The contact names and intents are loaded together into MainActivity's static lists,
            // only when the names are missing or empty. Loading both at once keeps their positions
            // matched.
            if (MainActivity.ContactIntentNames == null || MainActivity.ContactIntentNames.size() == 0) {
                MainActivity.ContactIntentNames = DataAccess.getContactIntentNames(getActivity());
                MainActivity.ContactIntents = DataAccess.getContactIntents(getActivity());
            }

            // Setting this fragment as target with LIST_CALL_REQUEST_CODE sends the chosen row
            // back to onListItemSelected.
            ListDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTargetFragment(this, LIST_CALL_REQUEST_CODE)
                    .setTitle(getString(R.string.call_us))
                    .setItems(MainActivity.ContactIntentNames.toArray(new String[MainActivity.ContactIntentNames.size()]))
                    .show();
        }

        // Returns true for every item, so each selection counts as handled here.
        return true;
    }

    @Override
    public void onListItemSelected(final String value, final int number, final int requestCode) {
        switch (requestCode) {
            case LIST_CALL_REQUEST_CODE:
                // number is the position of the chosen row in ContactIntentNames, and it is used
                // to index ContactIntents. Both lists must stay in the same order.
                ContactIntent contactIntent = MainActivity.ContactIntents.get(number);
                startActivity(contactIntent.getIntent());
                break;
        }
    }

}
