/*
 * Builds task lists for date ranges: each public query joins the optional filter clause from
 * SortAndFilterData with a date condition, adds a fixed sort order, and passes both to queryTasks.
 * queryTasks reads six columns per row into plain TaskRow objects in cursor order. It returns
 * null, not an empty array, when nothing matches or the query throws, so callers must check for
 * null.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.model2.SortAndFilterData;
import com.galnerex.android.taskmanager.TaskContract;

public abstract class TaskQueries {

    /**
     * This order fixes the indexes queryTasks reads: 0 id, 1 title, 2 priority, 3 due date, 4
     * start date, 5 completed.
     */
    private static final String[] columns = {
            "_id",
            "title",
            "priority",
            "due_date",
            "start_date",
            "completed"
    };

    // Queries
    public static TaskRow[] getActiveTasks(Context context, SortAndFilterData sortAndFilterData, long startDate, long dueDate) {
        // Active means started before startDate, due after dueDate and not completed (completed
        // below 1); a null filter clause drops the leading "and".
        String selectionClause = sortAndFilterData.buildSelectionClause(context);
        // Dates are written into the clause as numbers: with startDate 100, dueDate 200 and no
        // filter it reads (start_date < 100 and due_date > 200) and ( completed < 1 ).
        String where = ((selectionClause == null) ? "" : "(" + selectionClause + ") and ") +
                "(start_date < " + String.valueOf(startDate) +
                " and due_date > " + String.valueOf(dueDate) +
                ") and ( completed < 1 )";
        String orderBy = "priority ASC, due_date ASC, title ASC";
        return queryTasks(context, where, orderBy);
    }

    public static TaskRow[] getTasksDueBefore(Context context, SortAndFilterData sortAndFilterData, long dueDate) {
        String selectionClause = sortAndFilterData.buildSelectionClause(context);
        // Unfinished tasks due strictly before dueDate, in the same order as getActiveTasks.
        String where = ((selectionClause == null) ? "" : "(" + selectionClause + ") and ") +
                "(due_date < " + String.valueOf(dueDate) +
                ") and ( completed < 1 )";
        String orderBy = "priority ASC, due_date ASC, title ASC";
        return queryTasks(context, where, orderBy);
    }

    public static TaskRow[] getTasksCompletedBetween(Context context, SortAndFilterData sortAndFilterData, long startDate, long dueDate) {
        String selectionClause = sortAndFilterData.buildSelectionClause(context);
        // BETWEEN includes both ends, and startDate-1 lowers the start by one: with 100 and 200 it
        // matches completed values 99 through 200. Unfinished tasks, with completed below 1, fall
        // outside any range whose lower end is 1 or more.
        String where = ((selectionClause == null) ? "" : "(" + selectionClause + ") and ") +
                "(completed BETWEEN " + String.valueOf(startDate-1) +
                " and " + String.valueOf(dueDate) + ")";
        String orderBy = "completed ASC, priority ASC, title ASC";
        return queryTasks(context, where, orderBy);
    }

    public static TaskRow[] getTasksDueBetween(Context context, SortAndFilterData sortAndFilterData, long startDate, long dueDate) {
        String selectionClause = sortAndFilterData.buildSelectionClause(context);
        // Same inclusive range as getTasksCompletedBetween, on due_date, sorted by due date first.
        String where = ((selectionClause == null) ? "" : "(" + selectionClause + ") and ") +
                "(due_date BETWEEN " + String.valueOf(startDate-1) +
                " and " + String.valueOf(dueDate) + ")";
        String orderBy = "due_date ASC, priority ASC, title ASC";
        return queryTasks(context, where, orderBy);
    }


    public static TaskRow[] getTasksStartingBetween(Context context, SortAndFilterData sortAndFilterData,
                                                    long startDate, long dueDate) {

        // get SQL string based on filter settings
        String selectionClause = sortAndFilterData.buildSelectionClause(context);
        String where = ((selectionClause == null) ? "" : "(" + selectionClause + ") and ") +
                "(start_date BETWEEN " + String.valueOf(startDate-1) +
                " and " + String.valueOf(dueDate) + ")";
        String orderBy = "start_date ASC, priority ASC, title ASC";
        return queryTasks(context, where, orderBy);
    }

    /**
     * The where string is passed whole with no selection arguments. If reading fails part way, the
     * array already made is returned with the remaining entries null.
     */
    private static TaskRow[] queryTasks(Context context, String where, String orderBy) {
        // get all tasks that matched the criteria
        TaskRow[] taskRows = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(TaskContract.TasksTable.tasksUri,
                    columns,
                    where,
                    null,
                    orderBy);
            try {
                // No rows leaves taskRows null rather than an empty array.
                if (cursor.moveToFirst()) {
                    taskRows = new TaskRow[(cursor.getCount())];
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        taskRows[i] = new TaskRow();
                        taskRows[i].id = cursor.getInt(0);
                        taskRows[i].title = cursor.getString(1);
                        taskRows[i].priority = cursor.getInt(2);
                        taskRows[i].dueDate = cursor.getLong(3);
                        taskRows[i].startDate = cursor.getLong(4);
                        taskRows[i].completed = cursor.getLong(5);
                    }
                }
            } catch (Exception e) {
                Log.e("TasksQueryTools", "getTaskData: ERROR reading cursor data: " + e);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("TasksQueryTools", "getTaskData: ERROR: " + e);
        }
        return taskRows;
    }

    // Data classes
    public static class TaskRow {
        public int id;
        public String title;
        public int priority;
        /**
         * Raw stored longs; a completed value below 1 is what the queries treat as not done.
         */
        public long dueDate;
        public long startDate;
        public long completed;
    }
}
