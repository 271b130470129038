/*
 * Asks the server to recover the password for an entered email address. A button tap hides the
 * keyboard and runs the Saripaar validator: the field must first be non-empty, then a valid email.
 * Only after validation passes is the address posted, with the session tokens and platform, to
 * account/recoverpassword, while the button is disabled and animating. On success the form is
 * hidden and a success text shown. On a failure the message appears and the button is reset so the
 * user can retry.
 */
package com.zalmetra.olseramobile;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ctrlplusz.anytextview.AnyTextView;
import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

/**
 * A screen that requests password recovery for an email address.
 */
public class ForgotPasswordActivity extends AppCompatActivity  implements
        Validator.ValidationListener {

    private static final String URI_SCHEME = "settings";
    private static final String URI_AUTHORITY = "account";

    public static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    public static final Uri URI = new Uri.Builder().scheme(URI_SCHEME).authority(URI_AUTHORITY).build();

    // UI references.
    @Required(order = 1, messageResId = R.string.error_required)
    @Email(order = 2, messageResId = R.string.error_invalid_email)
    private EditText edtEmail;
    /**
     * Shows progress while the recovery request is running.
     */
    private ActionProcessButton btnRetrievePassword;

    private AnyTextView tvSuccess;
    private LinearLayout layoutForm;

    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // validate() is only triggered by the button click, which comes after edtEmail has been
        // looked up below.
        validator = new Validator(this);
        validator.setValidationListener(this);

        setContentView(R.layout.forgot_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.forgotten_password));

        // Set up the recovery form.
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        tvSuccess = (AnyTextView) findViewById(R.id.tvSuccess);
        layoutForm = (LinearLayout)findViewById(R.id.layoutForm);

        btnRetrievePassword = (ActionProcessButton) findViewById(R.id.btnRetrievePassword);
        // In ENDLESS mode any progress between 1 and 99 plays an indeterminate animation; setting
        // it to 0 returns the button to its normal state.
        btnRetrievePassword.setMode(ActionProcessButton.Mode.ENDLESS);
        btnRetrievePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideSoftKeyboard(ForgotPasswordActivity.this);
                validator.validate();
            }
        });

    }

    /**
     * Any menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reached only when every annotated rule passes. The button stays disabled until the callback
     * runs, which blocks repeated taps.
     */
    @Override
    public void onValidationSucceeded() {

        String url = MainActivity.GetAPIUrl("account/recoverpassword");

        btnRetrievePassword.setEnabled(false);
        btnRetrievePassword.setProgress(50);

        Ion.with(this)
                .load(url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("email", edtEmail.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // Re-enabled for every outcome; on success the button disappears with the
                        // hidden form anyway.
                        btnRetrievePassword.setEnabled(true);

                        // Both failure paths reset progress to 0 and restore the button label,
                        // leaving the form ready for another attempt.
                        if(e != null) {
                            AppMsg.makeText(ForgotPasswordActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT).show();
                            btnRetrievePassword.setProgress(0);
                            btnRetrievePassword.setText(R.string.recover_password);
                        } else if(result.has("error")) {
                            AppMsg.makeText(ForgotPasswordActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                            btnRetrievePassword.setProgress(0);
                            btnRetrievePassword.setText(R.string.recover_password);
                        } else {
                            // The form is replaced by the success message; the screen has no path
                            // back to the form.
                            layoutForm.setVisibility(View.GONE);
                            tvSuccess.setVisibility(View.VISIBLE);
                        }
                    }
                });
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
