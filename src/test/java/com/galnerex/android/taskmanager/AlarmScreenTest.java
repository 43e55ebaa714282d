/*
 * Checks the pop-up alarm style from start to end: a task with an alarm is inserted, its scheduled
 * PendingIntent is sent, and the test confirms that TaskAlarmActivity is started, that no
 * notification is posted and that a wake lock is held. The started intent is then used to build
 * the alarm screen twice: once to snooze through the length list, checking the new trigger time
 * and the release of the wake lock on pause, and once to dismiss, checking that the snoozed time
 * stays the same. alarmTime reads the trigger of the task's alarm from the shadow AlarmManager,
 * and openScreen returns the screen's fragment view. A second test checks that the screen's edit
 * button opens the task for editing.
 */
package com.galnerex.android.taskmanager;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;

import app.res.ViewResIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pop-up alarm style: the alarm broadcast opens TaskAlarmActivity instead of a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreenTest {

    /**
     * Both fields come from the same Robolectric application, so alarms scheduled by the app's
     * code appear on this manager's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Returns the trigger time of the first scheduled alarm whose intent data is the task's URI,
     * or 0 when the task has no alarm.
     */
    private long alarmTime(Uri task) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (task.equals(shadowOf(alarm.operation).getSavedIntent().getData())) {
                return alarm.getTriggerAtMs();
            }
        }
        return 0;
    }

    /**
     * After setup, idling commits the fragment that holds the alarm screen, so the tag lookup can
     * find it.
     */
    private View openScreen(ActivityController<TaskAlarmActivity> screen) {
        screen.setup();
        ShadowLooper.idleMainLooper();
        return screen.get().getSupportFragmentManager().findFragmentByTag("dialog_task").getView();
    }

    @Test
    public void popUpStyleStartsAlarmScreenWhoseSnoozeAndDismissWork() throws Exception {
        // commit() writes synchronously, so the style is stored before the task's alarm is
        // scheduled and fired.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alarm_notification_type", "1").commit();
        ShadowSettings.setCanDrawOverlays(true);   // the user allowed the app to draw over other apps
        ContentValues values = new ContentValues();
        values.put("title", "Take the medicine");
        // The alarm column holds a comma-separated value whose last part is a trigger time one
        // minute from now.
        values.put("alarm", "1," + (System.currentTimeMillis() + 60000L));
        Uri task = app.getContentResolver().insert(TaskContract.TasksTable.tasksUri, values);

        // Sending the PendingIntent of each of the task's alarms stands in for the system
        // delivering the broadcast.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (task.equals(shadowOf(alarm.operation).getSavedIntent().getData())) {
                alarm.operation.send();
            }
        }
        ShadowLooper.idleMainLooper();
        // The alarm has to start an activity, not show a notification, and the next assertion
        // checks that no notification was posted.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskAlarmActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());   // the screen is woken for the alarm

        // Snooze: pick the first length offered (5 minutes)
        ActivityController<TaskAlarmActivity> screen = Robolectric.buildActivity(TaskAlarmActivity.class, started);
        View view = openScreen(screen);
        assertEquals("Take the medicine", ((TextView) view.findViewById(ViewResIds.title_text)).getText().toString());
        view.findViewById(ViewResIds.secondaryButton).performClick();
        ShadowLooper.idleMainLooper();
        ListView lengths = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The time is taken before the click, so the snoozed trigger must lie between before +
        // 300000 and now + 300000: with before = 1000 and now = 1050, that is 301000 to 301050.
        long before = System.currentTimeMillis();
        shadowOf(lengths).performItemClick(0);
        ShadowLooper.idleMainLooper();
        long snoozed = alarmTime(task);
        assertTrue(snoozed >= before + 300000L && snoozed <= System.currentTimeMillis() + 300000L);
        // Picking a snooze length finishes the screen.
        assertTrue(screen.get().isFinishing());
        // Pausing the screen releases the wake lock it was holding.
        screen.pause();
        assertFalse(wakeLock.isHeld());

        // Dismiss: the screen closes and the snoozed alarm stays as it is
        ActivityController<TaskAlarmActivity> again = Robolectric.buildActivity(TaskAlarmActivity.class, started);
        openScreen(again).findViewById(ViewResIds.primaryButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.get().isFinishing());
        // Dismissing leaves the snooze time set above as it is.
        assertEquals(snoozed, alarmTime(task));
    }

    @Test
    public void editButtonOnAlarmScreenOpensTheTaskInTheEditor() {
        ContentValues values = new ContentValues();
        values.put("title", "Water the plants");
        Uri task = app.getContentResolver().insert(TaskContract.TasksTable.tasksUri, values);
        // Builds the same kind of intent the alarm screen gets, with the custom view action and
        // the task's URI, aimed explicitly at TaskAlarmActivity.
        Intent alarm = new Intent("custom.action.tasklist.ALARM_VIEW", task).setClass(app, TaskAlarmActivity.class);
        openScreen(Robolectric.buildActivity(TaskAlarmActivity.class, alarm)).findViewById(ViewResIds.edit_button).performClick();
        ShadowLooper.idleMainLooper();
        // The edit button starts an ACTION_EDIT activity for the same task URI.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(task, edit.getData());
    }
}
