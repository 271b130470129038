package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion banner. link_type_id says what a tap opens: a product group (PGR, link_id), a
 * collection (PCL, first entry of "sublinks" in extra), a product list (NRL, SAL, POP, FEA, PCB)
 * or link_url.
 */
public class Banner {
    @SerializedName("id")
    long id;

    @SerializedName("title")
    String title;

    @SerializedName("photo_md")
    String photoMd;

    @SerializedName("link_type_id")
    String linkTypeId;

    @SerializedName("link_id")
    long linkId;

    @SerializedName("link_url")
    String linkUrl;

    @SerializedName("extra")
    String extra;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoMD() {
        return photoMd;
    }

    public String getLinkTypeId() {
        return linkTypeId;
    }

    public long getLinkId() {
        return linkId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getExtra() {
        return extra;
    }
}
