/*
 * Holds one report record and carries it across a Parcel. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor reads them back in exactly that order, so adding or
 * reordering a field means changing both. CREATOR builds records through that constructor. The
 * no-arg constructor sets the defaults: state comes from a string-table slice, both codes are -1
 * and both maps are null. Because id is not parceled, a record read back has id 0.
 */
package com.tencent.bugly.crashreport.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.bugly.a.BuglyUtils;

import java.util.Map;

public class ReportRecord implements Parcelable {
    public static final Creator<ReportRecord> CREATOR = new Creator<ReportRecord>() {
        @Override
        public final ReportRecord[] newArray(int i) {
            return new ReportRecord[i];
        }

        @Override
        public final ReportRecord createFromParcel(Parcel parcel) {
            return new ReportRecord(parcel);
        }
    };
    /**
     * Holds two slices: [0, 7) is read by the no-arg constructor and [7, 14) by the state field
     * initializer, each with its own key.
     */
    private static short[] scope = new short[]{(short) 2130, (short) 2121, (short) 2124, (short) 2121, (short) 2120, (short) 2128, (short) 2121, (short) 5680, (short) 5675, (short) 5678, (short) 5675, (short) 5674, (short) 5682, (short) 5675};
    // Not written to the parcel.
    public long id;
    public int type;
    public String name;
    public String description;
    public long createdAt;
    public long startedAt;
    public long endedAt;
    public long resumedAt;
    public long pausedAt;
    public String tag;
    public long count = 0;
    public boolean active = false;
    /**
     * This initializer runs before either constructor body, so new ReportRecord() overwrites it
     * with the [0, 7) slice, and the Parcel constructor replaces it with the value read.
     */
    public String state = decrypt(7, 14, 5701);
    public String note;
    public int code;
    /**
     * Both codes stay -1 until set, while code itself defaults to 0.
     */
    public int primaryCode = -1;
    public int secondaryCode = -1;
    public Map<String, String> attributes = null;
    public Map<String, String> extras = null;

    // Decodes an XOR-masked slice of the string table.
    private static String decrypt(int u, int i, int k) {
        char[] chars = new char[(i - u)];
        for (int n = 0; n < i - u; n++) {
            chars[n] = (char) (scope[u + n] ^ k);
        }
        return new String(chars);
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning the parceled content declares no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeLong(this.createdAt);
        parcel.writeLong(this.startedAt);
        parcel.writeLong(this.endedAt);
        parcel.writeLong(this.resumedAt);
        parcel.writeLong(this.pausedAt);
        parcel.writeString(this.tag);
        parcel.writeLong(this.count);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte(this.active ? (byte) 1 : (byte) 0);
        parcel.writeString(this.state);
        parcel.writeInt(this.primaryCode);
        parcel.writeInt(this.secondaryCode);
        // The maps go through BuglyUtils.writeMap and readMap, so both sides must keep using the matching
        // pair.
        BuglyUtils.writeMap(parcel, this.attributes);
        BuglyUtils.writeMap(parcel, this.extras);
        // note and code are written after the maps even though they are declared earlier; the
        // reader must take them from the same trailing position.
        parcel.writeString(this.note);
        parcel.writeInt(this.code);
    }

    public ReportRecord(Parcel parcel) {
        this.type = parcel.readInt();
        this.name = parcel.readString();
        this.description = parcel.readString();
        this.createdAt = parcel.readLong();
        this.startedAt = parcel.readLong();
        this.endedAt = parcel.readLong();
        this.resumedAt = parcel.readLong();
        this.pausedAt = parcel.readLong();
        this.tag = parcel.readString();
        this.count = parcel.readLong();
        // Only the byte 1 reads as true; any other value gives false.
        this.active = parcel.readByte() == (byte) 1;
        this.state = parcel.readString();
        this.primaryCode = parcel.readInt();
        this.secondaryCode = parcel.readInt();
        this.attributes = BuglyUtils.readMap(parcel);
        this.extras = BuglyUtils.readMap(parcel);
        this.note = parcel.readString();
        this.code = parcel.readInt();
    }

    public ReportRecord() {
        this.state = decrypt(0, 7, 2087);
        this.primaryCode = -1;
        this.secondaryCode = -1;
        this.attributes = null;
        this.extras = null;
    }
}
