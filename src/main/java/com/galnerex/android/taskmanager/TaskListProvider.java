/*
 * Stores tasks in an SQLite FTS3 table and serves them through a content provider whose URI
 * patterns are set up in the static block. Query, insert, update and delete each pick a case with
 * the shared uriMatcher and read columns through projectionMap, which renames rowid to _id and to
 * the search-suggestion id columns. Insert and update fill in or refresh values, then call
 * setAlarmNotification and scheduleAlarms so that alarms, notifications and widget updates follow
 * the row; delete cancels the alarm and notification instead. TaskDatabaseHelper creates the table
 * and rebuilds it on schema upgrades, opening the file only on the first database request.
 */
package com.galnerex.android.taskmanager;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import app.model2.AlarmData;
import app.widget.service.TaskListWidgetProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import app.prefs.AppPreferences;

public class TaskListProvider extends ContentProvider {

    private static final String DATABASE_NAME = "task_list.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. onUpgrade routes
     * 1, 2 and anything above 2 down different paths, so a new version needs a matching branch
     * there.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "tasks";

    /**
     * A column name that a caller requests is looked up here and replaced by its SQL expression.
     * Both query and upgradeFromVersion1 hand this map to SQLiteQueryBuilder.
     */
    private static HashMap projectionMap;

    /**
     * Shared by query, insert, update, delete and getType. An unmatched URI gives NO_MATCH, which
     * falls through to their default branches and throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    private static final int TASKS_LIST = 1;
    private static final int TASK_ID = 2;
    /**
     * Only update has a case for this code, and there it writes the values without touching
     * alarms; every other method throws for it.
     */
    private static final int SNOOZE_ID = 7;
    private static final int DISTINCT_TASKS = 3;
    private static final int TASK_SEARCH = 4;
    private static final int SEARCH_SUGGEST = 5;
    private static final int SEARCH_SHORTCUT = 6;

    /**
     * Set in onCreate, and every database access goes through it.
     */
    private TaskDatabaseHelper dbHelper;

    static {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.exampledev.provider.tasklist", "tasks", TASKS_LIST);
        // '#' only matches a numeric segment, so tasks/abc gives NO_MATCH; the '*' patterns below
        // match any text.
        uriMatcher.addURI("com.exampledev.provider.tasklist", "tasks/#", TASK_ID);
        uriMatcher.addURI("com.exampledev.provider.tasklist", "snooze_task/#", SNOOZE_ID);
        uriMatcher.addURI("com.exampledev.provider.tasklist", "distinct_tasks", DISTINCT_TASKS );
        uriMatcher.addURI("com.exampledev.provider.tasklist", "search_tasks", TASK_SEARCH);

        /*
          Search suggestion and shortcut uris requested by the system search framework.
        */
        uriMatcher.addURI("com.exampledev.provider.tasklist",
                "search_suggest_query", SEARCH_SUGGEST);
        // The bare path and the path with a trailing segment map to the same code. query takes the
        // search text from selectionArgs, not from this segment.
        uriMatcher.addURI("com.exampledev.provider.tasklist",
                "search_suggest_query/*", SEARCH_SUGGEST);
        uriMatcher.addURI("com.exampledev.provider.tasklist",
                "search_suggest_shortcut", SEARCH_SHORTCUT);
        // For shortcuts, query compares _id with the trailing segment, quoted as a string.
        uriMatcher.addURI("com.exampledev.provider.tasklist",
                "search_suggest_shortcut/*", SEARCH_SHORTCUT);

        /*
          The projection map; the _ID column and the search suggestion id columns are taken
          from the rowid.
         */
        projectionMap = new HashMap();
        // The FTS3 table has only its implicit rowid and no _id column, so _id is produced from
        // rowid. For the same reason, update and delete filter on rowid.
        projectionMap.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);

        projectionMap.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);

        projectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                "rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);

        projectionMap.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                "rowid AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);

        // A suggestion row shows the task title as its text.
        projectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
                "title AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);

        // Plain columns map to themselves, and the keys have to match the names created in
        // onCreate.
        projectionMap.put("task_id", "task_id");
        projectionMap.put("title", "title");
        projectionMap.put("category", "category");
        projectionMap.put("description", "description");
        projectionMap.put("due_date", "due_date");
        projectionMap.put("priority", "priority");
        projectionMap.put("completed", "completed");
        projectionMap.put("repeat", "repeat");
        projectionMap.put("alarm", "alarm");
        projectionMap.put("tags", "tags");
        projectionMap.put("start_date", "start_date");
        projectionMap.put("location", "location");
        projectionMap.put("status", "status");
        projectionMap.put("percent_completed", "percent_completed");
        projectionMap.put("contacts", "contacts");
        projectionMap.put("total_work", "total_work");
        projectionMap.put("actual_work", "actual_work");
        projectionMap.put("context", "context");
        projectionMap.put("goal", "goal");
        projectionMap.put("flag", "flag");
        projectionMap.put("meta_data", "meta_data");
        projectionMap.put("sort_order", "sort_order");
        projectionMap.put("parent_task_id", "parent_task_id");
        projectionMap.put("no_children", "no_children");
        projectionMap.put("created", "created");
        projectionMap.put("modified", "modified");
    }

    /**
     * Opens task_list.db and creates or upgrades the tasks table. It keeps the Context so that
     * upgrades can reach preferences and setAlarmNotification can schedule alarms with it.
     */
    private static class TaskDatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        TaskDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;

        }

        /**
         * Rewrites each row's due_date, alarm and repeat in place, then converts two filter
         * preferences from int to string. onUpgrade runs it on the version-1 table before
         * upgradeFromVersion2 copies the rows into a new FTS3 table. Columns are read by position
         * 0 to 3, in the projection order below.
         */
        private void upgradeFromVersion1(SQLiteDatabase db) {

            String[] projection = { BaseColumns._ID, "due_date",
                    "alarm", "repeat" };

            String selection = null;
            String[] selectionArgs  = null;

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(TABLE_NAME);
            builder.setProjectionMap(projectionMap);

            Cursor cursor = builder.query(
                    db,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            // An empty table skips the loop altogether, and the cursor is still closed afterwards.
            if (cursor.moveToFirst()) {

                ContentValues values;
                int taskId;
                Long dueDate;
                String alarm;
                String repeat;
                String temp;
                // Taken once before the loop, so every upgraded row gets the same modified value.
                final long modDate = System.currentTimeMillis();

                for (int i = 0; i < cursor.getCount(); i++) {
                    // Each row has its own try block, so a row that fails to parse or update is
                    // logged and the loop moves on to the next one.
                    try {
                        cursor.moveToPosition(i);

                        taskId = cursor.getInt(0);
                        temp = cursor.getString(1);
                        // Null columns become empty strings, so parseDueDate and the contains
                        // checks below never see null.
                        temp = (temp != null) ? temp : "";
                        alarm = cursor.getString(2);
                        alarm = (alarm != null) ? alarm : "";
                        repeat = cursor.getString(3);
                        repeat = (repeat != null) ? repeat : "";

                        dueDate = parseDueDate(temp);

                        // checks if already upgraded database
                        if (!alarm.contains(",")) {
                            // Example: '0' becomes '', '15' becomes '1,15', and an empty value
                            // becomes '1,'.
                            alarm = alarm.equals("0") ? "" : "1" + "," + alarm;
                        }

                        values = new ContentValues();
                        values.put("modified", modDate);
                        // parseDueDate returns 0 for empty, 'none' or unparseable text, and all of
                        // these are stored as the string 'none' rather than as 0.
                        if (dueDate == 0L) {
                            values.put("due_date", "none");
                        } else {
                            values.put("due_date", dueDate);
                        }
                        values.put("alarm", alarm);
                        values.put("repeat", repeat);

                        // A count of 0 is only logged, and the upgrade carries on.
                        if (db.update(TABLE_NAME, values, BaseColumns._ID + "=" + taskId, null) == 0) {
                            Log.w("TaskListProvider", "onUpgrade: record not updated: ID=" + taskId);
                        }
                    } catch (Exception e) {
                        Log.w("TaskListProvider", "onUpgrade: Error upgrading record:" + e);
                    }
                }
            }

            cursor.close();

            // Convert filter preferences stored as integers to strings
            SharedPreferences appPrefs = AppPreferences.getPreferences(context);
            // getString throws ClassCastException when the key holds an int, and that exception is
            // the cue to convert. A missing key just returns the default, and nothing is written.
            try {
                appPrefs.getString("filter_completed_task", "0");
            } catch (Exception e) {
                Log.e("TaskListProvider", "onUpgrade: Error reading 'filter_completed_task'(Convert to string) " + e);
                try {
                    // Example: a stored int 2 is read and written back under the same key as the
                    // string '2'. commit writes synchronously before the upgrade goes on.
                    int viewFilter = appPrefs.getInt("filter_completed_task", 0);
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("filter_completed_task", String.valueOf(viewFilter));
                    editor.commit();
                } catch (Exception e1) {
                    Log.e("TaskListProvider", "onUpgrade: Error reading completed filter preference " + e1);
                }
            }

            try {
                appPrefs.getString("filter_due_date", "0");
            } catch (Exception e) {
                Log.e("TaskListProvider", "onUpgrade: Error reading 'filter_due_date'(Convert to string) " + e);
                try {
                    int viewFilter = appPrefs.getInt("filter_due_date", 0);
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("filter_due_date", String.valueOf(viewFilter));
                    editor.commit();
                } catch (Exception e1) {
                    Log.e("TaskListProvider", "onUpgrade: Error reading due date filter preference " + e1);
                }
            }
        }

        /**
         * Rebuilds the table as FTS3: it renames the old table, creates the new one through
         * onCreate, copies the rows with the old _id becoming rowid so task ids survive, then
         * drops the copy. Columns that are not listed stay NULL in the new rows.
         */
        private void upgradeFromVersion2(SQLiteDatabase db) {
            // Dropping first means the rename below cannot fail because tasks_backup_table already
            // exists.
            db.execSQL("DROP TABLE IF EXISTS tasks_backup_table;");
            db.execSQL("ALTER TABLE tasks RENAME TO tasks_backup_table;");
            onCreate(db);

            db.execSQL("INSERT INTO tasks ( rowid, title, category, description, due_date, priority, completed, " +
                    "repeat, alarm, tags, created, modified ) SELECT _id, title, category, description, " +
                    "due_date, priority, completed, repeat, alarm, tags, created, modified FROM tasks_backup_table;");
            db.execSQL("DROP TABLE IF EXISTS tasks_backup_table;");
        }

        /**
         * Same rebuild as for version 2, but it also copies the start_date through actual_work
         * columns. Every listed source column must exist in the backup table. The version-3 table
         * is already FTS3, which has no _id column, so the id is read from its rowid.
         */
        private void upgradeFromVersion3(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS tasks_backup_table;");
            db.execSQL("ALTER TABLE tasks RENAME TO tasks_backup_table;");
            onCreate(db);

            // context through no_children are not copied, so they are NULL in every carried-over
            // row.
            db.execSQL("INSERT INTO tasks (rowid, title, category, description, due_date, priority, completed, " +
                    "repeat, alarm, tags, start_date, location, status, percent_completed, " +
                    "contacts, total_work, actual_work, created, modified) SELECT rowid, title, " +
                    "category, description, due_date, priority, completed, repeat, alarm, tags, " +
                    "start_date, location, status, percent_completed, contacts, total_work, " +
                    "actual_work, created, modified FROM tasks_backup_table;");
            db.execSQL("DROP TABLE IF EXISTS tasks_backup_table;");
        }

        /*
        Create database table to support FTS3 (full text search engine)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.i("TaskListProvider", "Creating database " + TABLE_NAME);

            // Every column is full-text indexed, which is why a MATCH against the table name in
            // query searches all of them at once.
            db.execSQL("CREATE VIRTUAL TABLE " + TABLE_NAME + " USING fts3 ("
                    + "task_id" + " INTEGER,"
                    + "title" + " TEXT,"
                    + "category" + " TEXT,"
                    + "description" + " TEXT,"
                    + "due_date" + " INTEGER,"
                    + "priority" + " INTEGER,"
                    + "completed" + " INTEGER,"
                    + "repeat" + " TEXT,"
                    + "alarm" + " TEXT,"
                    + "tags" + " TEXT,"
                    + "start_date" + " INTEGER,"
                    + "location" + " TEXT,"
                    + "status" + " TEXT,"
                    + "percent_completed" + " INTEGER,"
                    + "contacts" + " TEXT,"
                    + "total_work" + " INTEGER,"
                    + "actual_work" + " INTEGER,"
                    + "context" + " TEXT,"
                    + "goal" + " TEXT,"
                    + "flag" + " INTEGER,"
                    + "meta_data" + " TEXT,"
                    + "sort_order" + " INTEGER,"
                    + "parent_task_id" + " INTEGER,"
                    + "no_children" + " INTEGER,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.w("TaskListProvider", "Upgrading database from version " + oldVersion
                    + " to " + newVersion);

            // Version 1 has to have its data fixed before the rebuild, so it runs both steps in
            // that order. Every version above 2 takes the version-3 rebuild, which expects the
            // start_date through actual_work columns to exist; newVersion is not consulted.
            if (oldVersion == 1) {
                upgradeFromVersion1(db);
                upgradeFromVersion2(db);
            } else if (oldVersion == 2) {
                upgradeFromVersion2(db);
            } else if (oldVersion > 2){
                upgradeFromVersion3(db);
            }
        }

    }

    /**
     * Turns a stored due date into epoch milliseconds and accepts three forms. Empty or 'none'
     * gives 0; text containing '/' is parsed as yyyy/M/d with an optional HH:mm; anything else is
     * read as a number, so '12345' gives 12345. A date without a time gets 23:59, which places it
     * at the end of that day. Any parse failure is logged and yields 0.
     */
    private static long parseDueDate(String dueDate) {
        long dueDateLong = 0;
        // A new formatter is built on every call because SimpleDateFormat keeps parse state; it
        // parses in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/M/d HH:mm");

        try {
            String dateStr = dueDate;
            if (dateStr.equals("") || dateStr.equals("none")) {
                // Handle empty dates
                dueDateLong = 0L;
            } else if (dateStr.contains("/")) {
                // Handle date strings
                dateStr += !dateStr.contains(":") ? " 23:59" : "";
                Date date = dateFormat.parse(dateStr);
                dueDateLong = (date != null) ? date.getTime() : 0L;
            } else {
                // Handle numeric date values
                dueDateLong = Long.parseLong(dateStr);
            }
        } catch (Exception e) {
            Log.e("TaskListProvider", "Error converting date to milliseconds: " + e);
        }

        return dueDateLong;
    }

    /**
     * Cancels the notification posted under the given id, which callers pass as the task's row id.
     * Any failure, such as a missing context, is logged and not rethrown.
     */
    void clearNotification(int notificationId) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
        } catch (Exception e) {
            Log.e("TaskListProvider", "clearNotificationFromBar: Error clearing notification: " + e);
        }
    }

    /**
     * Only single-task URIs are accepted. The row is matched on rowid, with an optional caller
     * where clause joined by AND. The alarm and notification are cancelled even when no row was
     * deleted, while widget updates are scheduled only when count is above 0.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case TASK_ID:
                String taskId = uri.getPathSegments().get(1);
                count = db.delete(TABLE_NAME, "rowid =" + taskId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                try {
                    // An id beyond int range throws NumberFormatException here; it is logged, and
                    // the delete has already run by then.
                    int taskIdInt = Integer.parseInt(taskId);
                    // Clear any active alarms and notifications
                    AlarmData.cancelAlarm(getContext(), taskIdInt);
                    clearNotification(taskIdInt);
                } catch (Exception e) {
                    Log.e("TaskListProvider", "delete: Error canceling alarm: " + e);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of this URI, including cursors returned by query, are told to reload even when
        // nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        if (count > 0) {
            scheduleAlarms();
        }

        return count;
    }

    /**
     * Passes 15000 to TaskListWidgetProvider.scheduleUpdates unless that class's updating flag is
     * set. insert and update call this after a change, and delete calls it only when a row was
     * removed.
     */
    void scheduleAlarms() {
        if (!TaskListWidgetProvider.updating) {
            TaskListWidgetProvider.scheduleUpdates(getContext(), 15000);
        }
    }

    /**
     * Sets the alarm for scheduling a notification
     * @param rowId - the task rowId
     * @param values - the task values
     */
    void setAlarmNotification(long rowId, ContentValues values) {
        try {
            AlarmData alarmData = new AlarmData();
            String dueDateStr = values.getAsString("due_date");
            // 'none' means no due date and maps to 0; any other text has to parse as a whole
            // number of milliseconds.
            alarmData.setExpiryTime((!dueDateStr.equals("none")) ? Long.parseLong(dueDateStr) : 0L);
            alarmData.parseSavedValues(values.getAsString("alarm"));
            alarmData.setRecordId(rowId);

            // getAsLong gives null when 'completed' is absent, and unboxing that null throws into
            // the catch below. A non-zero completed value or an alarm that is not pending takes
            // the else branch.
            if ((alarmData.isAlarmPending()) && ((values.getAsLong("completed") == 0L))) {
                alarmData.scheduleIfPending(dbHelper.context);
            } else {
                // Alarm is either not active or the task has been marked complete
                alarmData.dismissAlarm(dbHelper.context);
                // The int cast matches the id that delete passes, so both paths clear the same
                // notification.
                clearNotification((int) rowId);
            }
        } catch (Exception e) {
            Log.e("TaskListProvider", "setAlarmNotification: Error setting alarm: " + e);
        }
    }

    /**
     * List, search and distinct URIs get the directory type and a single task gets the item type,
     * while the suggestion and shortcut URIs use the SearchManager types. Snooze URIs throw here.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case TASKS_LIST:
                type = "vnd.android.cursor.dir/vnd.exampledev.tasklist";
                break;

            case TASK_ID:
                type = "vnd.android.cursor.item/vnd.exampledev.tasklist";
                break;

            case TASK_SEARCH:
                type = "vnd.android.cursor.dir/vnd.exampledev.tasklist";
                break;

            case DISTINCT_TASKS:
                type = "vnd.android.cursor.dir/vnd.exampledev.tasklist";
                break;

            case SEARCH_SUGGEST:
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;

            case SEARCH_SHORTCUT:
                type = SearchManager.SHORTCUT_MIME_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    /**
     * Only the list URI is accepted. The caller's values are copied, so the defaults added below
     * leave the caller's object as it was; each column not supplied gets a default, and the row id
     * is assigned here rather than by SQLite.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (uriMatcher.match(uri) != TASKS_LIST) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // A single timestamp feeds created, modified and task_id, so they agree for a new row.
        Long now = System.currentTimeMillis();

        // Make sure that any required values are present
        if (values.containsKey("created") == false) {
            values.put("created", now);
        }

        if (values.containsKey("modified") == false) {
            values.put("modified", now);
        }

        // Example: a clock reading of 1,200,000,000,500 ms gives task_id 500. Two inserts in the
        // same millisecond get equal values unless the caller supplies task_id.
        if (values.containsKey("task_id") == false) {
            // Add a unique id to the task (creation date in milliseconds minus 1.2 trillion)
            values.put("task_id", now - 1200000000000L);
        }

        if (values.containsKey("title") == false) {
            // Takes the platform's 'untitled' string from the system resources.
            values.put("title", Resources.getSystem().
                    getString(android.R.string.untitled));
        }

        if (values.containsKey("category") == false) {
            values.put("category", "ToDo List");
        }

        if (values.containsKey("description") == false) {
            values.put("description", "");
        }

        // 'none' is the text form of an empty date, and parseDueDate and setAlarmNotification both
        // read it as no date.
        if (values.containsKey("due_date") == false) {
            values.put("due_date", "none");
        }

        if (values.containsKey("priority") == false) {
            values.put("priority", 5);
        }

        if (values.containsKey("completed") == false) {
            values.put("completed", 0);
        }

        if (values.containsKey("category") == false) {
            values.put("category", 0);
        }

        if (values.containsKey("tags") == false) {
            values.put("tags", "");
        }

        if (values.containsKey("repeat") == false) {
            values.put("repeat", "");
        }

        // '0' is the value that upgradeFromVersion1 turns into an empty alarm.
        if (values.containsKey("alarm") == false) {
            values.put("alarm", "0");
        }

        if (values.containsKey("start_date") == false) {
            values.put("start_date", "none");
        }

        if (values.containsKey("location") == false) {
            values.put("location", "");
        }

        if (values.containsKey("status") == false) {
            values.put("status", "");
        }

        if (values.containsKey("percent_completed") == false) {
            values.put("percent_completed", 0);
        }

        if (values.containsKey("contacts") == false) {
            values.put("contacts", "");
        }

        if (values.containsKey("total_work") == false) {
            values.put("total_work", 0);
        }

        if (values.containsKey("actual_work") == false) {
            values.put("actual_work", 0);
        }

        if (values.containsKey("context") == false) {
            values.put("context", "");
        }

        if (values.containsKey("goal") == false) {
            values.put("goal", "");
        }

        if (values.containsKey("flag") == false) {
            values.put("flag", 0);
        }

        if (values.containsKey("meta_data") == false) {
            values.put("meta_data", "");
        }

        if (values.containsKey("sort_order") == false) {
            values.put("sort_order", 0);
        }

        if (values.containsKey("parent_task_id") == false) {
            values.put("parent_task_id", 0);
        }

        if (values.containsKey("no_children") == false) {
            values.put("no_children", 0);
        }

        // Get a writable database instance and insert a new record
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId;
        // The lock makes reading max(rowid) and inserting a single step for calls on this provider
        // instance, so two concurrent inserts cannot pick the same id. Example: a max of 41 gives
        // 42, and an empty table gives ifnull 0, so 1.
        synchronized (this) {
            SQLiteStatement statement = db.compileStatement("select ifnull(max(rowid), 0) as rowid from "
                    + TABLE_NAME);

            rowId = statement.simpleQueryForLong() + 1L;
            statement.close();
            values.put("rowid", rowId);
            // db.insert returns -1 on failure, and that reaches the SQLException below.
            // 'description' names the column that would be set to NULL if values were empty, but
            // the defaults above prevent that.
            rowId = db.insert(TABLE_NAME, "description", values);
        }

        // Return the task uri if the insert succeeded
        if (rowId > 0) {
            // values includes the defaults, so a task given without due_date or alarm still
            // reaches the alarm setup with 'none' and '0'.
            setAlarmNotification(rowId, values);
            scheduleAlarms();
            // The returned and notified URI is built from TaskContract.TasksTable.tasksUri, not from
            // the incoming uri.
            Uri taskUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, rowId);
            getContext().getContentResolver().notifyChange(taskUri, null);
            return taskUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only builds the helper; the database is opened or created on the first read or write.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new TaskDatabaseHelper(getContext());
        return true;
    }

    /**
     * Chooses the table, projection map and filters by URI, fills in a default projection and sort
     * order, and then queries the readable database. The cursor is registered on the request URI,
     * so later notifyChange calls for that URI make it reload.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String[] args = null;

        switch (uriMatcher.match(uri)) {
            case TASKS_LIST:
                builder.setTables(TABLE_NAME);
                builder.setProjectionMap(projectionMap);
                break;

            case TASK_ID:
                builder.setTables(TABLE_NAME);
                builder.setProjectionMap(projectionMap);
                // The id segment is appended as text, and the numeric '#' pattern limits it to
                // digits.
                builder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;

            case DISTINCT_TASKS:
                builder.setTables(TABLE_NAME);
                builder.setProjectionMap(projectionMap);
                // Rows are de-duplicated across the projected columns only.
                builder.setDistinct(true);
                break;

            case TASK_SEARCH:

                // Set the table to search
                builder.setTables(TABLE_NAME);
                builder.setProjectionMap(projectionMap);

                // The first selection argument is the search text and has to be non-null. Any
                // further arguments are dropped, because selectionArgs is replaced below by a
                // single bound value.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("Error: selection argument not found: " + uri);
                }

                if (selectionArgs[0] == null) {
                    throw new IllegalArgumentException("Error: selection argument not valid: " + uri);
                }

                // Select the tasks containing a match to the search string
                if (selection != null && !selection.trim().equals("")) {
                    // MATCH on the table name searches every column; a subquery, as FTS3 takes one MATCH per scan.
                    selection = "(" + selection + ") AND (rowid IN (SELECT rowid FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + " MATCH ? ))";
                } else
                    selection = TABLE_NAME + " MATCH ?";

                args = selectionArgs;
                selectionArgs = new String[1];
                // Example: 'Milk' becomes the bound text 'milk*', quotes included, and the
                // trailing * asks FTS3 for a prefix match.
                selectionArgs[0] = "'" + args[0].toLowerCase() + "*'";
                break;

            case SEARCH_SUGGEST:

                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }

                // Append search string with a wildcard to search for word start matches
                args = selectionArgs;
                selectionArgs = new String[1];
                // This is the same prefix form as in TASK_SEARCH; any selection the caller passed
                // is replaced by the MATCH below.
                selectionArgs[0] = "'" + args[0].toLowerCase() + "*'";

                builder.setTables(TABLE_NAME);
                builder.setProjectionMap(projectionMap);

                selection = TABLE_NAME + " MATCH ?";

                // The search framework passes no projection; it reads the suggestion columns.
                if (projection == null) {
                    projection = new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
                }
                break;

            case SEARCH_SHORTCUT:
                builder.setTables(TABLE_NAME);
                builder.setProjectionMap(projectionMap);
                // appendWhereEscapeString quotes the last segment as an SQL string literal, so _id
                // is compared with it as text.
                builder.appendWhere(BaseColumns._ID + "=");
                builder.appendWhereEscapeString(uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no projection, use the default columns
        if (projection == null) {
            // TaskContract.columns applies to every URI without an explicit projection;
            // SEARCH_SUGGEST has already set its own.
            projection = TaskContract.columns;
        }

        // If no sort order, use default sort order
        if (TextUtils.isEmpty(sortOrder)) {
            // A null sort order and an empty one both fall back to this order.
            sortOrder = "due_date ASC, priority ASC, completed ASC";
        }

        // Get a database instance and query it for the requested data
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);

        // Monitor for changes in data
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // A single-task update refreshes modified, writes the values and, when a row changed,
        // reruns the alarm setup from the same values; a snooze update only writes. Both match on
        // rowid, with an optional caller where clause joined by AND.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case TASK_ID:

                // Add the current timestamp for the modified date
                if (!values.containsKey("modified")) {
                    // This adds modified to the caller's own ContentValues object.
                    values.put("modified", System.currentTimeMillis());
                }

                String taskId = uri.getPathSegments().get(1);
                count = db.update(
                        TABLE_NAME,
                        values,
                        "rowid =" + taskId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);

                if (count > 0) {
                    // The record was modified so schedule any upcoming alarm notifications
                    setAlarmNotification(Long.parseLong(taskId), values);
                    scheduleAlarms();
                }
                break;

            // Snooze writes the values without adding modified and without rescheduling alarms or
            // widgets.
            case SNOOZE_ID:
                String idSelected = uri.getPathSegments().get(1);
                count = db.update(TABLE_NAME, values, "rowid =" + idSelected
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the request URI whether or not a row changed; an unmatched URI has already
        // thrown above.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
