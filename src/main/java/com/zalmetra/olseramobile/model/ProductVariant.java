/*
 * Holds one variant as Gson parses it, with Parceler support. As in Product, prices come both as
 * numbers and as f-prefixed display strings. names, currencyId, savePercent and stockQty are
 * parsed but have no getter, so name is the only label exposed.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * A product variant with its own price, stock, photo and SKU. names holds one name per variant
 * type.
 */
@Parcel
public class ProductVariant {
    long id;

    String name;

    List<String> names;

    String sku;

    @SerializedName("photo_url")
    String photoUrl;

    @SerializedName("currency_id")
    String currencyId;

    @SerializedName("sell_price")
    double sellPrice;

    @SerializedName("fsell_price")
    String fSellPrice;

    @SerializedName("market_price")
    double marketPrice;

    @SerializedName("fmarket_price")
    String fMarketPrice;

    @SerializedName("save_percent")
    double savePercent;

    @SerializedName("stock_qty")
    double stockQty;

    @SerializedName("in_stock")
    boolean inStock;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSKU() {
        return sku;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public String getFSellPrice() {
        return fSellPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public String getFMarketPrice() {
        return fMarketPrice;
    }

    /**
     * inStock is the server's flag; stockQty has no getter to check it against.
     */
    public boolean getInStock() {
        return inStock;
    }
}
