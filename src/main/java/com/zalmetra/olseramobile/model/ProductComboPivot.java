/*
 * Holds one product's place in a bundle, parsed by Gson and changed in place through its setters.
 * productId and productVariantSKU can be written but have no getters here.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * How a product sits in a bundle: its quantity and the chosen variant. The bundle screen changes
 * the variant through the setters.
 */
public class ProductComboPivot {
    @SerializedName("product_id")
    long productId;

    @SerializedName("product_variant_id")
    long productVariantId;

    /**
     * Without an annotation, qty maps to the JSON key "qty"; as a double it accepts fractional
     * amounts.
     */
    double qty;

    @SerializedName("product_variant_name")
    String productVariantName;

    @SerializedName("product_variant_sku")
    String productVariantSKU;

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getProductVariantId() {
        return productVariantId;
    }

    /**
     * The variant's id, name and SKU are set separately, so a caller switching variants has to set
     * all three to keep them consistent.
     */
    public void setProductVariantId(long productVariantId) {
        this.productVariantId = productVariantId;
    }

    public String getProductVariantName() {
        return productVariantName;
    }

    public void setProductVariantName(String productVariantName) {
        this.productVariantName = productVariantName;
    }

    public void setProductVariantSKU(String productVariantSKU) {
        this.productVariantSKU = productVariantSKU;
    }
}
