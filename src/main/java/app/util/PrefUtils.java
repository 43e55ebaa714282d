/*
 * Wraps SharedPreferences reads so that any exception, such as a ClassCastException when a key
 * holds a value of another type or a null prefs, is logged with its key and turns into the
 * caller's default instead of reaching the caller. For example, if "font_size" holds the string
 * "12", readIntPref returns defValue. isCarMode compares the current UI mode type with the car
 * type and logs which case it found.
 */
package app.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

public abstract class PrefUtils {
    public static boolean readBooleanPref(SharedPreferences prefs, String key, boolean defValue) {
        try {
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            Log.e("Tools", "readBooleanPref: ERROR reading preference (" + key + "):" + e);
            return defValue;
        }
    }

    public static float readFloatPref(SharedPreferences prefs, String key, float defValue) {
        try {
            return prefs.getFloat(key, defValue);
        } catch (Exception e) {
            Log.e("Tools", "getFloatPref: ERROR reading preference (" + key + "):" + e);
            return defValue;
        }
    }

    public static int readIntPref(SharedPreferences prefs, String key, int defValue) {
        try {
            return prefs.getInt(key, defValue);
        } catch (Exception e) {
            Log.e("Tools", "getIntPref: ERROR reading preference (" + key + "):" + e);
            return defValue;
        }
    }

    public static long readLongPref(SharedPreferences prefs, String key, long defValue) {
        try {
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            Log.e("Tools", "getIntPref: ERROR reading preference (" + key + "):" + e);
            return defValue;
        }
    }

    public static String readStringPref(SharedPreferences prefs, String key, String defValue) {
        try {
            return prefs.getString(key, defValue);
        } catch (Exception e) {
            Log.e("Tools", "getStringPref: ERROR reading preference (" + key + "):" + e);

            return defValue;
        }
    }

    public static boolean isCarMode(Context c) {
        UiModeManager uiModeManager = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
        boolean isRunningInCarMode = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
        if (isRunningInCarMode) {
            Log.d("Tools", "Running in Car mode");
            return true;
        } else {
            Log.d("Tools", "Running on a non-Car mode");
            return false;
        }
    }
}
