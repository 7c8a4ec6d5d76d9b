/*
 * Rebuilds a kl from a Parcel in the SafeParcelable layout. Tagged fields are read until the
 * object's recorded end offset, and ids 2 to 6 are mapped to a file descriptor, three booleans and
 * a long. newArray supplies typed kl arrays for Parcel's array reading.
 */
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ll implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the absolute data position where this object's
        // fields end.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults (null, false, 0) are what kl receives for any field id absent from the
        // parcel.
        ParcelFileDescriptor parcelFileDescriptor = null;
        boolean booleanField3 = false;
        long longField5 = 0;
        boolean booleanField4 = false;
        boolean booleanField6 = false;
        // Fields may arrive in any order, and each header carries its field id and its size.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    booleanField3 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    booleanField4 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    longField5 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    booleanField6 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // An unrecognized id is skipped by its recorded size, so a parcel carrying
                    // extra fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order differs from the id order: id 4's boolean comes before id 5's long.
        return new kl(parcelFileDescriptor, booleanField3, booleanField4, longField5, booleanField6);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new kl[size];
    }
}
