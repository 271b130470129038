/*
 * Builds the wish list by hand inside one LinearLayout from the wish_item table, re-reading it on
 * every resume. Tapping a name rebuilds the stored Product or ProductCombo from the line's JSON
 * extra and opens its page. Remove stores the line's position in _selectedIndex and shows a yes/no
 * dialog. The dialog's positive callback then deletes the line and its combo rows and rebuilds the
 * list.
 */
package com.zalmetra.olseramobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.model.Product;
import com.zalmetra.olseramobile.model.ProductCombo;
import com.zalmetra.olseramobile.model.db.WishComboItem;
import com.zalmetra.olseramobile.model.db.WishItem;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

import se.emilsjolander.sprinkles.Query;

/**
 * Lists the wish items like the cart lists its lines. A line's name opens its product or bundle,
 * and Remove deletes it after a confirmation.
 */
public class WishlistActivity extends AppCompatActivity implements ISimpleDialogListener {
    /**
     * Lets onPositiveButtonClicked tell this dialog's answer apart from any other dialog's.
     */
    private static final int REQUEST_CODE_REMOVE_WISH_ITEM = 1;

    TextView _tvTitle;
    LinearLayout _containerLayout;
    /**
     * Replaced on each refreshAll. The Remove tags and _selectedIndex are positions in the list as
     * last built.
     */
    List<WishItem> _wishItems;
    /**
     * Set when Remove is tapped and read when the dialog is confirmed.
     */
    int _selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.wishlist_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_wishlist));

        _tvTitle = (TextView) findViewById(R.id.tvTitle);
        _containerLayout = (LinearLayout) findViewById(R.id.container_layout);
    }

    /**
     * Rebuilt on every return, so items added on a product page show at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    /**
     * Each line adds an item row, one row per bundle product, a buttons row and a divider. The
     * tag i is the line's position in _wishItems.
     */
    private void refreshAll() {
        // Because wish_item ids are AUTOINCREMENT, ordering by id lists items in the order they
        // were added.
        _wishItems = Query.many(WishItem.class, "select * from wish_item order by id").get().asList();
        _containerLayout.removeAllViews();
        // For example, 3 items gives "3 " followed by the item_s string.
        _tvTitle.setText(String.format("%d %s", _wishItems.size(), getString(R.string.item_s)));

        // Uses the device locale's grouping, so in an English locale a price of 150000.0 shows as
        // "150,000".
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        int i = 0;
        for (final WishItem wishItem : _wishItems) {
            // Inflating with attachToRoot false applies the container's layout params, and addView
            // then attaches the row.
            View view = getLayoutInflater().inflate(R.layout.cart_item, _containerLayout, false);
            _containerLayout.addView(view);

            ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            TextView tvVariant = (TextView) view.findViewById(R.id.tvVariant);

            // Ion loads the photo in the background, scaled to 240x240 and cropped to the centre.
            Ion.with(ivPhoto)
                    .resize(240, 240)
                    .centerCrop()
                    .load(wishItem.getPhotoUrl());

            tvName.setText(wishItem.getName());
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // extra holds the ProductCombo for bundle lines and the Product otherwise.
                    Bundle bundle = new Bundle();
                    Intent intent;
                    // A productComboId above 0 marks a bundle line. Its extra must then hold
                    // ProductCombo JSON; otherwise it holds Product JSON.
                    if (wishItem.getProductComboId() > 0) {
                        ProductCombo productCombo = new Gson().fromJson(wishItem.getExtra(), ProductCombo.class);
                        intent = new Intent(WishlistActivity.this, ProductComboActivity.class);
                        bundle.putParcelable("productcombo", Parcels.wrap(productCombo));
                    } else {
                        Product product = new Gson().fromJson(wishItem.getExtra(), Product.class);
                        intent = new Intent(WishlistActivity.this, ProductActivity.class);
                        bundle.putParcelable("product", Parcels.wrap(product));
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            tvPrice.setText(String.format("%s %s", wishItem.getCurrencyId(), nf.format(wishItem.getPrice())));
            // A variantId of 0 or below means there is no variant. GONE removes the empty line
            // entirely rather than leaving a gap.
            if (wishItem.getVariantId() > 0) {
                tvVariant.setText(wishItem.getVariantName());
            } else {
                tvVariant.setVisibility(View.GONE);
            }
            if (wishItem.getProductComboId() > 0) {
                for (WishComboItem comboItem : getComboItems(wishItem)) {
                    View viewComboItem = getLayoutInflater().inflate(R.layout.cart_item_combo_item, _containerLayout, false);
                    _containerLayout.addView(viewComboItem);
                    TextView tvCIName = (TextView) viewComboItem.findViewById(R.id.tvName);
                    TextView tvCIVariant = (TextView) viewComboItem.findViewById(R.id.tvVariant);
                    // For example, qty 2.0 of "Mug" shows as "2 Mug".
                    tvCIName.setText(String.format("%s %s", nf.format(comboItem.getQty()), comboItem.getProductName()));
                    if (comboItem.getVariantId() > 0) {
                        tvCIVariant.setText(comboItem.getVariantName());
                    } else {
                        tvCIVariant.setVisibility(View.GONE);
                    }
                }
            }

            // The cart's buttons row without its quantity button.
            View viewButtons = getLayoutInflater().inflate(R.layout.cart_item_buttons, _containerLayout, false);
            _containerLayout.addView(viewButtons);
            viewButtons.findViewById(R.id.btnEdit).setVisibility(View.GONE);
            View btnRemove = viewButtons.findViewById(R.id.btnRemove);
            // The tag is boxed as an Integer and unboxed in the click handler.
            btnRemove.setTag(i);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _selectedIndex = (int) v.getTag();
                    SimpleDialogFragment.createBuilder(WishlistActivity.this, getSupportFragmentManager())
                            .setTitle(R.string.remove_item)
                            .setMessage(R.string.remove_item_from_wishlist_quiz)
                            .setPositiveButtonText(R.string.yes)
                            .setNegativeButtonText(R.string.no)
                            .setRequestCode(REQUEST_CODE_REMOVE_WISH_ITEM)
                            .show();
                }
            });
            _containerLayout.addView(getLayoutInflater().inflate(R.layout.cart_item_bottom_line, _containerLayout, false));
            i++;
        }
    }

    /**
     * Returns a bundle's product rows, linked by wish_item_id, in the order they were added.
     */
    private List<WishComboItem> getComboItems(WishItem wishItem) {
        return Query.many(WishComboItem.class, "select * from wish_combo_item where wish_item_id=? order by id",
                wishItem.getId()).get().asList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, Up included, closes the screen.
        finish();
        return true;
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == REQUEST_CODE_REMOVE_WISH_ITEM) {
            // A bundle's product rows go with it.
            WishItem wishItem = _wishItems.get(_selectedIndex);
            // The combo rows are deleted first and the list is rebuilt afterwards, which shifts
            // the positions of later lines.
            for (WishComboItem comboItem : getComboItems(wishItem)) {
                comboItem.delete();
            }
            wishItem.delete();
            refreshAll();
        }
    }

    /**
     * No leaves the list unchanged.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }
}
