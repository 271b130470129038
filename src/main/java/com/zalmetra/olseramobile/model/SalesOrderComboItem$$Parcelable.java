/*
 * Wraps a SalesOrderComboItem for transfer in an Android Parcel. writeToParcel emits -1 for a null
 * item, or 1 followed by eight fields (strings, longs and a double). The Parcel constructor,
 * reached through CREATOR, reads the marker and then those fields in the same order. The read and
 * write helpers must stay in step field by field, since a Parcel carries no names and a mismatch
 * shifts every following value.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SalesOrderComboItem$$Parcelable
    implements Parcelable, ParcelWrapper<SalesOrderComboItem>
{

    /**
     * Any marker other than -1 is treated as a present item and triggers the full eight-field
     * read.
     */
    public SalesOrderComboItem$$Parcelable(Parcel parcel)
    {
        SalesOrderComboItem salesordercomboitem;
        if(parcel.readInt() == -1)
            salesordercomboitem = null;
        else
            salesordercomboitem = readSalesOrderComboItem(parcel);
        salesOrderComboItem = salesordercomboitem;
    }

    /**
     * Keeps a reference to the given item, which may be null; writeToParcel then writes only -1.
     */
    public SalesOrderComboItem$$Parcelable(SalesOrderComboItem salesordercomboitem)
    {
        salesOrderComboItem = salesordercomboitem;
    }

    /**
     * Reads fields in the order writeSalesOrderComboItem writes them; SalesOrderItem$$Parcelable
     * reads its nested combo items with this same layout, so the two must change together.
     */
    private SalesOrderComboItem readSalesOrderComboItem(Parcel parcel)
    {
        SalesOrderComboItem salesordercomboitem = new SalesOrderComboItem();
        salesordercomboitem.productSKU = parcel.readString();
        salesordercomboitem.productId = parcel.readLong();
        salesordercomboitem.productVariantId = parcel.readLong();
        salesordercomboitem.qty = parcel.readDouble();
        salesordercomboitem.productVariantName = parcel.readString();
        salesordercomboitem.id = parcel.readLong();
        salesordercomboitem.productVariantSKU = parcel.readString();
        salesordercomboitem.productName = parcel.readString();
        return salesordercomboitem;
    }

    /**
     * Defines the layout readSalesOrderComboItem expects; the flags argument is not used.
     */
    private void writeSalesOrderComboItem(SalesOrderComboItem salesordercomboitem, Parcel parcel, int flags)
    {
        parcel.writeString(salesordercomboitem.productSKU);
        parcel.writeLong(salesordercomboitem.productId);
        parcel.writeLong(salesordercomboitem.productVariantId);
        parcel.writeDouble(salesordercomboitem.qty);
        parcel.writeString(salesordercomboitem.productVariantName);
        parcel.writeLong(salesordercomboitem.id);
        parcel.writeString(salesordercomboitem.productVariantSKU);
        parcel.writeString(salesordercomboitem.productName);
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    public int describeContents()
    {
        return 0;
    }

    public SalesOrderComboItem getParcel()
    {
        return salesOrderComboItem;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        if(salesOrderComboItem == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeSalesOrderComboItem(salesOrderComboItem, parcel, flags);
        }
    }

    /**
     * Static creator Android needs to rebuild the wrapper from a parcel; newArray only allocates
     * an array of nulls.
     */
    public static final android.os.Parcelable.Creator<SalesOrderComboItem$$Parcelable> CREATOR = new Creator();
    private SalesOrderComboItem salesOrderComboItem;


    private static final class Creator
        implements android.os.Parcelable.Creator<SalesOrderComboItem$$Parcelable>
    {

        public SalesOrderComboItem$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SalesOrderComboItem$$Parcelable(parcel);
        }

        public SalesOrderComboItem$$Parcelable[] newArray(int size)
        {
            return new SalesOrderComboItem$$Parcelable[size];
        }

        private Creator()
        {
        }

    }

}
