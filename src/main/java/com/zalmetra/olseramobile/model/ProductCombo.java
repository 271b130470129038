/*
 * Holds a bundle as Gson parses it, with Parceler support for passing it between screens. Its
 * price, photo and stock fields mirror Product's. The per-item details live in items, where each
 * Product's pivot gives its quantity and variant inside the bundle. storeId, reviewerRating,
 * isPreorder, trackInventory and stockQty are parsed but have no getter.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * A bundle of products sold at one price. Each of its items is a Product whose pivot holds the
 * quantity and variant in the bundle.
 */
@Parcel
public class ProductCombo {
    long id;

    @SerializedName("store_id")
    long storeId;

    String name;

    String description;

    @SerializedName("photo_url")
    String photoUrl;

    List<Photo> photos;

    @SerializedName("share_url")
    String shareUrl;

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

    @SerializedName("reviewer_rating")
    double reviewerRating;

    double weight;

    @SerializedName("in_stock")
    boolean inStock;

    @SerializedName("is_preorder")
    boolean isPreorder;

    /**
     * A boolean here, whereas Product's trackInventory is an int, so the two cannot be read the
     * same way.
     */
    @SerializedName("track_inventory")
    boolean trackInventory;

    @SerializedName("stock_qty")
    double stockQty;

    /**
     * Null when the JSON lacks an items key, because Gson leaves missing fields unset.
     */
    List<Product> items;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    /**
     * The bundle's own price; this class does not derive it from the items' prices.
     */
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

    public double getSavePercent() {
        return savePercent;
    }

    public double getWeight() {
        return weight;
    }

    public boolean getInStock() {
        return inStock;
    }

    public List<Product> getItems() {
        return items;
    }
}
