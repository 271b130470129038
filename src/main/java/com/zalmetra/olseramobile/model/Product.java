/*
 * Describes a product as Gson parses it, and Parceler lets it pass between screens. Prices are
 * kept both as numbers and as preformatted f-prefixed strings. Stock is described by inStock,
 * trackInventory, stockQty and holdQty. Variant data arrives as a flat variants list plus three
 * separate group lists, and relateds nests further Product objects. pivot is the only field with a
 * setter, so bundle code can attach or replace the per-bundle quantity and variant on a product it
 * already holds.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * A product as the lists and the product page get it. Variants come with up to three levels of
 * variant groups (variantsgroup, variantsgroupsub, variantsgroupsubsub); pivot is set only on the
 * items of a bundle.
 */
@Parcel
public class Product {
    /**
     * Fields without SerializedName, such as id, name, sku, photos, weight, variants, the group
     * lists and relateds, are matched to JSON keys of the same name.
     */
    long id;

    @SerializedName("store_id")
    long storeId;

    String name;

    String sku;

    String description;

    @SerializedName("photo_url")
    String photoUrl;

    List<Photo> photos;

    @SerializedName("share_url")
    String shareUrl;

    @SerializedName("currency_id")
    String currencyId;

    /**
     * sellPrice is the number to calculate with; fSellPrice is the server-formatted text for
     * display.
     */
    @SerializedName("sell_price")
    double sellPrice;

    @SerializedName("fsell_price")
    String fSellPrice;

    @SerializedName("market_price")
    double marketPrice;

    @SerializedName("fmarket_price")
    String fMarketPrice;

    /**
     * Taken as delivered and not computed here from marketPrice and sellPrice.
     */
    @SerializedName("save_percent")
    double savePercent;

    @SerializedName("reviewer_rating")
    double reviewerRating;

    double weight;

    @SerializedName("product_group_id")
    long productGroupId;

    @SerializedName("product_group_name")
    String productGroupName;

    /**
     * These snake_case names are the JSON keys themselves, used in place of annotations; the
     * getters expose them in camel case.
     */
    String brand_name;

    String condition_name;

    @SerializedName("in_stock")
    boolean inStock;

    @SerializedName("is_preorder")
    boolean isPreorder;

    /**
     * 1 when the stock is tracked.
     */
    @SerializedName("track_inventory")
    int trackInventory;

    /**
     * Both quantities are doubles, so fractional stock parses without loss. This class does no
     * arithmetic on them.
     */
    @SerializedName("stock_qty")
    double stockQty;

    @SerializedName("hold_qty")
    double holdQty;

    @SerializedName("has_variant")
    boolean hasVariant;

    @SerializedName("variant_label")
    String variantLabel;

    @SerializedName("variant_types")
    List<String> variantTypes;

    List<ProductVariant> variants;

    /**
     * Each level of variant grouping is its own top-level list rather than being nested inside the
     * level above.
     */
    List<VariantGroup> variantsgroup;

    List<VariantGroup> variantsgroupsub;

    List<VariantGroup> variantsgroupsubsub;

    /**
     * Related products are full Product objects, so each can carry its own variants and relateds.
     */
    List<Product> relateds;

    ProductComboPivot pivot;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSKU() {
        return sku;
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

    public String getProductGroupName() {
        return productGroupName;
    }

    public String getBrandName() {
        return brand_name;
    }

    public String getConditionName() {
        return condition_name;
    }

    public boolean getInStock() {
        return inStock;
    }

    public int getTrackInventory() {
        return trackInventory;
    }

    public double getStockQty() {
        return stockQty;
    }

    public double getHoldQty() {
        return holdQty;
    }

    public List<String> getVariantTypes() {
        return variantTypes;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }

    public List<VariantGroup> getVariantsGroup() {
        return variantsgroup;
    }

    public List<VariantGroup> getVariantsGroupSub() {
        return variantsgroupsub;
    }

    public List<VariantGroup> getVariantsGroupSubSub() {
        return variantsgroupsubsub;
    }

    public List<Product> getRelateds() {
        return relateds;
    }

    public ProductComboPivot getPivot() {
        return pivot;
    }

    /**
     * Changes this Product in place, so every screen holding the same object sees the new pivot.
     */
    public void setPivot(ProductComboPivot pivot) {
        this.pivot = pivot;
    }
}
