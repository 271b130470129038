package com.zalmetra.olseramobile.model.db;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * An entry of the navigation menu, kept from store/sync. link_type_id says what it opens, as for
 * a Banner; extra is JSON text that may hold "sublinks".
 */
@Table("link")
public class Link extends Model {
    @Key
    @Column("id")
    long id;

    @Column("store_id")
    long store_id;

    @Column("title")
    String title;

    @Column("link_type_id")
    String link_type_id;

    @Column("link_id")
    long link_id;

    @Column("link_url")
    String link_url;

    @Column("view_order")
    int view_order;

    @Column("extra")
    String extra;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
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
