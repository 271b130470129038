/*
 * Stand-in for the styled dialogs library (eu.inmite): gets the button pressed in a
 * SimpleDialogFragment.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
