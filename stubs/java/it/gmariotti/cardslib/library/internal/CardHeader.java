/*
 * Stand-in for the cardslib card library: the header of a card, an inner layout that shows the
 * header's title.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CardHeader {

    final int innerLayout;
    private String title;

    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * No overflow menu is ever given to a header here, so there is no button to show.
     */
    public void setButtonOverflowVisible(boolean visible) {
    }

    /**
     * Shows the title when the inner layout is a TextView; parent is the whole card view.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }
}
