/*
 * Holds one sales order as received from JSON, with Gson mapping each key named in @SerializedName
 * onto a private field. The class declares no setters, and its getters return fields as stored.
 * Amounts come in pairs of a double and a string read from separate keys, such as orderAmount and
 * fOrderAmount, and nothing here derives one from the other. Line items sit in orderItems.
 * SalesOrder$$Parcelable packs the fields into an Android Parcel by their Java names, not their
 * JSON keys.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

import se.emilsjolander.sprinkles.Model;

@Parcel
public class SalesOrder extends Model{
    /**
     * id is a primitive long, so an order read without an id key holds 0, not null.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("order_no")
    private String orderNo;
    /**
     * orderDate is the only Date field and travels in a parcel as a Serializable. fOrderDate is a
     * separate string from its own key.
     */
    @SerializedName("order_date")
    private Date orderDate;
    @SerializedName("forder_date")
    private String fOrderDate;
    @SerializedName("shipping_to")
    private String shippingTo;
    @SerializedName("shipping_phone")
    private String shippingPhone;
    @SerializedName("shipping_address")
    private String shippingAddress;
    @SerializedName("shipping_country_name")
    private String shippingCountryName;
    @SerializedName("shipping_state_name")
    private String shippingStateName;
    @SerializedName("shipping_city_name")
    private String shippingCityName;
    @SerializedName("shipping_subdistrict_name")
    private String shippingSubdistrictName;
    @SerializedName("shipping_postal_code")
    private String shippingPostalCode;
    @SerializedName("shipping_courier_name")
    private String shippingCourierName;
    @SerializedName("fshipping_date")
    private String fShippingDate;
    @SerializedName("shipping_service_type")
    private String shippingServiceType;
    @SerializedName("shipping_track_no")
    private String shippingTrackNo;
    @SerializedName("drop_ship_sender_name")
    private String dropShipSenderName;
    @SerializedName("drop_ship_contact_phone")
    private String dropShipContactPhone;
    @SerializedName("drop_ship_store_name")
    private String dropShipStoreName;

    /**
     * orderAmount and fOrderAmount come from two distinct JSON keys. A response that sends only
     * one of them leaves the other at 0 or null.
     */
    @SerializedName("order_amount")
    private double orderAmount;
    @SerializedName("forder_amount")
    private String fOrderAmount;

    @SerializedName("discount_amount")
    private double discountAmount;
    @SerializedName("fdiscount_amount")
    private String fDiscountAmount;
    /**
     * The JSON key and the field name differ here. The parcel wrapper uses the field name
     * "discountCode", not the key.
     */
    @SerializedName("discount_voucher_code")
    private String discountCode;
    @SerializedName("discount_title")
    private String discountTitle;

    @SerializedName("shipping_cost")
    private double shippingCost;
    @SerializedName("fshipping_cost")
    private String fShippingCost;
    @SerializedName("payment_amount")
    private double paymentAmount;
    @SerializedName("fpayment_amount")
    private String fPaymentAmount;
    @SerializedName("fpayment_date")
    private String fPaymentDate;
    @SerializedName("payment_type_id")
    private String paymentTypeId;
    @SerializedName("payment_type_name")
    private String paymentTypeName;
    @SerializedName("payment_mode_id")
    private String paymentModeId;
    @SerializedName("payment_client_key")
    private String paymentClientKey;
    @SerializedName("payment_mode_name")
    private String paymentModeName;
    @SerializedName("bt_bank_name")
    private String btBankName;
    /**
     * The key and field names differ here too: bt_account_no fills btBankAccountNo, and the parcel
     * wrapper refers to it as "btBankAccountNo".
     */
    @SerializedName("bt_account_no")
    private String btBankAccountNo;
    @SerializedName("bt_account_name")
    private String btBankAccountName;
    @SerializedName("payment_instructions")
    private String paymentInstructions;
    @SerializedName("payment_from_bank")
    private String paymentFromBank;
    @SerializedName("payment_payee")
    private String paymentPayee;
    @SerializedName("payment_ref")
    private String paymentRef;

    /**
     * The fields ending in 2 read their own keys ending in 2 and are parceled independently of the
     * first payment group. Nothing in this class links the two groups.
     */
    @SerializedName("payment_amount2")
    private double paymentAmount2;
    @SerializedName("fpayment_amount2")
    private String fPaymentAmount2;
    @SerializedName("payment_type_id2")
    private String paymentTypeId2;
    @SerializedName("payment_type_name2")
    private String paymentTypeName2;
    @SerializedName("payment_mode_id2")
    private String paymentModeId2;
    @SerializedName("payment_mode_name2")
    private String paymentModeName2;
    @SerializedName("bt_bank_name2")
    private String btBankName2;
    @SerializedName("bt_account_no2")
    private String btBankAccountNo2;
    @SerializedName("bt_account_name2")
    private String btBankAccountName2;
    @SerializedName("payment_instructions2")
    private String paymentInstructions2;

    @SerializedName("tax_amount")
    private double taxAmount;
    @SerializedName("ftax_amount")
    private String fTaxAmount;
    @SerializedName("tax_name")
    private String taxName;
    @SerializedName("total_amount")
    private double totalAmount;
    @SerializedName("ftotal_amount")
    private String fTotalAmount;
    /**
     * isPaid is an int, with a separate description string isPaidDesc read from its own key. No
     * mapping between the two exists here.
     */
    @SerializedName("is_paid")
    private int isPaid;
    @SerializedName("is_paid_desc")
    private String isPaidDesc;
    @SerializedName("notes")
    private String notes;
    @SerializedName("status")
    private String status;
    @SerializedName("status_desc")
    private String statusDesc;

    /**
     * Stays null when the JSON has no orderitems key. The parcel wrapper keeps null distinct from
     * an empty list.
     */
    @SerializedName("orderitems")
    private List<SalesOrderItem> orderItems;

    /**
     * Primitive getters such as this one return 0 when the key was absent. The String getters
     * return null in that case.
     */
    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public String getFOrderDate() {
        return fOrderDate;
    }

    public String getShippingTo() {
        return shippingTo;
    }

    public String getShippingPhone() {
        return shippingPhone;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public String getShippingCountryName() {
        return shippingCountryName;
    }

    public String getShippingStateName() {
        return shippingStateName;
    }

    public String getShippingCityName() {
        return shippingCityName;
    }

    public String getShippingSubdistrictName() {
        return shippingSubdistrictName;
    }

    public String getShippingPostalCode() {
        return shippingPostalCode;
    }

    public String getShippingCourierName() {
        return shippingCourierName;
    }

    public String getFShippingDate() {
        return fShippingDate;
    }

    public String getShippingServiceType() {
        return shippingServiceType;
    }

    public String getShippingTrackNo() {
        return shippingTrackNo;
    }

    public String getDropShipSenderName() {
        return dropShipSenderName;
    }

    public String getDropShipContactPhone() {
        return dropShipContactPhone;
    }

    public String getDropShipStoreName() {
        return dropShipStoreName;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public String getFOrderAmount() {
        return fOrderAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getFDiscountAmount() {
        return fDiscountAmount;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public String getFShippingCost() { return fShippingCost; }

    public double getTaxAmount() {
        return taxAmount;
    }

    public String getFTaxAmount() {
        return fTaxAmount;
    }

    public String getTaxName() {
        return taxName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getFTotalAmount() {
        return fTotalAmount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public String getFPaymentAmount() {
        return fPaymentAmount;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public String getPaymentTypeName() {
        return paymentTypeName;
    }

    public String getPaymentModeId() {
        return paymentModeId;
    }

    public String getPaymentClientKey() {
        return paymentClientKey;
    }

    public String getPaymentModeName() {
        return paymentModeName;
    }

    public String getBtBankName() {
        return btBankName;
    }

    public String getBtBankAccountNo() {
        return btBankAccountNo;
    }

    public String getBtBankAccountName() {
        return btBankAccountName;
    }

    public String getPaymentInstructions() {
        return paymentInstructions;
    }

    public String getPaymentFromBank() {
        return paymentFromBank;
    }

    public String getPaymentPayee() {
        return paymentPayee;
    }

    public String getPaymentRef() {
        return paymentRef;
    }

    public double getPaymentAmount2() {
        return paymentAmount2;
    }

    public String getFPaymentAmount2() {
        return fPaymentAmount2;
    }

    public String getPaymentTypeId2() {
        return paymentTypeId2;
    }

    public String getPaymentTypeName2() {
        return paymentTypeName2;
    }

    public String getPaymentModeId2() {
        return paymentModeId2;
    }

    public String getPaymentModeName2() {
        return paymentModeName2;
    }

    public String getBtBankName2() {
        return btBankName2;
    }

    public String getBtBankAccountNo2() {
        return btBankAccountNo2;
    }

    public String getBtBankAccountName2() {
        return btBankAccountName2;
    }

    public String getPaymentInstructions2() {
        return paymentInstructions2;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public String getIsPaidDesc() {
        return isPaidDesc;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Returns the stored list itself, so changes made through it change this order. It may be
     * null.
     */
    public List<SalesOrderItem> getOrderItems() {
        return orderItems;
    }
}
