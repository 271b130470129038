package com.zalmetra.olseramobile.model.db;

import com.google.gson.annotations.SerializedName;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A product category of the store, kept from store/sync. The id is the server's; parentId is 0
 * for a top-level group.
 */
@Table("product_group")
public class ProductGroup extends Model {
    @Key
    @Column("id")
    long id;

    @SerializedName("store_id")
    @Column("store_id")
    long storeId;

    @SerializedName("parent_id")
    @Column("parent_id")
    long parentId;

    @SerializedName("view_order")
    @Column("view_order")
    int viewOrder;

    @Column("name")
    String name;

    @Column("extra")
    String extra;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
