/*
 * Shows the signed-in user, read from ComplexPreferences each time the screen comes to the front,
 * and opens the profile or address edit screens. It closes itself when no user with a non-zero id
 * is stored.
 */
package com.zalmetra.olseramobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.zalmetra.olseramobile.model.User;

/**
 * Shows the signed-in user's details and leads to the profile and address edit screens.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Found once in onCreate and filled again on each onResume.
     */
    private TextView tvName, tvEmail, tvPhone, tvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.profile_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_profile));

        tvName = (TextView) findViewById(R.id.tvName);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        // The edit screens are started without extras; onResume shows their changes when the user
        // comes back.
        findViewById(R.id.btnEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ProfileEditActivity.class));
            }
        });
        findViewById(R.id.btnEditAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ProfileAddressEditActivity.class));
            }
        });
    }

    /**
     * Read again on every return, so the edits made on the edit screens show at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The user is stored as an object under key "user" in the "pref:user" file. A missing
        // object or id 0 counts as signed out, and the screen closes before any view is filled.
        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(getBaseContext(), "pref:user", MODE_PRIVATE);
        User user = complexPrefenreces.getObject("user", User.class);
        if (user == null || user.getId() == 0) {
            finish();
            return;
        }

        tvName.setText(user.getName());
        tvEmail.setText(user.getEmail());
        tvPhone.setText(user.getPhone());

        // The non-empty parts, from street to postal code, joined by commas.
        StringBuilder address = new StringBuilder();
        for (String part : new String[] {user.getAddress(), user.getSubdistrictName(), user.getCityName(),
                user.getStateName(), user.getCountryName(), user.getPostalCode()}) {
            // Null and empty parts are skipped. For example, street "12 Main St", a null
            // subdistrict, city "Springfield" and the rest empty gives "12 Main St, Springfield".
            if (part != null && part.length() > 0) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        tvAddress.setText(address.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, Up included, closes the screen and is reported as handled.
        finish();
        return true;
    }
}
