/*
 * Holds one voucher as Gson maps it from JSON, and Parceler makes it parcelable so it can pass
 * between screens. Most values come twice: a raw number or Date, and an f-prefixed string for
 * display. Mostly the string forms have getters; discountAmount is the only number exposed. Which
 * products the voucher covers is carried by validForAllProducts and the two lists of products and
 * product groups.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;
import com.zalmetra.olseramobile.model.db.ProductGroup;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * A customer's discount voucher. salesOrderNo is set once the voucher has been used. When it is
 * validated for the current order, discountAmount is that order's discount.
 */
@Parcel
public class DiscountVoucher {
    /**
     * id, code, title and usage carry no SerializedName, so Gson matches them to JSON keys of the
     * same name.
     */
    long id;

    String code;

    @SerializedName("voucher_code")
    String voucherCode;

    String title;

    /**
     * Gson has to parse the server's date text into these Date fields; the f-prefixed strings
     * beside them are the display forms.
     */
    @SerializedName("active_date")
    Date activeDate;

    @SerializedName("factive_date")
    String fActiveDate;

    @SerializedName("expiry_date")
    Date expiryDate;

    @SerializedName("fexpiry_date")
    String fExpiryDate;

    /**
     * 1 when the voucher never expires.
     */
    @SerializedName("no_expiry")
    int noExpiry;

    /**
     * No getter reads this number; only fMinOrderAmount is exposed.
     */
    @SerializedName("min_order_amount")
    double minOrderAmount;

    @SerializedName("fmin_order_amount")
    String fMinOrderAmount;

    @SerializedName("discount_rate")
    double discountRate;

    @SerializedName("discount_percent")
    double discountPercent;

    @SerializedName("fdiscount_percent")
    String fDiscountPercent;

    @SerializedName("discount_amount")
    double discountAmount;

    @SerializedName("fdiscount_amount")
    String fDiscountAmount;

    int usage;

    @SerializedName("sales_order_id")
    long salesOrderId;

    @SerializedName("sales_order_no")
    String salesOrderNo;

    /**
     * An int flag with no getter, unlike the two lists below.
     */
    @SerializedName("valid_for_all_products")
    int validForAllProducts;

    /**
     * Either list stays null when the JSON omits it, since Gson leaves absent fields at their
     * defaults.
     */
    @SerializedName("valid_products")
    List<Product> validProducts;

    @SerializedName("valid_product_groups")
    List<ProductGroup> validProductGroups;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public String getTitle() {
        return title;
    }

    public String getFActiveDate() {
        return fActiveDate;
    }

    public String getFExpiryDate() {
        return fExpiryDate;
    }

    public int getNoExpiry() {
        return noExpiry;
    }

    public String getFMinOrderAmount() {
        return fMinOrderAmount;
    }

    public String getFDiscountPercent() {
        return fDiscountPercent;
    }

    /**
     * The numeric form for arithmetic; getFDiscountAmount gives the matching display text.
     */
    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getFDiscountAmount() {
        return fDiscountAmount;
    }

    public String getSalesOrderNo() {
        return salesOrderNo;
    }

    public List<Product> getValidProducts() {
        return validProducts;
    }

    public List<ProductGroup> getValidProductGroups() {
        return validProductGroups;
    }
}
