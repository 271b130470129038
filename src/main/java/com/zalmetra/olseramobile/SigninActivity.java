/*
 * Signs a customer in, either with email and password or through a Facebook login, then saves the
 * returned user and closes the screen. onCreate loads the Store saved in "pref:store", and its two
 * flags decide whether the up button and the sign-up row appear and where each success goes. The
 * sign-in button runs the annotation validator, whose success callback posts the credentials. The
 * Facebook callback fetches the profile and passes it to doLoginWithFbProfile. Both requests
 * handle responses the same way: failures re-enable the button and show an alert, and success
 * stores the user in "pref:user" and opens MainActivity or returns RESULT_OK.
 */
package com.zalmetra.olseramobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.ctrlplusz.anytextview.AnyTextView;
import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends AppCompatActivity implements Validator.ValidationListener{
    /**
     * The order values set the sequence in which the validator checks rules, so a blank email is
     * reported as required before its format is checked.
     */
    @Required(order = 1, messageResId = R.string.error_required)
    @Email(order = 2, messageResId = R.string.error_invalid_email)
    private EditText edtEmail;
    /**
     * The password rules (orders 3 and 4) run after both email rules, and only the first failing
     * rule is passed to onValidationFailed.
     */
    @Required(order = 3, messageResId = R.string.error_required)
    @Password(order = 4)
    private EditText edtPassword;
    private AnyTextView tvSignupNow;
    private AnyTextView tvForgotPassword;
    private ActionProcessButton btnSignIn;
    private LoginButton btnFacebook;
    /**
     * Loaded once in onCreate; its getBlockedCustomerRegistration and getSigninRequired values,
     * compared with 0 and 1, decide the layout and where both login paths send the user.
     */
    private Store mStore;
    /**
     * Created before the Facebook button registers its callback; onActivityResult must pass
     * results to it, or the login callback never runs.
     */
    private CallbackManager callbackManager;
    private Validator validator;

    public static final String TAG = SigninActivity.class.getSimpleName();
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
        // A boolean resource picks the locked orientation, so resource qualifiers decide between
        // portrait and landscape without code changes.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Reads the Store saved under key "store" in the "pref:store" file; its flags are read
        // again later in the click and response handlers.
        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(this.getBaseContext(), "pref:store", MODE_PRIVATE);
        mStore = complexPrefenreces.getObject("store", Store.class);

		validator = new Validator(this);
        validator.setValidationListener(this);
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.signin);

        // The up button appears only when both flags are 0; with blocked=0 and required=1 it stays
        // hidden.
        if(mStore.getBlockedCustomerRegistration() == 0 && mStore.getSigninRequired() == 0){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.signin));

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        tvSignupNow = (AnyTextView) findViewById(R.id.tvSignupNow);
        tvForgotPassword = (AnyTextView) findViewById(R.id.tvForgotPassword);
        btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
        // ENDLESS mode lets the progress values set later (50 while waiting, 100 on success, 0 on
        // failure) switch the button between its working, done and normal states.
        btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);

        LinearLayout layoutSignup = (LinearLayout) findViewById(R.id.layoutSignup);

        // Hides the whole sign-up row when registration is blocked, so the link below can't be
        // reached.
        if(mStore.getBlockedCustomerRegistration() == 1){
            layoutSignup.setVisibility(View.GONE);
        }

        btnFacebook = (LoginButton) findViewById(R.id.btnFacebook);

        // Callback registration
        btnFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
        // A successful Facebook login yields only an access token; the profile comes from a second
        // asynchronous Graph "me" request before the app's server is contacted.
        btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String fbId = "";
                        String fbName = "";
                        String fbEmail = "";

                        // The fields are read in the order id, name, email; if one is missing,
                        // getString throws and the later ones keep their empty defaults, so a
                        // missing email leads to the alert below.
                        try {
                            fbId = object.getString("id");
                            fbName = object.getString("name");
                            fbEmail = object.getString("email");
                        }catch (JSONException e){

                        }

                        // An empty email, whether absent from the response or not granted, stops
                        // the flow here and the server is never contacted.
                        if(fbEmail.isEmpty()){
                            AppMsg.makeText(SigninActivity.this, getString(R.string.could_not_retrieve_email_from_fb), AppMsg.STYLE_ALERT).show();
                        }else{
                            doLoginWithFbProfile(fbId, fbName, fbEmail);
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Asks the Graph API for these profile fields, although the callback reads only
                // id, name and email.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                AppMsg.makeText(SigninActivity.this, "Cancelled", AppMsg.STYLE_ALERT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                AppMsg.makeText(SigninActivity.this, "Facebook login error :" + exception.getLocalizedMessage(), AppMsg.STYLE_ALERT).show();
                Log.e("FB_E", exception.getLocalizedMessage());
            }
        });

        // validate ends in onValidationSucceeded or onValidationFailed; the login request is sent
        // only from the success callback.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideSoftKeyboard(SigninActivity.this);
                validator.validate();
            }
        });

        tvSignupNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When sign-in is required, the user goes straight to SignupActivity; otherwise
                // the caller gets RESULT_CANCELED with the extra "signup"=true, which sets this
                // case apart from a plain back press that carries no data.
                if(mStore.getSigninRequired() == 1){
                    Intent intent = new Intent(getBaseContext(), SignupActivity.class);
                    startActivity(intent);
                }else{
                    Intent data = new Intent();
                    data.putExtra("signup", true);
                    setResult(RESULT_CANCELED, data);
                }

                // Finishing in both branches removes this screen, so the user does not come back
                // to it after signing up.
                finish();
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SigninActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Every menu item, the up arrow included, just closes the screen without setting a result.
		finish();
		return true;
	}


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onValidationSucceeded() {
        // Posts the typed email and password to the account/login endpoint, together with the app
        // token, the encrypted token and the platform.
        String url = MainActivity.GetAPIUrl("account/login");

        // Disabling the button blocks a second submit while the request is pending; the callback
        // re-enables it first thing, on every path.
        btnSignIn.setEnabled(false);
        btnSignIn.setProgress(50);
        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("email", edtEmail.getText().toString())
                .setBodyParameter("password", edtPassword.getText().toString())
                .asJsonObject()
                .setCallback(
                        new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                btnSignIn.setEnabled(true);
                                // A network or parse failure arrives as a non-null exception and
                                // result is not read; the button goes back to progress 0 and its
                                // label is restored.
                                if (e != null) {
                                    AppMsg.makeText(SigninActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                                    btnSignIn.setProgress(0);
                                    btnSignIn.setText(R.string.signin);
                                    return;
                                }

                                // A JSON body with an "error" member means the login was rejected;
                                // that string is shown as it is and the screen stays open for
                                // another try.
                                if (result.has("error")) {
                                    String errorMsg = result.get("error").getAsString();
                                    AppMsg.makeText(SigninActivity.this, errorMsg, AppMsg.STYLE_ALERT).show();
                                    btnSignIn.setProgress(0);
                                    btnSignIn.setText(R.string.signin);
                                    return;
                                }
                                // Any other body is mapped onto User by Gson and stored as the
                                // logged-in user under "user" in "pref:user".
                                User user = new Gson().fromJson(result, User.class);


                                btnSignIn.setProgress(100);

                                ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
                                complexPrefenreces.putObject("user", user);
                                complexPrefenreces.commit();

                                // If either flag is 1, MainActivity is started; with both at 0 the
                                // caller gets RESULT_OK instead. For example, blocked=0 and
                                // required=0 returns to the launching screen.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the Facebook login activity's result to the callback manager, which then calls
        // the FacebookCallback registered on btnFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        }

    }

    /**
     * Called from the Graph request callback once an email is present. It posts the Facebook id,
     * name and email to account/fblogin, and its button handling, user storage and navigation
     * match onValidationSucceeded exactly.
     */
    public void doLoginWithFbProfile(String fbId, String fbName, String fbEmail){
        String url = MainActivity.GetAPIUrl("account/fblogin");
        btnSignIn.setEnabled(false);
        btnSignIn.setProgress(50);
        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("name", fbName)
                .setBodyParameter("email", fbEmail)
                .setBodyParameter("fb_id", fbId)
                .asJsonObject()
                .setCallback(
                        new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                btnSignIn.setEnabled(true);
                                if (e != null) {
                                    AppMsg.makeText(SigninActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                                    btnSignIn.setProgress(0);
                                    btnSignIn.setText(R.string.signin);
                                    return;
                                }

                                if (result.has("error")) {
                                    String errorMsg = result.get("error").getAsString();
                                    AppMsg.makeText(SigninActivity.this, errorMsg, AppMsg.STYLE_ALERT).show();
                                    btnSignIn.setProgress(0);
                                    btnSignIn.setText(R.string.signin);
                                    return;
                                }
                                User user = new Gson().fromJson(result, User.class);


                                btnSignIn.setProgress(100);

                                ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
                                complexPrefenreces.putObject("user", user);
                                complexPrefenreces.commit();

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
}
