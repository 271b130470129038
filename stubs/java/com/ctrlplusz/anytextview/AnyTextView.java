/*
 * Stand-in for AnyTextView (a TextView with a custom font), written from the app's callers: a
 * TextView inflated from XML, shown in the default typeface.
 */
package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnyTextView extends TextView {

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
