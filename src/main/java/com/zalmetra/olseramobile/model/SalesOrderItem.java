/*
 * Holds one order line as Gson parses it, with Parceler support. Product fields and bundle fields
 * sit side by side in the one class, so code that chooses how to show a line has to test the ids
 * first.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * A line of a sales order: a product (productId > 0) or a bundle (productComboId > 0, its
 * products in products).
 */
@Parcel
public class SalesOrderItem {
    long id;

    @SerializedName("product_id")
    long productId;

    @SerializedName("product_name")
    String productName;

    @SerializedName("product_sku")
    String productSKU;

    @SerializedName("product_variant_id")
    long productVariantId;

    @SerializedName("product_variant_name")
    String productVariantName;

    @SerializedName("product_variant_sku")
    String productVariantSKU;

    /**
     * Stays 0 when the JSON omits it, which by the class rule makes the line a plain product line.
     */
    @SerializedName("product_combo_id")
    long productComboId;

    @SerializedName("product_combo_name")
    String productComboName;

    String photo;

    double qty;

    /**
     * The raw price has no getter; only the formatted fPrice is exposed.
     */
    double price;

    @SerializedName("fprice")
    String fPrice;

    /**
     * Null when the JSON lacks the key, so callers of getProducts must allow for null.
     */
    List<SalesOrderComboItem> products;

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductVariantId() {
        return productVariantId;
    }

    public String getProductVariantName() {
        return productVariantName;
    }

    public long getProductComboId() {
        return productComboId;
    }

    public String getProductComboName() {
        return productComboName;
    }

    public String getPhoto() {
        return photo;
    }

    public double getQty() {
        return qty;
    }

    public String getFPrice() {
        return fPrice;
    }

    public List<SalesOrderComboItem> getProducts() {
        return products;
    }
}
