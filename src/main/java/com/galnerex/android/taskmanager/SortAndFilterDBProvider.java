/*
 * Serves the saved sort-and-filter records of one SQLite table named filters through a content
 * provider. A static UriMatcher sorts incoming URIs into the whole table (code 1) or one row by
 * numeric id (code 2); query, update, delete and getType branch on that code, while insert accepts
 * only the whole-table form. insert fills any missing column with a default before writing, and
 * each write notifies observers so cursors from query can refresh. The nested DatabaseHelper owns
 * the database file, creates the table seeded with four filters and migrates older schema versions
 * up to version 4.
 */
package com.galnerex.android.taskmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import app.res.PrimaryResourceIds;

/**
 * Provider for database.
 */
public class SortAndFilterDBProvider extends ContentProvider
{
    /**
     * Any URI that matches neither pattern gets NO_MATCH, which every method below turns into an
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    static
    {
        uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( "com.demostudio.provider.tasklist.filterdb", "filters", 1 );
        // The # wildcard matches only a numeric segment, so for code 2 path segment 1 is always a
        // row id such as 5 in filters/5.
        uriMatcher.addURI( "com.demostudio.provider.tasklist.filterdb", "filters/#", 2 );
    } // static

    /**
     * Maps each column name to itself; with this map set on the query builder, a null projection
     * returns exactly these columns, so a new table column must also be added here.
     */
    private static HashMap projectionMap;
    static
    {
        projectionMap = new HashMap();
        projectionMap.put( "_id", "_id" );
        projectionMap.put( "name", "name" );
        projectionMap.put( "sort_by", "sort_by" );
        projectionMap.put( "category_filter", "category_filter" );
        projectionMap.put( "completed_filter", "completed_filter" );
        projectionMap.put( "past_due_date_filter", "past_due_date_filter" );
        projectionMap.put( "future_due_date_filter", "future_due_date_filter" );
        projectionMap.put( "no_due_date_filter", "no_due_date_filter" );
        projectionMap.put( "recently_due_no", "recently_due_no" );
        projectionMap.put( "due_soon_no", "due_soon_no" );
        projectionMap.put( "past_start_date_filter", "past_start_date_filter" );
        projectionMap.put( "future_start_date_filter", "future_start_date_filter" );
        projectionMap.put( "no_start_date_filter", "no_start_date_filter" );
        projectionMap.put( "recent_start_date_filter", "recent_start_date_filter" );
        projectionMap.put( "soon_start_date_no", "soon_start_date_no" );
        projectionMap.put( "location_filter", "location_filter" );
        projectionMap.put( "contact_filter", "contact_filter" );
        projectionMap.put( "priority_filter", "priority_filter" );
        projectionMap.put( "status_filter", "status_filter" );
        projectionMap.put( "goal_filter", "goal_filter" );
        projectionMap.put( "context_filter", "context_filter" );
        projectionMap.put( "search_title_filter", "search_title_filter" );
        projectionMap.put( "search_note_filter", "search_note_filter" );
        projectionMap.put( "search_tags_filter", "search_tags_filter" );
        projectionMap.put( "sub_task_sort_order", "sub_task_sort_order" );
        projectionMap.put( "raw_sql_filter", "raw_sql_filter" );
        projectionMap.put( "created", "created" );
        projectionMap.put( "modified", "modified" );
    } // static

    @Override
    public boolean onCreate()
    {
        // Only the helper is built here; SQLiteOpenHelper opens, creates or upgrades the file on
        // the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper( getContext() );

        return true;

    } // onCreate

    private DatabaseHelper dbHelper;

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri))
        {
            case 1: // all filters
                qb.setTables( "filters" );
                qb.setProjectionMap( projectionMap );
                break;

            case 2: // single filter by id
                qb.setTables( "filters" );
                qb.setProjectionMap(projectionMap);
                // The id comes from the matched numeric segment, so for filters/5 the query gets
                // WHERE _id=5, ANDed with any selection passed in.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get( 1 ) );
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        } // switch

        // If no sort order is specified use the default
        String orderBy;
        // TextUtils.isEmpty covers both null and an empty string, so either gives name then
        // modified time ascending.
        if ( TextUtils.isEmpty( sortOrder ) )
        {
            orderBy = "name ASC, modified ASC";

        } // if
        else
        {
            orderBy = sortOrder;
        } // else

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = qb.query( db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);

        // Registers the cursor for change notifications on this URI, which the notifyChange calls
        // in insert, update and delete trigger.
        cursor.setNotificationUri( getContext().getContentResolver(), uri );

        return cursor;

    } // query

    @Override
    public String getType( Uri uri )
    {
        switch (uriMatcher.match(uri))
        {
            // Code 1 returns a directory MIME type for many rows and code 2 an item type for a
            // single row.
            case 1          : return "vnd.android.cursor.dir/vnd.demostudio.tasklist";
            case 2          : return "vnd.android.cursor.item/vnd.demostudio.tasklist";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        } // switch

    } // getType

    @Override
    public Uri insert( Uri uri, ContentValues initialValues )
    {
        // Rows can only be inserted into the whole table; a filters/5 URI is rejected.
        if ( uriMatcher.match(uri) != 1 )
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } // if - invalid uri passed

        // The caller's values are copied so that adding defaults never changes the object that was
        // passed in.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

        // One timestamp is used for both created and modified, so a new row starts with equal
        // values unless the caller supplied either one.
        Long now = Long.valueOf(System.currentTimeMillis());

        // Ensure that all columns get filled in Insert statement
        if ( values.containsKey( "created" ) == false )
        {
            values.put( "created", now );
        } // if
        if ( values.containsKey( "modified" )  == false )
        {
            values.put( "modified", now );
        } // if

        if ( values.containsKey( "name" )  == false )
        {
            values.put( "name", "Saved Filter" );
        } // if
        if ( values.containsKey( "sort_by" )  == false )
        {
            values.put( "sort_by", "due_date ASC, priority ASC, completed ASC" );
        } // if
        if ( values.containsKey( "category_filter" )  == false )
        {
            values.put( "category_filter", (String)null );
        } // if

        if ( values.containsKey( "completed_filter" )  == false )
        {
            // Defaults here match the numbers used in the seeded records: flag columns get 1, day
            // counts get 7, priority gets 0 and text filters get NULL.
            values.put( "completed_filter", 1 );
        } // if
        if ( values.containsKey( "past_due_date_filter" )  == false )
        {
            values.put( "past_due_date_filter", 1 );
        } // if
        if ( values.containsKey( "future_due_date_filter" )  == false )
        {
            values.put( "future_due_date_filter", 1 );
        } // if
        if ( values.containsKey( "no_due_date_filter" )  == false )
        {
            values.put( "no_due_date_filter", 1 );
        } // if

        if ( values.containsKey( "recently_due_no" )  == false )
        {
            values.put( "recently_due_no", 7 );
        } // if
        if ( values.containsKey( "due_soon_no" )  == false )
        {
            values.put( "due_soon_no", 7 );
        } // if

        if ( values.containsKey( "past_start_date_filter" )  == false )
        {
            values.put( "past_start_date_filter", 1 );
        } // if
        if ( values.containsKey( "future_start_date_filter" )  == false )
        {
            values.put( "future_start_date_filter", 1 );
        } // if
        if ( values.containsKey( "no_start_date_filter" )  == false )
        {
            values.put( "no_start_date_filter", 1 );
        } // if

        if ( values.containsKey( "recent_start_date_filter" )  == false )
        {
            values.put( "recent_start_date_filter", 7 );
        } // if
        if ( values.containsKey( "soon_start_date_no" )  == false )
        {
            values.put( "soon_start_date_no", 7 );
        } // if

        if ( values.containsKey( "location_filter" )  == false )
        {
            values.put( "location_filter", (String)null );
        } // if
        if ( values.containsKey( "contact_filter" )  == false )
        {
            values.put( "contact_filter", (String)null );
        } // if

        // use default of 0 for priority
        if ( values.containsKey( "priority_filter" )  == false )
        {
            values.put( "priority_filter", 0 );
        } // if

        if ( values.containsKey( "status_filter" )  == false )
        {
            values.put( "status_filter", (String)null );
        } // if
        if ( values.containsKey( "goal_filter" )  == false )
        {
            values.put( "goal_filter", (String)null );
        } // if
        if ( values.containsKey( "context_filter" )  == false )
        {
            values.put( "context_filter", (String)null );
        } // if
        if ( values.containsKey( "search_title_filter" )  == false )
        {
            values.put( "search_title_filter", (String)null );
        } // if
        if ( values.containsKey( "search_note_filter" )  == false )
        {
            values.put( "search_note_filter", (String)null );
        } // if
        if ( values.containsKey( "search_tags_filter" )  == false )
        {
            values.put( "search_tags_filter", (String)null );
        } // if
        if ( values.containsKey( "sub_task_sort_order" )  == false )
        {
            values.put( "sub_task_sort_order", (String)null );
        } // if
        if ( values.containsKey( "raw_sql_filter" )  == false )
        {
            values.put( "raw_sql_filter", (String)null );
        } // if

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Passing name as the null-column hack lets an empty value set still be inserted, though
        // every column has been filled above anyway.
        long rowId = db.insert( "filters", "name", values );

        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id is treated as
        // success; e.g. id 12 returns the contract URI with 12 appended.
        if ( rowId > 0 )
        {
            Uri nasUri = ContentUris.withAppendedId(TaskFilterContract.FilterTable.contentUri, rowId);
            getContext().getContentResolver().notifyChange(nasUri, null);
            return nasUri;
        } // if

        // A failed insert is reported by throwing rather than returning null.
        throw new SQLException("Failed to insert row into " + uri);

    } // insert

    @Override
    public int update( Uri uri, ContentValues values, String where, String[] whereArgs )
    {
        int count = 0;
        String primaryKeyValue;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri))
        {
            case 1:

                // For the whole-table URI the caller's where clause is passed on unchanged; a null
                // where updates every row.
                count = db.update( "filters",
                        values,
                        where,
                        whereArgs);
                break;

            case 2:

                // For a single-row URI the id is combined with the caller's clause, e.g. filters/5
                // with where "name=?" becomes "_id=5 AND (name=?)".
                primaryKeyValue = uri.getPathSegments().get(1);
                count = db.update( "filters",
                        values,
                        "_id" + "=" + primaryKeyValue
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        } // switch

        // Observers are notified even when no row changed, so listeners may see a change with a
        // count of 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    } // update

    @Override
    public int delete( Uri uri, String where, String[] whereArgs )
    {
        int count;
        String primaryKeyValue;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri))
        {
            case 1:

                // As with update, a null where on the whole-table URI deletes every filter row.
                count = db.delete( "filters",
                        where,
                        whereArgs);
                break;

            case 2:

                // The row id and any extra where clause are ANDed, so a row is deleted only if it
                // has that id and also meets the clause.
                primaryKeyValue = uri.getPathSegments().get(1);
                count = db.delete( "filters",
                        "_id" + "=" + primaryKeyValue
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        } // switch

        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    } // delete

    /**
     * This is a standard subclass of SQLiteOpenHelper.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Kept so addDefaultRecords can read the localized names of the seeded filters from
         * resources.
         */
        private Context context = null;

        DatabaseHelper( Context context )
        {
            // Version 4 is the schema version; opening an older file runs onUpgrade and a new file
            // runs onCreate.
            super( context,
                    "filter_db.db",
                    null,
                    4 );

            this.context = context;

        } // constructor

        /**
         * Creates the filters table with every column of the latest version.
         *
         * @param db The database.
         */
        public void createTable( SQLiteDatabase db )
        {
            // The 28 columns are listed in a fixed order that the positional INSERT ... SELECT in
            // upgrade1to3 depends on, so inserting or reordering a column here means changing that
            // statement too.
            StringBuilder s = new StringBuilder();
            s.append( "CREATE TABLE " );
            s.append( "filters" );
            s.append( " (" );
            s.append( "_id" );
            s.append( " INTEGER PRIMARY KEY," );

            s.append( "name" );
            s.append( " TEXT," );
            s.append( "sort_by" );
            s.append( " TEXT," );
            s.append( "category_filter" );
            s.append( " TEXT," );

            s.append( "completed_filter" );
            s.append( " INTEGER," );
            s.append( "past_due_date_filter" );
            s.append( " INTEGER," );
            s.append( "future_due_date_filter" );
            s.append( " INTEGER," );
            s.append( "no_due_date_filter" );
            s.append( " INTEGER," );

            s.append( "recently_due_no" );
            s.append( " INTEGER," );
            s.append( "due_soon_no" );
            s.append( " INTEGER," );

            s.append( "past_start_date_filter" );
            s.append( " INTEGER," );
            s.append( "future_start_date_filter" );
            s.append( " INTEGER," );
            s.append( "no_start_date_filter" );
            s.append( " INTEGER," );

            s.append( "recent_start_date_filter" );
            s.append( " INTEGER," );
            s.append( "soon_start_date_no" );
            s.append( " INTEGER," );

            s.append( "location_filter" );
            s.append( " TEXT," );
            s.append( "contact_filter" );
            s.append( " TEXT," );
            s.append( "priority_filter" );
            s.append( " INTEGER," );
            s.append( "status_filter" );
            s.append( " TEXT," );

            s.append( "goal_filter" );
            s.append( " TEXT," );
            s.append( "context_filter" );
            s.append( " TEXT," );
            s.append( "search_title_filter" );
            s.append( " TEXT," );
            s.append( "search_note_filter" );
            s.append( " TEXT," );
            s.append( "search_tags_filter" );
            s.append( " TEXT," );
            s.append( "sub_task_sort_order" );
            s.append( " TEXT," );
            s.append( "raw_sql_filter" );
            s.append( " TEXT," );

            s.append( "created" );
            s.append( " INTEGER," );

            s.append( "modified" );
            s.append( " INTEGER" );

            s.append( ");" );

            Log.i( "SortAndFilterDBProvider", "Creating table " + "filters" );

            db.execSQL( s.toString() );

        } // createTable

        /**
         * Adds provided defaults when db is created.
         *
         * @param db The database.
         */
        private void addDefaultRecords( SQLiteDatabase db )
        {
            // Each insert names 15 columns and supplies 15 values in the same order; columns not
            // named, such as category_filter and priority_filter, are left NULL.
            Log.w( "SortAndFilterDBProvider", "Adding default records to database." );

            Long now = Long.valueOf(System.currentTimeMillis());

            // Names come from string resources and pass through sqlEscapeString, so a quote in a
            // translated name cannot break the statement.
            db.execSQL( "INSERT INTO " + "filters" + " ("
                    + "name, "
                    + "sort_by, "
                    + "completed_filter, "
                    + "past_due_date_filter, "
                    + "future_due_date_filter, "
                    + "no_due_date_filter, "
                    + "recently_due_no, "
                    + "due_soon_no, "
                    + "past_start_date_filter, "
                    + "future_start_date_filter, "
                    + "no_start_date_filter, "
                    + "recent_start_date_filter, "
                    + "soon_start_date_no, "
                    + "created, "
                    + "modified"
                    + ") VALUES "
                    + "(" + DatabaseUtils.sqlEscapeString( context.getString( PrimaryResourceIds.defaultFilterByDueDate ) ) + ","
                    + "'due_date ASC, priority ASC, completed ASC',"
                    + "0,1,1,1,7,7,1, 1, 1, 7, 7,"

                    + now.toString() + ","
                    + now.toString()
                    + ");"
            );

            db.execSQL( "INSERT INTO " + "filters" + " ("
                    + "name, "
                    + "sort_by, "
                    + "completed_filter, "
                    + "past_due_date_filter, "
                    + "future_due_date_filter, "
                    + "no_due_date_filter, "
                    + "recently_due_no, "
                    + "due_soon_no, "
                    + "past_start_date_filter, "
                    + "future_start_date_filter, "
                    + "no_start_date_filter, "
                    + "recent_start_date_filter, "
                    + "soon_start_date_no, "
                    + "created, "
                    + "modified"
                    + ") VALUES "
                    + "(" + DatabaseUtils.sqlEscapeString( context.getString( PrimaryResourceIds.defaultFilterByCompleted ) ) + ","
                    + "'completed ASC, due_date ASC, priority ASC',"
                    + "2,1,1,1,7,7,1, 1, 1, 7, 7,"
                    + now.toString() + ","
                    + now.toString()
                    + ");"
            );

            db.execSQL( "INSERT INTO " + "filters" + " ("
                    + "name, "
                    + "sort_by, "
                    + "completed_filter, "
                    + "past_due_date_filter, "
                    + "future_due_date_filter, "
                    + "no_due_date_filter, "
                    + "recently_due_no, "
                    + "due_soon_no, "
                    + "past_start_date_filter, "
                    + "future_start_date_filter, "
                    + "no_start_date_filter, "
                    + "recent_start_date_filter, "
                    + "soon_start_date_no, "
                    + "created, "
                    + "modified"
                    + ") VALUES "
                    + "(" + DatabaseUtils.sqlEscapeString( context.getString( PrimaryResourceIds.defaultFilterDueIn3Days ) ) + ","
                    + "'due_date ASC, priority ASC, completed ASC',"
                    + "1,1,2,0,30,3,1, 1, 1, 7, 7,"
                    + now.toString() + ","
                    + now.toString()
                    + ");"
            );

            db.execSQL( "INSERT INTO " + "filters" + " ("
                    + "name, "
                    + "sort_by, "
                    + "completed_filter, "
                    + "past_due_date_filter, "
                    + "future_due_date_filter, "
                    + "no_due_date_filter, "
                    + "recently_due_no, "
                    + "due_soon_no, "
                    + "past_start_date_filter, "
                    + "future_start_date_filter, "
                    + "no_start_date_filter, "
                    + "recent_start_date_filter, "
                    + "soon_start_date_no, "
                    + "created, "
                    + "modified"
                    + ") VALUES "
                    + "(" + DatabaseUtils.sqlEscapeString( context.getString( PrimaryResourceIds.defaultFilterDueIn30Days ) ) + ","
                    + "'due_date ASC, priority ASC, completed ASC',"
                    + "1,1,2,0,30,30,1, 1, 1, 7, 7,"
                    + now.toString() + ","
                    + now.toString()
                    + ");"
            );

        } // addDefaultRecords

        @Override
        public void onCreate( SQLiteDatabase db )
        {
            // The table must exist before the default records are inserted into it.
            createTable(db);
            addDefaultRecords( db );

        } // onCreate

        /**
         * Deletes all records in the database and creates new and empty tables.
         *
         * @param db The database.
         */
        private void recreateDatabase( SQLiteDatabase db )
        {
            // Every saved filter is lost; onCreate then builds the table again with only the four
            // default records.
            Log.w( "SortAndFilterDBProvider", "Default upgrade which will destroy all old data." );
            db.execSQL( "DROP TABLE IF EXISTS " + "filters" );
            onCreate( db );

        } // recreateDatabase

        /**
         * Upgrades a version 1 database by moving its rows into a newly created table
         * of the latest version, filling the newer columns with defaults.
         *
         * @param db The database.
         */
        private void upgrade1to3( SQLiteDatabase db )
        {
            final String TAG = "SortAndFilterDBProvider";
            final String TABLE_NAME_OLD = "filter_backup_table";

            Log.d( TAG, "upgrade1to3: Start" );

            // rename original table so we can select data into new table later
            db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME_OLD + ";"  );
            // Renaming keeps the old rows readable as the source for the copy below; any backup
            // table left by an earlier run is dropped first so the rename cannot collide.
            db.execSQL( "ALTER TABLE " + "filters" + " RENAME TO " + TABLE_NAME_OLD + ";"  );

            // uses the new full "createTable" to create the latest version of the table
            this.createTable( db );

            // The SELECT supplies 28 values by position, matching createTable: ten copied columns,
            // 1,1,1,7,7 for the five start-date columns, NULL location and contact, 0 priority,
            // eight NULL text filters, then created and modified.
            db.execSQL( "INSERT INTO " + "filters"
                            + " SELECT "
                            + "_id, "
                            + "name, "
                            + "sort_by, "
                            + "category_filter, "
                            + "completed_filter, "
                            + "past_due_date_filter, "
                            + "future_due_date_filter, "
                            + "no_due_date_filter, "
                            + "recently_due_no, "
                            + "due_soon_no, "
                            + "1, 1, 1, 7, 7,"
                            + "NULL" + ", "
                            + "NULL" + ", "
                            + 0 + ","
                            + "NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,"
                            + "created, "
                            + "modified"
                    + " FROM "
                    + TABLE_NAME_OLD + ";"
            );

            db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME_OLD + ";"  ); // delete orginal table

        } // upgrade1to3

        /**
         * Upgrades database to version "3" by adding the additional columns required for each
         * new field. If column is left NULL it can still be used and values inserted
         * in the insert statement of the provider class.
         *
         * @param db The database.
         */
        private void upgrade2to3( SQLiteDatabase db )
        {
            final String TAG = "SortAndFilterDBProvider";

            Log.d ( TAG, "upgrade2to3: Start" );

            // ALTER TABLE ADD places each new column after modified, so an upgraded table's column
            // order differs from a freshly created one and code should refer to columns by name.
            db.execSQL( "ALTER TABLE filters ADD status_filter TEXT;" );

            db.execSQL( "ALTER TABLE filters ADD goal_filter TEXT;" );

            db.execSQL( "ALTER TABLE filters ADD context_filter TEXT;" );

            db.execSQL( "ALTER TABLE filters ADD search_title_filter TEXT;" );

            db.execSQL( "ALTER TABLE filters ADD search_note_filter TEXT;" );

            db.execSQL( "ALTER TABLE filters ADD search_tags_filter TEXT;" );

        } // upgrade2to3

        /**
         * Upgrades database to version "4" by adding additional columns.
         *
         * @param db The database.
         */
        private void upgrade3to4( SQLiteDatabase db )
        {
            final String TAG = "SortAndFilterDBProvider";

            Log.d ( TAG, "upgrade3to4: Start" );

            db.execSQL( "ALTER TABLE filters ADD sub_task_sort_order TEXT;" );

            db.execSQL( "ALTER TABLE filters ADD raw_sql_filter TEXT;" );

        } // upgrade3to4

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            Log.w( "SortAndFilterDBProvider", "Upgrading database from version " + oldVersion + " to " + newVersion );

            if ( oldVersion == 1 )
            {
                // upgrade1to3 builds the table with createTable's full latest column set, so
                // version 1 needs no further step.
                upgrade1to3( db );
            } // if
            else
            {
                if ( oldVersion == 2 )
                {
                    // Version 2 needs both steps in this order, because the version 4 columns are
                    // added after the version 3 ones.
                    upgrade2to3( db );
                    upgrade3to4( db );
                } // if
                else
                {
                    if ( oldVersion == 3 )
                    {
                        upgrade3to4( db );
                    } // if
                    else
                    {
                        // Any other old version falls back to dropping the table and recreating it
                        // with the default records.
                        recreateDatabase( db );
                    } // else
                } // else
            } // else

        } // onUpgrade

    } // DatabaseHelper

} // SortAndFilterDBProvider
