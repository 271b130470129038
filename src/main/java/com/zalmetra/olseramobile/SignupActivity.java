/*
 * Registers a new customer account: it validates the form, posts it to the signup endpoint, and
 * saves the returned user under "pref:user", so signing up also signs the user in. onCreate loads
 * the Store from "pref:store"; its sign-in flag decides whether the up button is shown, and both
 * flags decide where a successful signup goes. The button runs the validator. Its success callback
 * builds the request, and its failure callback marks the first failing field.
 */
package com.zalmetra.olseramobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

public class SignupActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * The rules run in order: name, email, password, then the repeat check. Errors therefore
     * appear one at a time from top to bottom.
     */
    @Required(order = 1, messageResId = R.string.error_required)
    private EditText edtName;
    @Required(order = 2, messageResId = R.string.error_required)
    @Email(order = 3, messageResId = R.string.error_invalid_email)
    private EditText edtEmail;
    /**
     * Phone has no rules, so it is sent as typed, even when empty.
     */
    private EditText edtPhone;
    @Required(order = 4, messageResId = R.string.error_required)
    @Password(order = 5)
    private EditText edtPassword;
    @ConfirmPassword(order = 6)
    private EditText edtRepeatPassword;
    /**
     * Checked in onCreate; its state becomes the accept_newsletter value in the request.
     */
    private CheckBox chkSubscribe;
    private ActionProcessButton btnSignup;
    private Store mStore;
    private Validator validator;

    public static final String TAG = SignupActivity.class.getSimpleName();
    private static final String URI_SCHEME = "settings";
    private static final String URI_AUTHORITY = "account";
    public static final Uri URI =
            new Uri.Builder()
                    .scheme(URI_SCHEME)
                    .authority(URI_AUTHORITY)
                    .build();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(this.getBaseContext(), "pref:store", MODE_PRIVATE);
        mStore = complexPrefenreces.getObject("store", Store.class);

		validator = new Validator(this);
        validator.setValidationListener(this);

        setContentView(R.layout.signup);

        // Unlike sign-in, only the sign-in flag matters here: with required=1 the up button stays
        // hidden even when registration is open.
        if(mStore.getSigninRequired() == 0){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.signup));

        edtName = (EditText) findViewById(R.id.edtName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtRepeatPassword = (EditText) findViewById(R.id.edtRepeatPassword);
        chkSubscribe = (CheckBox) findViewById(R.id.chkSubscribe);
        // Subscribing is opt-out, since the box starts checked.
        chkSubscribe.setChecked(true);
        btnSignup = (ActionProcessButton) findViewById(R.id.btnSignup);
        btnSignup.setMode(ActionProcessButton.Mode.ENDLESS);

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideSoftKeyboard(SignupActivity.this);
                // Sends nothing itself; the request is built only in onValidationSucceeded.
                validator.validate();
            }
        });
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Any menu item, up included, closes the screen with no result set.
		finish();
		return true;
	}


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onValidationSucceeded() {
        String url = MainActivity.GetAPIUrl("account/signup");

        // The button stays disabled until the callback runs, which blocks a second submit;
        // progress 50 shows the working state.
        btnSignup.setEnabled(false);
        btnSignup.setProgress(50);

        // The server receives "1" when the box is checked and "0" otherwise.
        String accept_newsletter = "0";
        if(chkSubscribe.isChecked()){
            accept_newsletter = "1";
        }

        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("name", edtName.getText().toString())
                .setBodyParameter("email", edtEmail.getText().toString())
                .setBodyParameter("phone", edtPhone.getText().toString())
                .setBodyParameter("password", edtPassword.getText().toString())
                .setBodyParameter("accept_newsletter", accept_newsletter)
                .asJsonObject()
                .setCallback(
                        new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                btnSignup.setEnabled(true);
                                // A non-null exception means there is no usable response; the
                                // button is reset to progress 0 and its label restored.
                                if (e != null) {
                                    AppMsg.makeText(SignupActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                                    btnSignup.setProgress(0);
                                    btnSignup.setText(R.string.signup);
                                    return;
                                }

                                // An "error" member means the signup was rejected; the message is
                                // shown and the form keeps its input for another try.
                                if (result.has("error")) {
                                    String errorMsg = result.get("error").getAsString();
                                    AppMsg.makeText(SignupActivity.this, errorMsg, AppMsg.STYLE_ALERT).show();
                                    btnSignup.setProgress(0);
                                    btnSignup.setText(R.string.signup);
                                    return;
                                }
                                // Any other response is taken as the new user and stored, so later
                                // screens see the user as signed in.
                                User user = new Gson().fromJson(result, User.class);


                                btnSignup.setProgress(100);

                                ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
                                complexPrefenreces.putObject("user", user);
                                complexPrefenreces.commit();

                                // If either flag is 1, MainActivity is started. For example, when
                                // SigninActivity sent the user here because required=1, a
                                // successful signup leads straight into MainActivity. With both
                                // flags at 0, the caller gets RESULT_OK.
                                if(mStore.getBlockedCustomerRegistration() == 1 || mStore.getSigninRequired() == 1){

                                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                    startActivity(intent);

                                }else{
                                    Intent data = new Intent();
                                    setResult(RESULT_OK, data);
                                }

                                finish();
                            }
                        }
                );
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        }

    }

}
