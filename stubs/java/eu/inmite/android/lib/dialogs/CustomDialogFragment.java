/*
 * Stand-in for the styled dialogs library (eu.inmite): a dialog whose subclass builds the content
 * and reports to an ICustomDialogListener.
 */
package eu.inmite.android.lib.dialogs;

public abstract class CustomDialogFragment extends BaseDialogFragment {

    /**
     * The target fragment when one is set, else the activity; null when it is no listener.
     */
    protected ICustomDialogListener getDialogListener() {
        return getListener(ICustomDialogListener.class);
    }
}
