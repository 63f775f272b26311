/*
 * Immutable name/value string pair that can cross process boundaries as a Parcelable. Equality and
 * hashing use both fields, while ordering uses the name only. Null names and values are allowed
 * everywhere.
 */
package com.ss.android.socialbase.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class NameValuePair implements Parcelable, Comparable {
    public static final Creator<NameValuePair> CREATOR = new Creator<NameValuePair>(){

        public final NameValuePair[] newArray(int i) {
            return new NameValuePair[i];
        }

        public final NameValuePair createFromParcel(Parcel parcel) {
            return new NameValuePair(parcel);
        }
    };
    private final String name;
    private final String value;

    public int hashCode() {
        int i = 0;
        // Combines the hashes as 31 * hash(name) + hash(value), with a null counting as 0, which
        // matches equals on both fields.
        int i2 = (this.name == null ? 0 : this.name.hashCode()) * 31;
        if (this.value != null) {
            i = this.value.hashCode();
        }
        return i2 + i;
    }

    /**
     * Orders by name only, so two pairs with the same name and different values compare as 0 even
     * though equals is false. A sorted set would keep just one of them.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof NameValuePair)) {
            return 1;
        }
        if (TextUtils.equals(this.name, ((NameValuePair) obj).name)) {
            return 0;
        }
        if (this.name == null) {
            // A null name sorts before any non-null name, and any object that is not a pair sorts
            // before this one.
            return -1;
        }
        if (((NameValuePair) obj).name == null) {
            return 1;
        }
        int compareTo = this.name.compareTo(((NameValuePair) obj).name);
        // Reduces String.compareTo to -1, 0 or 1. For example, "a" against "c" gives -2, which
        // becomes -1.
        return compareTo > 0 ? 1 : compareTo < 0 ? -1 : 0;
    }

    protected NameValuePair(Parcel parcel) {
        // Reads name then value, the same order writeToParcel writes them; changing either order
        // swaps the fields.
        this.name = parcel.readString();
        this.value = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.value);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass() rather than instanceof, so a subclass instance never equals a plain pair.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NameValuePair nameValuePair = (NameValuePair) obj;
        return TextUtils.equals(this.name, nameValuePair.name) && TextUtils.equals(this.value, nameValuePair.value);
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }
}
