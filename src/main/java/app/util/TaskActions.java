/*
 * Carries out task operations started from menus and dialogs, mostly by loading a TaskObject by id
 * and then either opening another app or saving through saveTask. saveTask is the shared save
 * path: for a completed task it handles the repeat, either shifting the task's own dates or saving
 * a shifted copy, then walks its direct subtasks, marks each completed and shifts or copies those
 * that repeat, and finally saves the task and cancels its notification. Completing, toggling,
 * detaching and reparenting all go through saveTask, and copyTask uses the same parent_task_id
 * query. Subtasks are looked up only for a top-level task and only one level down.
 */
package app.util;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import app.dialog.PromptDialog;
import app.dialog.TaskPickerDialog;
import app.model2.DateRepeater;
import app.model2.TaskObject;
import app.res.PrimaryResourceIds;
import com.galnerex.android.taskmanager.TaskContract;

import java.util.ArrayList;
import app.prefs.AppPreferences;

public abstract class TaskActions {

    /**
     * Shared log tag for every message in this class.
     */
    private static String logTag = "TaskTools";

    /**
     * Loads the task by id and hands it on; the load result is not checked here.
     */
    public static void addSubTask(Context context, int taskId) {
        TaskObject tr = new TaskObject();
        tr.loadById(context, taskId);
        startAddSubTaskActivity(context, tr);
    }

    /**
     * Opens an insert screen for a new task, passing the parent's id and its start and due dates
     * as extras for the receiving screen; a failure to start is only logged.
     */
    public static void startAddSubTaskActivity(Context context, TaskObject tr) {
        try {
            Intent i = new Intent(Intent.ACTION_INSERT);
            i.setDataAndType(TaskContract.TasksTable.tasksUri, "vnd.android.cursor.item/vnd.exampledev.tasklist");
            i.putExtra("TASK_PARENT_ID", tr.getTaskId());
            i.putExtra("START_TIME", tr.getStartDate());
            i.putExtra("END_TIME", tr.getDueDate());
            context.startActivity(i);
        } catch (Exception e) {
            Log.e(logTag, "addSubTask: Error starting activity addSubTask: " + e);
        }
    }

    public static void addToCalendar(Context context, int taskId) {
        TaskObject tr = new TaskObject();
        tr.loadById(context, taskId);
        addToCalendar(context, tr);
    }

    /**
     * Opens an event editor with begin and end both set to the task's due date, so the event has
     * no length; title, location and description are copied. If nothing handles the intent, the
     * failure is logged and a none-found toast is shown.
     */
    public static void addToCalendar(Context context, TaskObject tr) {
        try {
            Intent i = new Intent(Intent.ACTION_EDIT);
            i.setType("vnd.android.cursor.item/event");
            i.putExtra("beginTime", tr.getDueDate());
            i.putExtra("endTime", tr.getDueDate());
            i.putExtra("title", tr.getTitle());
            i.putExtra("eventLocation", tr.getLocation());
            i.putExtra("description", tr.getDescription());
            context.startActivity(i);
        } catch (Exception e) {
            Log.e(logTag, "AddTaskToCalander: Error" + e);
            Toast.makeText(context, context.getString(PrimaryResourceIds.none_found), Toast.LENGTH_SHORT).show();
        }
    }

    public static void changeParent(Context context, int taskId) {
        showChangeParentDialog(context, taskId);
    }

    /**
     * Opens a task picker; only the first selected id is used as the new parent.
     */
    public static void showChangeParentDialog(final Context context, final int taskId) {
        TaskPickerDialog.TaskSelectedListener listener = new TaskPickerDialog.TaskSelectedListener() {
            @Override
            public void onTasksSelected(long[] ids) {
                // The parent is changed only when at least one id came back, that id is positive
                // and a task with it loads (loadById returns more than 0); every other case only
                // logs a warning. The moved task is saved through saveTask, so if it is completed
                // and repeating, the repeat handling runs too.
                if (ids.length > 0) {
                    try {
                        int parentId = (int) ids[0];
                        if (parentId > 0) {
                            TaskObject tr = new TaskObject();
                            if(tr.loadById(context, parentId) > 0) {
                                TaskObject newTr = new TaskObject();
                                newTr.loadById(context, taskId);
                                newTr.setParentTaskId(tr.getTaskId());
                                saveTask(context, newTr);
                            } else {
                                Log.w(logTag, "changeParent: WARNING: Parent record not found!");
                            }
                        } else {
                            Log.w(logTag, "changeParent: WARNING: Invalid record ID!");
                        }
                    } catch (Exception e) {
                        Log.e(logTag, "changeParent: Error switching parent: " + e);
                    }
                } else {
                    Log.w(logTag, "changeParent: WARNING: No record IDs!");
                }
            }
        };
        int themeColorId = TaskManagerUtilities.getCurrentThemeColorId(context);
        TaskPickerDialog pickerDialog = new TaskPickerDialog(context, themeColorId, listener);
        pickerDialog.show();
    }

    public static void copyTaskById(Context context, int taskId) {
        TaskObject tr = new TaskObject();
        tr.loadById(context, taskId);
        copyTask(context, tr);
    }

    /**
     * Saves a copy whose title gets a localized prefix; only if that save works (not -1) and the
     * original is a top-level task with a non-zero id are its direct subtasks copied under the new
     * task's id.
     */
    public static void copyTask(Context context, TaskObject tr) {
        TaskObject newTr;
        newTr = tr.copy(context.getResources());
        newTr.setTitle(context.getString(PrimaryResourceIds.copy) + tr.getTitle());
        if (newTr.save(context) == -1) {
            Log.e(logTag, "copyTaskRecord: Error: Failed to create new task record.");
        } else {
            Toast.makeText(context,
                    context.getString(PrimaryResourceIds.task_copied_prefix) + " (" + tr.getTitle() + ") " +
                            context.getString(PrimaryResourceIds.task_copied_suffix),
                    Toast.LENGTH_LONG).show();
            Log.i(logTag, "copyTaskRecord: New task (" + tr.getTitle() + ") inserted into " +
                    TaskContract.TasksTable.tasksUri);

            // copy all subtasks
            // get current tasks original and new IDs
            long oldParentTaskId = tr.getTaskId();
            long newParentTaskId = newTr.getTaskId();

            // ignore copying of subtasks if this task is itself a subtask
            // or if the original task ID is invalid
            if ((tr.getParentTaskId() == 0) && (oldParentTaskId != 0)) {

                // get all the subtasks of the original task
                ContentResolver cr = context.getContentResolver();
                String where = "CAST(parent_task_id as INTEGER)=?";
                String[] whereArgs = {String.valueOf(oldParentTaskId)};
                String orderBy = null;

                Cursor cursor = cr.query(TaskContract.TasksTable.tasksUri, TaskContract.columns, where, whereArgs,
                        orderBy);
                // No rows means no subtasks; the cursor is still closed below.
                if (!cursor.moveToFirst()) {
                    // no subtasks found
                } else {
                    int subTaskCount = cursor.getCount();
                    Log.v(logTag, "copyTaskRecord: subtask count=" + subTaskCount);
                    do {
                        // newTr is reused to hold each subtask row; rows with a record id of 0 or
                        // less are skipped. Each copy keeps the subtask's fields but points at
                        // newParentTaskId, and its save result is not checked.
                        newTr = new TaskObject();
                        newTr.loadFromCursor(context.getResources(), cursor);
                        long subTaskId = newTr.getRecordId();

                        // create new subtask
                        if (subTaskId > 0) {
                            Log.v(logTag, "copyTaskRecord: creating new child:" + newTr.getTitle());
                            TaskObject newSubTaskObject = newTr.copy(context.getResources());
                            newSubTaskObject.setParentTaskId(newParentTaskId);
                            newSubTaskObject.save(context);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Runs the caller's raw selection with no arguments and deletes each matched row through
     * TaskObject.deleteRecordFromCursor, adding up what each call returns, so three rows returning
     * 1 each give 3. A null cursor returns 0 at once; any exception is logged and the count
     * reached so far is returned.
     */
    @SuppressWarnings("SameParameterValue")
    public static int deleteTasks(final Context context, String selection) {

        // delete tasks from database using the given where selection clause
        int deletedCount = 0;
        try {
            // delete selected tasks
            ContentResolver cr = context.getContentResolver();
            String orderBy = null;
            String[] selectionArgs = null;
            Cursor cursor = cr.query(TaskContract.TasksTable.tasksUri,
                    TaskContract.columns,
                    selection, selectionArgs, orderBy);

            // check if there is nothing to delete
            if (cursor == null) {
                // no valid database
                return deletedCount;
            } else if (!cursor.moveToFirst()) {
                // no tasks found
            } else {
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToPosition(i)) {
                        deletedCount = deletedCount + TaskObject.deleteRecordFromCursor(context, cursor);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(logTag, "deleteTasksFromDB: Error deleting tasks: " + e);
        }
        return deletedCount;
    }

    /**
     * Parent id 0 is the value the subtask checks treat as top-level. Saving through saveTask
     * means a completed repeating task also repeats here.
     */
    public static void detachTask(Context context, int taskId) {
        TaskObject tr = new TaskObject();
        tr.loadById(context, taskId);
        tr.setParentTaskId(0);
        saveTask(context, tr);
    }

    /**
     * Callers change fields on tr and then call this. The reuse_repeating_task preference, off by
     * default, decides whether a completed repeating task moves its own dates forward, or stays
     * completed, stops repeating, and gets a shifted copy saved as the next occurrence.
     */
    public static void saveTask(Context context, TaskObject tr) {

        // get flags
        long newRepeatTaskId = -1;
        boolean reuseRepeatingTasksFlag = AppPreferences.getSharedPreferences(context)
                .getBoolean("reuse_repeating_task", false);

        // determine if current task is completed
        if (tr.getCompleted() > 0) {

            // determine if current task is repeating and should generate a new one
            long repeatDate = tr.getRepeatDate();
            // A repeat date above 0 means a next occurrence exists; otherwise only the subtask
            // pass and the final save run.
            if (repeatDate > 0) {

                // update dates of repeating task
                Resources res = context.getResources();
                if (reuseRepeatingTasksFlag) {

                    // reuse existing repeating task
                    tr.shiftDates(res, repeatDate);
                    Toast.makeText(context,
                            context.getString(PrimaryResourceIds.repeating_task_updated) +
                                    " ( " + tr.getTitle() + " )", Toast.LENGTH_LONG).show();
                } else {
                    // create new task

                    TaskObject newTr = tr.copy(res);
                    newTr.shiftDates(context.getResources(), repeatDate);

                    // turn off alarm if only on-time alarm is set
                    if (tr.getAlarmType() < 2) {
                        newTr.setAlarm("");
                    }

                    if (newTr.save(context) == -1) {
                        Log.e(logTag, "saveTask: Error: Failed to create new repeating task record.");
                    } else {

                        // update old task to no longer repeat
                        tr.setRepeatString("");
                        newRepeatTaskId = newTr.getTaskId();
                        Toast.makeText(context,
                                context.getString(PrimaryResourceIds.repeating_task_created) +
                                        " ( " + newTr.getTitle() + " )", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // copy or update child tasks according to the repeat flag
            long oldParentTaskId = tr.getParentTaskId();
            long newParentTaskId = newRepeatTaskId;

            // ignore copying of subtasks if this task is itself a subtask
            // or if the current task ID is invalid
            if ((oldParentTaskId == 0) && (tr.getTaskId() != 0)) {

                // get all the subtasks of the current task
                ContentResolver cr = context.getContentResolver();
                String where = "CAST(parent_task_id as INTEGER)=?";
                String[] whereArgs = {String.valueOf(tr.getTaskId())};
                String orderBy = null;
                Cursor cursor = cr.query(TaskContract.TasksTable.tasksUri,
                        TaskContract.columns, where, whereArgs, orderBy);
                if (!cursor.moveToFirst()) {
                    // no subtasks found
                } else {
                    // transfer cursor data to internal object
                    int subTaskCount = cursor.getCount();
                    Log.v(logTag, "saveTask: count=" + subTaskCount);
                    do {
                        TaskObject childTr = new TaskObject();
                        childTr.loadFromCursor(context.getResources(), cursor);

                        // mark as completed
                        childTr.setCompleted(context.getResources(), System.currentTimeMillis(), true);


                        // get childs repeating task data
                        long childRepeatDate = childTr.getRepeatDate();
                        // A child is shifted or copied only when it has its own repeat date or
                        // repeats with its parent.
                        DateRepeater.Frequency childFrequency = childTr.getRepeat().getFrequency();
                        Log.v(logTag, "saveTask: childs next repeating task date=" + childRepeatDate);

                        // apply reuse flag rules
                        if (reuseRepeatingTasksFlag) {

                            // update and reuse child task
                            if ((childRepeatDate > 0) ||
                                    (childFrequency == DateRepeater.Frequency.WITH_PARENT)) {
                                childTr.shiftDates(context.getResources(), childRepeatDate);
                            }
                        } else if (newRepeatTaskId > 0) {

                            // create new child task
                            if ((childRepeatDate > 0) ||
                                    (childFrequency == DateRepeater.Frequency.WITH_PARENT)) {
                                Log.v(logTag, "saveTask: creating new child");
                                TaskObject newChildTr = childTr.copy(context.getResources());
                                newChildTr.setParentTaskId(newParentTaskId);

                                // shift child dates
                                newChildTr.shiftDates(context.getResources(), childRepeatDate);

                                // save new child
                                if (newChildTr.save(context) == -1) {
                                    Log.e(logTag, "saveTask: Error: Failed to create new child task record.");
                                } else {

                                    // Update old child task to no longer repeat
                                    childTr.setRepeatString("");
                                    childTr.save(context);
                                }
                            }
                        }

                        // always update old child task
                        childTr.save(context);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        // save current task to database
        if (tr.save(context) == -1) {
            Log.e(logTag, "saveTask: Error: Failed to save task record.");
        } else {
            try {

                // cancel the notification of the current task
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(tr.getRecordId());
            } catch (Exception e) {
                Log.e(logTag, "saveTask: Error canceling notification:" + e);
            }
        }
    }

    /**
     * Marks the task completed now and saves through saveTask, so a repeating task gets its next
     * occurrence and a top-level task's subtasks are completed too.
     */
    public static void setTaskCompleted(Context context, int taskId) {
        try {
            TaskObject tr = new TaskObject();
            tr.loadById(context, taskId);
            tr.setCompleted(context.getResources(), System.currentTimeMillis(), true);
            saveTask(context, tr);
        } catch (Exception e) {
            Log.e(logTag, "setTaskCompeted: Error: " + e);
        }
    }

    public static void shareTaskById(Context context, int taskId) {
        TaskObject tr = new TaskObject();
        tr.loadById(context, taskId);
        shareTask(context, tr);
    }

    // sharing functions
    public static void shareTask(Context context, TaskObject tr) {

        // priority_system_pref is stored as a string, "0" by default, and picks which priority
        // names the shared text uses; a value that is not a number is logged and the task's
        // current names are kept.
        try {
            // convert priority number to correct language
            String pri_pref_system = AppPreferences.getSharedPreferences(context)
                    .getString("priority_system_pref", "0");
            tr.setPriorityNamesId(Integer.parseInt(pri_pref_system));
        } catch (Exception e) {
            Log.e(logTag, "shareTask: Error reading priority_system_pref: " + e);
        }

        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, tr.getTitle());
            i.putExtra(Intent.EXTRA_TEXT, tr.buildDetailText(context, null, null, null));

            // Content annotations are an extra added in API 26, so older systems get the intent
            // without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ArrayList<String> annotations = new ArrayList<>();
                annotations.add("to-do");
                annotations.add("productivity");
                annotations.add("email");
                i.putStringArrayListExtra(Intent.EXTRA_CONTENT_ANNOTATIONS, annotations);
            }

            // Both catches only log; no toast is shown, unlike sendFeedback.
            context.startActivity(Intent.createChooser(i, context.getString(PrimaryResourceIds.send_to)));
        } catch (ActivityNotFoundException e) {
            Log.e(logTag, "sharTask: ActivityNotFoundException:" + e);
        } catch (Exception e) {
            Log.e(logTag, "sharTask: Error:" + e);
        }
    }

    /**
     * toggleCompleted flips the state; when that marks the task completed, saveTask runs the
     * repeat and subtask handling.
     */
    public static void toggleCompletedStatus(Context context, int taskId) {
        try {
            TaskObject tr = new TaskObject();
            tr.loadById(context, taskId);
            tr.toggleCompleted(context.getResources());
            saveTask(context, tr);
        } catch (Exception e) {
            Log.e(logTag, "toggleCompletedStatus: Error: " + e);
        }
    }

    /**
     * Uses PromptDialog as a yes/no confirmation: the input is hidden and prefilled with "TRUE",
     * and the callback toggles the task only when it receives exactly that text.
     */
    public static void toggleCompletedStatusPrompt(final Context context, final int taskId) {
        try {
            PromptDialog.PromptCallback callback = new PromptDialog.PromptCallback() {
                @Override
                public void onTextEntered(String newText) {
                    if (newText.equals("TRUE")) {
                        toggleCompletedStatus(context, taskId);
                    }
                }
            };
            int themeColorId = TaskManagerUtilities.getCurrentThemeColorId(context);
            PromptDialog d = new PromptDialog(context, themeColorId, callback);
            d.setFooterVisible(false);
            d.setMessage(context.getString(PrimaryResourceIds.mark_task_completed));
            d.setInputText("TRUE");
            d.setInputVisible(false);
            d.setOkLabel(context.getString(PrimaryResourceIds.ok_label));
            d.setCancelLabel(context.getString(PrimaryResourceIds.cancel_label));
            d.show();
        } catch (Exception e) {
            Log.e(logTag, "toggleCompletedStatusPrompt: Error: " + e);
        }
    }
}
