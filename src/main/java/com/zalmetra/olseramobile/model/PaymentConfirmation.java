/*
 * Holds one payment confirmation record: whether it is paid, the payee, the source bank, the date,
 * the amount and a reference. Gson fills the fields from the snake_case JSON keys in the
 * annotations. The fields are package-private, so the parcel wrapper in this package reads and
 * writes them directly.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

import se.emilsjolander.sprinkles.Model;

/**
 * Marks the class for the PaymentConfirmation$$Parcelable wrapper, which moves the fields by
 * direct access.
 */
@Parcel
public class PaymentConfirmation extends Model {

    @SerializedName("is_paid")
    boolean isPaid;

    @SerializedName("payment_payee")
    String paymentPayee;

    @SerializedName("payment_from_bank")
    String paymentFromBank;

    @SerializedName("payment_date")
    Date paymentDate;

    @SerializedName("payment_amount")
    double paymentAmount;

    @SerializedName("payment_ref")
    String paymentRef;

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentFromBank() {
        return paymentFromBank;
    }

    public void setPaymentFromBank(String paymentFromBank) {
        this.paymentFromBank = paymentFromBank;
    }

    public String getPaymentPayee() {
        return paymentPayee;
    }

    public void setPaymentPayee(String paymentPayee) {
        this.paymentPayee = paymentPayee;
    }

    public String getPaymentRef() {
        return paymentRef;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public boolean isPaid() {
        return isPaid;
    }

    /**
     * Gives the paid flag as 1 or 0, the same encoding the parcel wrapper writes.
     */
    public int isPaidInt() {
        return isPaid ? 1 : 0;
    }

    public void setPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }
}
