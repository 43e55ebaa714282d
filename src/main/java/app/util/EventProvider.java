package app.util;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.TimeZone;

/**
 * Reads the events of the device's calendars from the calendar provider. Recurring events are
 * read as their single occurrences (CalendarContract.Instances).
 */
public abstract class EventProvider {

    /**
     * getEventsBetween reads these columns by index, so this order must match the index reads there.
     */
    private static final String[] columns = {
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_TIMEZONE
    };

    /**
     * Returns the events that overlap startMs..endMs, ordered by start time. Returns null, never an
     * empty array, when nothing matches, the query fails or READ_CALENDAR is not granted.
     */
    public static EventInfo[] getEventsBetween(Context context, long startMs, long endMs) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        EventInfo[] events = null;
        try {
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, startMs);
            ContentUris.appendId(builder, endMs);
            Cursor cursor = context.getContentResolver().query(builder.build(),
                    columns,
                    null,
                    null,
                    CalendarContract.Instances.BEGIN + " ASC");
            if (cursor == null) return null;
            try {
                if (cursor.moveToFirst()) {
                    events = new EventInfo[cursor.getCount()];
                    for (int i = 0; i < events.length; i++) {
                        cursor.moveToPosition(i);
                        events[i] = new EventInfo();
                        events[i].id = cursor.getLong(0);
                        events[i].title = cursor.getString(1);
                        events[i].startTime = cursor.getLong(2);
                        events[i].endTime = cursor.getLong(3);
                        events[i].allDay = cursor.getInt(4);
                        // An event stored without a zone is taken as local time
                        events[i].timeZone = (cursor.getString(5) == null) ? TimeZone.getDefault().getID() : cursor.getString(5);
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("EventProvider", "getEventsBetween: ERROR: " + e);
            events = null;
        }
        return events;
    }

    // Data classes
    public static class EventInfo {
        public long id;
        public String title;
        public long startTime;
        public long endTime;
        // 1 for an all-day event
        public int allDay;
        public String timeZone;
    }
}
