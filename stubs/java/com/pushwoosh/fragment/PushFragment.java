/*
 * Stand-in for the push service's SDK (no push server is used here): a push message arrives as
 * the extra EXTRA_MESSAGE (the message JSON) of the intent that starts the activity (init) or is
 * delivered to it (onNewIntent). It reaches the activity's PushEventListener.doOnMessageReceive
 * on the main thread, once.
 */
package com.pushwoosh.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

public final class PushFragment {

    public static final String EXTRA_MESSAGE = "com.pushwoosh.fragment.MESSAGE";

    private PushFragment() {
    }

    public static void init(FragmentActivity activity) {
        onNewIntent(activity, activity.getIntent());
    }

    public static void onNewIntent(final FragmentActivity activity, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_MESSAGE) || !(activity instanceof PushEventListener)) {
            return;
        }
        final String message = intent.getStringExtra(EXTRA_MESSAGE);
        intent.removeExtra(EXTRA_MESSAGE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    ((PushEventListener) activity).doOnMessageReceive(message);
                }
            }
        });
    }
}
