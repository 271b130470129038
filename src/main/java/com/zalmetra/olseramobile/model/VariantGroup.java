package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a variant level. On the first level name is the group; on lower levels group (or
 * subgroup) names the entry of the level above that this one belongs to.
 */
public class VariantGroup {
    long id;

    String name;

    String group;

    String subgroup;

    @SerializedName("stock_qty")
    double stockQty;

    @SerializedName("in_stock")
    Boolean inStock;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getSubGroup() {
        return subgroup;
    }

    public double getStockQty() {
        return stockQty;
    }

    public Boolean getInStock() {
        return inStock;
    }
}
