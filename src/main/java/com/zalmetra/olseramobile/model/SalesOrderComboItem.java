/*
 * Holds one product of a bundle line as parsed from order JSON, with Parceler support so orders
 * can pass between screens. The getters expose only the name, the variant id and name, and the
 * quantity; the ids and SKUs stay unexposed.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A product inside a bundle line of a sales order.
 */
@Parcel
public class SalesOrderComboItem {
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

    double qty;

    public String getProductName() {
        return productName;
    }

    /**
     * Reads 0 when the JSON omits the key, because that is the default Gson leaves for a long.
     */
    public long getProductVariantId() {
        return productVariantId;
    }

    public String getProductVariantName() {
        return productVariantName;
    }

    public double getQty() {
        return qty;
    }
}
