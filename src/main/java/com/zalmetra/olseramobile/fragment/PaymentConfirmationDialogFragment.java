/*
 * A form dialog for confirming a transfer. It is pre-filled with the payee and amount given to
 * show(), which stores them in static fields for build() to read. Confirm checks that all four
 * text fields are filled and that the amount parses above 0. It then builds the
 * PaymentConfirmation from the fields and the date picker and passes it to the listener.
 */
package com.zalmetra.olseramobile.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.model.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.CustomDialogFragment;
import eu.inmite.android.lib.dialogs.ICustomDialogListener;

/**
 * The bank-transfer confirmation form. Confirm hands a PaymentConfirmation (not yet paid) to the
 * dialog listener's onPositiveButtonClicked with the request code given to show().
 */
public class PaymentConfirmationDialogFragment extends CustomDialogFragment {
    /**
     * The tag the fragment is added under in the activity's FragmentManager.
     */
    public static String TAG = "payment_confirmation";

    /**
     * Static like DiscountVoucherDialogFragment's: shared by all instances, set by show().
     */
    private static int mRequestCode;
    private static String mTitle;
    private static String mPayee;
    private static double mAmount;

    /**
     * payee and amount are the form's first values.
     */
    public static void show(FragmentActivity activity, int requestCode, String title, String payee, double amount) {
        mRequestCode = requestCode;
        mTitle = title;
        mPayee = payee;
        mAmount = amount;

        // build reads the static fields set above when it creates the form.
        new PaymentConfirmationDialogFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.payment_confirmation_pad, null);
        final DatePicker dpPaymentDate = (DatePicker) view.findViewById(R.id.dpPaymentDate);
        final EditText edtFromBank = (EditText) view.findViewById(R.id.edtFromBank);
        final EditText edtPayee = (EditText) view.findViewById(R.id.edtPayee);
        final EditText edtRef = (EditText) view.findViewById(R.id.edtRef);
        final EditText edtAmount = (EditText) view.findViewById(R.id.edtAmount);

        edtPayee.setText(mPayee);
        // stripTrailingZeros with toPlainString turns 150000.0 into "150000" (not "150000.0" or
        // "1.5E+5") and 12.50 into "12.5".
        edtAmount.setText(BigDecimal.valueOf(mAmount).stripTrailingZeros().toPlainString());

        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is required; the first empty one gets the error.
                for (EditText editText : new EditText[] {edtFromBank, edtPayee, edtRef, edtAmount}) {
                    // Text made only of spaces counts as empty. The fields are checked in the
                    // order from bank, payee, ref, amount.
                    if (editText.getText().toString().trim().length() == 0) {
                        editText.requestFocus();
                        editText.setError(getString(R.string.error_required));
                        return;
                    }
                }
                double amount;
                try {
                    // Empty is caught above, but text like "." or a negative number still ends up
                    // at 0 or below and is rejected here.
                    amount = Double.parseDouble(edtAmount.getText().toString());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    edtAmount.requestFocus();
                    edtAmount.setError(getString(R.string.error_invalid_number));
                    return;
                }

                PaymentConfirmation paymentConfirmation = new PaymentConfirmation();
                // DatePicker and GregorianCalendar both count months from 0, so the picked day
                // maps directly. The time is midnight in the default time zone.
                paymentConfirmation.setPaymentDate(new GregorianCalendar(dpPaymentDate.getYear(),
                        dpPaymentDate.getMonth(), dpPaymentDate.getDayOfMonth()).getTime());
                // The texts are stored untrimmed; trim is used only for the empty check.
                paymentConfirmation.setPaymentFromBank(edtFromBank.getText().toString());
                paymentConfirmation.setPaymentPayee(edtPayee.getText().toString());
                paymentConfirmation.setPaymentRef(edtRef.getText().toString());
                paymentConfirmation.setPaymentAmount(amount);
                // The store checks the transfer; until then the order stays unpaid.
                paymentConfirmation.setPaid(false);

                ICustomDialogListener listener = getDialogListener();
                if (listener != null) {
                    // The listener receives the PaymentConfirmation as the Object argument, tagged
                    // with the request code from show().
                    listener.onPositiveButtonClicked(mRequestCode, paymentConfirmation);
                }
                dismiss();
            }
        });

        builder.setTitle(mTitle);
        builder.setView(view);
        // Cancel passes only the request code, and no confirmation is built.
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
