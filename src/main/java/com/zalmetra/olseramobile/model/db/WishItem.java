/*
 * Maps one wish_item row through Sprinkles with the same columns as CartItem except created_date,
 * so wishlist lines carry no age. Unlike CartItem, it keeps no list of its bundle products; the
 * wish_combo_item rows point back to it through wish_item_id. count is filled only by queries that
 * select a column of that name, and unlike CartItem's count it is not transient.
 */
package com.zalmetra.olseramobile.model.db;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.DynamicColumn;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A line of the wishlist, laid out like a cart line; a bundle's products are in wish_combo_item.
 */
@Table("wish_item")
public class WishItem extends Model {
    /**
     * 0 until the row is first saved; WishComboItem rows need this saved id.
     */
    @Key
    @AutoIncrement
    @Column("id")
    long id;

    @Column("product_id")
    long product_id;

    @Column("variant_id")
    long variant_id;

    /**
     * A value above 0 marks the line as a bundle, as on a cart line.
     */
    @Column("product_combo_id")
    long product_combo_id;

    @Column("name")
    String name;

    @Column("variant_name")
    String variant_name;

    @Column("currency_id")
    String currency_id;

    @Column("price")
    double price;

    /**
     * A double; the badge queries sum it into count.
     */
    @Column("qty")
    double qty;

    @Column("weight")
    double weight;

    @Column("photo_url")
    String photo_url;

    @Column("extra")
    String extra;

    /**
     * "sum(qty) as count" of the badge queries.
     */
    @DynamicColumn("count")
    long count;

    public long getId() {
        return id;
    }

    public void setProductId(long productId) {
        this.product_id = productId;
    }

    public long getVariantId() {
        return variant_id;
    }

    public void setVariantId(long variantId) {
        this.variant_id = variantId;
    }

    public long getProductComboId() {
        return product_combo_id;
    }

    public void setProductComboId(long productComboId) {
        this.product_combo_id = productComboId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVariantName() {
        return variant_name;
    }

    public void setVariantName(String variantName) {
        this.variant_name = variantName;
    }

    public String getCurrencyId() {
        return currency_id;
    }

    public void setCurrencyId(String currencyId) {
        this.currency_id = currencyId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photo_url = photoUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 0 for rows read by a query that does not select a count column.
     */
    public long getCount() {
        return count;
    }
}
