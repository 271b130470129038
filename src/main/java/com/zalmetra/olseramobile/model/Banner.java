package com.zalmetra.olseramobile.model;

/**
 * A promotion banner. link_type_id says what a tap opens: a product group (PGR, link_id), a
 * collection (PCL, first entry of "sublinks" in extra), a product list (NRL, SAL, POP, FEA, PCB)
 * or link_url.
 */
public class Banner {
    long id;

    String title;

    String photo_md;

    String link_type_id;

    long link_id;

    String link_url;

    String extra;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoMD() {
        return photo_md;
    }

    public String getLinkTypeId() {
        return link_type_id;
    }

    public long getLinkId() {
        return link_id;
    }

    public String getLinkUrl() {
        return link_url;
    }

    public String getExtra() {
        return extra;
    }
}
