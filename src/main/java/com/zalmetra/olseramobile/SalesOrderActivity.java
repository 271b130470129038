/*
 * Shows one sales order passed in the launching Intent, fetching its full record from the server
 * when it arrived without items, and renders shipping, item lines, totals and payment sections
 * into one layout. setupContent is the single rendering step: loadSalesOrder and
 * updatePaymentConfirmation both replace mSalesOrder with the server's JSON and then call it. The
 * confirm button either opens a payment-confirmation dialog, whose positive result is posted to
 * the server, or, for payment type "SN", starts the Midtrans payment UI, whose outcome arrives in
 * onTransactionFinished. A success or pending Midtrans result becomes a PaymentConfirmation kept
 * in mVTPaymentConfirmation, so a later press resends it instead of opening Midtrans again.
 */
package com.zalmetra.olseramobile;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.LocalDataHandler;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.TransactionRequest;
import com.midtrans.sdk.corekit.core.UIKitCustomSetting;
import com.midtrans.sdk.corekit.models.CustomerDetails;
import com.midtrans.sdk.corekit.models.ExpiryModel;
import com.midtrans.sdk.corekit.models.ItemDetails;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.UserAddress;
import com.midtrans.sdk.corekit.models.UserDetail;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;
import com.midtrans.sdk.corekit.utilities.Utils;
import com.midtrans.sdk.uikit.SdkUIFlowBuilder;
import com.zalmetra.olseramobile.fragment.PaymentConfirmationDialogFragment;
import com.zalmetra.olseramobile.model.PaymentConfirmation;
import com.zalmetra.olseramobile.model.SalesOrder;
import com.zalmetra.olseramobile.model.SalesOrderComboItem;
import com.zalmetra.olseramobile.model.SalesOrderItem;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import eu.inmite.android.lib.dialogs.ICustomDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.parceler.Parcels;

/**
 * Besides showing the order, the activity is the listener for the confirmation dialog's buttons
 * and the callback for Midtrans transaction results, so all three flows update the same fields and
 * views.
 */
public class SalesOrderActivity extends AppCompatActivity implements ICustomDialogListener, TransactionFinishedCallback {

    /**
     * Passed to PaymentConfirmationDialogFragment.show and checked in onPositiveButtonClicked;
     * only a positive result carrying this code is cast to PaymentConfirmation and sent to the
     * server.
     */
    private static int PAYMENT_CONFIRMATION_REQUEST_CODE = 1;
    /**
     * Tags the progress dialog shown while updatePaymentConfirmation runs. onPositiveButtonClicked
     * acts on no code other than PAYMENT_CONFIRMATION_REQUEST_CODE.
     */
    public static final int PROGRESS_REQUEST_CODE = 99;

    private SwipyRefreshLayout mSwipyRefreshLayout;
    private LinearLayout mLayoutContent;
    private TextView tvOrderNo, tvOrderDate;
    TextView tvShippingTo, tvShippingToTitle, tvShippingAddress, tvShippingCourier, tvShippingTrackNo , tvDropshipSender, tvDropshipStore;
    TextView tvSubtotal, tvDiscountLabel, tvDiscountAmount, tvTaxLabel, tvTaxAmount, tvShippingLabel, tvShippingCost, tvTotalAmount;
    TextView tvPaymentMode, tvPaymentAmount, tvPaymentInstructions , tvPaymentConfirmationStatus,tvPaymentConfirmationFrom,tvPaymentConfirmationRef;
    TextView tvPaymentMode2, tvPaymentAmount2, tvPaymentInstructions2, tvNotes;
    private RelativeLayout mLayoutDiscount, mLayoutShipping, mLayoutTax;
    private LinearLayout mContainerLayout,mLayoutShippingTo,mLayoutDropship,mLayoutShippingCourier,mLayoutNotes,mLayoutPayment,mLayoutPaymentConfirmation,mLayoutPayment2;

    private ActionProcessButton mBtnConfirmPayment;

    /**
     * Starts as the parceled order from the Intent, possibly without items, and is replaced whole
     * by each successful server response. setupContent reads only this field, so it must be
     * assigned before every render.
     */
    private SalesOrder mSalesOrder;
    private Store mStore;
    private User mUser;
    /**
     * Read from the "is_vt" extra. It is cleared just before the first automatic
     * processMidTransPayment call, so the payment UI opens on its own at most once for each time
     * onCreate runs.
     */
    private boolean mIsVT;

    /**
     * Null until Midtrans reports success or pending. Once set, processMidTransPayment posts this
     * object to the server again instead of opening a new Midtrans flow.
     */
    private PaymentConfirmation mVTPaymentConfirmation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bool resource picks the locked orientation: portrait when it is true, landscape
        // otherwise.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.sales_order_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When true, the Midtrans flow is started automatically once an order with its items is on
        // screen, either in the delayed first render below or after loadSalesOrder.
        mIsVT = getIntent().getBooleanExtra("is_vt", false);

        // getExtras() is dereferenced directly, so the Intent must carry a Parceler-wrapped
        // "sales_order". The order number becomes the title before any data loads.
        mSalesOrder = Parcels.unwrap(getIntent().getExtras().getParcelable("sales_order"));
        getSupportActionBar().setTitle(mSalesOrder.getOrderNo());

        // load user prefs
        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
        // getObject can yield null when nothing is stored. The click handler checks mUser, but
        // loadSalesOrder, processMidTransPayment and the Midtrans result handlers dereference it
        // directly.
        mUser = complexPrefenreces.getObject("user", User.class);

        ComplexPreferences complexPrefenrecesStore = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:store", MODE_PRIVATE);
        // The store is needed by setupContent, which compares its address with the order's
        // shipping address to detect self pickup.
        mStore = complexPrefenrecesStore.getObject("store", Store.class);

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        mLayoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        tvOrderNo = (TextView)findViewById(R.id.tvOrderNo);
        tvOrderDate = (TextView)findViewById(R.id.tvOrderDate);
        tvShippingToTitle = (TextView)findViewById(R.id.tvShippingToTitle);
        tvShippingTo = (TextView)findViewById(R.id.tvShippingTo);
        tvShippingAddress = (TextView)findViewById(R.id.tvShippingAddress);
        tvShippingCourier = (TextView)findViewById(R.id.tvShippingCourier);
        tvShippingTrackNo = (TextView)findViewById(R.id.tvShippingTrackNo);
        tvDropshipSender = (TextView)findViewById(R.id.tvDropshipSender);
        tvDropshipStore = (TextView)findViewById(R.id.tvDropshipStore);
        tvSubtotal = (TextView)findViewById(R.id.tvSubtotal);
        tvDiscountLabel = (TextView)findViewById(R.id.tvDiscountLabel);
        tvDiscountAmount = (TextView)findViewById(R.id.tvDiscountAmount);
        tvTaxLabel = (TextView) findViewById(R.id.tvTaxLabel);
        tvTaxAmount = (TextView)findViewById(R.id.tvTaxAmount);
        tvShippingLabel = (TextView)findViewById(R.id.tvShippingLabel);
        tvShippingCost = (TextView)findViewById(R.id.tvShippingCost);
        tvTotalAmount = (TextView)findViewById(R.id.tvTotalAmount);
        tvPaymentMode = (TextView)findViewById(R.id.tvPaymentMode);
        tvPaymentAmount = (TextView)findViewById(R.id.tvPaymentAmount);
        tvPaymentInstructions = (TextView)findViewById(R.id.tvPaymentInstructions);
        tvPaymentConfirmationStatus = (TextView)findViewById(R.id.tvPaymentConfirmationStatus);
        tvPaymentConfirmationFrom = (TextView)findViewById(R.id.tvPaymentConfirmationFrom);
        tvPaymentConfirmationRef = (TextView)findViewById(R.id.tvPaymentConfirmationRef);
        tvPaymentMode2 = (TextView)findViewById(R.id.tvPaymentMode2);
        tvPaymentInstructions2 = (TextView)findViewById(R.id.tvPaymentInstructions2);
        tvPaymentAmount2 = (TextView)findViewById(R.id.tvPaymentAmount2);
        tvNotes = (TextView) findViewById(R.id.tvNotes);

        mContainerLayout = (LinearLayout)findViewById(R.id.container_layout);
        mLayoutShippingTo = (LinearLayout)findViewById(R.id.layoutShippingTo);
        mLayoutDropship = (LinearLayout)findViewById(R.id.layoutDropShip);
        mLayoutShippingCourier = (LinearLayout)findViewById(R.id.layoutShippingCourier);
        mLayoutDiscount = (RelativeLayout)findViewById(R.id.layoutDiscount);
        mLayoutShipping = (RelativeLayout)findViewById(R.id.layoutShipping);
        mLayoutTax= (RelativeLayout)findViewById(R.id.layoutTax);
        mLayoutPayment = (LinearLayout)findViewById(R.id.layoutPayment);
        mLayoutPaymentConfirmation = (LinearLayout)findViewById(R.id.layoutPaymentConfirmation);
        mLayoutPayment2 = (LinearLayout)findViewById(R.id.layoutPayment2);
        mLayoutNotes = (LinearLayout)findViewById(R.id.layoutNotes);

        // The content stays hidden until setupContent makes it visible at its start, so views
        // still holding layout defaults are never shown.
        mLayoutContent.setVisibility(View.GONE);

        mBtnConfirmPayment = (ActionProcessButton) findViewById(R.id.btnConfirmPayment);
        // With ENDLESS mode, the setProgress(50) in processMidTransPayment shows a running
        // animation, and setProgress(0) in onTransactionFinished returns the button to its normal
        // state.
        mBtnConfirmPayment.setMode(ActionProcessButton.Mode.ENDLESS);

        mBtnConfirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null order or user makes the press do nothing.
                if(mSalesOrder != null && mUser != null) {

                    // If VT payment
                    if(mSalesOrder.getPaymentTypeId().equals("SN")){
                        processMidTransPayment();
                    } else {
                        PaymentConfirmationDialogFragment.show(SalesOrderActivity.this, PAYMENT_CONFIRMATION_REQUEST_CODE, getString(R.string.payment_confirmation), mUser.getName(), mSalesOrder.getTotalAmount());
                    }
                }
            }
        });

        // Hidden until setupContent finds the order unpaid, not status "X", and of a payable type.
        mBtnConfirmPayment.setVisibility(View.GONE);

        // Pulling to refresh refetches the order and re-renders it; the spinner is stopped inside
        // loadSalesOrder's callback on every outcome.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadSalesOrder();
            }
        });

        // The Handler is created on the main thread, so the runnable runs on the main looper about
        // 100 ms after onCreate returns, and the inner runOnUiThread then executes at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An order without items shows the spinner and fetches the full record;
                        // the automatic Midtrans start for that case happens in loadSalesOrder. An
                        // order with items renders directly and may start Midtrans here.
                        if(mSalesOrder.getOrderItems() == null || mSalesOrder.getOrderItems().size() == 0){
                            mSwipyRefreshLayout.setRefreshing(true);
                            loadSalesOrder();
                        } else {
                            setupContent();

                            if(mIsVT){
                                mIsVT = false;
                                processMidTransPayment();
                            }
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * Every menu item, including the Up arrow enabled in onCreate, simply finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();

        return true;
    }

    /**
     * Starts a Midtrans payment for mSalesOrder, or resubmits the result kept from an earlier
     * Midtrans run. The request carries the rounded-up total, user details, the order and user
     * ids, and a ten-minute expiry.
     */
    private void processMidTransPayment(){
        // A success or pending result kept from an earlier run is posted to the server, so a
        // second press never charges through Midtrans again.
        if(mVTPaymentConfirmation != null) {
            updatePaymentConfirmation(mVTPaymentConfirmation);
        } else {

            UIKitCustomSetting uisetting = new UIKitCustomSetting();
            uisetting.setShowPaymentStatus(true);

            // Server endpoint handed to the SDK as its merchant base URL, together with the
            // order's client key, which setupContent requires to be non-empty before it shows the
            // button for "SN".
            String chargeUrl = MainActivity.GetAPIUrl("order/midtrans");

            // The SDK is built again on every call, with this activity as the
            // TransactionFinishedCallback, so each flow's result lands in onTransactionFinished.
            SdkUIFlowBuilder.init(this,
                    mSalesOrder.getPaymentClientKey(),
                    chargeUrl,
                    this).enableLog(true)
                    .useBuiltInTokenStorage(true)
                    .setUIkitCustomSetting(uisetting)
                    .buildSDK();

            // Gross amount and the single item price are both rounded up from the same total, so
            // the one line item sums exactly to the gross amount; a total of 12500.4 becomes 12501
            // in both places.
            TransactionRequest transactionRequestNew = new TransactionRequest(mSalesOrder.getOrderNo(), Math.ceil(mSalesOrder.getTotalAmount()));

            ArrayList<ItemDetails> itemDetailsArrayList = new ArrayList<>();
            // One item with id "1", quantity 1 and the grand-total label stands in place of the
            // order's real lines. The int cast holds for totals below Integer.MAX_VALUE.
            ItemDetails itemDetails = new ItemDetails("1", (int)Math.ceil(mSalesOrder.getTotalAmount()),1,getString(R.string.grand_total));
            itemDetailsArrayList.add(itemDetails);

            transactionRequestNew.setItemDetails(itemDetailsArrayList);

            UserDetail userDetail = new UserDetail();
            userDetail.setUserFullName(mUser.getName());
            userDetail.setEmail(mUser.getEmail());
            userDetail.setPhoneNumber(mUser.getPhone());
            // An empty or null phone is sent as "-" in the user detail; the customer details below
            // take the raw phone value.
            if(mUser.getPhone() == null || mUser.getPhone().length() == 0)
                userDetail.setPhoneNumber("-");
            userDetail.setUserId(String.valueOf(mUser.getId()));

            ArrayList<UserAddress> userAddresses = new ArrayList<>();
            UserAddress userAddress = new UserAddress();
            userAddress.setAddress(mSalesOrder.getShippingAddress());
            userAddress.setCity(mSalesOrder.getShippingCityName());
            userAddress.setZipcode(mSalesOrder.getShippingPostalCode());
            userAddress.setAddressType(3);
            userAddresses.add(userAddress);

            userDetail.setUserAddresses(userAddresses);

            // Stored through the SDK's LocalDataHandler under the key "user_details"; this class
            // never reads it back.
            LocalDataHandler.saveObject("user_details", userDetail);

            CustomerDetails customerDetails = new CustomerDetails();
            customerDetails.setPhone(mUser.getPhone());
            customerDetails.setFirstName(mUser.getName());
            customerDetails.setEmail(mUser.getEmail());
            transactionRequestNew.setCustomerDetails(customerDetails);

            String cardClickType = getString(R.string.card_click_type_none);
            transactionRequestNew.setCardPaymentInfo(cardClickType, true);

            Map<String, String> customMap = new HashMap<>();
            // Both ids travel with the transaction as strings, under the keys ol_oid for the order
            // and ol_cid for the user.
            customMap.put("ol_oid", String.valueOf(mSalesOrder.getId()));
            customMap.put("ol_cid", String.valueOf(mUser.getId()));
            transactionRequestNew.setCustomObject(customMap);

            // Payment expires 10 minutes from now
            ExpiryModel expiryModel = new ExpiryModel();

            // The start time is the current clock formatted by the SDK's Utils; with unit MINUTES
            // and duration 10, a transaction started at 14:00 expires at 14:10.
            expiryModel.setStartTime(Utils.getFormattedTime(System.currentTimeMillis()));
            expiryModel.setUnit("MINUTES");
            expiryModel.setDuration(10);

            transactionRequestNew.setExpiry(expiryModel);

            MidtransSDK.getInstance().setTransactionRequest(transactionRequestNew);

            // Opens the SDK's payment screens; the outcome arrives later through
            // onTransactionFinished.
            MidtransSDK.getInstance().startPaymentUiFlow(this);

            // Disabled with progress until onTransactionFinished re-enables it, so no second press
            // can start another flow while one is open.
            mBtnConfirmPayment.setEnabled(false);
            mBtnConfirmPayment.setProgress(50);
        }

    }

    /**
     * Fetches the full order by id and re-renders it. A failure leaves mSalesOrder unchanged,
     * shows an alert and stops the spinner, so the screen keeps its last content.
     */
    private void loadSalesOrder(){
        String url = MainActivity.GetAPIUrl("order/" + mSalesOrder.getId());
        // The access token, encrypted token, platform and user id go as form body parameters;
        // mUser must be non-null here.
        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("cid", String.valueOf(mUser.getId()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A network or parse failure arrives as e, with result unusable, so this
                        // check must come before result is read.
                        if(e != null){
                            AppMsg.makeText(SalesOrderActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            mSwipyRefreshLayout.setRefreshing(false);
                            return;
                        }

                        // The server reports a rejected request as a JSON object with an "error"
                        // string, which is shown as the alert text.
                        if(result.has("error")){
                            AppMsg.makeText(SalesOrderActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                            mSwipyRefreshLayout.setRefreshing(false);
                            return;
                        }

                        // Timestamps in the response are parsed with this pattern; a date field in
                        // any other shape makes fromJson fail with a JsonSyntaxException.
                        GsonBuilder b = new GsonBuilder();
                        b.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        Gson gson = b.create();
                        Type salesOrderType = new TypeToken<SalesOrder>(){}.getType();

                        // The response replaces the whole order, so nothing from the parceled
                        // Intent copy survives a refresh.
                        mSalesOrder = gson.fromJson(result, salesOrderType);

                        mSwipyRefreshLayout.setRefreshing(false);

                        setupContent();

                        // An order passed without its items starts the requested payment once
                        // they have loaded; later refreshes don't start it again.
                        if(mIsVT){
                            mIsVT = false;
                            processMidTransPayment();
                        }
                    }
                });
    }

    /**
     * Posts a payment confirmation for mSalesOrder and renders the order returned by the server.
     * It is called from the dialog's positive button, from both Midtrans success and pending
     * results, and from processMidTransPayment when a kept result is resent.
     */
    private void updatePaymentConfirmation(PaymentConfirmation paymentConfirmation){
        String url = MainActivity.GetAPIUrl("order/updatepaymentconfirmation");

        // The payment date is sent as a day only, so the time of day is dropped.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The progress dialog is dismissed in each of the three callback branches, so it never
        // stays open after the request ends.
        final DialogFragment progressDialog =
                ProgressDialogFragment.createBuilder(SalesOrderActivity.this, getSupportFragmentManager())
                        .setMessage(getString(R.string.please_wait_))
                        .setRequestCode(PROGRESS_REQUEST_CODE)
                        .setTitle(getString(R.string.payment_confirmation))
                        .show();

        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("id", String.valueOf(mSalesOrder.getId()))
                .setBodyParameter("cid", String.valueOf(mUser.getId()))
                .setBodyParameter("email", mUser.getEmail())
                .setBodyParameter("payment_date", dateFormat.format(paymentConfirmation.getPaymentDate()))
                .setBodyParameter("payment_from_bank", paymentConfirmation.getPaymentFromBank())
                .setBodyParameter("payment_payee", paymentConfirmation.getPaymentPayee())
                .setBodyParameter("payment_ref", paymentConfirmation.getPaymentRef())
                .setBodyParameter("payment_amount", String.valueOf(paymentConfirmation.getPaymentAmount()))
                .setBodyParameter("is_paid", String.valueOf(paymentConfirmation.isPaidInt()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On failure mSalesOrder is left as it was; a kept mVTPaymentConfirmation
                        // is not cleared, so pressing the button again resends it.
                        if(e != null){
                            progressDialog.dismiss();
                            AppMsg.makeText(SalesOrderActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            return;
                        }

                        if(result.has("error")){
                            progressDialog.dismiss();
                            AppMsg.makeText(SalesOrderActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                            return;
                        }

                        GsonBuilder b = new GsonBuilder();
                        b.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        Gson gson = b.create();
                        Type salesOrderType = new TypeToken<SalesOrder>(){}.getType();

                        // The server answers with the updated order in the same shape
                        // loadSalesOrder receives; setupContent then recomputes the button from
                        // the returned paid flag and status.
                        mSalesOrder = gson.fromJson(result, salesOrderType);

                        setupContent();

                        // Dismissed only after rendering, so the dialog covers the screen until
                        // the new content is in place.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Binds the views to mSalesOrder. Most optional sections are switched both to visible and to
     * gone, so a refresh updates them, and the item list is rebuilt from scratch each time.
     */
    private void setupContent(){

        // The order is payable from this screen when its type is "BT", or "SN" with a non-empty
        // client key, its paid flag is 0 and its status is not "X". An "SN" order without a key
        // keeps the button hidden, since processMidTransPayment needs that key.
        if((mSalesOrder.getPaymentTypeId().equals("BT") ||
                (mSalesOrder.getPaymentTypeId().equals("SN") && mSalesOrder.getPaymentClientKey() != null && mSalesOrder.getPaymentClientKey().length() > 0))
                && mSalesOrder.getIsPaid() == 0 && !mSalesOrder.getStatus().equals("X")){
            getSupportActionBar().setTitle("");
            mBtnConfirmPayment.setVisibility(View.VISIBLE);

            // "BT" orders get the confirm-payment label; "SN" orders get the process-payment
            // label.
            if(mSalesOrder.getPaymentTypeId().equals("BT"))
                mBtnConfirmPayment.setText(getString(R.string.confirm_payment));
            else
                mBtnConfirmPayment.setText(getString(R.string.process_payment));

        } else {
            getSupportActionBar().setTitle(mSalesOrder.getOrderNo());
            mBtnConfirmPayment.setVisibility(View.GONE);
        }

        mLayoutContent.setVisibility(View.VISIBLE);

        tvOrderNo.setText(mSalesOrder.getOrderNo());
        tvOrderDate.setText(mSalesOrder.getFOrderDate());

        if(mSalesOrder.getShippingTo() != null && mSalesOrder.getShippingTo().length() > 0){
            mLayoutShippingTo.setVisibility(View.VISIBLE);
            // Self pickup is assumed when there is no courier and the shipping address equals the
            // store address exactly; the recipient line is then hidden and the title changed.
            if((mSalesOrder.getShippingCourierName() == null || mSalesOrder.getShippingCourierName().length() == 0) &&
                mStore.getAddress() != null && mSalesOrder.getShippingAddress() != null && mSalesOrder.getShippingAddress().equals(mStore.getAddress())){
                tvShippingToTitle.setText(getString(R.string.self_pickup));
                tvShippingTo.setVisibility(View.GONE);
            } else
            if(mSalesOrder.getShippingPhone() != null && mSalesOrder.getShippingPhone().length() > 0){
                tvShippingTo.setText(String.format("%s (%s)", mSalesOrder.getShippingTo(), mSalesOrder.getShippingPhone()));
            } else {
                tvShippingTo.setText(mSalesOrder.getShippingTo());
            }

            if(mSalesOrder.getShippingAddress() != null && mSalesOrder.getShippingAddress().length() > 0){
                tvShippingAddress.setVisibility(View.VISIBLE);
                // The address joins the parts present: with city and subdistrict it reads
                // "address, subdistrict, city - state, country postcode"; without a subdistrict
                // that part drops out; without a city only "address, country postcode" remains.
                if(mSalesOrder.getShippingCityName() != null && mSalesOrder.getShippingCityName().length() > 0) {
                    if(mSalesOrder.getShippingSubdistrictName() != null && mSalesOrder.getShippingSubdistrictName().length() > 0) {
                        tvShippingAddress.setText(String.format("%s, %s, %s - %s, %s %s", mSalesOrder.getShippingAddress(), mSalesOrder.getShippingSubdistrictName(), mSalesOrder.getShippingCityName(), mSalesOrder.getShippingStateName(), mSalesOrder.getShippingCountryName(), mSalesOrder.getShippingPostalCode()));
                    } else {
                        tvShippingAddress.setText(String.format("%s, %s - %s, %s %s", mSalesOrder.getShippingAddress(), mSalesOrder.getShippingCityName(), mSalesOrder.getShippingStateName(), mSalesOrder.getShippingCountryName(), mSalesOrder.getShippingPostalCode()));
                    }
                } else {
                    tvShippingAddress.setText(String.format("%s, %s %s", mSalesOrder.getShippingAddress(), mSalesOrder.getShippingCountryName(), mSalesOrder.getShippingPostalCode()));
                }
            } else {
                tvShippingAddress.setVisibility(View.GONE);
            }
        } else {
            mLayoutShippingTo.setVisibility(View.GONE);
        }
        // The dropship block appears only when a sender name exists; the contact phone, when
        // present, is put in parentheses after it.
        if(mSalesOrder.getDropShipSenderName() != null && mSalesOrder.getDropShipSenderName().length() > 0) {
            mLayoutDropship.setVisibility(View.VISIBLE);
            if(mSalesOrder.getDropShipContactPhone() != null && mSalesOrder.getDropShipContactPhone().length() > 0){
                tvDropshipSender.setText(String.format("%s (%s)", mSalesOrder.getDropShipSenderName(), mSalesOrder.getDropShipContactPhone()));
            } else {
                tvDropshipSender.setText(mSalesOrder.getDropShipSenderName());
            }
            if(mSalesOrder.getDropShipStoreName() != null && mSalesOrder.getDropShipStoreName().length() > 0) {
                tvDropshipStore.setText(mSalesOrder.getDropShipStoreName());
            } else {
                tvDropshipStore.setVisibility(View.GONE);
            }
        } else {
            mLayoutDropship.setVisibility(View.GONE);
        }

        // The courier line shows "courier (service)" when a service type exists, and the tracking
        // line appears only when a tracking number is set.
        if(mSalesOrder.getShippingCourierName() != null && mSalesOrder.getShippingCourierName().length() > 0) {
            mLayoutShippingCourier.setVisibility(View.VISIBLE);
            if(mSalesOrder.getShippingServiceType() != null && mSalesOrder.getShippingServiceType().length() > 0){
                tvShippingCourier.setText(String.format("%s (%s)", mSalesOrder.getShippingCourierName(), mSalesOrder.getShippingServiceType()));
            } else {
                tvShippingCourier.setText(mSalesOrder.getShippingCourierName());
            }
            if(mSalesOrder.getShippingTrackNo() != null && mSalesOrder.getShippingTrackNo().length() > 0){
                tvShippingTrackNo.setVisibility(View.VISIBLE);
                tvShippingTrackNo.setText(String.format("%s %s", getString(R.string.tracking_no), mSalesOrder.getShippingTrackNo()));
            } else {
                tvShippingTrackNo.setVisibility(View.GONE);
            }
        } else {
            mLayoutShippingCourier.setVisibility(View.GONE);
        }

        int i = 0;
        TextView tvName, tvPrice, tvVariant, tvCIName, tvCIVariant;
        ImageView ivPhoto;
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        // Clearing first stops a re-render after refresh or a payment update from appending a
        // second copy of every item row.
        mContainerLayout.removeAllViews();
        for(SalesOrderItem orderItem : mSalesOrder.getOrderItems()) {
            // Inflated against the container to get its layout parameters but not attached, then
            // added explicitly, so each row lands in order.
            View view = getLayoutInflater().inflate(R.layout.cart_item, mContainerLayout, false);
            mContainerLayout.addView(view);

            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvVariant = (TextView) view.findViewById(R.id.tvVariant);

            tvName.setTextColor(getResources().getColor(R.color.gray_dark));

            // The photo loads asynchronously, resized to 240 by 240 and center-cropped.
            Ion.with(ivPhoto).resize(240, 240).centerCrop().load(orderItem.getPhoto());

            // A positive product id marks a plain product; otherwise the combo name is used. The
            // quantity goes through the locale's NumberFormat, so 2 shows as "2 x Name" and 1500
            // may show as "1,500 x Name".
            if (orderItem.getProductId() > 0)
                tvName.setText(String.format("%s x %s", nf.format(orderItem.getQty()), orderItem.getProductName()));
            else {
                tvName.setText(String.format("%s x %s", nf.format(orderItem.getQty()), orderItem.getProductComboName()));

            }
            tvPrice.setText(orderItem.getFPrice());

            if(orderItem.getProductVariantId() > 0)
                tvVariant.setText(orderItem.getProductVariantName());
            else
                tvVariant.setVisibility(View.GONE);

            // A combo item is followed by one indented row for each product inside it, each with
            // its own quantity and optional variant, before the divider line.
            if (orderItem.getProductComboId() > 0) {
                for (SalesOrderComboItem comboItem : orderItem.getProducts()) {
                    View viewComboItem = getLayoutInflater().inflate(R.layout.cart_item_combo_item, mContainerLayout, false);
                    mContainerLayout.addView(viewComboItem);

                    tvCIName = (TextView) viewComboItem.findViewById(R.id.tvName);
                    tvCIVariant = (TextView) viewComboItem.findViewById(R.id.tvVariant);

                    tvCIName.setText(String.format("%s %s", nf.format(comboItem.getQty()), comboItem.getProductName()));
                    if (comboItem.getProductVariantId() > 0) {
                        tvCIVariant.setText(comboItem.getProductVariantName());
                    } else {
                        tvCIVariant.setVisibility(View.GONE);
                    }
                }
            }

            View viewBottomLine = getLayoutInflater().inflate(R.layout.cart_item_bottom_line, mContainerLayout, false);
            mContainerLayout.addView(viewBottomLine);

            i++;
        }

        // The pre-formatted string getters supply the shown amounts, while the numeric getters
        // below only decide which rows appear.
        tvSubtotal.setText(mSalesOrder.getFOrderAmount());

        // The discount is shown with a leading minus, so "5,000" appears as "-5,000".
        tvDiscountAmount.setText(String.format("-%s", mSalesOrder.getFDiscountAmount()));

        tvShippingCost.setText(mSalesOrder.getFShippingCost());

        tvTaxAmount.setText(mSalesOrder.getFTaxAmount());
        tvTotalAmount.setText(mSalesOrder.getFTotalAmount());

        tvTaxLabel.setText(mSalesOrder.getTaxName());

        // A zero discount hides its row; otherwise the label carries the discount title in
        // parentheses when one is set.
        if(mSalesOrder.getDiscountAmount() == 0){
            mLayoutDiscount.setVisibility(View.GONE);
        } else {
            if(mSalesOrder.getDiscountTitle() != null && mSalesOrder.getDiscountTitle().length() > 0) {
                tvDiscountLabel.setText(String.format("%s (%s)", getString(R.string.discount),
                        mSalesOrder.getDiscountTitle()));
            } else {
                tvDiscountLabel.setText(getString(R.string.discount));
            }

            mLayoutDiscount.setVisibility(View.VISIBLE);
        }

        if(mSalesOrder.getShippingCost() == 0){
            mLayoutShipping.setVisibility(View.GONE);
        } else {
            mLayoutShipping.setVisibility(View.VISIBLE);
        }

        if(mSalesOrder.getTaxAmount() == 0){
            mLayoutTax.setVisibility(View.GONE);
        } else {
            mLayoutTax.setVisibility(View.VISIBLE);
        }

        // The first payment section appears only when a payment type id is set.
        if(mSalesOrder.getPaymentTypeId() != null && mSalesOrder.getPaymentTypeId().length() > 0) {
            mLayoutPayment.setVisibility(View.VISIBLE);

            // The amount is written only for a paid order with a non-empty formatted amount;
            // otherwise the view keeps its earlier text.
            if(mSalesOrder.getFPaymentAmount() != null && mSalesOrder.getFPaymentAmount().length() > 0 && mSalesOrder.getIsPaid() == 1){
                tvPaymentAmount.setText(mSalesOrder.getFPaymentAmount());
            }

            // For "BT" the bank name is shown, plus a second line with account number and account
            // name when an account number exists; other types show the mode name, falling back to
            // the type name.
            if(mSalesOrder.getPaymentTypeId().equals("BT")) {
                if (mSalesOrder.getBtBankAccountNo() != null && mSalesOrder.getBtBankAccountNo().length() > 0) {
                    tvPaymentMode.setText(String.format("%s - %s\n%s - %s", mSalesOrder.getPaymentTypeName(), mSalesOrder.getBtBankName(), mSalesOrder.getBtBankAccountNo(), mSalesOrder.getBtBankAccountName()));
                } else {
                    tvPaymentMode.setText(String.format("%s - %s", mSalesOrder.getPaymentTypeName(), mSalesOrder.getBtBankName()));
                }
            } else {
                if(mSalesOrder.getPaymentModeName() != null && mSalesOrder.getPaymentModeName().length() > 0) {
                    tvPaymentMode.setText(mSalesOrder.getPaymentModeName());
                } else {
                    tvPaymentMode.setText(mSalesOrder.getPaymentTypeName());
                }
            }
            if(mSalesOrder.getPaymentInstructions() != null && mSalesOrder.getPaymentInstructions().length() > 0) {
                tvPaymentInstructions.setVisibility(View.VISIBLE);
                tvPaymentInstructions.setText(mSalesOrder.getPaymentInstructions());
            } else {
                tvPaymentInstructions.setVisibility(View.GONE);
            }

            // Payment confirmation
            if(mSalesOrder.getPaymentRef() != null && mSalesOrder.getPaymentRef().length() > 0){

                mLayoutPaymentConfirmation.setVisibility(View.VISIBLE);
                if(mSalesOrder.getIsPaid() == 1){
                    tvPaymentConfirmationStatus.setText(String.format("%s : %s", getString(R.string.payment_status), getString(R.string.received)));
                } else {
                    tvPaymentConfirmationStatus.setText(String.format("%s : %s", getString(R.string.payment_status), getString(R.string.submitted)));
                }
                if(mSalesOrder.getPaymentFromBank() != null && mSalesOrder.getPaymentFromBank().length() > 0){
                    tvPaymentConfirmationFrom.setVisibility(View.VISIBLE);
                    tvPaymentConfirmationFrom.setText(String.format("%s (%s)", mSalesOrder.getPaymentFromBank(), mSalesOrder.getPaymentPayee()));
                }
                else
                {
                    tvPaymentConfirmationFrom.setVisibility(View.GONE);
                }
                tvPaymentConfirmationRef.setText(String.format("%s : %s", mSalesOrder.getPaymentRef(), mSalesOrder.getFPaymentAmount(), mSalesOrder.getPaymentRef()));
            } else {
                mLayoutPaymentConfirmation.setVisibility(View.GONE);
            }
        } else {
            mLayoutPayment.setVisibility(View.GONE);
        }

        // The second payment follows the same rules as the first, using the fields ending in 2,
        // but has no confirmation section.
        if(mSalesOrder.getPaymentTypeId2() != null && mSalesOrder.getPaymentTypeId2().length() > 0) {
            mLayoutPayment2.setVisibility(View.VISIBLE);
            if(mSalesOrder.getFPaymentAmount2() != null && mSalesOrder.getFPaymentAmount2().length() > 0 && mSalesOrder.getIsPaid() == 1){
                tvPaymentAmount2.setText(mSalesOrder.getFPaymentAmount2());
            }
            if(mSalesOrder.getPaymentTypeId2().equals("BT")) {
                if (mSalesOrder.getBtBankAccountNo2() != null && mSalesOrder.getBtBankAccountNo2().length() > 0) {
                    tvPaymentMode2.setText(String.format("%s - %s\n%s - %s", mSalesOrder.getPaymentTypeName2(), mSalesOrder.getBtBankName2(), mSalesOrder.getBtBankAccountNo2(), mSalesOrder.getBtBankAccountName2()));
                } else {
                    tvPaymentMode2.setText(String.format("%s - %s", mSalesOrder.getPaymentTypeName2(), mSalesOrder.getBtBankName2()));
                }
            } else {
                if(mSalesOrder.getPaymentModeName2() != null && mSalesOrder.getPaymentModeName2().length() > 0) {
                    tvPaymentMode2.setText(mSalesOrder.getPaymentModeName2());
                } else {
                    tvPaymentMode2.setText(mSalesOrder.getPaymentTypeName2());
                }
            }
            if(mSalesOrder.getPaymentInstructions2() != null && mSalesOrder.getPaymentInstructions2().length() > 0) {
                tvPaymentInstructions2.setVisibility(View.VISIBLE);
                tvPaymentInstructions2.setText(mSalesOrder.getPaymentInstructions2());
            } else {
                tvPaymentInstructions2.setVisibility(View.GONE);
            }
        } else {
            mLayoutPayment2.setVisibility(View.GONE);
        }
        // Notes appear only when non-empty.
        if(mSalesOrder.getNotes() != null && mSalesOrder.getNotes().length() > 0) {
            mLayoutNotes.setVisibility(View.VISIBLE);

            tvNotes.setText(mSalesOrder.getNotes());
        } else {
            mLayoutNotes.setVisibility(View.GONE);
        }
    }

    /**
     * Only a positive result for the confirmation request code is handled; its value is cast to
     * PaymentConfirmation and posted at once.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Object value) {
        if(requestCode == PAYMENT_CONFIRMATION_REQUEST_CODE){
            PaymentConfirmation paymentConfirmation = (PaymentConfirmation)value;
            updatePaymentConfirmation(paymentConfirmation);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // do nothing
    }

    /**
     * Restores the button, then acts on the Midtrans outcome: success and pending are posted to
     * the server as a confirmation, invalid and failed show the SDK's message, and a result
     * without a response is reported as cancelled or failed. A status outside these four cases
     * does nothing.
     */
    @Override
    public void onTransactionFinished(TransactionResult result) {
        mBtnConfirmPayment.setEnabled(true);
        mBtnConfirmPayment.setProgress(0);
        mBtnConfirmPayment.setText(getString(R.string.process_payment));

        if(result.getResponse() != null) {
            switch (result.getStatus()) {
                case "success":
                    final TransactionResponse successReponse = result.getResponse();

                    // After a 1000 ms delay on the main looper, a paid confirmation is built and
                    // sent. It is kept in mVTPaymentConfirmation, so later presses resend it
                    // instead of charging again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SalesOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reference is the Midtrans transaction id, or "-" when
                                    // empty; the bank is the reported bank, or "-". The date is
                                    // now, the payee is the user's name, and the amount is the
                                    // order total as stored, so 12500.4 stays 12500.4 although
                                    // Midtrans was given 12501.
                                    mVTPaymentConfirmation = new PaymentConfirmation();
                                    if(successReponse.getTransactionId() != null && successReponse.getTransactionId().length() != 0)
                                        mVTPaymentConfirmation.setPaymentRef(successReponse.getTransactionId());
                                    else
                                        mVTPaymentConfirmation.setPaymentRef("-");
                                    mVTPaymentConfirmation.setPaymentFromBank("-");
                                    if(successReponse.getBank() != null && successReponse.getBank().length() > 0)
                                        mVTPaymentConfirmation.setPaymentFromBank(successReponse.getBank());
                                    mVTPaymentConfirmation.setPaymentDate(new DateTime().toDate());
                                    mVTPaymentConfirmation.setPaymentPayee(mUser.getName());
                                    mVTPaymentConfirmation.setPaymentAmount(mSalesOrder.getTotalAmount());
                                    mVTPaymentConfirmation.setPaid(true);

                                    updatePaymentConfirmation(mVTPaymentConfirmation);
                                }
                            });
                        }
                    }, 1000);

                    break;
                case "invalid":
                    // Shows the first validation message, so the response must carry at least one.
                    AppMsg.makeText(this, result.getResponse().getValidationMessages().get(0), AppMsg.STYLE_ALERT).show();
                    break;
                case "failed":
                    AppMsg.makeText(this, result.getResponse().getStatusMessage(), AppMsg.STYLE_ALERT).show();
                    break;
                case "pending":
                    final TransactionResponse pendingReponse = result.getResponse();

                    // A pending result builds the same confirmation as success but marks it
                    // unpaid; it is also kept, so a later press resends this pending record rather
                    // than opening Midtrans again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SalesOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVTPaymentConfirmation = new PaymentConfirmation();
                                    if(pendingReponse.getTransactionId() != null && pendingReponse.getTransactionId().length() != 0)
                                        mVTPaymentConfirmation.setPaymentRef(pendingReponse.getTransactionId());
                                    else
                                        mVTPaymentConfirmation.setPaymentRef("-");
                                    mVTPaymentConfirmation.setPaymentFromBank("-");
                                    if(pendingReponse.getBank() != null && pendingReponse.getBank().length() > 0)
                                        mVTPaymentConfirmation.setPaymentFromBank(pendingReponse.getBank());
                                    mVTPaymentConfirmation.setPaymentDate(new DateTime().toDate());
                                    mVTPaymentConfirmation.setPaymentPayee(mUser.getName());
                                    mVTPaymentConfirmation.setPaymentAmount(mSalesOrder.getTotalAmount());
                                    mVTPaymentConfirmation.setPaid(false);

                                    updatePaymentConfirmation(mVTPaymentConfirmation);
                                }
                            });
                        }
                    }, 1000);
                    break;
            }
        } else if (result.isTransactionCanceled()) {
            AppMsg.makeText(this, getString(R.string.error_payment_cancelled), AppMsg.STYLE_ALERT).show();
        } else {
            AppMsg.makeText(this, getString(R.string.error_payment_finished_with_failure), AppMsg.STYLE_ALERT).show();
        }
    }
}
