/*
 * Stand-in for the styled dialogs library (eu.inmite): a title over a spinning progress bar and a
 * message; the caller dismisses it.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(builder.context));
        TextView message = new TextView(builder.context);
        message.setPadding(padding, 0, 0, 0);
        message.setText(getArguments().getString(ARG_MESSAGE));
        layout.addView(message);

        builder.setTitle(getArguments().getString(ARG_TITLE));
        builder.setView(layout);
        return builder;
    }

    public static class ProgressDialogBuilder extends BaseDialogBuilder<ProgressDialogBuilder> {

        ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        ProgressDialogBuilder self() {
            return this;
        }

        @Override
        BaseDialogFragment create() {
            return new ProgressDialogFragment();
        }
    }
}
