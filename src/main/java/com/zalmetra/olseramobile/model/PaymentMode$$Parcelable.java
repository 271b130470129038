package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Carries a PaymentMode through a Parcel. Eight strings and one long are written and read in the
 * same order. A change to one method needs the same change at the same position in the other.
 */
public class PaymentMode$$Parcelable implements Parcelable, ParcelWrapper<PaymentMode> {
    private PaymentMode paymentMode;

    public PaymentMode$$Parcelable(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public PaymentMode$$Parcelable(Parcel parcel) {
        // A leading -1 marks a null object. Any other value means the fields follow.
        paymentMode = parcel.readInt() == -1 ? null : readPaymentMode(parcel);
    }

    private PaymentMode readPaymentMode(Parcel parcel) {
        PaymentMode i = new PaymentMode();
        i.instructions = parcel.readString();
        i.btBranchCode = parcel.readString();
        i.btAccountNo = parcel.readString();
        i.paymentTypeId = parcel.readString();
        i.vtClientKey = parcel.readString();
        i.btAccountName = parcel.readString();
        i.bankName = parcel.readString();
        // The id sits eighth, between strings. Reading it at a different position would misread
        // every value after it.
        i.id = parcel.readLong();
        i.paymentType = parcel.readString();
        return i;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (paymentMode == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writePaymentMode(paymentMode, parcel, flags);
        }
    }

    private void writePaymentMode(PaymentMode i, Parcel parcel, int flags) {
        parcel.writeString(i.instructions);
        parcel.writeString(i.btBranchCode);
        parcel.writeString(i.btAccountNo);
        parcel.writeString(i.paymentTypeId);
        parcel.writeString(i.vtClientKey);
        parcel.writeString(i.btAccountName);
        parcel.writeString(i.bankName);
        parcel.writeLong(i.id);
        parcel.writeString(i.paymentType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentMode getParcel() {
        return paymentMode;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the wrapper from a Parcel.
     */
    public static final Creator CREATOR = new Creator();

    private static final class Creator implements Parcelable.Creator<PaymentMode$$Parcelable> {
        public PaymentMode$$Parcelable createFromParcel(Parcel source) {
            return new PaymentMode$$Parcelable(source);
        }

        public PaymentMode$$Parcelable[] newArray(int size) {
            return new PaymentMode$$Parcelable[size];
        }
    }
}
