/*
 * Stand-in for the styled dialogs library (eu.inmite): a titled list of strings; a tap reports
 * the item to the IListDialogListener and closes the dialog.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

public class ListDialogFragment extends BaseDialogFragment {

    private static final String ARG_ITEMS = "items";

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ListDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        final String[] items = getArguments().getStringArray(ARG_ITEMS);
        builder.setTitle(getArguments().getString(ARG_TITLE));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IListDialogListener listener = getListener(IListDialogListener.class);
                if (listener != null) {
                    listener.onListItemSelected(items[which], which, getRequestCode());
                }
                dismiss();
            }
        });
        return builder;
    }

    public static class ListDialogBuilder extends BaseDialogBuilder<ListDialogBuilder> {

        ListDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        public ListDialogBuilder setItems(String[] items) {
            args.putStringArray(ARG_ITEMS, items);
            return this;
        }

        @Override
        ListDialogBuilder self() {
            return this;
        }

        @Override
        BaseDialogFragment create() {
            return new ListDialogFragment();
        }
    }
}
