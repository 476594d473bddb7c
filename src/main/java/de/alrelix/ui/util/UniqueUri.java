/*
 * Wraps a Uri with an ID from a static counter, so two wrappers of the same Uri stay distinct;
 * equality and hash use only the ID. Parceling writes the Uri and then the ID, and the private
 * constructor reads them back in that order, so an unparceled copy equals its source.
 */
package de.alrelix.ui.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UniqueUri implements Parcelable {
    /**
     * Pre-increment makes the first ID 1.
     */
    private static int nextId = 0;
    private final Uri uri;
    private final int uniqueId;

    public UniqueUri(Uri uri) {
        this.uri = uri;
        this.uniqueId = ++nextId;
    }

    private UniqueUri(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        uniqueId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UniqueUri that = (UniqueUri) o;
        return uniqueId == that.uniqueId;
    }

    public int getId() {
        return uniqueId;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        return uniqueId;
    }

    @Override
    public String toString() {
        return uniqueId + "$" + uri.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(uri, flags);
        out.writeInt(uniqueId);
    }


    public static final Parcelable.Creator<UniqueUri> CREATOR = new Parcelable.Creator<UniqueUri>() {
        public UniqueUri createFromParcel(Parcel in) {
            return new UniqueUri(in);
        }

        public UniqueUri[] newArray(int size) {
            return new UniqueUri[size];
        }
    };
}
