/*
 * Wraps a ProductVariant so it can travel in an Android Parcel. writeToParcel writes an int marker
 * (-1 for a null variant, 1 otherwise) and then the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads the marker and then the same fields in the same
 * order. A Parcel stores values by position only, so readProductVariant and writeProductVariant
 * must list the same fields, with the same types, in the same order; otherwise every later value
 * is read from the wrong bytes. getParcel hands back the wrapped object, which may be null.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelWrapper;

public class ProductVariant$$Parcelable
    implements Parcelable, ParcelWrapper<ProductVariant>
{

    /**
     * Rebuilds the variant from a parcel laid out by writeToParcel; only a leading -1 means null,
     * so any other marker value leads to a full field read.
     */
    public ProductVariant$$Parcelable(Parcel parcel)
    {
        ProductVariant productvariant;
        if(parcel.readInt() == -1)
            productvariant = null;
        else
            productvariant = readProductVariant(parcel);
        productVariant = productvariant;
    }

    /**
     * Keeps a reference to the given variant, which may be null; nothing is read or copied here.
     */
    public ProductVariant$$Parcelable(ProductVariant productvariant)
    {
        productVariant = productvariant;
    }

    private ProductVariant readProductVariant(Parcel parcel)
    {
        ArrayList arraylist;
        ProductVariant productvariant = new ProductVariant();
        productvariant.marketPrice = parcel.readDouble();
        productvariant.fSellPrice = parcel.readString();
        productvariant.fMarketPrice = parcel.readString();
        productvariant.stockQty = parcel.readDouble();
        productvariant.sellPrice = parcel.readDouble();
        productvariant.photoUrl = parcel.readString();
        // The names list is length-prefixed: -1 stands for a null list, 0 for an empty one, and n
        // for n strings that follow, e.g. 2 then "a" then "b" rebuilds a two-element list.
        int size = parcel.readInt();
        if(size < 0)
        {
            arraylist = null;
        } else
        {
            arraylist = new ArrayList();
            for(int j = 0; j < size; j++)
                arraylist.add(parcel.readString());

        }
        productvariant.names = arraylist;
        productvariant.name = parcel.readString();
        // Booleans travel as ints; only 1 reads back as true, matching the 1/0 written by
        // writeProductVariant.
        productvariant.inStock = parcel.readInt() == 1;
        productvariant.id = parcel.readLong();
        productvariant.savePercent = parcel.readDouble();
        productvariant.sku = parcel.readString();
        productvariant.currencyId = parcel.readString();
        return productvariant;
    }

    /**
     * Writes fields in exactly the order readProductVariant reads them; the flags argument is
     * accepted but not used here.
     */
    private void writeProductVariant(ProductVariant productvariant, Parcel parcel, int flags)
    {
        parcel.writeDouble(productvariant.marketPrice);
        parcel.writeString(productvariant.fSellPrice);
        parcel.writeString(productvariant.fMarketPrice);
        parcel.writeDouble(productvariant.stockQty);
        parcel.writeDouble(productvariant.sellPrice);
        parcel.writeString(productvariant.photoUrl);
        // A null list is written as the single int -1, with no strings after it, so the reader can
        // tell it apart from an empty list written as 0.
        if(productvariant.names == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(productvariant.names.size());
            String s;
            for(Iterator iterator = productvariant.names.iterator(); iterator.hasNext(); parcel.writeString(s))
                s = (String)iterator.next();

        }
        parcel.writeString(productvariant.name);
        parcel.writeInt(productvariant.inStock ? 1 : 0);
        parcel.writeLong(productvariant.id);
        parcel.writeDouble(productvariant.savePercent);
        parcel.writeString(productvariant.sku);
        parcel.writeString(productvariant.currencyId);
    }

    /**
     * Returns 0 because nothing written here carries a file descriptor.
     */
    public int describeContents()
    {
        return 0;
    }

    public ProductVariant getParcel()
    {
        return productVariant;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        if(productVariant == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeProductVariant(productVariant, parcel, flags);
        }
    }

    /**
     * Android looks up this static CREATOR field to unmarshal the wrapper; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final android.os.Parcelable.Creator<ProductVariant$$Parcelable> CREATOR = new Creator();
    private ProductVariant productVariant;


    private static final class Creator
        implements android.os.Parcelable.Creator<ProductVariant$$Parcelable>
    {

        public ProductVariant$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ProductVariant$$Parcelable(parcel);
        }

        public ProductVariant$$Parcelable[] newArray(int size)
        {
            return new ProductVariant$$Parcelable[size];
        }

        private Creator()
        {
        }

    }

}
