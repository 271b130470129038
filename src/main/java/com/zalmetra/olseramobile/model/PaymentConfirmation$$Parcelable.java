/*
 * Wraps a PaymentConfirmation so it can travel in a Parcel, writing its six fields in a fixed
 * order and reading them back in that same order. A leading int marks the object as null (-1) or
 * present (1). CREATOR is the entry Android uses to rebuild the wrapper from a parcel.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class PaymentConfirmation$$Parcelable implements Parcelable, ParcelWrapper<PaymentConfirmation> {
    private PaymentConfirmation paymentConfirmation;

    public PaymentConfirmation$$Parcelable(PaymentConfirmation paymentConfirmation) {
        this.paymentConfirmation = paymentConfirmation;
    }

    public PaymentConfirmation$$Parcelable(Parcel parcel) {
        // Only the -1 marker means null; any other value is taken as present, and the fields are
        // read after it.
        paymentConfirmation = parcel.readInt() == -1 ? null : readPaymentConfirmation(parcel);
    }

    private PaymentConfirmation readPaymentConfirmation(Parcel parcel) {
        PaymentConfirmation paymentConfirmation = new PaymentConfirmation();
        // The boolean travels as an int; only 1 reads back as true, matching the 1 or 0 written in
        // writePaymentConfirmation.
        paymentConfirmation.isPaid = parcel.readInt() == 1;
        paymentConfirmation.paymentPayee = parcel.readString();
        paymentConfirmation.paymentFromBank = parcel.readString();
        // The date goes through writeSerializable, so a null date round-trips as null.
        paymentConfirmation.paymentDate = (Date) parcel.readSerializable();
        paymentConfirmation.paymentAmount = parcel.readDouble();
        paymentConfirmation.paymentRef = parcel.readString();
        return paymentConfirmation;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (paymentConfirmation == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writePaymentConfirmation(paymentConfirmation, parcel, flags);
        }
    }

    private void writePaymentConfirmation(PaymentConfirmation paymentConfirmation, Parcel parcel, int flags) {
        // The order here must match readPaymentConfirmation field for field, because parcel values
        // carry no names; an added field belongs at the same position in both methods.
        parcel.writeInt(paymentConfirmation.isPaid ? 1 : 0);
        parcel.writeString(paymentConfirmation.paymentPayee);
        parcel.writeString(paymentConfirmation.paymentFromBank);
        parcel.writeSerializable(paymentConfirmation.paymentDate);
        parcel.writeDouble(paymentConfirmation.paymentAmount);
        parcel.writeString(paymentConfirmation.paymentRef);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentConfirmation getParcel() {
        return paymentConfirmation;
    }

    /**
     * Android finds the rebuilder of a Parcelable through this static field named CREATOR.
     */
    public static final Creator CREATOR = new Creator();

    private static final class Creator implements Parcelable.Creator<PaymentConfirmation$$Parcelable> {
        public PaymentConfirmation$$Parcelable createFromParcel(Parcel source) {
            return new PaymentConfirmation$$Parcelable(source);
        }

        public PaymentConfirmation$$Parcelable[] newArray(int size) {
            return new PaymentConfirmation$$Parcelable[size];
        }
    }
}
