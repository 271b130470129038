/*
 * Lets the user edit the name and phone of the user saved under "pref:user". The update button
 * hides the keyboard and runs the validator; on success, onValidationSucceeded posts the user ID,
 * the new name and phone, and the stored email to the profile endpoint. A reply with an "error"
 * key is shown to the user, and any other reply is saved as the new stored user before the screen
 * closes.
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

import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.zalmetra.olseramobile.model.User;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

public class ProfileEditActivity extends AppCompatActivity implements Validator.ValidationListener {
    private Validator validator;
    User mUser;
    /**
     * Only the name is required, so an empty phone is sent as is.
     */
    @Required(order = 1, messageResId = R.string.error_required)
    private EditText edtName;
    private EditText edtPhone;
    private ActionProcessButton btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        validator = new Validator(this);
        validator.setValidationListener(this);

        setContentView(R.layout.profile_edit_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.edit_profile));


        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
        // mUser is used without a null check, so a user must already be saved under this key
        // before this screen opens.
        mUser = complexPrefenreces.getObject("user", User.class);

        edtName = (EditText) findViewById(R.id.edtName);
        edtPhone = (EditText) findViewById(R.id.edtPhone);

        edtName.setText(mUser.getName());
        edtPhone.setText(mUser.getPhone());

        btnUpdate = (ActionProcessButton) findViewById(R.id.btnUpdate);
        btnUpdate.setMode(ActionProcessButton.Mode.ENDLESS);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideSoftKeyboard(ProfileEditActivity.this);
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

    @Override
    public void onValidationSucceeded() {
        // The ID and email always come from the stored user; only the name and phone come from the
        // form.
        String api_url = MainActivity.GetAPIUrl("account/updateprofile");
        btnUpdate.setEnabled(false);
        btnUpdate.setProgress(50);

        Ion.with(this)
                .load(api_url)
                .setBodyParameter("token", GlobalVars.access_token)
                .setBodyParameter("enc_token", Helper.getEncryptedToken())
                .setBodyParameter("platform", GlobalVars.platform)
                .setBodyParameter("id", String.valueOf(mUser.getId()))
                .setBodyParameter("name", edtName.getText().toString())
                .setBodyParameter("email", mUser.getEmail())
                .setBodyParameter("phone", edtPhone.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        btnUpdate.setEnabled(true);
                        
                        // A transport or parse failure shows a generic alert and resets the button
                        // so the user can retry.
                        if (e != null) {
                            AppMsg appMsg = AppMsg.makeText(ProfileEditActivity.this, getString(R.string.error_load_data), AppMsg.STYLE_ALERT);
                            appMsg.show();
                            btnUpdate.setProgress(0);
                            btnUpdate.setText(R.string.update);
                            return;
                        } else {
                            // The server signals a rejected update with an "error" key, whose text
                            // is shown as is.
                            if (result.has("error"))
                            {
                                AppMsg appMsg = AppMsg.makeText(ProfileEditActivity.this, result.get("error").getAsString(), AppMsg.STYLE_ALERT);
                                appMsg.show();
                                btnUpdate.setProgress(0);
                                btnUpdate.setText(R.string.update);
                                return;
                            }
                            else {
                                // The parsed reply replaces the stored user, so other screens that
                                // read "pref:user" see the new name and phone.
                                User user = new Gson().fromJson(result, User.class);

                                btnUpdate.setProgress(100);

                                ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
                                complexPrefenreces.putObject("user", user);
                                complexPrefenreces.commit();

                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Focus moves to the failing text field and the message appears there; failures on other
        // kinds of view show nothing.
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        }
    }
}
