/*
 * Stand-in for the styled dialogs library (eu.inmite): the shared part of the createBuilder()
 * builders. show() adds the dialog fragment to the given FragmentManager and returns it.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    final Context context;
    private final FragmentManager fragmentManager;
    final Bundle args = new Bundle();
    private Fragment targetFragment;

    BaseDialogBuilder(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    abstract T self();

    abstract BaseDialogFragment create();

    public T setTitle(String title) {
        args.putString(BaseDialogFragment.ARG_TITLE, title);
        return self();
    }

    public T setTitle(int titleId) {
        return setTitle(context.getString(titleId));
    }

    public T setMessage(String message) {
        args.putString(BaseDialogFragment.ARG_MESSAGE, message);
        return self();
    }

    public T setMessage(int messageId) {
        return setMessage(context.getString(messageId));
    }

    public T setRequestCode(int requestCode) {
        args.putInt(BaseDialogFragment.ARG_REQUEST_CODE, requestCode);
        return self();
    }

    /**
     * The target fragment becomes the listener, and requestCode the code it is called with.
     */
    public T setTargetFragment(Fragment fragment, int requestCode) {
        targetFragment = fragment;
        return setRequestCode(requestCode);
    }

    public DialogFragment show() {
        BaseDialogFragment fragment = create();
        fragment.setArguments(args);
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, args.getInt(BaseDialogFragment.ARG_REQUEST_CODE));
        }
        fragment.show(fragmentManager, fragment.getClass().getSimpleName());
        return fragment;
    }
}
