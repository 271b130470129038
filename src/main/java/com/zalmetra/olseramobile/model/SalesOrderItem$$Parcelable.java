/*
 * Wraps a SalesOrderItem, including its nested list of SalesOrderComboItem entries, so it can be
 * written to and rebuilt from an Android Parcel. writeToParcel puts a -1/1 null marker before the
 * item, and the Parcel constructor, reached via CREATOR, reads it back. The private helpers write
 * and read the item's fields in one fixed order, with the combo list inlined partway through.
 * Combo items use the same field layout and marker scheme as SalesOrderComboItem$$Parcelable,
 * written out in this class rather than delegated to it. The products field is reached by
 * reflection through InjectionUtil, not by direct field access.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

public class SalesOrderItem$$Parcelable
    implements Parcelable, ParcelWrapper<SalesOrderItem>
{

    /**
     * Only a leading -1 yields a null item; any other value means the full layout below follows.
     */
    public SalesOrderItem$$Parcelable(Parcel parcel)
    {
        SalesOrderItem salesorderitem;
        if(parcel.readInt() == -1)
            salesorderitem = null;
        else
            salesorderitem = readSalesOrderItem(parcel);
        salesOrderItem = salesorderitem;
    }

    public SalesOrderItem$$Parcelable(SalesOrderItem salesorderitem)
    {
        salesOrderItem = salesorderitem;
    }

    private SalesOrderItem readSalesOrderItem(Parcel parcel)
    {
        ArrayList arraylist;
        SalesOrderItem salesorderitem = new SalesOrderItem();
        salesorderitem.productId = parcel.readLong();
        salesorderitem.productVariantId = parcel.readLong();
        salesorderitem.productVariantName = parcel.readString();
        salesorderitem.fPrice = parcel.readString();
        salesorderitem.photo = parcel.readString();
        salesorderitem.productName = parcel.readString();
        // Size prefix for products: -1 means the list itself was null, otherwise exactly that many
        // entries follow, each with its own marker.
        int size = parcel.readInt();
        if(size < 0)
        {
            arraylist = null;
        } else
        {
            arraylist = new ArrayList();
            for(int j = 0; j < size; j++)
            {
                SalesOrderComboItem salesordercomboitem1;
                // Each entry carries its own marker, so null elements survive the round trip as
                // null rather than as empty combo items.
                if(parcel.readInt() == -1)
                    salesordercomboitem1 = null;
                else
                    salesordercomboitem1 = readSalesOrderComboItem(parcel);
                arraylist.add(salesordercomboitem1);
            }

        }
        // Set by reflection using the field name as a string, so renaming products in
        // SalesOrderItem breaks this only at run time, not at compile time.
        InjectionUtil.setField(SalesOrderItem.class, salesorderitem, "products", arraylist);
        // The remaining fields resume after the list; reading them before it would pull list bytes
        // into productSKU and shift everything after it.
        salesorderitem.productSKU = parcel.readString();
        salesorderitem.price = parcel.readDouble();
        salesorderitem.qty = parcel.readDouble();
        salesorderitem.id = parcel.readLong();
        salesorderitem.productVariantSKU = parcel.readString();
        salesorderitem.productComboId = parcel.readLong();
        salesorderitem.productComboName = parcel.readString();
        return salesorderitem;
    }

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
     * Mirror of readSalesOrderItem; the flags argument is only passed down to
     * writeSalesOrderComboItem.
     */
    private void writeSalesOrderItem(SalesOrderItem salesorderitem, Parcel parcel, int flags)
    {
        parcel.writeLong(salesorderitem.productId);
        parcel.writeLong(salesorderitem.productVariantId);
        parcel.writeString(salesorderitem.productVariantName);
        parcel.writeString(salesorderitem.fPrice);
        parcel.writeString(salesorderitem.photo);
        parcel.writeString(salesorderitem.productName);
        // The list is fetched by reflection each time it is used. Example: products holding one
        // item and then null writes 2, then 1 plus that item's eight fields, then -1.
        if(InjectionUtil.getField(List.class, SalesOrderItem.class, salesorderitem, "products") == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(InjectionUtil.getField(List.class, SalesOrderItem.class, salesorderitem, "products").size());
            for(Iterator iterator = InjectionUtil.getField(List.class, SalesOrderItem.class, salesorderitem, "products").iterator(); iterator.hasNext();)
            {
                SalesOrderComboItem salesordercomboitem = (SalesOrderComboItem)iterator.next();
                if(salesordercomboitem == null)
                {
                    parcel.writeInt(-1);
                } else
                {
                    parcel.writeInt(1);
                    writeSalesOrderComboItem(salesordercomboitem, parcel, flags);
                }
            }

        }
        parcel.writeString(salesorderitem.productSKU);
        parcel.writeDouble(salesorderitem.price);
        parcel.writeDouble(salesorderitem.qty);
        parcel.writeLong(salesorderitem.id);
        parcel.writeString(salesorderitem.productVariantSKU);
        parcel.writeLong(salesorderitem.productComboId);
        parcel.writeString(salesorderitem.productComboName);
    }

    /**
     * Must match readSalesOrderComboItem here and the layout used by
     * SalesOrderComboItem$$Parcelable.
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
     * Returns 0 because nothing written here carries a file descriptor.
     */
    public int describeContents()
    {
        return 0;
    }

    public SalesOrderItem getParcel()
    {
        return salesOrderItem;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        if(salesOrderItem == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeSalesOrderItem(salesOrderItem, parcel, flags);
        }
    }

    /**
     * Android's entry point for unmarshalling this wrapper; it defers to the Parcel constructor.
     */
    public static final android.os.Parcelable.Creator<SalesOrderItem$$Parcelable> CREATOR = new Creator();
    private SalesOrderItem salesOrderItem;


    private static final class Creator
        implements android.os.Parcelable.Creator<SalesOrderItem$$Parcelable>
    {

        public SalesOrderItem$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SalesOrderItem$$Parcelable(parcel);
        }

        public SalesOrderItem$$Parcelable[] newArray(int size)
        {
            return new SalesOrderItem$$Parcelable[size];
        }

        private Creator()
        {
        }

    }

}
