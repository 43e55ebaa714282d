/*
 * Checks that NamedCount and StringPair survive being written to a Parcel and read back from it.
 * roundTrip writes a value, rewinds the parcel and reads it back through the creator. bytesOf
 * writes a value and returns the parcel's raw bytes. Comparing those bytes stands in for
 * field-by-field equality where a type has no getters.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableModelsTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Without rewinding, the creator would start reading at the end of what was just
            // written.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The parcel goes back to the pool in finally, whether the read succeeds or throws.
            parcel.recycle();
        }
    }

    private static byte[] bytesOf(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // The marshalled bytes cover every field writeToParcel wrote, in order.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void namedCountReadsBackEqual() {
        NamedCount copy = roundTrip(new NamedCount("work", 7), NamedCount.CREATOR);

        assertEquals("work", copy.getName());
        assertEquals(7, copy.getCount());
    }

    @Test
    public void stringPairReadsBackEqual() {
        StringPair original = new StringPair("title", "Buy milk");
        StringPair copy = roundTrip(original, StringPair.CREATOR);

        // StringPair has no getters: the copy is equal when it writes the same fields as the original.
        assertArrayEquals(bytesOf(original), bytesOf(copy));
        // A null second field must also come back as it was written.
        assertArrayEquals(bytesOf(new StringPair("title", null)),
                bytesOf(roundTrip(new StringPair("title", null), StringPair.CREATOR)));
    }
}
