/*
 * Shows payment modes in a dialog list and returns the pick through the dialog listener. show()
 * writes the request code, title and list into static fields and only then adds a new instance to
 * the activity's fragment manager. build() reads those same fields to fill the list and wire both
 * callbacks, so show() must run before the dialog is built. Because the fields are static, the
 * latest show() call decides what any instance built afterwards displays.
 */
package com.zalmetra.olseramobile.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.model.PaymentMode;

import java.util.ArrayList;
import java.util.List;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.CustomDialogFragment;
import eu.inmite.android.lib.dialogs.ICustomDialogListener;

/**
 * Lists the payment modes. A tap hands the chosen PaymentMode to the dialog listener's
 * onPositiveButtonClicked with the request code given to show().
 */
public class PaymentModeDialogFragment extends CustomDialogFragment {
    /**
     * Tag under which show() adds the dialog to the fragment manager.
     */
    public static String TAG = "payment_mode";

    /**
     * Static like DiscountVoucherDialogFragment's: shared by all instances, set by show().
     */
    private static int mRequestCode;
    private static String mTitle;
    private static List<PaymentMode> mPaymentModes;

    /**
     * Sets the statics before creating the fragment, because build() reads them rather than an
     * arguments bundle. The list reference is kept as passed, so the dialog indexes the caller's
     * own list object.
     */
    public static void show(FragmentActivity activity, int requestCode, List<PaymentMode> paymentModes, String title) {
        mRequestCode = requestCode;
        mTitle = title;
        mPaymentModes = paymentModes;

        new PaymentModeDialogFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // Bank transfers show "type - bank" and the account on a second line; others the type.
        List<String> names = new ArrayList<>();
        // Labels are added in list order, so label i always belongs to mPaymentModes.get(i), which
        // the click handler relies on.
        for (PaymentMode paymentMode : mPaymentModes) {
            // A null or empty bank name takes the plain branch. For example, type "Transfer", bank
            // "X", account "123" and name "Shop" give the two-line label "Transfer - X" / "123
            // Shop".
            if (paymentMode.getBankName() != null && paymentMode.getBankName().length() > 0) {
                names.add(String.format("%s - %s\n%s %s", paymentMode.getPaymentType(), paymentMode.getBankName(),
                        paymentMode.getBtAccountNo(), paymentMode.getBtAccountName()));
            } else {
                names.add(paymentMode.getPaymentType());
            }
        }

        ListView listView = new ListView(getActivity());
        // simple_list_item_1 renders each label in one TextView, so the embedded newline shows
        // bank entries on two lines.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener the tap reports nothing, but the dialog is still dismissed
                // below.
                ICustomDialogListener listener = getDialogListener();
                if (listener != null) {
                    listener.onPositiveButtonClicked(mRequestCode, mPaymentModes.get(position));
                }
                dismiss();
            }
        });

        builder.setTitle(mTitle);
        builder.setView(listView);
        // Cancel reports only the request code, with no payment mode, and this handler makes no
        // dismiss() call of its own.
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
