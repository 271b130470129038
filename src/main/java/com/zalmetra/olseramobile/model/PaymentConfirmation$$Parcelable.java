package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

/**
 * Carries a PaymentConfirmation through a Parcel. The write and read methods must handle fields in
 * the same order, so a new field goes into both at the same position.
 */
public class PaymentConfirmation$$Parcelable implements Parcelable, ParcelWrapper<PaymentConfirmation> {
    private PaymentConfirmation paymentConfirmation;

    public PaymentConfirmation$$Parcelable(PaymentConfirmation paymentConfirmation) {
        this.paymentConfirmation = paymentConfirmation;
    }

    public PaymentConfirmation$$Parcelable(Parcel parcel) {
        // A leading -1 marks a null object. Any other value means the fields follow.
        paymentConfirmation = parcel.readInt() == -1 ? null : readPaymentConfirmation(parcel);
    }

    private PaymentConfirmation readPaymentConfirmation(Parcel parcel) {
        PaymentConfirmation i = new PaymentConfirmation();
        // The flag travels as an int. Any value other than 1 reads back as false.
        i.isPaid = parcel.readInt() == 1;
        i.paymentPayee = parcel.readString();
        i.paymentFromBank = parcel.readString();
        // The date goes through Java serialization, so a null date comes back as null.
        i.paymentDate = (Date) parcel.readSerializable();
        i.paymentAmount = parcel.readDouble();
        i.paymentRef = parcel.readString();
        return i;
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

    private void writePaymentConfirmation(PaymentConfirmation i, Parcel parcel, int flags) {
        parcel.writeInt(i.isPaid ? 1 : 0);
        parcel.writeString(i.paymentPayee);
        parcel.writeString(i.paymentFromBank);
        parcel.writeSerializable(i.paymentDate);
        parcel.writeDouble(i.paymentAmount);
        parcel.writeString(i.paymentRef);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentConfirmation getParcel() {
        return paymentConfirmation;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the wrapper from a Parcel.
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
