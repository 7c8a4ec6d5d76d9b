/*
 * A plain holder of five public final fields, each set once by the constructor.
 */
package com.google.android.gms.internal.ads;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the ads SDK's value class that ll reads from a parcel.
 */
public final class kl {
    public final ParcelFileDescriptor parcelFileDescriptor;
    public final boolean booleanField3;
    public final boolean booleanField4;
    public final long longField5;
    public final boolean booleanField6;

    public kl(ParcelFileDescriptor parcelFileDescriptor, boolean booleanField3, boolean booleanField4,
              long longField5, boolean booleanField6) {
        this.parcelFileDescriptor = parcelFileDescriptor;
        this.booleanField3 = booleanField3;
        this.booleanField4 = booleanField4;
        this.longField5 = longField5;
        this.booleanField6 = booleanField6;
    }
}
