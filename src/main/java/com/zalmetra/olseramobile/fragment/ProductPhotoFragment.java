/*
 * Shows one product photo in a zoomable image view and lets the user save it to the device
 * gallery. The URL comes from setImageUrl before the view is built, or from the saved state after
 * recreation. onCreateView starts an asynchronous load, and its callback keeps the bitmap and
 * hands it to the view. The save menu action checks the storage-write permission and asks for it
 * if missing; it saves either at once or from the permission result. Saving reads only the kept
 * bitmap, so it does nothing until the load has finished.
 */
package com.zalmetra.olseramobile.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmetra.olseramobile.R;

public class ProductPhotoFragment extends Fragment {
    /**
     * Key under which the URL is written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String BUNDLE_IMAGE_URL = "image_url";
    /**
     * Request code matched in onRequestPermissionsResult so that only the storage request made
     * here triggers a save.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 100;
    private SubsamplingScaleImageView _imageView;
    private String _imageUrl;
    /**
     * Set only by the load callback and null until then; savePhoto checks it.
     */
    private Bitmap _loadedBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.product_gallery_item, container, false);

        // An explicitly set URL wins over the saved one; the bundle is read only when the fragment
        // was recreated without setImageUrl being called again.
        if(savedInstanceState != null && _imageUrl == null) {
            if (savedInstanceState.containsKey(BUNDLE_IMAGE_URL))
                _imageUrl = savedInstanceState.getString(BUNDLE_IMAGE_URL);
        }

        if(_imageUrl != null) {
            _imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.imageView);
            _imageView.setDrawingCacheEnabled(true);
        } else {
            // Without a URL there is nothing to load, and the image view stays empty.
            return rootView;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The listener runs after onCreateView has returned, and it writes into this instance's
        // bitmap field and image view.
        imageLoader.loadImage(_imageUrl, new SimpleImageLoadingListener() {
            @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                _loadedBitmap = loadedImage;

                _imageView.setImage(ImageSource.bitmap(loadedImage));
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The URL is saved even when the view is already gone, as for a page the pager has
        // detached, so the recreated fragment can load it again.
        outState.putString(BUNDLE_IMAGE_URL, _imageUrl);
    }

    /**
     * Must be called before the view is created for the image to load, because loading starts only
     * in onCreateView; a later call only changes what is saved.
     */
    public void setImageUrl(String imageUrl) {
        _imageUrl = imageUrl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save menu is inflated only while the fragment is attached to an activity.
        if (this.isAdded())
            inflater.inflate(R.menu.product_gallery, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save action is reported as handled in both branches, whether the photo is saved now
        // or the permission is requested first.
        if(item.getItemId() == R.id.action_save)
        {
            if(ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used so the answer is delivered to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST_CODE);
            } else {
                savePhoto();
            }

            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked because exactly one permission is requested.
        if(requestCode == MY_PERMISSION_REQUEST_CODE) {
            // grantResults is empty when the permission request is cancelled
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePhoto();
            }
        }
    }

    /** Saves the loaded photo to the gallery, if it has loaded. */
    private void savePhoto() {
        // A save chosen before the load callback has run does nothing and shows no message.
        if(_loadedBitmap != null) {
            // insertImage returns null when the gallery refused the image.
            if(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), _loadedBitmap, "" , "") != null)
                Toast.makeText(getActivity(), getString(R.string.photo_has_been_saved), Toast.LENGTH_LONG).show();
        }
    }
}
