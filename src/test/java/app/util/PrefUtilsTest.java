/*
 * Checks that PrefUtils' typed readers return the supplied default when the key holds a value of
 * another type, and return the stored value when the type matches.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest
{
    @Test
    public void readersFallBackToTheDefaultWhenTheKeyHoldsAnotherType()
    {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        // commit writes synchronously, so both values are in place before the readers run; "key"
        // holds a string and "number" holds an int.
        prefs.edit().putString( "key", "text" ).putInt( "number", 7 ).commit();

        assertEquals( 3, PrefUtils.readIntPref( prefs, "key", 3 ) );
        assertEquals( 4L, PrefUtils.readLongPref( prefs, "key", 4L ) );
        assertEquals( true, PrefUtils.readBooleanPref( prefs, "key", true ) );
        assertEquals( "none", PrefUtils.readStringPref( prefs, "number", "none" ) );
        // The int under "number" matches the reader's type, so 7 comes back rather than 0.
        assertEquals( 7, PrefUtils.readIntPref( prefs, "number", 0 ) );
    }
}
