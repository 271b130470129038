/*
 * Lets the user edit the address of the user saved under "pref:user", filling the form from that
 * stored user and taking the stored store's country when the user has none. State, city and
 * subdistrict are picked in a cascade: a button posts the parent ID to a server endpoint, Gson
 * turns the JSON array reply into a list held in a field, and a list dialog shows the names.
 * onListItemSelected maps the chosen index back into that list and clears every level below it.
 * The update button runs the validator, and onValidationSucceeded requires all three IDs to be
 * non-zero before posting the address and saving the returned user back to preferences.
 */
package com.zalmetra.olseramobile;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.zalmetra.olseramobile.model.City;
import com.zalmetra.olseramobile.model.State;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.Subdistrict;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the validator's listener and the list dialog's listener, so form checks and every
 * picker selection call back into this one instance and share its ID fields.
 */
public class ProfileAddressEditActivity extends AppCompatActivity implements Validator.ValidationListener, IListDialogListener {
    private Validator validator;
    User mUser;

    /**
     * Only the address field carries a validation rule, so the postal code is sent as typed, even
     * when empty.
     */
    @Required(order = 1, messageResId = R.string.error_required)
    private EditText edtAddress;
    private EditText edtPostalCode;
    private BootstrapButton btnCountry;
    private BootstrapButton btnState;
    private BootstrapButton btnCity;
    private BootstrapButton btnSubdistrict;
    private ActionProcessButton btnUpdate;

    /**
     * Kept as a String, unlike the numeric IDs below, and posted as is for both the state list and
     * the update.
     */
    String mCountryID;
    /**
     * The three request codes must stay distinct, because onListItemSelected uses them to tell
     * which list a selection belongs to.
     */
    private static final int LIST_STATE_REQUEST_CODE = 1;
    /**
     * Holds the most recently loaded states; the dialog returns only an index, which is looked up
     * in this list.
     */
    List<State> mStates;
    /**
     * Zero means no state chosen, which is also the field's default; loadCities and
     * onValidationSucceeded both treat zero as missing.
     */
    long mStateID;

    private static final int LIST_CITY_REQUEST_CODE = 2;
    List<City> mCities;
    long mCityID;

    private static final int LIST_SUBDISTRICT_REQUEST_CODE = 3;
    List<Subdistrict> mSubdistricts;
    long mSubdistrictID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the orientation according to a resource flag, so each configuration uses one fixed
        // orientation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The validator reads the annotated fields only when validate() runs, so it is safe to
        // create it before those fields are assigned below.
        validator = new Validator(this);
        validator.setValidationListener(this);

        setContentView(R.layout.profile_address_edit_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.edit_address));


        // mUser is used below without a null check, so a user object must already be saved under
        // this key before this screen opens.
        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
        mUser = complexPrefenreces.getObject("user", User.class);

        // The store is read only to supply the country fallback below.
        ComplexPreferences storePreferences = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:store", MODE_PRIVATE);
        Store store = storePreferences.getObject("store", Store.class);

        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtPostalCode = (EditText) findViewById(R.id.edtPostalCode);
        btnCountry = (BootstrapButton) findViewById(R.id.btnCountry);
        btnState = (BootstrapButton) findViewById(R.id.btnState);
        btnCity = (BootstrapButton) findViewById(R.id.btnCity);
        btnSubdistrict = (BootstrapButton) findViewById(R.id.btnSubdistrict);

        edtAddress.setText(mUser.getAddress());
        edtPostalCode.setText(mUser.getPostalCode());

        // A null or empty user country falls back to the store's country. For example, a user
        // country name of "" shows the store's country name and uses its ID.
        if(mUser.getCountryName()!=null && mUser.getCountryName().length()>0)
        {
            btnCountry.setText(mUser.getCountryName());
            mCountryID = mUser.getCountryId();
        }
        else
        {
            btnCountry.setText(store.getCountryName());
            mCountryID = store.getCountryId();
        }

        // With no stored state, mStateID stays 0 and the city button is disabled, because a city
        // list can only be requested for a chosen state.
        if(mUser.getStateName()!=null && mUser.getStateName().length()>0)
        {
            btnState.setText(mUser.getStateName());
            mStateID = mUser.getStateId();
        }
        else
        {
            btnState.setText(getString(R.string.select_state_or_province));
            btnCity.setEnabled(false);
        }

        // With no stored city, mCityID stays 0 and the subdistrict button is disabled for the same
        // reason.
        if(mUser.getCityName()!=null && mUser.getCityName().length()>0)
        {
            btnCity.setText(mUser.getCityName());
            mCityID = mUser.getCityId();
        }
        else
        {
            btnCity.setText(getString(R.string.select_city));
            btnSubdistrict.setEnabled(false);
        }

        // With no stored subdistrict, mSubdistrictID stays 0, and onValidationSucceeded will
        // refuse to save until one is picked.
        if(mUser.getSubdistrictName()!=null && mUser.getSubdistrictName().length()>0)
        {
            btnSubdistrict.setText(mUser.getSubdistrictName());
            mSubdistrictID = mUser.getSubdistrictId();
        }
        else
        {
            btnSubdistrict.setText(getString(R.string.select_district));
        }

        // Each picker button loads its list from the server before showing a dialog, so the list
        // is fetched again on every tap.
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

        btnUpdate = (ActionProcessButton) findViewById(R.id.btnUpdate);
        // Below, progress 50 marks a request in flight, 0 returns the button to normal, and 100
        // marks a successful save.
        btnUpdate.setMode(ActionProcessButton.Mode.ENDLESS);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideSoftKeyboard(ProfileAddressEditActivity.this);
                // validate() reports back through onValidationSucceeded or onValidationFailed
                // below.
                validator.validate();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen without saving.
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void loadStates()
    {
        // All four buttons are disabled while the request runs, so no second list can be requested
        // and nothing can be saved mid-load.
        String api_url = MainActivity.GetAPIUrl("store/states");
        btnUpdate.setEnabled(false);
        btnState.setEnabled(false);
        btnCity.setEnabled(false);
        btnSubdistrict.setEnabled(false);
        btnUpdate.setProgress(50);

        Ion.with(this)
                .load(api_url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("country_id", mCountryID)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // Every button is re-enabled whatever the outcome, including ones onCreate
                        // disabled. For example, with no stored state the city button becomes
                        // clickable after states load, but loadCities still checks mStateID first.
                        btnUpdate.setEnabled(true);
                        btnState.setEnabled(true);
                        btnCity.setEnabled(true);
                        btnSubdistrict.setEnabled(true);
                        btnUpdate.setProgress(0);

                        if (e != null)
                        {
                            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT);
                            appMsg.show();
                            btnUpdate.setProgress(0);
                            btnUpdate.setText(R.string.update);
                            return;
                        }
                        else {
                            // A TypeToken is needed because the element type of a generic List is
                            // erased at runtime and Gson must know to build State objects.
                            Type type = new TypeToken<List<State>>(){}.getType();
                            mStates = new Gson().fromJson(result, type);

                            List<String> lstStateName = new ArrayList<String>();

                            // Names are added in list order, so the index the dialog returns is
                            // also the index into mStates.
                            for(int i = 0; i < mStates.size(); i++)
                            {
                                State state = mStates.get(i);
                                lstStateName.add(state.getName());
                            }

                            // The request code tags this dialog so that onListItemSelected handles
                            // the choice as a state.
                            ListDialogFragment.createBuilder(ProfileAddressEditActivity.this, getSupportFragmentManager())
                                    .setRequestCode(LIST_STATE_REQUEST_CODE)
                                    .setTitle(getString(R.string.please_select))
                                    .setItems(lstStateName.toArray(new String[lstStateName.size()]))
                                    .show();
                        }
                    }
                });
    }

    private void loadCities()
    {
        // A state must be chosen first; without one, an alert is shown and no request is sent.
        if(mStateID == 0)
        {
            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_state_or_province_required), AppMsg.STYLE_ALERT);
            appMsg.show();
            return;
        }
        // Same flow as loadStates, except the state ID is posted and the reply fills mCities.
        String api_url = MainActivity.GetAPIUrl("store/cities");
        btnState.setEnabled(false);
        btnCity.setEnabled(false);
        btnSubdistrict.setEnabled(false);
        btnUpdate.setEnabled(false);
        btnUpdate.setProgress(50);

        Ion.with(this)
                .load(api_url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("state_id", String.valueOf(mStateID))
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        btnState.setEnabled(true);
                        btnCity.setEnabled(true);
                        btnSubdistrict.setEnabled(true);
                        btnUpdate.setEnabled(true);
                        btnUpdate.setProgress(0);

                        if (e != null)
                        {
                            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT);
                            appMsg.show();
                            btnUpdate.setText(R.string.update);
                            return;
                        }
                        else {
                            Type type = new TypeToken<List<City>>(){}.getType();
                            mCities = new Gson().fromJson(result, type);

                            List<String> lstCityName = new ArrayList<String>();

                            for(int i = 0; i < mCities.size(); i++)
                            {
                                City city = mCities.get(i);
                                lstCityName.add(city.getName());
                            }

                            ListDialogFragment.createBuilder(ProfileAddressEditActivity.this, getSupportFragmentManager())
                                    .setRequestCode(LIST_CITY_REQUEST_CODE)
                                    .setTitle(getString(R.string.please_select))
                                    .setItems(lstCityName.toArray(new String[lstCityName.size()]))
                                    .show();
                        }
                    }
                });
    }

    private void loadSubdistricts()
    {
        // A city must be chosen first; without one, an alert is shown and no request is sent.
        if(mCityID == 0)
        {
            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_city_required), AppMsg.STYLE_ALERT);
            appMsg.show();
            return;
        }
        // Same flow as loadCities, except the city ID is posted and the reply fills mSubdistricts.
        String api_url = MainActivity.GetAPIUrl("store/subdistricts");
        btnState.setEnabled(false);
        btnCity.setEnabled(false);
        btnSubdistrict.setEnabled(false);
        btnUpdate.setEnabled(false);
        btnUpdate.setProgress(50);

        Ion.with(this)
                .load(api_url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("city_id", String.valueOf(mCityID))
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        btnState.setEnabled(true);
                        btnCity.setEnabled(true);
                        btnSubdistrict.setEnabled(true);
                        btnUpdate.setEnabled(true);
                        btnUpdate.setProgress(0);

                        if (e != null)
                        {
                            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT);
                            appMsg.show();
                            btnUpdate.setText(R.string.update);
                            return;
                        }
                        else {
                            Type type = new TypeToken<List<Subdistrict>>(){}.getType();
                            mSubdistricts = new Gson().fromJson(result, type);

                            List<String> lstSubdistrictName = new ArrayList<String>();

                            for(int i = 0; i < mSubdistricts.size(); i++)
                            {
                                Subdistrict subdistrict = mSubdistricts.get(i);
                                lstSubdistrictName.add(subdistrict.getName());
                            }

                            ListDialogFragment.createBuilder(ProfileAddressEditActivity.this, getSupportFragmentManager())
                                    .setRequestCode(LIST_SUBDISTRICT_REQUEST_CODE)
                                    .setTitle(getString(R.string.please_select))
                                    .setItems(lstSubdistrictName.toArray(new String[lstSubdistrictName.size()]))
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onValidationSucceeded() {

        // The IDs are checked in cascade order, so only the first missing level is reported. For
        // example, with a state chosen but no city, only the city message appears.
        if(mStateID == 0)
        {
            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_state_or_province_required), AppMsg.STYLE_ALERT);
            appMsg.show();
        }
        else if(mCityID == 0)
        {
            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_city_required), AppMsg.STYLE_ALERT);
            appMsg.show();
        }
        else if(mSubdistrictID == 0)
        {
            AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_district_required), AppMsg.STYLE_ALERT);
            appMsg.show();
        }
        else {

            // The checks above guarantee the state, city and subdistrict IDs sent here are
            // non-zero.
            // Email and user ID come from the stored user, not from any field.
            String api_url = MainActivity.GetAPIUrl("account/updateaddress");
            // Only the update button is disabled during the save; the picker buttons stay
            // clickable.
            btnUpdate.setEnabled(false);
            btnUpdate.setProgress(50);

            Ion.with(this)
                    .load(api_url)
                    .setBodyParameter("token", GlobalVars.access_token)
                    .setBodyParameter("enc_token", Helper.getEncryptedToken())
                    .setBodyParameter("platform", GlobalVars.platform)
                    .setBodyParameter("id", String.valueOf(mUser.getId()))
                    .setBodyParameter("address", edtAddress.getText().toString())
                    .setBodyParameter("postal_code", edtPostalCode.getText().toString())
                    .setBodyParameter("email", mUser.getEmail())
                    .setBodyParameter("country_id", mCountryID)
                    .setBodyParameter("state_id", String.valueOf(mStateID))
                    .setBodyParameter("city_id", String.valueOf(mCityID))
                    .setBodyParameter("subdistrict_id", String.valueOf(mSubdistrictID))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            btnUpdate.setEnabled(true);

                            // A transport or parse failure shows a generic alert and resets the
                            // button so the user can try again.
                            if (e != null) {
                                AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT);
                                appMsg.show();
                                btnUpdate.setProgress(0);
                                btnUpdate.setText(R.string.update);
                                return;
                            } else {
                                // The server reports a rejected update as a JSON object with an
                                // "error" key, whose text is shown to the user as is.
                                if (result.has("error")) {
                                    AppMsg appMsg = AppMsg.makeText(ProfileAddressEditActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT);
                                    appMsg.show();
                                    btnUpdate.setProgress(0);
                                    btnUpdate.setText(R.string.update);
                                    return;
                                } else {
                                    // The whole reply is parsed as a User and replaces the stored
                                    // user, so later screens that read "pref:user" see the new
                                    // address.
                                    User user = new Gson().fromJson(result, User.class);
                                    btnUpdate.setProgress(100);

                                    ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
                                    complexPrefenreces.putObject("user", user);
                                    complexPrefenreces.commit();

                                    // The screen closes only after a successful save; both failure
                                    // paths above leave it open for another attempt.
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Focus moves to the failing text field and the rule's message is shown there; failures on
        // views that are not EditTexts show nothing.
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        }
    }

    @Override
    public void onListItemSelected(final String value, final int number, final int requestCode) {
        if(requestCode == LIST_STATE_REQUEST_CODE)
        {
            State state = mStates.get(number);

            mStateID = state.getId();
            // A new state makes any earlier city and subdistrict invalid, so they are reset to 0
            // and their buttons to prompts. For example, changing the state after a full address
            // was picked forces the user to pick the city and subdistrict again before saving.
            mCityID = 0;
            mSubdistrictID = 0;

            btnState.setText(state.getName());
            btnCity.setText(getString(R.string.select_city));
            btnSubdistrict.setText(getString(R.string.select_district));
        }
        else if(requestCode == LIST_CITY_REQUEST_CODE)
        {
            City city = mCities.get(number);

            mCityID = city.getId();
            // A new city invalidates only the subdistrict; the chosen state is kept.
            mSubdistrictID = 0;

            btnCity.setText(city.getName());
            btnSubdistrict.setText(getString(R.string.select_district));
        }
        else if(requestCode == LIST_SUBDISTRICT_REQUEST_CODE)
        {
            Subdistrict subdistrict = mSubdistricts.get(number);

            // The deepest level has nothing below it to reset.
            mSubdistrictID = subdistrict.getId();

            btnSubdistrict.setText(subdistrict.getName());
        }
    }
}
