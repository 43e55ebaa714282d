/*
 * Rebuilds StringPair objects from a SafeParcel-format parcel. It reads id-tagged fields up to the
 * end offset taken from the object header, then builds the pair from whatever was found.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator of StringPair: reads what StringPair.writeToParcel writes (field 1 first, field 2 second). */
public final class StringPairCreator implements Parcelable.Creator<StringPair> {

    @Override
    public final StringPair createFromParcel(Parcel parcel) {
        // The returned end offset is where this object stops in the parcel. Any data after it
        // belongs to the caller.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        // Order of fields is free. A missing field leaves first or second null, and a repeated id
        // keeps the last value read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    second = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // The skip uses the size in the field header, so any unrecognised field is
                    // passed over intact.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails with an exception when the position does not land exactly on the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringPair(first, second);
    }

    @Override
    public final StringPair[] newArray(int size) {
        return new StringPair[size];
    }
}
