/*
 * Saves a task with the repeat string the test calls daily and marks it complete through
 * TaskActions. By default the completed row stays and its repeat string now starts with "1,". A
 * second, open row follows it, due one day later and carrying the original repeat string. With the
 * reuse_repeating_task preference on, the same row is moved forward a day and reopened, and no row
 * is added.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.model2.TaskObject;
import app.prefs.AppPreferences;

import com.galnerex.android.taskmanager.TaskContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest {

    /**
     * A fixed due time in epoch milliseconds makes the expected next due date exact: adding DAY
     * gives 1700086440000.
     */
    private static final long DUE = 1700000040000L;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY = 86400000L;

    private final Context context = RuntimeEnvironment.getApplication();

    private int saveDailyTask() {
        TaskObject task = new TaskObject();
        task.setTitle("Water plants");
        task.setDueDate(DUE);
        task.setRepeatString("2,1,1,0");
        // Returns the new row's id, which setTaskCompleted takes.
        return task.save(context);
    }

    @Test
    public void dailyTaskMarkedCompleteYieldsItsNextInstanceOneDayLater() {
        TaskActions.setTaskCompleted(context, saveDailyTask());

        Cursor cursor = context.getContentResolver().query(TaskContract.TasksTable.tasksUri,
                new String[]{"_id", "due_date", "completed", "repeat"}, null, null, "_id");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertTrue(cursor.getLong(2) > 0);
        assertTrue(cursor.getString(3).startsWith("1,")); // frequency 1: no longer repeats
        cursor.moveToNext();
        assertEquals(DUE + DAY, cursor.getLong(1));
        assertEquals(0, cursor.getLong(2));
        assertEquals("2,1,1,0", cursor.getString(3));
        cursor.close();
    }

    @Test
    public void withReusePrefTheSameTaskMovesOneDayAndReopens() {
        // Committed before the task is saved, so the completion sees the preference.
        AppPreferences.getPreferences(context).edit().putBoolean("reuse_repeating_task", true).commit();
        int id = saveDailyTask();

        TaskActions.setTaskCompleted(context, id);

        TaskObject task = new TaskObject();
        task.loadById(context, id);
        assertEquals(DUE + DAY, (long) task.getDueDate());
        assertEquals(0L, (long) task.getCompleted());
        // A single row shows that no new instance was inserted.
        assertEquals(1, context.getContentResolver().query(TaskContract.TasksTable.tasksUri,
                null, null, null, null).getCount());
    }
}
