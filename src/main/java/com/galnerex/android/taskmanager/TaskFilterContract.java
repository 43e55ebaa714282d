/*
 * Gives the content URI and column projection for the saved sort-and-filter table served by a
 * content provider. The projection's order fixes each column's cursor index, shown in the trailing
 * comments, so code that reads these columns by position depends on this order staying the same.
 */
package com.galnerex.android.taskmanager;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TaskFilterContract {

    /**
     * Inherits the _ID column name from BaseColumns; contentUri addresses the filter rows.
     */
    public static abstract class FilterTable implements BaseColumns {
        public static final Uri contentUri =
                Uri.parse("content://com.demostudio.provider.tasklist.filterdb/filters");

    }

    /**
     * Index 0 is the row id; a column added in the middle shifts every later index.
     */
    public static final String[] projection = {
            FilterTable._ID,              // 0
            "name",                       // 1
            "sort_by",                    // 2
            "category_filter",            // 3
            "completed_filter",           // 4
            "past_due_date_filter",       // 5
            "future_due_date_filter",     // 6
            "no_due_date_filter",         // 7
            "recently_due_no",            // 8
            "due_soon_no",                // 9
            "past_start_date_filter",     // 10
            "future_start_date_filter",   // 11
            "no_start_date_filter",       // 12
            "recent_start_date_filter",   // 13
            "soon_start_date_no",         // 14
            "location_filter",            // 15
            "contact_filter",             // 16
            "priority_filter",            // 17
            "status_filter",              // 18
            "goal_filter",                // 19
            "context_filter",             // 20
            "search_title_filter",        // 21
            "search_note_filter",         // 22
            "search_tags_filter",         // 23
            "sub_task_sort_order",        // 24
            "raw_sql_filter"              // 25
    };

}
