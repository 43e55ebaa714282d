/*
 * Immutable name and count pair that writes itself into an Android Parcel in the safe-parcel
 * format, with a DetailFields instance as its CREATOR.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NamedCount extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NamedCount> CREATOR = new DetailFields();
    private final String name;
    private final int count;

    public NamedCount(String str, int i) {
        this.name = str;
        this.count = i;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field id 1 carries the name and id 2 the count, so a reader must use the same ids;
        // because the last flag is false, a null name is left out instead of being written as
        // null.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.name, false);
        SafeParcelWriter.writeInt(parcel, 2, this.count);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
