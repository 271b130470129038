/*
 * Stand-in for the styled dialogs library (eu.inmite): gets the result of a CustomDialogFragment.
 */
package eu.inmite.android.lib.dialogs;

public interface ICustomDialogListener {
    void onPositiveButtonClicked(int requestCode, Object value);

    void onNegativeButtonClicked(int requestCode);
}
