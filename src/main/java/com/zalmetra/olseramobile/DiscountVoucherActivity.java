/*
 * Shows the details of one discount voucher passed in through the launching Intent, then fetches a
 * fresh copy from the server and renders it. onCreate unwraps the voucher, reads the stored user,
 * binds the views and hides the content, then posts the first load, and each swipe on the refresh
 * layout loads again. loadDiscountVoucher sends the token fields and user id to the voucher
 * endpoint, replaces mDiscountVoucher with the parsed reply and calls setupContent. setupContent
 * fills the text fields and rebuilds the product group and product rows from mDiscountVoucher,
 * which is the state these steps share.
 */
package com.zalmetra.olseramobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.koushikdutta.ion.builder.Builders;
import com.zalmetra.olseramobile.model.DiscountVoucher;
import com.zalmetra.olseramobile.model.Product;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.model.db.ProductGroup;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Type;

import org.parceler.Parcels;

public class DiscountVoucherActivity extends AppCompatActivity {

    /**
     * Shown or hidden as one whole section, while the container fields below hold the rows
     * inflated per item.
     */
    LinearLayout mValidLayoutProductGroups;
    LinearLayout mValidLayoutProducts;
    LinearLayout mContainerProducts;
    LinearLayout mContainerProductGroups;

    private SwipyRefreshLayout mSwipyRefreshLayout;
    LinearLayout mLayoutContent;

    private TextView tvDiscountCode, tvDiscountTitle, tvActiveDate, tvValidAllProducts,
            tvExpiryDate, tvMinOrderAmount, tvDiscountAmount, tvUtilization;

    /**
     * Starts as the voucher from the Intent, of which only the id and code are read here, and is
     * replaced by every successful response. Row click handlers read it at click time, not when
     * the rows were built.
     */
    private DiscountVoucher mDiscountVoucher;
    /**
     * Read from the "pref:user" preferences; its id is sent as the cid field on each request.
     */
    private User mUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is locked either way, chosen by a boolean resource, so the activity
        // never follows device rotation.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.discount_voucher_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The caller must put the voucher, wrapped with Parcels, under the "discount_voucher"
        // extra; the extras bundle is used directly.
        mDiscountVoucher = Parcels.unwrap( (Parcelable) getIntent().getExtras().get("discount_voucher") );
        getSupportActionBar().setTitle(mDiscountVoucher.getCode());

        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
        mUser = complexPrefenreces.getObject("user", User.class);

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

        tvDiscountCode = (TextView) findViewById(R.id.tvDiscountCode);
        tvDiscountTitle = (TextView) findViewById(R.id.tvDiscountTitle);
        tvActiveDate = (TextView) findViewById(R.id.tvActiveDate);
        tvExpiryDate = (TextView) findViewById(R.id.tvExpiryDate);
        tvUtilization = (TextView) findViewById(R.id.tvUtilization);
        tvMinOrderAmount = (TextView) findViewById(R.id.tvMinOrderAmount);
        tvDiscountAmount = (TextView) findViewById(R.id.tvDiscountAmount);
        tvValidAllProducts = (TextView) findViewById(R.id.tvValidAllProducts);
        mLayoutContent = (LinearLayout) findViewById(R.id.layoutContent);

        mValidLayoutProductGroups = (LinearLayout) findViewById(R.id.layout_product_groups);
        mValidLayoutProducts = (LinearLayout) findViewById(R.id.layout_products);
        mContainerProductGroups = (LinearLayout) findViewById(R.id.container_product_groups);
        mContainerProducts = (LinearLayout) findViewById(R.id.container_products);
        // Kept hidden until the first successful load so the empty fields are never displayed.
        mLayoutContent.setVisibility(View.GONE);

        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadDiscountVoucher();
            }
        });

        // The first load runs 100 ms after onCreate, on the main thread; this Handler is created
        // on the main thread, so runOnUiThread runs its block at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipyRefreshLayout.setRefreshing(true);
                        loadDiscountVoucher();
                    }
                });
            }
        }, 100);
    }

    /**
     * Every menu item, including the Up arrow enabled above, just finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void loadDiscountVoucher() {

        // The voucher id is appended to the path, so id 42 requests discountvoucher/42 through
        // MainActivity.GetAPIUrl.
        String url = MainActivity.GetAPIUrl("discountvoucher/"+mDiscountVoucher.getId());
        Ion.with(this).load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("cid", String.valueOf(mUser.getId()))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A request or parse failure shows a generic message, a reply with an "error" key
                // shows that text, and only other replies are parsed. Every branch stops the
                // spinner, and on failure the previous voucher and views stay as they were.
                if (e != null) {
                    AppMsg.makeText(DiscountVoucherActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                    mSwipyRefreshLayout.setRefreshing(false);
                } else if (result.has("error")) {
                    AppMsg.makeText(DiscountVoucherActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                    mSwipyRefreshLayout.setRefreshing(false);
                } else {

                    GsonBuilder b = new GsonBuilder();
                    // Date fields in the reply are parsed with a year-month-day pattern.
                    b.setDateFormat("yyyy-MM-dd");
                    Gson gson = b.create();
                    Type discountVoucherType = new TypeToken<DiscountVoucher>() {}.getType();
                    // Replaces the Intent copy entirely, so later refreshes use the id from this
                    // reply.
                    mDiscountVoucher = gson.fromJson(result, discountVoucherType);
                    mSwipyRefreshLayout.setRefreshing(false);
                    setupContent();
                }
            }
        });
    }

    private void setupContent(){

        mLayoutContent.setVisibility(View.VISIBLE);
        // Clearing both containers stops a refresh from appending a second copy of every row.
        mContainerProducts.removeAllViews();
        mContainerProductGroups.removeAllViews();

        tvDiscountCode.setText(mDiscountVoucher.getCode());
        tvDiscountTitle.setText(mDiscountVoucher.getTitle());
        tvActiveDate.setText(mDiscountVoucher.getFActiveDate());
        // A noExpiry value of 1 shows "~"; any other value shows the formatted expiry date.
        if(mDiscountVoucher.getNoExpiry() == 1) {
            tvExpiryDate.setText("~");
        } else {
            tvExpiryDate.setText(mDiscountVoucher.getFExpiryDate());
        }

        tvMinOrderAmount.setText(mDiscountVoucher.getFMinOrderAmount());
        // A non-empty percent wins over the fixed amount; a null or empty percent falls back to
        // the amount text.
        if(mDiscountVoucher.getFDiscountPercent() != null && mDiscountVoucher.getFDiscountPercent().length() > 0) {
            tvDiscountAmount.setText(mDiscountVoucher.getFDiscountPercent());
        } else {
            tvDiscountAmount.setText(mDiscountVoucher.getFDiscountAmount());
        }

        // A non-empty sales order number marks the voucher as used and is shown in red; otherwise
        // the "not yet" text is shown in green.
        if(mDiscountVoucher.getSalesOrderNo() != null && mDiscountVoucher.getSalesOrderNo().length() > 0) {
            tvUtilization.setText(mDiscountVoucher.getSalesOrderNo());
            tvUtilization.setTextColor(getResources().getColor(R.color.red));
        } else {
            tvUtilization.setText(getString(R.string.not_yet));
            tvUtilization.setTextColor(getResources().getColor(R.color.green_complete));
        }

        // A null or empty group list hides the whole groups section.
        if(mDiscountVoucher.getValidProductGroups() != null && mDiscountVoucher.getValidProductGroups().size() > 0) {
            mValidLayoutProductGroups.setVisibility(View.VISIBLE);
            for(ProductGroup productGroup : mDiscountVoucher.getValidProductGroups()) {

                // Inflated without attaching, then added, so the row gets layout params from the
                // container.
                View view = getLayoutInflater().inflate(R.layout.discount_voucher_product_group_item, mContainerProductGroups, false);
                mContainerProductGroups.addView(view);

                TextView tvName = (TextView) view.findViewById(R.id.tvName);
                tvName.setText(productGroup.getName());
            }
        } else {
            mValidLayoutProductGroups.setVisibility(View.GONE);
        }

        // With at least one product the list is shown and the all-products label hidden; a null or
        // empty list shows the label and hides the list.
        if(mDiscountVoucher.getValidProducts() != null && mDiscountVoucher.getValidProducts().size() > 0) {
            mContainerProducts.setVisibility(View.VISIBLE);
            tvValidAllProducts.setVisibility(View.GONE);
            int i = 0;
            for(Product product : mDiscountVoucher.getValidProducts()) {

                View view = getLayoutInflater().inflate(R.layout.discount_voucher_product_item, mContainerProducts, false);
                mContainerProducts.addView(view);

                ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
                TextView tvName = (TextView) view.findViewById(R.id.tvName);

                // The photo loads asynchronously, scaled and center-cropped to 240 by 240.
                Ion.with(ivPhoto).resize(240, 240).centerCrop().load(product.getPhotoUrl());
                tvName.setText(product.getName());
                // position in the valid products list, read back on click
                tvName.setTag(i);
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag indexes the current list, and a refresh rebuilds every row with
                        // new indexes, so tag and list stay aligned.
                        Product selProduct = mDiscountVoucher.getValidProducts().get( (Integer) v.getTag());
                        Intent intent = new Intent(DiscountVoucherActivity.this, ProductActivity.class);
                        Bundle bundle = new Bundle();
                        // ProductActivity receives the selected product wrapped with Parcels under
                        // the "product" key.
                        bundle.putParcelable("product", Parcels.wrap(selProduct));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                // Advances in step with the loop, so the third row gets tag 2 and opens the third
                // product.
                i++;
            }
        } else {
            tvValidAllProducts.setVisibility(View.VISIBLE);
            mContainerProducts.setVisibility(View.GONE);
        }
    }
}
