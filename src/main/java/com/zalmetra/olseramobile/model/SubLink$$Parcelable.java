/*
 * Wraps a SubLink for an Android Parcel. writeToParcel writes -1 for null, or 1 followed by
 * view_order as an int, name as a string and id as a long. The Parcel constructor, invoked through
 * CREATOR, reads the marker and those three values back in that order, and getParcel returns the
 * wrapped object, which can be null.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SubLink$$Parcelable
    implements Parcelable, ParcelWrapper<SubLink>
{

    /**
     * Only a leading -1 is read as null; any other marker value leads to readSubLink.
     */
    public SubLink$$Parcelable(Parcel parcel)
    {
        SubLink sublink;
        if(parcel.readInt() == -1)
            sublink = null;
        else
            sublink = readSubLink(parcel);
        subLink = sublink;
    }

    public SubLink$$Parcelable(SubLink sublink)
    {
        subLink = sublink;
    }

    private SubLink readSubLink(Parcel parcel)
    {
        SubLink sublink = new SubLink();
        sublink.view_order = parcel.readInt();
        sublink.name = parcel.readString();
        sublink.id = parcel.readLong();
        return sublink;
    }

    /**
     * Must stay in the order and types readSubLink uses: int, then string, then long.
     */
    private void writeSubLink(SubLink sublink, Parcel parcel, int flags)
    {
        parcel.writeInt(sublink.view_order);
        parcel.writeString(sublink.name);
        parcel.writeLong(sublink.id);
    }

    /**
     * Returns 0 because nothing written here carries a file descriptor.
     */
    public int describeContents()
    {
        return 0;
    }

    public SubLink getParcel()
    {
        return subLink;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        if(subLink == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeSubLink(subLink, parcel, flags);
        }
    }

    /**
     * Static creator Android requires; it defers to the Parcel constructor.
     */
    public static final android.os.Parcelable.Creator<SubLink$$Parcelable> CREATOR = new Creator();
    private SubLink subLink;


    private static final class Creator
        implements android.os.Parcelable.Creator<SubLink$$Parcelable>
    {

        public SubLink$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SubLink$$Parcelable(parcel);
        }

        public SubLink$$Parcelable[] newArray(int size)
        {
            return new SubLink$$Parcelable[size];
        }

        private Creator()
        {
        }

    }

}
