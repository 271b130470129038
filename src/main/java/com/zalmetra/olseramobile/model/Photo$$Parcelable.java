/*
 * Wraps a Photo for a Parcel, carrying its two URL strings after a marker of -1 for a null photo
 * or 1 for a present one. Both strings go into the parcel without names, so readPhoto must read
 * them in the same order that writePhoto writes them.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Photo$$Parcelable implements Parcelable, ParcelWrapper<Photo> {
    private Photo photo;

    public Photo$$Parcelable(Photo photo) {
        this.photo = photo;
    }

    public Photo$$Parcelable(Parcel parcel) {
        photo = parcel.readInt() == -1 ? null : readPhoto(parcel);
    }

    private Photo readPhoto(Parcel parcel) {
        Photo photo = new Photo();
        // url2 is read first and url second, matching writePhoto.
        photo.url2 = parcel.readString();
        photo.url = parcel.readString();
        return photo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (photo == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writePhoto(photo, parcel, flags);
        }
    }

    private void writePhoto(Photo photo, Parcel parcel, int flags) {
        // Swapping these two writes without changing readPhoto would swap the two URLs on the
        // receiving side.
        parcel.writeString(photo.url2);
        parcel.writeString(photo.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Photo getParcel() {
        return photo;
    }

    /**
     * Android rebuilds the wrapper from a parcel through this static field named CREATOR.
     */
    public static final Creator CREATOR = new Creator();

    private static final class Creator implements Parcelable.Creator<Photo$$Parcelable> {
        public Photo$$Parcelable createFromParcel(Parcel source) {
            return new Photo$$Parcelable(source);
        }

        public Photo$$Parcelable[] newArray(int size) {
            return new Photo$$Parcelable[size];
        }
    }
}
