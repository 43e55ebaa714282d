/*
 * Drives the task editor's alarm picker through its buttons as a user would, saves the task, and
 * then reads the shadow AlarmManager to see which alert alarms were scheduled. openAlarmPicker
 * starts the detail activity, finds the editor fragment's view by tag, opens the picker dialog and
 * returns that dialog's view. Each click is followed by idling the main looper, so that posted
 * work such as dialogs and saves has run before the next lookup. taskAlarms then keeps only the
 * alarms whose PendingIntent carries the task alert action, and the tests compare their trigger
 * times with the time that was picked.
 */
package com.galnerex.android.taskmanager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.R;
import app.res.ViewResIds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A task's alarm set in the task editor with the alarm picker, then saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPickerTest {

    /**
     * The Robolectric application supplies the content resolver and the AlarmManager that both
     * tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the task editor for the intent and the alarm picker in it. */
    private View openAlarmPicker(Intent intent, View[] editor) {
        // setup() takes the activity through create, start and resume, so the editor fragment is
        // attached.
        TaskDetailActivity activity = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // Idling runs any pending fragment transactions; until then the lookup by tag can return
        // null.
        ShadowLooper.idleMainLooper();
        // The editor view goes back through the caller's one-element array, because the return
        // value is already the picker's view.
        editor[0] = activity.getSupportFragmentManager().findFragmentByTag("full_screen_task").getView();
        editor[0].findViewById(R.id.alarm_button).performClick();
        ShadowLooper.idleMainLooper();
        // The alarm button has just opened the picker, so it is the latest dialog; its decor view
        // is where the picker's ids can be found.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void click(View view) {
        // Every click is followed by idling the main looper, so dialogs opened or closed by the
        // click exist before the next findViewById.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The times of the task alarms scheduled with AlarmManager. */
    private List<Long> taskAlarms() {
        List<Long> times = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Alarms with any other action are skipped, so only alert alarms are counted.
            if ("custom.action.tasklist.ALERT_RECEIVER".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                times.add(alarm.getTriggerAtMs());
            }
        }
        return times;
    }

    @Test
    public void savingTaskWithAlarmTwoMinutesAheadSchedulesOneAlarm() throws Exception {
        // The time picker keeps today's date, so two minutes ahead must still be today
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) >= 57) {
            // Near midnight two minutes ahead is tomorrow, which the picker cannot reach, so the
            // test polls every 5 s until 23:57 has passed; the wait lasts at most about three
            // minutes.
            Thread.sleep(5000);
        }
        View[] editor = new View[1];
        // ACTION_INSERT on the tasks URI opens the editor for a new task.
        View picker = openAlarmPicker(new Intent(Intent.ACTION_INSERT, TaskContract.TasksTable.tasksUri), editor);
        ((EditText) editor[0].findViewById(R.id.title_edit)).setText("Turn off the oven");

        click(picker.findViewById(R.id.button_time));
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        // The TimePicker is found by walking the dialog's view tree, not by an id.
        TimePicker time = findTimePicker(timeDialog.getWindow().getDecorView());
        Calendar twoMinutesAhead = Calendar.getInstance();
        // Hour and minute are both read from the rolled calendar, so a carry is kept: 14:59
        // becomes 15:01, not 14:01.
        twoMinutesAhead.add(Calendar.MINUTE, 2);
        time.setHour(twoMinutesAhead.get(Calendar.HOUR_OF_DAY));
        time.setMinute(twoMinutesAhead.get(Calendar.MINUTE));
        click(timeDialog.findViewById(ViewResIds.okButton));
        click(picker.findViewById(R.id.button_ok));
        click(editor[0].findViewById(R.id.save_button));

        List<Long> alarms = taskAlarms();
        assertEquals(1, alarms.size());
        // The picker sets only hour and minute, so both times are compared in whole minutes:
        // dividing by 60000 drops the seconds and milliseconds.
        assertEquals(twoMinutesAhead.getTimeInMillis() / 60000L, alarms.get(0) / 60000L);
    }

    @Test
    public void relativeAlarmPickedBeforeDueDateIsScheduled() {
        // Whole epoch minutes plus 1440 (the minutes in a day), times 60000: 1,000,030,000 ms
        // gives 16667 minutes, then 18107, then 1,086,420,000 ms.
        long due = (System.currentTimeMillis() / 60000L + 1440L) * 60000L;   // tomorrow, on a whole minute
        ContentValues values = new ContentValues();
        values.put("title", "Return the books");
        values.put("due_date", due);
        // The task is stored through the content resolver, so the editor opens an existing task
        // that has a due date.
        Uri task = app.getContentResolver().insert(TaskContract.TasksTable.tasksUri, values);

        View[] editor = new View[1];
        // ACTION_EDIT with the inserted task's URI loads that task into the editor.
        View picker = openAlarmPicker(new Intent(Intent.ACTION_EDIT, task), editor);
        click(((ViewGroup) picker.findViewById(R.id.mode_button_row)).getChildAt(1));        // relative to the due date
        ((EditText) picker.findViewById(R.id.relative_unit_field)).setText("10");            // 10 (minutes)
        click(((ViewGroup) picker.findViewById(R.id.relative_button_row)).getChildAt(0));    // before
        click(picker.findViewById(R.id.button_ok));
        click(editor[0].findViewById(R.id.save_button));

        List<Long> alarms = taskAlarms();
        assertEquals(1, alarms.size());
        // Ten minutes before is 600,000 ms earlier; because the due time falls on a whole minute,
        // exact equality holds.
        assertEquals(due - 600000L, (long) alarms.get(0));
    }

    /**
     * Searches depth-first and returns the first TimePicker met, checking a view before its
     * children; a tree without one yields null. The instanceof check in the loop condition stops
     * plain views from being cast to ViewGroup.
     */
    private static TimePicker findTimePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = findTimePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
