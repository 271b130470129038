/*
 * Describes one payment method: its type and type id, instructions, bank-transfer account details
 * and a client key. Gson fills the fields from the annotated JSON keys, and the class exposes them
 * only through getters, with no setters. The package-private fields let the parcel wrapper write
 * them directly when it rebuilds an object.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

import se.emilsjolander.sprinkles.Model;

@Parcel
public class PaymentMode extends Model {
    @SerializedName("instructions")
    String instructions;

    @SerializedName("bt_branch_code")
    String btBranchCode;

    @SerializedName("bt_account_no")
    String btAccountNo;

    @SerializedName("payment_type_id")
    String paymentTypeId;

    @SerializedName("vt_client_key")
    String vtClientKey;

    @SerializedName("bt_account_name")
    String btAccountName;

    @SerializedName("bank_name")
    String bankName;

    /**
     * Kept as a primitive long, which the parcel wrapper carries with writeLong and readLong.
     */
    @SerializedName("id")
    long id;

    @SerializedName("payment_type")
    String paymentType;

    public long getId() {
        return id;
    }

    public String getBtAccountNo() {
        return btAccountNo;
    }

    public String getBtAccountName() {
        return btAccountName;
    }

    public String getBtBranchCode() {
        return btBranchCode;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getVTClientKey() {
        return vtClientKey;
    }
}
