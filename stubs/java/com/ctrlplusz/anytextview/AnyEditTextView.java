/*
 * Stand-in for AnyEditTextView (an EditText with a custom font), written from the app's callers:
 * an EditText inflated from XML, shown in the default typeface.
 */
package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AnyEditTextView extends EditText {

    public AnyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
