/*
 * Collects the shipping address for the current cart order, pre-filled from the stored order or
 * from the store's defaults, with country, state, city and subdistrict picked from lists fetched
 * from the server. Each picker posts to an endpoint, parses the returned JSON array into a cached
 * list and shows a list dialog; onListItemSelected maps the chosen index back into that cached
 * list and clears the lower levels. Tapping update runs the Saripaar validator, and on success
 * extra region checks apply for country "ID", the form is copied into the order and shipping rates
 * are requested. Picking a rate stores it on the order, recalculates, saves and opens the review
 * screen; when no shipping is required the rate step is skipped and the review opens directly.
 */
package com.zalmetra.olseramobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.zalmetra.olseramobile.fragment.ShippingRateDialogFragment;
import com.zalmetra.olseramobile.model.City;
import com.zalmetra.olseramobile.model.Country;
import com.zalmetra.olseramobile.model.ShippingRate;
import com.zalmetra.olseramobile.model.State;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.Subdistrict;
import com.zalmetra.olseramobile.model.db.Order;
import com.zalmetra.olseramobile.utils.DataAccess;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

import eu.inmite.android.lib.dialogs.ICustomDialogListener;
import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CartShippingAddressActivity extends AppCompatActivity implements Validator.ValidationListener, IListDialogListener, ICustomDialogListener {
    /**
     * The Saripaar order values decide which empty field is reported first: name (1), then address
     * (2), then phone (3), which differs from the order the fields are declared in.
     */
    @Required(order = 1, messageResId = R.string.error_required)
    private EditText edtName;
    @Required(order = 3, messageResId = R.string.error_required)
    private EditText edtPhone;
    @Required(order = 2, messageResId = R.string.error_required)
    private EditText edtAddress;
	
	/**
	 * The postal code has no validation rule; it is only sent with the rate request, and an empty
	 * one only changes which error message a failed rate request shows.
	 */
	private EditText edtPostalCode;
    private BootstrapButton btnCountry;
    private BootstrapButton btnState;
    private BootstrapButton btnCity;
    private BootstrapButton btnSubdistrict;
    private ActionProcessButton btnUpdate;

    private LinearLayout layoutDropship;
    private EditText edtDropshipSender;
    private EditText edtDropshipPhone;
    private EditText edtDropshipStore;

    /**
     * The cart order being edited; onCreate and onResume load it, and onValidationSucceeded and
     * onPositiveButtonClicked write the form and the chosen rate into it.
     */
    Order mOrder;

    /**
     * These codes tell onListItemSelected and onPositiveButtonClicked which dialog answered, so
     * all five must stay distinct.
     */
    private static final int LIST_COUNTRY_REQUEST_CODE = 1;
    private static final int LIST_STATE_REQUEST_CODE = 2;
    private static final int LIST_CITY_REQUEST_CODE = 3;
    private static final int LIST_SUBDISTRICT_REQUEST_CODE = 4;
    private static final int LIST_SHIPPING_RATE_REQUEST_CODE = 5;

    /**
     * Selected region IDs, where 0 means nothing is chosen at that level; loadCities,
     * loadSubdistricts and the "ID" check in onValidationSucceeded all test for 0, and picking a
     * higher level resets the lower ones to 0.
     */
    long mStateID;
    long mCityID;
    long mSubdistrictID;
    /**
     * The country is kept as a string code, not a number, and is compared against "ID" to decide
     * whether the region levels are required.
     */
    String mCountryID;

    /**
     * Lists from the latest successful fetch of each level; the index a list dialog returns is
     * looked up in the matching list, so the list must be the one whose names the dialog showed.
     */
    List<Country> mCountries;
    List<State> mStates;
    List<City> mCities;
    List<Subdistrict> mSubdistricts;
    List<ShippingRate> mShippingRates;

    private Validator validator;

    /**
     * Taken from the "not_require_shipping" intent extra; when true, loadShippingTariffs skips the
     * rate request and goes straight to the review screen.
     */
    boolean notRequireShipping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource boolean fixes the orientation: true locks portrait, false locks landscape.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // This activity is the listener, so validate() reports back through onValidationSucceeded
        // or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        setContentView(R.layout.cart_shipping_address_layout);
        // The hasExtra check keeps the field at false when the extra is absent.
        if (getIntent().hasExtra("not_require_shipping")) {
            notRequireShipping = getIntent().getBooleanExtra("not_require_shipping", false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.shipping_address));

        // The store saved under key "store" in the "pref:store" preferences supplies the dropship
        // flag and the default country.
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:store", MODE_PRIVATE);
        Store store = complexPreferences.getObject("store", Store.class);

        mOrder = DataAccess.getOrder(getBaseContext() , false);

        // Without an order or a store there is nothing to fill in, so the screen closes and
        // returns before any view is bound; everything below can assume both are non-null.
        if (mOrder == null || store == null) {
            finish();
            return;
        }


        edtName = (EditText)findViewById(R.id.edtName);
        edtPhone = (EditText)findViewById(R.id.edtPhone);
        edtAddress = (EditText)findViewById(R.id.edtAddress);
		
		edtPostalCode = (EditText) findViewById(R.id.edtPostalCode);
        btnCountry = (BootstrapButton)findViewById(R.id.btnCountry);
        btnState = (BootstrapButton)findViewById(R.id.btnState);
        btnCity = (BootstrapButton)findViewById(R.id.btnCity);
        btnSubdistrict = (BootstrapButton)findViewById(R.id.btnSubdistrict);

        layoutDropship = (LinearLayout)findViewById(R.id.layoutDropShip);

        edtDropshipSender = (EditText)findViewById(R.id.edtDropshipSender);
        edtDropshipPhone = (EditText)findViewById(R.id.edtDropshipPhone);
        edtDropshipStore = (EditText)findViewById(R.id.edtDropshipStore);

        // Fields are filled from the order so that returning to this screen shows what was entered
        // before.
        edtName.setText(mOrder.getShippingTo());
        edtPhone.setText(mOrder.getShippingPhone());
        edtAddress.setText(mOrder.getShippingAddress());
        edtPostalCode.setText(mOrder.getShippingPostalCode());

        edtDropshipSender.setText(mOrder.getDropShipSender());
        edtDropshipPhone.setText(mOrder.getDropShipPhone());
        edtDropshipStore.setText(mOrder.getDropShipStore());

        // The dropship section is hidden unless the flag equals exactly 1, but its fields are
        // still filled here and still copied into the order on submit.
        if (store.getDropshipEnabled() != 1) {
            layoutDropship.setVisibility(View.GONE);
        }

        // A saved country name wins; otherwise the store's country is used. For example, a new
        // order with an empty country name shows the store's country name and takes the store's
        // country id.
        if (mOrder.getShippingCountryName() != null && mOrder.getShippingCountryName().length() > 0) {
            btnCountry.setText(mOrder.getShippingCountryName());
            mCountryID = mOrder.getShippingCountryID();
        } else {
            btnCountry.setText(store.getCountryName());
            mCountryID = store.getCountryId();
        }

        // With no saved state the city button is disabled, since loadCities needs a state ID; the
        // same holds for the subdistrict button when no city is saved.
        if (mOrder.getShippingStateName() != null && mOrder.getShippingStateName().length() > 0) {
            btnState.setText(mOrder.getShippingStateName());
            mStateID = mOrder.getShippingStateID();
        } else {
            btnState.setText(getString(R.string.select_state_or_province));
            btnCity.setEnabled(false);
        }

        if (mOrder.getShippingCityName() != null && mOrder.getShippingCityName().length() > 0) {
            btnCity.setText(mOrder.getShippingCityName());
            mCityID = mOrder.getShippingCityID();
        } else {
            btnCity.setText(getString(R.string.select_city));
            btnSubdistrict.setEnabled(false);
        }

        if (mOrder.getShippingSubdistrictName() != null && mOrder.getShippingSubdistrictName().length() > 0) {
            btnSubdistrict.setText(mOrder.getShippingSubdistrictName());
            mSubdistrictID = mOrder.getShippingSubdistrictID();
        } else {
            btnSubdistrict.setText(getString(R.string.select_district));
        }

        // Each picker fetches its list from the server on every tap; nothing is reused from an
        // earlier fetch.
        btnCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCountries();
            }
        });

        btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStates();
            }
        });

        btnCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCities();
            }
        });

        btnSubdistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubdistricts();
            }
        });

        // ENDLESS mode turns any progress between 1 and 99 into a spinning indicator; the loaders
        // set 50 to start it and 0 to stop it.
        btnUpdate = (ActionProcessButton)findViewById(R.id.btnUpdate);
        btnUpdate.setMode(ActionProcessButton.Mode.ENDLESS);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validating so that error popups and messages are
                // not covered.
                Helper.hideSoftKeyboard(CartShippingAddressActivity.this);
                validator.validate();
            }
        });
    }

    /**
     * This also runs right after onCreate, so on first open the order is read twice.
     */
    @Override
    public void onResume(){
        super.onResume();

        try {
            // The order is re-read on each resume so that changes made on later screens are picked
            // up. No order or a total of 0 means the cart has nothing left to ship, so the screen
            // closes.
            mOrder = DataAccess.getOrder(getBaseContext(), false);

            if (mOrder == null || mOrder.getTotalAmount() == 0) {
                finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Every menu item, including the home-up arrow, simply closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();

        return true;
    }

    /**
     * Region IDs and fetched lists are not put in the bundle; after recreation onCreate rebuilds
     * the form from the stored order.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts the access token, the encrypted token and the platform to the countries endpoint; all
     * five buttons are disabled while the request runs, so a second load or a submit cannot start
     * in the meantime.
     */
    private void loadCountries() {
        String url = MainActivity.GetAPIUrl("store/countries");

        btnUpdate.setEnabled(false);
        btnCountry.setEnabled(false);
        btnState.setEnabled(false);
        btnCity.setEnabled(false);
        btnSubdistrict.setEnabled(false);
        btnUpdate.setProgress(50);
        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // Buttons are re-enabled and the spinner stopped before the result is
                        // checked, so both the error and success paths leave the screen usable.
                        btnUpdate.setEnabled(true);
                        btnCountry.setEnabled(true);
                        btnState.setEnabled(true);
                        btnCity.setEnabled(true);
                        btnSubdistrict.setEnabled(true);
                        btnUpdate.setProgress(0);

                        // On a failed request an alert is shown and the update button gets its
                        // label back; the cached list and the current choice are left unchanged.
                        if (e != null) {
                            AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            btnUpdate.setProgress(0);
                            btnUpdate.setText(R.string.update);
                        } else {
                            // A TypeToken is needed because the List's element type is erased at
                            // runtime; Gson needs the full List<Country> type to build Country
                            // objects rather than generic maps.
                            Type listType = new TypeToken<List<Country>>() {}.getType();
                            mCountries = new Gson().fromJson(result, listType);

                            // Names are added in the same order as mCountries, so the index the
                            // dialog returns points at the matching Country.
                            List<String> lstCountryName = new ArrayList<String>();
                            for (Country country : mCountries) {
                                lstCountryName.add(country.getName());
                            }

                            ListDialogFragment.createBuilder(CartShippingAddressActivity.this, getSupportFragmentManager())
                                    .setRequestCode(LIST_COUNTRY_REQUEST_CODE)
                                    .setTitle(getString(R.string.please_select))
                                    .setItems(lstCountryName.toArray(new String[lstCountryName.size()]))
                                    .show();
                        }
                    }
                });
    }

    /**
     * Same pattern as loadCountries, with the list scoped to the current mCountryID.
     */
    private void loadStates() {
        String url = MainActivity.GetAPIUrl("store/states");

        btnUpdate.setEnabled(false);
        btnCountry.setEnabled(false);
        btnState.setEnabled(false);
        btnCity.setEnabled(false);
        btnSubdistrict.setEnabled(false);
        btnUpdate.setProgress(50);
        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("country_id", mCountryID)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        btnUpdate.setEnabled(true);
                        btnCountry.setEnabled(true);
                        btnState.setEnabled(true);
                        btnCity.setEnabled(true);
                        btnSubdistrict.setEnabled(true);
                        btnUpdate.setProgress(0);

                        if (e != null) {
                            AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            btnUpdate.setProgress(0);
                            btnUpdate.setText(R.string.update);
                        } else {
                            // The parsed states replace mStates, which onListItemSelected indexes
                            // with the position the user picks.
                            Type listType = new TypeToken<List<State>>() {}.getType();
                            mStates = new Gson().fromJson(result, listType);

                            List<String> lstStateName = new ArrayList<String>();
                            for (State state : mStates) {
                                lstStateName.add(state.getName());
                            }

                            ListDialogFragment.createBuilder(CartShippingAddressActivity.this, getSupportFragmentManager())
                                    .setRequestCode(LIST_STATE_REQUEST_CODE)
                                    .setTitle(getString(R.string.please_select))
                                    .setItems(lstStateName.toArray(new String[lstStateName.size()]))
                                    .show();
                        }
                    }
                });
    }

    /**
     * Without a chosen state only an alert is shown and no request is sent; otherwise the state ID
     * is sent as a decimal string, for example 12 becomes "12".
     */
    private void loadCities() {
        if (mStateID == 0) {
            AppMsg.makeText(this, getString(R.string.error_state_or_province_required), AppMsg.STYLE_ALERT).show();
        } else {
            String url = MainActivity.GetAPIUrl("store/cities");

            btnCountry.setEnabled(false);
            btnState.setEnabled(false);
            btnCity.setEnabled(false);
            btnSubdistrict.setEnabled(false);
            btnUpdate.setEnabled(false);
            btnUpdate.setProgress(50);
            Ion.with(this)
                    .load(url)
                    .setBodyParameter("token", GlobalVars.access_token)
                    .setBodyParameter("enc_token", Helper.getEncryptedToken())
                    .setBodyParameter("platform", GlobalVars.platform)
                    .setBodyParameter("state_id", String.valueOf(mStateID))
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            btnCountry.setEnabled(true);
                            btnState.setEnabled(true);
                            btnCity.setEnabled(true);
                            btnSubdistrict.setEnabled(true);
                            btnUpdate.setEnabled(true);
                            btnUpdate.setProgress(0);

                            if (e != null) {
                                AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                                btnUpdate.setText(R.string.update);
                            } else {
                                // Parsing follows the same TypeToken approach as the other
                                // loaders, here producing City objects for mCities.
                                Type listType = new TypeToken<List<City>>() {}.getType();
                                mCities = new Gson().fromJson(result, listType);

                                List<String> lstCityName = new ArrayList<String>();
                                for (City city : mCities) {
                                    lstCityName.add(city.getName());
                                }

                                ListDialogFragment.createBuilder(CartShippingAddressActivity.this, getSupportFragmentManager())
                                        .setRequestCode(LIST_CITY_REQUEST_CODE)
                                        .setTitle(getString(R.string.please_select))
                                        .setItems(lstCityName.toArray(new String[lstCityName.size()]))
                                        .show();
                            }
                        }
                    });
        }
    }

    /**
     * Needs a chosen city in the same way loadCities needs a state; with mCityID at 0 only an
     * alert is shown.
     */
    private void loadSubdistricts() {
        if (mCityID == 0) {
            AppMsg.makeText(this, getString(R.string.error_city_required), AppMsg.STYLE_ALERT).show();
        } else {
            String url = MainActivity.GetAPIUrl("store/subdistricts");

            btnCountry.setEnabled(false);
            btnState.setEnabled(false);
            btnCity.setEnabled(false);
            btnSubdistrict.setEnabled(false);
            btnUpdate.setEnabled(false);
            btnUpdate.setProgress(50);
            Ion.with(this)
                    .load(url)
                    .setBodyParameter("token", GlobalVars.access_token)
                    .setBodyParameter("enc_token", Helper.getEncryptedToken())
                    .setBodyParameter("platform", GlobalVars.platform)
                    .setBodyParameter("city_id", String.valueOf(mCityID))
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            btnState.setEnabled(true);
                            btnCountry.setEnabled(true);
                            btnCity.setEnabled(true);
                            btnSubdistrict.setEnabled(true);
                            btnUpdate.setEnabled(true);
                            btnUpdate.setProgress(0);

                            if (e != null) {
                                AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                                btnUpdate.setText(R.string.update);
                            } else {
                                // The parsed subdistricts replace mSubdistricts, and the names go
                                // into the dialog in the same order.
                                Type listType = new TypeToken<List<Subdistrict>>() {}.getType();
                                mSubdistricts = new Gson().fromJson(result, listType);

                                List<String> lstSubdistrictName = new ArrayList<String>();
                                for (Subdistrict subdistrict : mSubdistricts) {
                                    lstSubdistrictName.add(subdistrict.getName());
                                }

                                ListDialogFragment.createBuilder(CartShippingAddressActivity.this, getSupportFragmentManager())
                                        .setRequestCode(LIST_SUBDISTRICT_REQUEST_CODE)
                                        .setTitle(getString(R.string.please_select))
                                        .setItems(lstSubdistrictName.toArray(new String[lstSubdistrictName.size()]))
                                        .show();
                            }
                        }
                    });
        }
    }

    /**
     * Called after the form has been copied into the order; it either skips rates and opens the
     * review, or fetches rates and shows them for choosing.
     */
    private void loadShippingTariffs() {
        // No shipping needed: the courier id and name are cleared and the order is saved before
        // the review opens, so the review sees no courier.
        if (notRequireShipping) {
            mOrder.setShippingCourierId(null);
            mOrder.setShippingCourierName(null);
            mOrder.save();

            Intent intent = new Intent(CartShippingAddressActivity.this, CartReviewActivity.class);
            startActivity(intent);
        } else {
            // Rates depend on the destination country, city, subdistrict, postal code and the
            // order's total weight; unset city or subdistrict IDs are sent as "0".
            String url = MainActivity.GetAPIUrl("order/shippingrates");

            // Only the update button is disabled here, since the region pickers do not feed this
            // request while it runs.
            btnUpdate.setEnabled(false);
            btnUpdate.setProgress(50);
            Ion.with(this)
                    .load(url)
                    .setBodyParameter("token", GlobalVars.access_token)
                    .setBodyParameter("enc_token", Helper.getEncryptedToken())
                    .setBodyParameter("platform", GlobalVars.platform)
                    .setBodyParameter("scountry_id", mCountryID)
                    .setBodyParameter("scity_id", String.valueOf(mCityID))
                    .setBodyParameter("ssubdistrict_id", String.valueOf(mSubdistrictID))
                    .setBodyParameter("scountry_id", mCountryID)
                    .setBodyParameter("postal_code", edtPostalCode.getText().toString())
                    .setBodyParameter("total_weight", String.valueOf(mOrder.getTotalWeight()))
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            btnUpdate.setEnabled(true);
                            btnUpdate.setProgress(0);

                            if (e != null) {
                                // An empty postal code only changes which message a failed request
                                // shows; the request itself is sent either way.
                                if(edtPostalCode.getText().length() ==0 ){
                                    AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_postal_code_required), AppMsg.STYLE_ALERT).show();
                                }else{
                                    AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();

                                }
                                btnUpdate.setText(R.string.update);
                            } else {
                                // The rates go to ShippingRateDialogFragment, and the chosen one
                                // comes back through onPositiveButtonClicked with
                                // LIST_SHIPPING_RATE_REQUEST_CODE.
                                Type listType = new TypeToken<List<ShippingRate>>() {}.getType();
                                mShippingRates = new Gson().fromJson(result, listType);

                                ShippingRateDialogFragment.show(CartShippingAddressActivity.this, LIST_SHIPPING_RATE_REQUEST_CODE, mShippingRates, getString(R.string.shipping_tariff));
                            }
                        }
                    });
        }
    }

    @Override
    public void onValidationSucceeded() {
        // For country "ID" all three region levels are required and are checked from the top down,
        // so only the first missing level is reported; other countries skip these checks.
        if ("ID".equals(mCountryID)) {
            if (mStateID == 0) {
                AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_state_or_province_required), AppMsg.STYLE_ALERT).show();
                return;
            }

            if (mCityID == 0) {
                AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_city_required), AppMsg.STYLE_ALERT).show();
                return;
            }

            if (mSubdistrictID == 0) {
                AppMsg.makeText(CartShippingAddressActivity.this, getString(R.string.error_district_required), AppMsg.STYLE_ALERT).show();
                return;
            }
        }

        // The form is copied into the order before rates are fetched, so the entered address is
        // kept even if the rate request fails.
        mOrder.setShippingTo(edtName.getText().toString());
        mOrder.setShippingPhone(edtPhone.getText().toString());
        mOrder.setShippingAddress(edtAddress.getText().toString());
        mOrder.setShippingPostalCode(edtPostalCode.getText().toString());
        mOrder.setShippingCountryID(mCountryID);
        mOrder.setShippingCountryName(btnCountry.getText().toString());

        // A name is stored only when its ID is above 0; otherwise an empty string is stored so
        // that button text such as "-" or a select prompt is never saved as a name. For example,
        // after choosing a country other than "ID" all three IDs are 0 and all three names are
        // saved as "".
        mOrder.setShippingStateID(mStateID);
        if (mStateID > 0) {
            mOrder.setShippingStateName(btnState.getText().toString());
        } else {
            mOrder.setShippingStateName("");
        }

        mOrder.setShippingCityID(mCityID);
        if (mCityID > 0) {
            mOrder.setShippingCityName(btnCity.getText().toString());
        } else {
            mOrder.setShippingCityName("");
        }

        mOrder.setShippingSubdistrictID(mSubdistrictID);
        if (mSubdistrictID > 0) {
            mOrder.setShippingSubdistrictName(btnSubdistrict.getText().toString());
        } else {
            mOrder.setShippingSubdistrictName("");
        }

        mOrder.setDropShipSender(edtDropshipSender.getText().toString());
        mOrder.setDropShipPhone(edtDropshipPhone.getText().toString());
        mOrder.setDropShipStore(edtDropshipStore.getText().toString());

        // The order is saved in the background here; both paths that follow later call save()
        // again on the same order after further changes.
        mOrder.saveAsync();

        loadShippingTariffs();
    }

    /**
     * Saripaar reports the failing view and rule; for an EditText the rule's message is shown as
     * the field's error and focus moves there.
     */
    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        }
    }

    /**
     * number is the position picked in the dialog that requestCode identifies, and it indexes the
     * list that dialog was built from.
     */
    @Override
    public void onListItemSelected(String value, int number, int requestCode) {
        if (requestCode == LIST_COUNTRY_REQUEST_CODE) {
            Country country = mCountries.get(number);

            // Changing the country clears the state, city and subdistrict IDs, since they belong
            // to the old country.
            mCountryID = country.getId();
            mStateID = 0;
            mCityID = 0;
            mSubdistrictID = 0;

            btnCountry.setText(country.getName());
            // For countries other than "ID" the region buttons show "-", because no region is
            // required there; for "ID" they show select prompts.
            if (!"ID".equals(mCountryID)) {
                btnState.setText("-");
                btnCity.setText("-");
                btnSubdistrict.setText("-");
            } else {
                btnState.setText(getString(R.string.select_state_or_province));
                btnCity.setText(getString(R.string.select_city));
                btnSubdistrict.setText(getString(R.string.select_district));
            }
        } else if (requestCode == LIST_STATE_REQUEST_CODE) {
            // Changing the state clears city and subdistrict, whose lists depend on the state.
            State state = mStates.get(number);

            mStateID = state.getId();
            mCityID = 0;
            mSubdistrictID = 0;

            btnState.setText(state.getName());
            btnCity.setText(getString(R.string.select_city));
            btnSubdistrict.setText(getString(R.string.select_district));
        } else if (requestCode == LIST_CITY_REQUEST_CODE) {
            // Changing the city clears only the subdistrict.
            City city = mCities.get(number);

            mCityID = city.getId();
            mSubdistrictID = 0;

            btnCity.setText(city.getName());
            btnSubdistrict.setText(getString(R.string.select_district));
        } else if (requestCode == LIST_SUBDISTRICT_REQUEST_CODE) {
            // The subdistrict is the lowest level, so nothing else is reset.
            Subdistrict subdistrict = mSubdistricts.get(number);

            mSubdistrictID = subdistrict.getId();

            btnSubdistrict.setText(subdistrict.getName());
        }
    }

    /**
     * Only the rate dialog's request code is handled; value is then the ShippingRate the user
     * chose, which the cast relies on.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Object value) {
        if (requestCode == LIST_SHIPPING_RATE_REQUEST_CODE) {
            ShippingRate shippingRate = (ShippingRate) value;

            // Courier, service type, estimated days and total tariff are all copied so the review
            // screen can show the chosen shipping.
            mOrder.setShippingCourierId(shippingRate.getCourierId());
            mOrder.setShippingCourierName(shippingRate.getCourierName());
            mOrder.setShippingServiceType(shippingRate.getType());
            mOrder.setShippingEtdDays(shippingRate.getEtdDays());
            mOrder.setShippingCost(shippingRate.getTotalTariff());

            // recalculate runs before save so that the stored totals include the new shipping
            // cost.
            mOrder.recalculate();
            mOrder.save();

            Intent intent = new Intent(CartShippingAddressActivity.this, CartReviewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Cancelling the rate dialog leaves the order as it is and keeps the user on this screen.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }
}
