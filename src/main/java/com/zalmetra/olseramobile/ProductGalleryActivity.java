/*
 * Shows a swipeable pager with one ProductPhotoFragment per URL in the "photosUrl" extra and opens
 * it at "selectedIndex". Up closes the screen.
 */
package com.zalmetra.olseramobile;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalmetra.olseramobile.fragment.ProductPhotoFragment;

import java.util.ArrayList;

/**
 * Pages through the full-size photos in the "photosUrl" extra, starting at "selectedIndex".
 */
public class ProductGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait_only resource chooses one fixed orientation, so the screen does not rotate
        // with the device.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.product_gallery_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry extras with "photosUrl". The adapter captures this list, so its
        // size is the page count.
        final ArrayList<String> photosUrl = getIntent().getExtras().getStringArrayList("photosUrl");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentStatePagerAdapter destroys fragments for far-off pages and calls getItem again
        // when they come back, so every call builds a fresh fragment.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ProductPhotoFragment fragment = new ProductPhotoFragment();
                fragment.setImageUrl(photosUrl.get(position));
                return fragment;
            }

            @Override
            public int getCount() {
                return photosUrl.size();
            }
        });

        // After recreation the pager restores its own page.
        if (savedInstanceState == null) {
            // getInt gives 0 when the key is absent, and ViewPager clamps the index into range.
            // For example, with 5 photos and selectedIndex 2 the third photo shows first.
            pager.setCurrentItem(getIntent().getExtras().getInt("selectedIndex"));
        }
    }

    /**
     * Only Up is handled here; the photo page handles its own save item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Returning super's result, normally false, lets the fragment's own menu handler receive
        // the item.
        return super.onOptionsItemSelected(item);
    }
}
