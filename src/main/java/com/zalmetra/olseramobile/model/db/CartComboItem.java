/*
 * Maps one cart_combo_item row through Sprinkles: each annotated field is a column, and the
 * Model's save and delete write or remove the row. cart_item_id ties the row to its parent line.
 * CartItem.getComboItems reads the rows back by that column in id order, and DataAccess.clearOrder
 * deletes them all before it deletes the cart_item rows.
 */
package com.zalmetra.olseramobile.model.db;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A product of a bundle in the cart, a child row of its cart_item. extra is the Product as JSON.
 */
@Table("cart_combo_item")
public class CartComboItem extends Model {
    /**
     * Zero until the row is first saved, when the database assigns it; rows saved later get larger
     * ids, and that sets the order getComboItems returns.
     */
    @Key
    @AutoIncrement
    @Column("id")
    long id;

    /**
     * Must be the id of a CartItem that is already saved, since an unsaved one still has id 0 and
     * no lookup would match it.
     */
    @Column("cart_item_id")
    long cart_item_id;

    @Column("product_id")
    long product_id;

    @Column("product_name")
    String product_name;

    @Column("variant_id")
    long variant_id;

    @Column("variant_name")
    String variant_name;

    @Column("qty")
    double qty;

    @Column("photo_url")
    String photo_url;

    @Column("extra")
    String extra;

    public void setCartItemId(long cartItemId) {
        this.cart_item_id = cartItemId;
    }

    public void setProductId(long productId) {
        this.product_id = productId;
    }

    public String getProductName() {
        return product_name;
    }

    public void setProductName(String productName) {
        this.product_name = productName;
    }

    public long getVariantId() {
        return variant_id;
    }

    public void setVariantId(long variantId) {
        this.variant_id = variantId;
    }

    public String getVariantName() {
        return variant_name;
    }

    public void setVariantName(String variantName) {
        this.variant_name = variantName;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photo_url = photoUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
