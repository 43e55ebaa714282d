package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preferences store: the default SharedPreferences, which the settings screen
 * writes. Each accessor returns that same store.
 */
public abstract class AppPreferences
{
    public static SharedPreferences getPreferences( Context context )
    {
        return PreferenceManager.getDefaultSharedPreferences( context );
    }

    public static SharedPreferences getDefault( Context context )
    {
        return getPreferences( context );
    }

    public static SharedPreferences getDefaultPreferences( Context context )
    {
        return getPreferences( context );
    }

    public static SharedPreferences getSharedPreferences( Context context )
    {
        return getPreferences( context );
    }

    public static SharedPreferences getInstance( Context context )
    {
        return getPreferences( context );
    }
}
