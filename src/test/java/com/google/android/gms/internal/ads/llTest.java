/*
 * Writes safe-parcel objects with SafeParcelWriter, rewinds them and reads them back through the
 * creator under test, checking the kl it returns. Fields written out of order, plus an unknown id
 * 9, are expected to be read or skipped. Absent fields should keep false, zero or null. A size
 * header that cuts a field short should raise SafeParcelReader.ParseException, and newArray should
 * give a kl array of the asked length.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class llTest {
    private final ll creator = new ll();

    private kl read(Parcel parcel) {
        // Writing leaves the position at the end of the data, so the reader must be sent back to
        // the object header first.
        parcel.setDataPosition(0);
        return (kl) creator.createFromParcel(parcel);
    }

    @Test
    public void readsFieldsInAnyOrderAndSkipsUnknownIds() throws Exception {
        // ParcelFileDescriptor.open needs an existing file for MODE_READ_ONLY, and createTempFile
        // creates one.
        File file = File.createTempFile("parcel", ".bin");
        file.deleteOnExit();
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 6, true);
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeLong(parcel, 5, 1234567890123L);
        SafeParcelWriter.writeBoolean(parcel, 4, false);
        SafeParcelWriter.writeParcelable(parcel, 2,
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, false);
        SafeParcelWriter.writeBoolean(parcel, 3, true);
        SafeParcelWriter.finishObjectHeader(parcel, start);

        kl value = read(parcel);
        assertNotNull(value.parcelFileDescriptor);
        assertTrue(value.booleanField3);
        assertFalse(value.booleanField4);
        assertEquals(1234567890123L, value.longField5);
        assertTrue(value.booleanField6);
        // Reaching the end proves the whole object was consumed, including the skipped field 9.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void absentFieldsKeepTheirDefaults() {
        Parcel parcel = Parcel.obtain();
        // A header finished right after it begins declares zero bytes of fields.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));

        kl value = read(parcel);
        assertNull(value.parcelFileDescriptor);
        assertFalse(value.booleanField3 || value.booleanField4 || value.booleanField6);
        assertEquals(0, value.longField5);
    }

    @Test
    public void aFieldPastTheObjectsEndIsRefused() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 5, 7L);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // The object's size now ends inside the long field.
        parcel.setDataPosition(start - 4);
        // The long field takes a 4-byte id-and-size header plus 8 data bytes, 12 in all, so a size
        // of 4 at the header's size slot covers only the field header.
        parcel.writeInt(4);

        assertThrows(SafeParcelReader.ParseException.class, () -> read(parcel));
    }

    @Test
    public void newArrayGivesEmptySlots() {
        Object[] array = creator.newArray(3);
        assertTrue(array instanceof kl[]);
        assertEquals(3, array.length);
    }
}
