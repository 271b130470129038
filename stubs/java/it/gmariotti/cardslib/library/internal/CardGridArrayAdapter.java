/*
 * Stand-in for the cardslib card library: an ArrayAdapter of cards for CardGridView. Each card's
 * view is a vertical LinearLayout of the header's inner layout, the thumbnail's ImageView (id
 * card_thumbnail_image) and the card's inner layout, each present when the card has it. Once all
 * are in place each is handed to its setupInnerViewElements, with the card view as parent.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import it.gmariotti.cardslib.library.R;

public class CardGridArrayAdapter extends ArrayAdapter<Card> {

    public CardGridArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        View headerView = null;
        if (card.header != null) {
            headerView = inflater.inflate(card.header.innerLayout, root, false);
            root.addView(headerView);
        }
        ImageView imageView = null;
        if (card.thumbnail != null) {
            imageView = new ImageView(getContext());
            imageView.setId(R.id.card_thumbnail_image);
            imageView.setAdjustViewBounds(true);
            root.addView(imageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View innerView = null;
        if (card.innerLayout != 0) {
            innerView = inflater.inflate(card.innerLayout, root, false);
            root.addView(innerView);
        }

        if (headerView != null) {
            card.header.setupInnerViewElements(root, headerView);
        }
        if (imageView != null) {
            card.thumbnail.setupInnerViewElements(root, imageView);
        }
        if (innerView != null) {
            card.setupInnerViewElements(root, innerView);
        }
        if (card.onClickListener != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.onClickListener.onClick(card, view);
                }
            });
        }
        return root;
    }
}
