/*
 * Presents shipping rates in a dialog list and returns the picked one through the dialog listener.
 * As in the payment-mode dialog, show() parks the request code, title and list in static fields
 * before adding a new fragment, and build() reads them back. The fields must therefore be set
 * first, and the latest show() call wins. Row rendering is left to ShippingRateAdapter, while the
 * click handler indexes mShippingRates by the clicked position.
 */
package com.zalmetra.olseramobile.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.adapter.ShippingRateAdapter;
import com.zalmetra.olseramobile.model.ShippingRate;

import java.util.List;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.CustomDialogFragment;
import eu.inmite.android.lib.dialogs.ICustomDialogListener;

/**
 * Lists the shipping rates. A tap hands the chosen ShippingRate to the dialog listener's
 * onPositiveButtonClicked with the request code given to show().
 */
public class ShippingRateDialogFragment extends CustomDialogFragment {
    public static String TAG = "shipping_rate";

    /**
     * Static like DiscountVoucherDialogFragment's: shared by all instances, set by show().
     */
    private static int mRequestCode;
    private static String mTitle;
    private static List<ShippingRate> mShippingRates;

    /**
     * Keeps the caller's list reference; a dialog built after a later show() call sees the newer
     * title, code and list.
     */
    public static void show(FragmentActivity activity, int requestCode, List<ShippingRate> shippingRates, String title) {
        mRequestCode = requestCode;
        mTitle = title;
        mShippingRates = shippingRates;

        new ShippingRateDialogFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ShippingRateAdapter(getActivity(), mShippingRates));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ICustomDialogListener listener = getDialogListener();
                if (listener != null) {
                    // The position maps straight onto mShippingRates, which assumes the adapter
                    // shows one row per rate in list order.
                    listener.onPositiveButtonClicked(mRequestCode, mShippingRates.get(position));
                }
                // Dismissed whether or not a listener was found.
                dismiss();
            }
        });

        builder.setTitle(mTitle);
        builder.setView(listView);
        // Cancel reports only the request code, with no rate attached.
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICustomDialogListener listener = getDialogListener();
                if (listener != null) {
                    listener.onNegativeButtonClicked(mRequestCode);
                }
            }
        });
        return builder;
    }
}
