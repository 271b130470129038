/*
 * Stand-in for the cardslib card library, written from the app's callers: a card with an optional
 * header, thumbnail and inner layout, shown by CardGridArrayAdapter.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    private final Context context;
    final int innerLayout;
    CardHeader header;
    CardThumbnail thumbnail;
    OnCardClickListener onClickListener;

    public Card(Context context) {
        this(context, 0);
    }

    /**
     * @param innerLayout the layout inflated as the card's content, handed to setupInnerViewElements
     */
    public Card(Context context, int innerLayout) {
        this.context = context;
        this.innerLayout = innerLayout;
    }

    public Context getContext() {
        return context;
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }

    public void addCardThumbnail(CardThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Fills the inflated inner layout; parent is the whole card view.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
