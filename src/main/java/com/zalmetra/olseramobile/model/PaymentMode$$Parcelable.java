/*
 * Wraps a PaymentMode for passing through a Parcel. writePaymentMode sends nine fields and
 * readPaymentMode takes them back in the same order: eight strings and the id as a long. A leading
 * -1 stands for a null object and 1 for a present one.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class PaymentMode$$Parcelable implements Parcelable, ParcelWrapper<PaymentMode> {
    private PaymentMode paymentMode;

    public PaymentMode$$Parcelable(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public PaymentMode$$Parcelable(Parcel parcel) {
        // Only -1 yields null; any other marker leads to reading all nine fields.
        paymentMode = parcel.readInt() == -1 ? null : readPaymentMode(parcel);
    }

    private PaymentMode readPaymentMode(Parcel parcel) {
        PaymentMode paymentMode = new PaymentMode();
        paymentMode.instructions = parcel.readString();
        paymentMode.btBranchCode = parcel.readString();
        paymentMode.btAccountNo = parcel.readString();
        paymentMode.paymentTypeId = parcel.readString();
        paymentMode.vtClientKey = parcel.readString();
        paymentMode.btAccountName = parcel.readString();
        paymentMode.bankName = parcel.readString();
        // The id is the eighth value and the only long; if the read and write orders drift apart,
        // every later value shifts into the wrong field.
        paymentMode.id = parcel.readLong();
        paymentMode.paymentType = parcel.readString();
        return paymentMode;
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

    private void writePaymentMode(PaymentMode paymentMode, Parcel parcel, int flags) {
        // This order must mirror readPaymentMode exactly, since the parcel stores values without
        // names.
        parcel.writeString(paymentMode.instructions);
        parcel.writeString(paymentMode.btBranchCode);
        parcel.writeString(paymentMode.btAccountNo);
        parcel.writeString(paymentMode.paymentTypeId);
        parcel.writeString(paymentMode.vtClientKey);
        parcel.writeString(paymentMode.btAccountName);
        parcel.writeString(paymentMode.bankName);
        parcel.writeLong(paymentMode.id);
        parcel.writeString(paymentMode.paymentType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentMode getParcel() {
        return paymentMode;
    }

    /**
     * Android rebuilds the wrapper from a parcel through this static field named CREATOR.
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
