/*
 * Stand-in for the styled dialogs library (eu.inmite): gets the item picked in a
 * ListDialogFragment, its text and position.
 */
package eu.inmite.android.lib.dialogs;

public interface IListDialogListener {
    void onListItemSelected(String value, int number, int requestCode);
}
