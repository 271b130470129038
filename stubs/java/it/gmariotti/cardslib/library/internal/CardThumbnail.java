/*
 * Stand-in for the cardslib card library: the thumbnail of a card, an ImageView with the id
 * card_thumbnail_image. The stand-in loads no image itself: setupInnerViewElements does.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardThumbnail {

    protected String urlResource;

    public CardThumbnail(Context context) {
    }

    /**
     * Loading is always left to setupInnerViewElements here, so the flag changes nothing.
     */
    public void setExternalUsage(boolean externalUsage) {
    }

    public void setUrlResource(String urlResource) {
        this.urlResource = urlResource;
    }

    /**
     * Fills the thumbnail's image view; parent is the whole card view.
     */
    public void setupInnerViewElements(ViewGroup parent, View imageView) {
    }
}
