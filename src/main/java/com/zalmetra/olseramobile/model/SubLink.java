package com.zalmetra.olseramobile.model;

import org.parceler.Parcel;

/**
 * An entry of a collection link's "sublinks" list: the id and name of a collection.
 */
@Parcel
public class SubLink {
    long id;

    String name;

    int view_order;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
