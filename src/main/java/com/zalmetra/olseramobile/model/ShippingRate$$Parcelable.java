/*
 * Wraps a ShippingRate so it can be passed in an Android Parcel. writeToParcel writes -1 for a
 * null rate, or 1 followed by ten fields. The Parcel constructor, called from CREATOR, reads the
 * marker and then the fields in the same sequence. Because a Parcel stores values by position
 * only, readShippingRate and writeShippingRate must list the fields in identical order and with
 * matching types. Here id and courierId go as strings, while the weights and tariffs go as
 * doubles.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ShippingRate$$Parcelable
    implements Parcelable, ParcelWrapper<ShippingRate>
{

    /**
     * A marker other than -1 means a rate follows and all ten fields are read.
     */
    public ShippingRate$$Parcelable(Parcel parcel)
    {
        ShippingRate shippingrate;
        if(parcel.readInt() == -1)
            shippingrate = null;
        else
            shippingrate = readShippingRate(parcel);
        shippingRate = shippingrate;
    }

    public ShippingRate$$Parcelable(ShippingRate shippingrate)
    {
        shippingRate = shippingrate;
    }

    /**
     * Reads the ten fields in the sequence writeShippingRate emits; a type mismatch, such as
     * reading id as a long, would misalign every field after it.
     */
    private ShippingRate readShippingRate(Parcel parcel)
    {
        ShippingRate shippingrate = new ShippingRate();
        shippingrate.courierName = parcel.readString();
        shippingrate.etdDays = parcel.readString();
        shippingrate.typeName = parcel.readString();
        shippingrate.totalWeight = parcel.readDouble();
        shippingrate.totalTariff = parcel.readDouble();
        shippingrate.courierId = parcel.readString();
        shippingrate.tariff = parcel.readDouble();
        shippingrate.id = parcel.readString();
        shippingrate.type = parcel.readString();
        shippingrate.weightOfTariff = parcel.readDouble();
        return shippingrate;
    }

    /**
     * Order here defines the layout readShippingRate expects; flags is unused.
     */
    private void writeShippingRate(ShippingRate shippingrate, Parcel parcel, int flags)
    {
        parcel.writeString(shippingrate.courierName);
        parcel.writeString(shippingrate.etdDays);
        parcel.writeString(shippingrate.typeName);
        parcel.writeDouble(shippingrate.totalWeight);
        parcel.writeDouble(shippingrate.totalTariff);
        parcel.writeString(shippingrate.courierId);
        parcel.writeDouble(shippingrate.tariff);
        parcel.writeString(shippingrate.id);
        parcel.writeString(shippingrate.type);
        parcel.writeDouble(shippingrate.weightOfTariff);
    }

    /**
     * Returns 0 since nothing written carries a file descriptor.
     */
    public int describeContents()
    {
        return 0;
    }

    public ShippingRate getParcel()
    {
        return shippingRate;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        if(shippingRate == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeShippingRate(shippingRate, parcel, flags);
        }
    }

    /**
     * Android's entry point for rebuilding the wrapper from a parcel.
     */
    public static final android.os.Parcelable.Creator<ShippingRate$$Parcelable> CREATOR = new Creator();
    private ShippingRate shippingRate;


    private static final class Creator
        implements android.os.Parcelable.Creator<ShippingRate$$Parcelable>
    {

        public ShippingRate$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ShippingRate$$Parcelable(parcel);
        }

        public ShippingRate$$Parcelable[] newArray(int size)
        {
            return new ShippingRate$$Parcelable[size];
        }

        private Creator()
        {
        }

    }

}
