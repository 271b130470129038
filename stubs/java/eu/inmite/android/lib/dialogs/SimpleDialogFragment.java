/*
 * Stand-in for the styled dialogs library (eu.inmite): a title, a message and up to two buttons
 * that report to the ISimpleDialogListener.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Builds a title, a message and optional positive and negative buttons from the builder's
 * arguments, and each button reports to the ISimpleDialogListener. Unlike the library, whose
 * builder also offers a neutral button, this stub has no neutral button, so onNeutralButtonClicked
 * is never called.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        builder.setTitle(getArguments().getString(ARG_TITLE));
        builder.setMessage(getArguments().getString(ARG_MESSAGE));
        if (getArguments().containsKey(ARG_POSITIVE)) {
            builder.setPositiveButton(getArguments().getInt(ARG_POSITIVE), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getRequestCode());
                    }
                }
            });
        }
        if (getArguments().containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(getArguments().getInt(ARG_NEGATIVE), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode());
                    }
                }
            });
        }
        return builder;
    }

    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            args.putInt(ARG_POSITIVE, textId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            args.putInt(ARG_NEGATIVE, textId);
            return this;
        }

        @Override
        SimpleDialogBuilder self() {
            return this;
        }

        @Override
        BaseDialogFragment create() {
            return new SimpleDialogFragment();
        }
    }
}
