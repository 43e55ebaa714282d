package app.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Holds the one wake lock that turns the screen on for the alarm pop-up. AlarmBroadcastReceiver
 * acquires it before starting the pop-up and releases it on RELEASE_WAKELOCK; TaskAlarmActivity
 * releases it when it pauses.
 */
public abstract class WakeLockManager {
    private static PowerManager.WakeLock wakeLock = null;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP switches the screen on at once.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TaskManager:AlarmWakeLock");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.d("WakeLockManager", "acquire: wake lock held");
        }
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.d("WakeLockManager", "release: wake lock released");
        }
    }
}
