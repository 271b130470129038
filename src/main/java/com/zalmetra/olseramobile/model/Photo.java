package com.zalmetra.olseramobile.model;

import org.parceler.Parcel;

/**
 * A product photo: url is the slider image, url2 the full-size image for the gallery.
 */
@Parcel
public class Photo {
    String url;

    String url2;

    public String getUrl() {
        return url;
    }

    public String getUrl2() {
        return url2;
    }
}
