/*
 * Rebuilds NamedCount objects from a parcel in the SafeParcel layout. An object header gives the
 * end position, and tagged fields are then read until that position is reached.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator of NamedCount: reads what NamedCount.writeToParcel writes (field 1 name, field 2 count). */
public final class DetailFields implements Parcelable.Creator<NamedCount> {

    @Override
    public final NamedCount createFromParcel(Parcel parcel) {
        // validateObjectHeader reads the object header and returns the position just past this
        // object, which bounds the loop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int count = 0;
        // Fields may come in any order. A field that never appears keeps its default, so the name
        // stays null and the count stays 0.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // An unknown id is skipped by its stored length, so extra fields do not break
                    // the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the reads did not end exactly at the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NamedCount(name, count);
    }

    @Override
    public final NamedCount[] newArray(int size) {
        return new NamedCount[size];
    }
}
