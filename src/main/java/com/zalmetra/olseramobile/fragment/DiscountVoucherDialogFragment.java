/*
 * Asks for a voucher code, checks it with the server against the current order, and returns the
 * accepted voucher to the dialog listener. show stores the title, request code and order in static
 * fields before creating the fragment, and build and the callbacks read them from there. The
 * process button hides the keyboard and runs the Saripaar validator, and only a code that passes
 * the @Required rule reaches onValidationSucceeded. A valid response is passed to
 * onPositiveButtonClicked and the dialog closes, while cancel reports onNegativeButtonClicked with
 * the same request code.
 */
package com.zalmetra.olseramobile.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ctrlplusz.anytextview.AnyEditTextView;
import com.dd.processbutton.iml.ActionProcessButton;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.zalmetra.olseramobile.MainActivity;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.model.DiscountVoucher;
import com.zalmetra.olseramobile.model.db.Order;
import com.zalmetra.olseramobile.utils.GlobalVars;
import com.zalmetra.olseramobile.utils.Helper;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.CustomDialogFragment;
import eu.inmite.android.lib.dialogs.ICustomDialogListener;

public class DiscountVoucherDialogFragment extends CustomDialogFragment implements Validator.ValidationListener {
    public static String TAG = "discount_voucher_pad";

    private static Validator validator;
    @Required(order = 1, messageResId = R.string.error_required)
    private AnyEditTextView edtVoucherCode;
    private ActionProcessButton btnProcess;

    /**
     * These are static, so each call to show overwrites the values that any open instance reads.
     */
    private static int mRequestCode;
    private static String mTitle;
    private static long mCustomerId;
    private static double mOrderAmount;
    private static Order mOrder;

    /**
     * This must be the entry point, because a fragment created any other way reads whatever an
     * earlier call left in the static fields.
     */
    public static void show(FragmentActivity activity, int requestCode, Order order, String title) {
        mTitle = title;
        mRequestCode = requestCode;
        mOrder = order;

        DiscountVoucherDialogFragment dialogFragment = new DiscountVoucherDialogFragment();
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.discount_voucher_pad, null);
        edtVoucherCode = (AnyEditTextView) view.findViewById(R.id.edtVoucherCode);
        btnProcess = (ActionProcessButton) view.findViewById(R.id.btnProcess);

        // Validates the annotated voucher code field
        validator = new Validator(this);
        validator.setValidationListener(this);

        builder.setTitle(mTitle);
        builder.setView(view);
        // The listener, if there is one, hears about the cancel before the dialog is dismissed;
        // with no listener the dialog just closes.
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ICustomDialogListener listener = getDialogListener();
                if (listener != null) {
                    listener.onNegativeButtonClicked(mRequestCode);
                }

                dismiss();
            }
        });

        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideSoftKeyboard(getActivity());

                validator.validate();
            }
        });

        return builder;
    }

    @Override
    public void onValidationSucceeded() {
        final ICustomDialogListener listener = getDialogListener();
        // With no dialog listener, a valid code sends no request and the dialog stays open.
        if (listener != null) {
            // The dialog stays open until the server has checked the voucher
            String url = MainActivity.GetAPIUrl("discountvoucher/validate");
            // The disabled button and the progress state stop a second request while one is
            // pending; the callback enables the button again.
            btnProcess.setEnabled(false);
            btnProcess.setProgress(50);

            Gson gson = new Gson();
            // The order's fields become top-level JSON properties, and the auth fields and vcode
            // are added beside them, replacing any order field with the same name.
            JsonObject jsonOrder = gson.toJsonTree(mOrder).getAsJsonObject();
            jsonOrder.addProperty("token", GlobalVars.access_token);
            jsonOrder.addProperty("enc_token", Helper.getEncryptedToken());
            jsonOrder.addProperty("platform", GlobalVars.platform);
            jsonOrder.addProperty("vcode", edtVoucherCode.getText().toString());

            Ion.with(getActivity())
                    .load(url)
                    .setJsonObjectBody(jsonOrder)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // An answer that arrives after the dialog was cancelled or its
                            // activity recreated is dropped, with nothing applied.
                            if (!isAdded()) {
                                return;
                            }
                            btnProcess.setEnabled(true);
                            if (e != null) {
                                AppMsg.makeText(getActivity(), e.getMessage(), AppMsg.STYLE_ALERT).show();
                                // Resetting the progress and the label lets the user edit the code
                                // and try again.
                                btnProcess.setProgress(0);
                                btnProcess.setText(R.string.proceed);
                                return;
                            }

                            if (result.has("error")) {
                                AppMsg.makeText(getActivity(), result.get("error").getAsString(), AppMsg.STYLE_ALERT).show();
                                btnProcess.setProgress(0);
                                btnProcess.setText(R.string.proceed);
                                return;
                            }

                            // The whole response body is treated as the voucher JSON.
                            DiscountVoucher discountVoucher = new Gson().fromJson(result, DiscountVoucher.class);

                            listener.onPositiveButtonClicked(mRequestCode, discountVoucher);
                            dismiss();
                        }
                    });
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // The rule's message, the required-field string here, is shown as the field's error and
        // focus moves to it; a failing view that is not an EditText shows nothing.
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        }
    }
}
