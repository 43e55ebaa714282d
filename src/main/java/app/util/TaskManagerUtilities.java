/*
 * Helpers behind the task manager's pick lists, themes and alarms. Saved filters are read and
 * deleted through a content provider, pick lists are filled from distinct task fields, contacts or
 * ringtones, theme resource ids are chosen from a stored preference, and the quiet-time window is
 * tested. The list builders share one pattern: they query into a StringList, put caller-supplied
 * default entries first, and fall back to just those defaults on failure. Each theme lookup that
 * reads the preference goes through getThemePref, which keeps the index within 0 to 5 so the
 * six-entry tables are not overrun.
 */
package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import app.model2.SortAndFilterData;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;
import app.res.ThemeResIds;
import com.galnerex.android.taskmanager.TaskContract.TasksTable;
import com.galnerex.android.taskmanager.TaskFilterContract;
import com.galnerex.android.taskmanager.TaskFilterContract.FilterTable;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class TaskManagerUtilities
{
    /**
     * A snapshot of all saved filters taken in the constructor and sorted by name. names[i] and
     * ids[i] describe the same row, and every position argument below indexes these arrays.
     */
    public static class SavedFilterList
    {
        public String[] names = null;
        public Integer[] ids = null;

        public SavedFilterList(Context context)
        {
            String[] projection =
                {
                    "_id",
                    "name"
                };
            Cursor cursor = context.getContentResolver().query(
                FilterTable.contentUri, projection, null, null,
                "name");

            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<Integer> idList = new ArrayList<Integer>();

            try
            {
                // moveToFirst returns false on an empty result, which leaves both arrays empty. If
                // reading a row throws, the rows read before it are kept and the rest are dropped.
                if (cursor.moveToFirst())
                {
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        // Move cursor to i position.
                        cursor.moveToPosition(i);
                        // Column 1 is the name and column 0 is the _id, following the projection
                        // order above.
                        nameList.add(cursor.getString(1));
                        idList.add(cursor.getInt(0));
                    }
                }
            } catch (Exception e)
            {
                Log.e("TaskManagerUtilities", "SavedFilterList: ERROR " + e);
            }

            cursor.close();
            names = nameList.toArray(new String[0]);

            ids = idList.toArray(new Integer[0]);

        }

        /**
         * Returns the provider's count of deleted rows, or 0 for an out-of-range position. The
         * arrays are not updated, so positions keep pointing at the same rows after a delete.
         */
        public int deleteSavedFilter(Context context, int position)
        {
            int result = 0;
            if (position >= 0 && position < ids.length)
            {
                Uri uri = ContentUris.withAppendedId(FilterTable.contentUri, ids[position]);
                result = context.getContentResolver().delete(uri, null, null);
            }
            else
                Log.d("TaskManagerUtilities", "deleteSavedFilter: ERROR (" + position + ") Out of range.");
            return result;

        }

        /**
         * checkedItems holds one flag per position, and the loop stops at the shorter of the two
         * arrays, so extra flags are ignored. For example, with three ids and flags {true, false,
         * true}, ids[0] and ids[2] are deleted and the result is 2 if each delete removes one row.
         */
        public int deleteSavedFilters(Context context, boolean[] checkedItems)
        {
            int result = 0;
            if (checkedItems.length > 0)
                for (int i = 0; i < ids.length && i < checkedItems.length; i++)
                    if (checkedItems[i])
                        result += deleteSavedFilter(context, i);
            return result;
        }

        /**
         * Copies the saved row at position into filter, persists it with saveFilterPrefs and
         * returns the same object. When the position is out of range or no row is found, filter
         * comes back unchanged and nothing is saved.
         */
        public SortAndFilterData loadFilterSettings(Context context, SortAndFilterData filter, int position)
        {
            if (position >= 0 && position < ids.length)
            {
                Uri uri = ContentUris.withAppendedId(FilterTable.contentUri, ids[position]);

                String squery = null;
                String[] args = null;
                // The column indexes read below follow TaskFilterContract.projection: 1 is the
                // name, 2 the sort order, 3 to 23 the filter and date-range settings, and 24 the
                // subtask sort order. Changing that projection means renumbering every read.
                Cursor cursor = context.getContentResolver().query(
                    uri, TaskFilterContract.projection, squery, args,
                    "name");

                if (cursor.moveToFirst())
                {
                    // Keep the key suffix across the reset:
                    String keySuffix = filter.getKeySuffix();
                    filter.reset();
                    filter.setKeySuffix(keySuffix);

                    filter.sortOrder = cursor.getString(2);

                    filter.categoryFilter = cursor.getString(3);
                    filter.completedFilter = cursor.getInt(4);

                    // Each date range takes five consecutive columns in the same field order: 5 to
                    // 9 for the due date and 10 to 14 for the start date.
                    filter.dueDateRange.frequency = cursor.getInt(5);
                    filter.dueDateRange.endType = cursor.getInt(6);
                    // Booleans are stored as integers, and any non-zero value counts as true.
                    filter.dueDateRange.showTime = (cursor.getInt(7) != 0);
                    filter.dueDateRange.dailyInterval = cursor.getInt(8);
                    filter.dueDateRange.weeklyInterval = cursor.getInt(9);

                    filter.startDateRange.frequency = cursor.getInt(10);
                    filter.startDateRange.endType = cursor.getInt(11);
                    filter.startDateRange.showTime = (cursor.getInt(12) != 0);
                    filter.startDateRange.dailyInterval = cursor.getInt(13);
                    filter.startDateRange.weeklyInterval = cursor.getInt(14);

                    filter.locationFilter = cursor.getString(15);
                    filter.contactFilter = cursor.getString(16);
                    filter.priorityFilter = cursor.getInt(17);

                    filter.setFilterName(cursor.getString(1));

                    filter.statusFilter = cursor.getString(18);
                    filter.goalFilter = cursor.getString(19);
                    filter.contextFilter = cursor.getString(20);
                    filter.titleFilter = cursor.getString(21);
                    filter.noteFilter = cursor.getString(22);
                    filter.tagFilter = cursor.getString(23);
                    filter.subtasksSortOrder = cursor.getString(24);

                    // Preferences are saved only after every field above has been copied from the
                    // row.
                    filter.saveFilterPrefs(context);

                }
                cursor.close();
            }
            else
                Log.e("TaskManagerUtilities", "setFilterSettingsFromSavedFilters: ERROR: " + position + " is out of range.");
            return filter;
        }
    }

    // Get an array of the distinct values of a task DB field.
    public static String[] createStringArrayFromField(Context context, String[] prepend,
                                                      String fieldName)
    {
        // Stays null if the query or the list build throws, in which case the prepend array
        // itself, not a copy, is returned.
        StringList values = null;

        try
        {
            String[] projection =
                {
                    fieldName
                };
            // The query is sorted by the same field, so the values after the prepended defaults
            // come out in that field's sort order.
            Cursor cursor = context.getContentResolver().query(
                TasksTable.distinctTasksUri, projection, null, null,
                fieldName);

            values =
                new StringList(cursor, fieldName,
                    context.getString(PrimaryResourceIds.emptyEntryText));
            cursor.close();
        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "createStringArrayFromTaskDBField: ERROR: " + e);
        }

        if (values == null)
            return prepend;

        // Prepend default entries:
        values.addStringsAt(prepend, 0);

        return values.toArray(new String[0]);
    }

    /**
     * Builds the contact pick list in this order: the prepend entries, then the distinct contacts
     * stored on tasks, then names from the device contacts when the phone-contacts preference is
     * on.
     */
    public static String[] getContactArray(Context context, String[] prepend)
    {
        // Get the stored preference:
        boolean usePhone;
        // A failed preference read counts as off, so the list still builds from task data alone.
        try
        {
            usePhone = Boolean.valueOf(AppPreferences.getPreferences(context).
                getBoolean("use_phoes_contact_list_pref", false));
        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "getContactArray: Error reading preference: " + e);
            usePhone = false;
        }

        StringList values = null;

        try
        {
            String[] projection =
                {
                    "contacts"
                };
            Cursor cursor = context.getContentResolver().query(
                TasksTable.distinctTasksUri, projection, null, null,
                "contacts");

            // Generate a list of just the "contact" field entries:
            values =
                new StringList(cursor, "contacts",
                    context.getString(PrimaryResourceIds.emptyEntryText));
            cursor.close();
        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "getLocationArray: ERROR: " + e);
        }

        // If the task query fails, the phone contacts are skipped too and only the prepend entries
        // come back.
        if (values == null)
            return prepend;

        // Prepend default entries:
        values.addStringsAt(prepend, 0);

        // Query the phone contact DB:
        if (usePhone)
        {
            ArrayList contactList = ContactsUtilities.getPhoneContactList(context);
            // getPhoneContactList returns null when its own query fails, and the list then keeps
            // just the task contacts.
            if (contactList != null)
            {
                // Only de-duplicate short lists; long lists are appended as they are.
                if (contactList.size() < 50)
                    values.addUniqueNonEmpty(contactList);
                else
                    values.addAll(contactList);
            }

        }

        return values.toArray(new String[0]);
    }

    /**
     * Returns six strings for a label theme: element 0 is a code string and elements 1 to 5 are
     * display labels. Some themes repeat a label, such as "1B" at indexes 2 and 3 in theme 1. The
     * default branch shares case 0, so any unknown value, including a negative one, gets theme 0's
     * labels. Cases 6 and 7 are listed out of order, which has no effect.
     */
    public static String[] getThemeNames(Resources res, int theme)
    {
        String[] p = null;
        switch (theme)
        {
            default:
            case 0:    // 12345
                p = new String[]{"12345", "1", "2", "3", "4", "5"};
                break;

            case 1:    // 1245
                p = new String[]{"1245", "1A", "1B", "1B", "2A", "2B"};
                break;

            case 2:    // 234
                p = new String[]{"234", res.getString(PrimaryResourceIds.LIGHT_RANGG_2), res.getString(PrimaryResourceIds.LIGHT_RANGG_2),
                    res.getString(PrimaryResourceIds.NORMAL_RANGG_3), res.getString(PrimaryResourceIds.HEAVY_ANNOYING_RANGG_4),
                    res.getString(PrimaryResourceIds.HEAVY_ANNOYING_RANGG_4)};
                break;

            case 3:    // 1245 roman numerals
                p = new String[]{"1245", res.getString(PrimaryResourceIds.i), res.getString(PrimaryResourceIds.ii),
                    res.getString(PrimaryResourceIds.ii), res.getString(PrimaryResourceIds.iii), res.getString(PrimaryResourceIds.iv)};
                break;
            case 4:    // 1245: I-IV
            {
                p = new String[]{"1245", "I", "II", "II", "III", "IV"};
            }
            break;

            case 5:    // Single char: A-E
            {
                p = new String[]{"12345", "A", "B", "C", "D", "E"};
            }
            break;

            case 7:    // 12345: 3 down to -1
                p = new String[]{"12345", "3", "2", "1", "0", "-1"};
                break;

            case 6:      // 1245: One at a time dup.
                p = new String[]{"1245", "A1", "A2", "A2", "B1", "B2"};
                break;
        }
        return p;
    }

    /**
     * The index comes from getThemePref, which returns only 0 to 5, so this table must keep six
     * ids in step with that range and with the other theme tables.
     */
    public static int getCurrentThemeStyleId(Context context)
    {
        final int themeStyleIds[] =
            {
                ThemeResIds.themeStyle0, ThemeResIds.themeStyle1,
                ThemeResIds.themeStyle2, ThemeResIds.themeStyle3, ThemeResIds.themeStyle4,
                ThemeResIds.themeStyle5
            };
        return themeStyleIds[getThemePref(context)];
    }

    public static int getCurrentThemeColorId(Context context)
    {
        final int colorId[] =
            {
                ThemeResIds.themeColorStyle0, ThemeResIds.themeColorStyle1,
                ThemeResIds.themeColorStyle2, ThemeResIds.themeColorStyle3, ThemeResIds.themeColorStyle4,
                ThemeResIds.themeColorStyle5
            };
        return colorId[getThemePref(context)];
    }

    /**
     * Unlike getCurrentThemeStyleId, the caller supplies the index, and anything outside 0 to 5
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int getThemeStyleId(int id)
    {
        final int themeStyleIds[] =
            {
                ThemeResIds.themeStyle0, ThemeResIds.themeStyle1,
                ThemeResIds.themeStyle2, ThemeResIds.themeStyle3, ThemeResIds.themeStyle4,
                ThemeResIds.themeStyle5
            };
        return themeStyleIds[id];
    }

    /**
     * Follows the same range rule as getThemeStyleId: the index must be 0 to 5, or the array
     * access throws.
     */
    public static int getThemeColorId(int id)
    {
        final int colorId[] =
            {
                ThemeResIds.themeColorStyle0, ThemeResIds.themeColorStyle1,
                ThemeResIds.themeColorStyle2, ThemeResIds.themeColorStyle3, ThemeResIds.themeColorStyle4,
                ThemeResIds.themeColorStyle5
            };
        return colorId[id];
    }

    /**
     * Uses the same preference index as the style and color lookups, so a theme's style, color and
     * label ids sit at the same position in all three tables.
     */
    public static int getThemeLabelId(Context context)
    {
        final int labelId[] =
            {
                ThemeResIds.themeLabelStyle0,
                ThemeResIds.themeLabelStyle1, ThemeResIds.themeLabelStyle2,
                ThemeResIds.themeLabelStyle3, ThemeResIds.themeLabelStyle4,
                ThemeResIds.themeLabelStyle5
            };
        return labelId[getThemePref(context)];
    }

    public static String[] getRingtoneArray(Context context, String[] insert)
    {
        StringList ringtones = null;

        try
        {
            RingtoneManager manager = new RingtoneManager(context);
            // The bitmask asks for both notification and alarm sounds in one cursor, and
            // DRM-protected sounds are included as well.
            manager.setType(RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
            manager.setIncludeDrm(true);

            Cursor cursor = manager.getCursor();
            // TITLE_COLUMN_INDEX is a column index, not a column name.
            ringtones =
                new StringList(cursor, RingtoneManager.TITLE_COLUMN_INDEX,
                    context.getString(PrimaryResourceIds.emptyEntryText), false);

            cursor.close();
        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "getRingtoneArray: ERROR: " + e);
        }

        // On failure the insert array itself comes back; otherwise its entries go in front of the
        // ringtone titles.
        if (ringtones == null)
            return insert;

        // Prepend default entries:
        ringtones.addStringsAt(insert, 0);

        return ringtones.toArray(new String[0]);
    }

    /**
     * Returns the color style at index 1 of the theme tables, whatever the stored preference is.
     */
    public static int getDefaultThemeId()
    {
        return ThemeResIds.themeColorStyle1;
    }

    // Return the current Theme from preferences:
    public static int getThemePref(Context context)
    {
        // The preference is stored as a string and read back as a number. A missing value reads as
        // 2, and an unparsable one is logged and also gives 2 without rewriting the stored value.
        int theme;

        try
        {
            SharedPreferences prefs = AppPreferences.getPreferences(context);

            theme = Integer.parseInt(prefs.getString("general_theme_pref", "2"));

            // Range check:
            if (theme < 0 || theme > 5)
            {
                // Values 6 to 11 wrap back by 6, so 8 becomes 2. Anything else outside 0 to 5
                // becomes 2; for example, 13 gives 7 and then 2. The corrected value is saved, so
                // later reads take the plain path.
                if (theme > 5)
                    theme -= 6;
                if (theme < 0 || theme > 5)
                    theme = 2;
                saveThemePref(context, theme);
            }
        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "getThemePref: Error getting theme: " + e);
            theme = 2;
        }
        return theme;
    }

    public static void saveThemePref(Context context, int theme)
    {
        // Save the theme preference:
        try
        {
            SharedPreferences prefs = AppPreferences.getPreferences(context);
            // Get the editor:
            SharedPreferences.Editor ed = prefs.edit();
            // Set the preferences:
            ed.putString("general_theme_pref",
                String.valueOf(theme));
            // commit writes synchronously and returns false when the write fails; that failure is
            // only logged and callers get no signal.
            boolean bResult = ed.commit();
            if (!bResult)
                Log.e("TaskManagerUtilities", "Error, theme pref not saved!");

        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "saveThemePref: Error saving theme: " + e);
        }

    }

    public static boolean isQuietTime(SharedPreferences prefs)
    {
        boolean isQuietNow;

        // Times are stored as "HH:mm". The "99:99" default fails the range check below, so a
        // missing start or end time turns quiet time off.
        boolean quietTimeEnabled = prefs.getBoolean("quiet_time_pref", false);
        String startTimeStr, endTimeStr;
        int startHr, startMin, endHr, endMin;
        startTimeStr =
            prefs.getString("quiet_time_start_time_pref",
                "99:99");
        startHr = Integer.parseInt(startTimeStr.split(":")[0]);
        startMin = Integer.parseInt(startTimeStr.split(":")[1]);
        endTimeStr = prefs.getString("quiet_time_end_time_pref",
            "99:99");
        endHr = Integer.parseInt(endTimeStr.split(":")[0]);
        endMin = Integer.parseInt(endTimeStr.split(":")[1]);

        if (startHr > 23 || startMin > 59 || endHr > 23 || endMin > 59)
        {
            Log.e("TaskManagerUtilities", "isQuietTime: Error getting time value.");
            quietTimeEnabled = false;
        }

        if (quietTimeEnabled)
        {
            Calendar now = Calendar.getInstance();
            int currentHour = now.get(Calendar.HOUR_OF_DAY);
            int currentMinute = now.get(Calendar.MINUTE);

            // Times are compared as minutes after midnight. A window of 09:00 to 17:00 becomes 540
            // to 1020 and includes both ends. A window of 22:30 to 06:00 becomes 1350 to 360 and
            // wraps midnight: 23:00 (1380) and 05:00 (300) are quiet, while 12:00 (720) is not.
            int rangeStartTime = (startHr * 60) + startMin;
            int rangeEndTime = (endHr * 60) + endMin;
            int currentTime = (currentHour * 60) + currentMinute;

            // && binds tighter than ||, so the expression reads as the same-day test or the
            // wrapped-day test, as the layout shows.
            isQuietNow =
                // If start range < end range (they are in the same day).
                ((rangeStartTime < rangeEndTime) &&
                    // And start range <= current
                    (rangeStartTime <= currentTime) &&
                    // And the end range >= current.
                    (rangeEndTime >= currentTime)) ||
                    // OR start and end are on different days.
                    (rangeStartTime > rangeEndTime) &&
                        // They will always be false if equal.
                        // But true if after the start or before the end.
                        ((rangeStartTime <= currentTime) ||
                            (rangeEndTime >= currentTime));
        }
        else
            isQuietNow = false;
        return isQuietNow;
    }

    /**
     * Unlike the other list builders, this queries tasksUri rather than the distinct URI and
     * returns the StringList itself. On failure it returns a new StringList holding only the
     * prepend entries, not null or the bare array.
     */
    public static StringList getStatusArray(Context context, String[] prepend)
    {
        StringList statuses = null;
        try
        {
            String[] projection =
                {
                    "status"
                };
            Cursor cursor = context.getContentResolver().query(
                TasksTable.tasksUri, projection, null, null,
                "status");

            // Generate a list of just the entries:
            statuses =
                new StringList(cursor, "status",
                    context.getString(PrimaryResourceIds.emptyEntryText));
            cursor.close();
        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "getStatusArray: ERROR: " + e);
        }

        if (statuses == null)
            statuses = new StringList();

        // Prepend default entries:
        statuses.insertStrings(prepend, 0, false);

        return statuses;
    }

    /**
     * The folder for backup and export files: the stored path, else the app's external files
     * folder, the same rule as the task export and the change-directory dialog.
     */
    public static String getBackupPath(Context context)
    {
        // This fallback is used when the preference read fails or when getExternalFilesDir returns
        // null because external storage is unavailable; the resulting exception is caught below.
        String path = "/mnt/sdcard";
        try
        {
            String stored = AppPreferences.getPreferences(context).getString("external_storage_path",
                null);
            // A stored path takes precedence over the app's external files folder.
            path = stored != null ? stored : context.getExternalFilesDir(null).getPath();
        } catch (Exception e)
        {
            Log.e("TaskManagerUtilities", "getBackupPath: ERROR: " + e);
        }
        return path;
    }

}
