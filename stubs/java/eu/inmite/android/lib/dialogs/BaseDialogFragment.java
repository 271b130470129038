/*
 * Stand-in for the styled dialogs library (eu.inmite), written from the app's callers: a support
 * DialogFragment whose subclass fills a Builder in build(); the dialog shown is an AlertDialog.
 */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

public abstract class BaseDialogFragment extends DialogFragment {

    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_REQUEST_CODE = "request_code";

    protected abstract Builder build(Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return build(new Builder(getActivity())).alert.create();
    }

    /**
     * The listener is the target fragment when one is set, else the activity; null when that one
     * is not of the listener type.
     */
    <T> T getListener(Class<T> type) {
        Fragment target = getTargetFragment();
        Object host = target != null ? target : getActivity();
        return type.isInstance(host) ? type.cast(host) : null;
    }

    int getRequestCode() {
        return getArguments().getInt(ARG_REQUEST_CODE);
    }

    public static class Builder {

        final Context context;
        final AlertDialog.Builder alert;

        Builder(Context context) {
            this.context = context;
            alert = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            alert.setTitle(title);
            return this;
        }

        Builder setMessage(CharSequence message) {
            alert.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            alert.setView(view);
            return this;
        }

        Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            alert.setItems(items, listener);
            return this;
        }

        Builder setPositiveButton(int textId, View.OnClickListener listener) {
            alert.setPositiveButton(textId, forward(listener));
            return this;
        }

        /**
         * The button dismisses the dialog after calling the listener with the button's view.
         */
        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            alert.setNegativeButton(textId, forward(listener));
            return this;
        }

        private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            };
        }
    }
}
