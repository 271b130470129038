/*
 * A number-entry dialog built on the inmite CustomDialogFragment. show() puts its inputs in static
 * fields, and build() reads them while creating the pad. A value is passed on only if it parses
 * and is above 0 and not above the maximum; otherwise the field shows an error and the dialog
 * stays open.
 */
package com.zalmetra.olseramobile.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalmetra.olseramobile.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.CustomDialogFragment;
import eu.inmite.android.lib.dialogs.ICustomDialogListener;

/**
 * Asks for a number. OK hands it, as a Double, to the dialog listener's onPositiveButtonClicked
 * with the request code given to show().
 */
public class NumberDialogFragment extends CustomDialogFragment {
    /**
     * The tag the fragment is added under in the activity's FragmentManager.
     */
    public static String TAG = "number_pad";

    /**
     * Static like DiscountVoucherDialogFragment's: shared by all instances, set by show().
     */
    private static int mRequestCode;
    private static String mTitle;
    private static double mValue;
    private static double mMaxValue;
    private static boolean mDecimal;

    /**
     * value is shown at first when above 0; maxValue is the upper limit when above 0; decimal
     * allows a fraction. The number must be above 0.
     */
    public static void show(FragmentActivity activity, int requestCode, String title, double value, double maxValue, boolean decimal) {
        mRequestCode = requestCode;
        mTitle = title;
        mValue = value;
        mMaxValue = maxValue;
        mDecimal = decimal;

        // The new instance reads the static fields during build, so they have to be set first, as
        // above.
        new NumberDialogFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.number_dialog_pad, null);
        final EditText edtNumber = (EditText) view.findViewById(R.id.edtNumber);
        // Without the decimal flag the keyboard accepts digits only, so the number entered is
        // whole.
        edtNumber.setInputType(InputType.TYPE_CLASS_NUMBER | (mDecimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        if (mValue > 0) {
            // A value of 2.0 shows as "2" when decimal is false and as "2.0" when it is true.
            edtNumber.setText(mDecimal ? String.valueOf(mValue) : String.valueOf((long) mValue));
        }

        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double number;
                try {
                    // Empty or unparsable text becomes 0, which the check below rejects.
                    number = Double.parseDouble(edtNumber.getText().toString());
                } catch (NumberFormatException e) {
                    number = 0;
                }
                // A maximum of 0 or less means no upper limit. For example, with max 5 an entry of
                // 7 is rejected and 5 is accepted.
                if (number <= 0 || (mMaxValue > 0 && number > mMaxValue)) {
                    edtNumber.setError(getString(R.string.error_invalid_number));
                    return;
                }

                ICustomDialogListener listener = getDialogListener();
                if (listener != null) {
                    // Passed boxed as a Double, so the listener has to cast the Object back.
                    listener.onPositiveButtonClicked(mRequestCode, Double.valueOf(number));
                }
                // The dialog closes only after a valid number has been passed on.
                dismiss();
            }
        });

        builder.setTitle(mTitle);
        builder.setView(view);
        // Cancel passes only the request code and no value.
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
