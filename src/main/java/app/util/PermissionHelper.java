/*
 * Checks runtime permissions. When one is missing and the context is an Activity, it asks the user
 * through ActivityCompat.requestPermissions with a request code for each permission. The answer
 * arrives later in that activity's onRequestPermissionsResult, so each method returns before the
 * user decides. With any other context, a missing permission is only logged. The overlay check
 * never requests anything.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionHelper
{
    public static void checkReadCalendarPermission(Context context)
    {
        if (ContextCompat.checkSelfPermission(context,
            Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
        {
            // requestPermissions needs an Activity to show its dialog; 9456 is the code that
            // identifies this calendar request in the result callback.
            if (context instanceof Activity)
            {
                // Request permission:
                ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_CALENDAR},
                    9456);
            }
            else Log.e("Permissions", "checkReadContactsPermission: Error, context is not an instance of activity.");
        }
    }

    public static void checkReadContactsPermission(Context context)
    {
        if (ContextCompat.checkSelfPermission(context,
            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            // 9454 identifies the contacts request in the result callback.
            if (context instanceof Activity)
            {
                // Request permission:
                ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    9454);
            }
            else Log.e("Permissions", "checkReadContactsPermission: Error, context is not an instance of activity.");
        }
    }

    /**
     * Settings.canDrawOverlays is available from API 23. When the permission is missing, this
     * method logs for a non-activity context and does nothing for an activity.
     */
    public static void checkSystemAlertWindowPermission(Context context)
    {
        if (!Settings.canDrawOverlays(context))
        {
            if (!(context instanceof Activity))
                Log.e("Permissions", "checkSystemAlertWindowPermission: Error, context is not an instance of activity.");
        }
    }

    public static void checkWriteExternalStoragePermission(Context context)
    {
        if (ContextCompat.checkSelfPermission(context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // 9453 identifies the storage request in the result callback.
            if (context instanceof Activity)
            {
                // Request permission:
                ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    9453);
            }
            else Log.e("Permissions", "checkWriteExternalStoragePermission: Error, context is not an instance of activity.");
        }
    }
}
