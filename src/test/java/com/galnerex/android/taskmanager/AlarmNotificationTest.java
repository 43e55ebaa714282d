/*
 * Exercises task alarms end to end. Inserting a task with an alarm through the provider schedules
 * an ALERT_RECEIVER alarm; the tests fire that alarm's PendingIntent and inspect the notification
 * posted under the task's id. They check its title, channel, number of actions and flags, press
 * its actions by title, and read back the alarms left scheduled and the task's completed value.
 * Other tests set the snooze time through the settings screen, replay a reboot through the boot
 * broadcast and RestartAlarmsService, and delete or complete tasks. alarms filters the scheduled
 * alarms by action and by task uri, and fireAlarm, press and completed build on it and on the
 * provider.
 */
package com.galnerex.android.taskmanager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.widget.EditText;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.R;
import app.util.TaskActions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Task alarms from the host's side: the alarm the provider schedules is fired as AlarmManager would,
 * the notification's actions are pressed, and the device reboots.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The alarm value is stored as given; the tests build it from a leading field, an epoch
     * millisecond time and sometimes more fields. The id is returned as an int, the form the other
     * helpers take.
     */
    private int insertTask(String title, int priority, String alarm, long completed) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("priority", priority);
        values.put("alarm", alarm);
        values.put("completed", completed);
        return (int) ContentUris.parseId(app.getContentResolver().insert(TaskContract.TasksTable.tasksUri, values));
    }

    /** The scheduled alarms of the given action; for ALERT_RECEIVER only those of the given task. */
    private List<ScheduledAlarm> alarms(String action, int taskId) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The action is matched with the custom.action.tasklist. prefix. A negative taskId
            // skips the data check, as for UPDATE_HEARTBEAT; otherwise the intent's data must be
            // that task's uri.
            if (("custom.action.tasklist." + action).equals(intent.getAction()) && ((taskId < 0)
                    || intent.getData().equals(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, taskId)))) {
                found.add(alarm);
            }
        }
        return found;
    }

    private Notification fireAlarm(int taskId) throws Exception {
        // Sends the first matching alarm, so the task must have one. Idling lets the receiver's
        // work post the notification, which is then read back by the task id.
        alarms("ALERT_RECEIVER", taskId).get(0).operation.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(notificationManager).getNotification(taskId);
    }

    private void press(Notification notification, String title) throws Exception {
        // Matches the action's title text exactly; the first match is sent and the looper idled so
        // that its effects are visible.
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    private long completed(int taskId) {
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, taskId),
                new String[]{"_id", "completed"}, null, null, null);
        c.moveToFirst();
        long completed = c.getLong(1);
        c.close();
        return completed;
    }

    @Test
    public void alarmBroadcastPostsNotificationWithTitleOnPriorityChannel() throws Exception {
        // The alarm is due one minute ahead, 60,000 ms.
        int id = insertTask("Call the plumber", 2, "1," + (System.currentTimeMillis() + 60000L), 0);

        Notification notification = fireAlarm(id);

        assertEquals("Call the plumber", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Priority 2 leads to the channel named for it.
        assertEquals("pry_2_chn_id", notification.getChannelId());
        assertEquals(2, notification.actions.length);   // Edit and Snooze; Complete only when the setting says so
    }

    @Test
    public void snoozeActionCancelsNotificationAndSchedulesAfterSnoozeTime() throws Exception {
        int id = insertTask("Water the plants", 3, "1," + (System.currentTimeMillis() + 60000L), 0);
        Notification notification = fireAlarm(id);

        long before = System.currentTimeMillis();
        // before is taken ahead of the press, which bounds the snooze time: it lies between before
        // plus 1,200,000 ms and now plus 1,200,000 ms, and 1,200,000 ms is 20 × 60 × 1000.
        press(notification, "Snooze");

        assertNull(shadowOf(notificationManager).getNotification(id));
        List<ScheduledAlarm> alarms = alarms("ALERT_RECEIVER", id);
        // Exactly one alarm remains for the task: the snoozed one.
        assertEquals(1, alarms.size());
        long due = alarms.get(0).getTriggerAtMs();
        assertTrue(due >= before + 1200000L && due <= System.currentTimeMillis() + 1200000L);  // default 20 minutes
    }

    @Test
    public void completeActionMarksTaskCompletedAndCancelsNotification() throws Exception {
        // With this setting on, the notification gains the "Mark complete" action pressed below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_display_comp_btn", true).commit();
        int id = insertTask("Pay the rent", 1, "1," + (System.currentTimeMillis() + 60000L), 0);
        Notification notification = fireAlarm(id);

        press(notification, "Mark complete");

        assertTrue(completed(id) > 0);
        assertNull(shadowOf(notificationManager).getNotification(id));
        // Completing the task also removes its alarm.
        assertTrue(alarms("ALERT_RECEIVER", id).isEmpty());
    }

    @Test
    public void snoozePickerSetsSnoozeTimeOfSnoozeAction() throws Exception {
        TaskListPreferencesActivity settings = Robolectric.buildActivity(TaskListPreferencesActivity.class).setup().get();
        Preference snoozeTime = settings.findPreference("DefaultSnoozeTimeButton");
        // Clicks the snooze time preference as a user would, which opens the picker dialog read
        // next.
        snoozeTime.getOnPreferenceClickListener().onPreferenceClick(snoozeTime);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.snooze_value_field)).setText("45");   // 45 minutes
        // OK stores the typed value before the task is created.
        picker.findViewById(R.id.snooze_ok_button).performClick();
        int id = insertTask("Call back", 3, "1," + (System.currentTimeMillis() + 60000L), 0);

        long before = System.currentTimeMillis();
        press(fireAlarm(id), "Snooze");

        long due = alarms("ALERT_RECEIVER", id).get(0).getTriggerAtMs();
        // 45 minutes is 2,700,000 ms, bounded the same way as in the snooze test.
        assertTrue(due >= before + 2700000L && due <= System.currentTimeMillis() + 2700000L);
    }

    @Test
    public void bootCompletedReschedulesPendingAlarmsHeartbeatAndBackup() throws Exception {
        // One hour ahead, 3,600,000 ms.
        long at = System.currentTimeMillis() + 3600000L;
        int pending = insertTask("Pending", 3, "1," + at, 0);
        // Already completed, so the boot handling must not schedule its alarm again.
        int done = insertTask("Done", 3, "1," + at, System.currentTimeMillis());
        // The inserts above already scheduled alarms; clearing them leaves only what the boot
        // handling schedules.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);   // a reboot clears every alarm
        }

        // JobIntentService keeps its job scheduler per service class in a static map, which would
        // still hold the one of an earlier test's application
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so access is opened before it is read.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Delivered to every receiver registered for the boot action.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The receiver hands the work to RestartAlarmsService as a job; the job system then runs it
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        // The first pending job must name RestartAlarmsService.
        assertEquals(RestartAlarmsService.class.getName(), job.getService().getClassName());
        // The test runs the service's work itself, with an empty intent, in place of the job
        // system.
        Robolectric.buildService(RestartAlarmsService.class).create().get().onHandleWork(new Intent());

        // The pending task's alarm comes back at its original time.
        assertEquals(at, alarms("ALERT_RECEIVER", pending).get(0).getTriggerAtMs());
        assertTrue(alarms("ALERT_RECEIVER", done).isEmpty());
        // The heartbeat repeats every hour, 3,600,000 ms.
        assertEquals(3600000L, alarms("UPDATE_HEARTBEAT", -1).get(0).getIntervalMs());
        assertEquals(1, alarms("BACKUP_TASKS", -1).size());
    }

    @Test
    public void deletingOrCompletingTaskCancelsItsAlarm() {
        long at = System.currentTimeMillis() + 3600000L;
        int deleted = insertTask("Deleted", 3, "1," + at, 0);
        int finished = insertTask("Finished", 3, "1," + at, 0);
        // Inserting the task is enough to schedule its alarm.
        assertEquals(1, alarms("ALERT_RECEIVER", deleted).size());

        // Deleting through the provider and completing through TaskActions must each cancel the
        // task's alarm.
        app.getContentResolver().delete(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, deleted), null, null);
        TaskActions.setTaskCompleted(app, finished);

        assertTrue(alarms("ALERT_RECEIVER", deleted).isEmpty());
        assertTrue(alarms("ALERT_RECEIVER", finished).isEmpty());
    }

    @Test
    public void repeatingAlarmIsScheduledAgainAfterItsInterval() throws Exception {
        // Its time has passed, and it repeats every 5 minutes until dismissed
        int id = insertTask("Stretch", 3, "1," + (System.currentTimeMillis() - 1000L) + ",1,5,0", 0);

        // The five-minute repeat interval is 300,000 ms, so the next alarm lies between before
        // plus 300,000 ms and now plus 300,000 ms.
        long before = System.currentTimeMillis();
        fireAlarm(id);

        long due = alarms("ALERT_RECEIVER", id).get(0).getTriggerAtMs();
        assertTrue(due >= before + 300000L && due <= System.currentTimeMillis() + 300000L);
    }

    @Test
    public void alarmInQuietTimeUsesQuietChannel() throws Exception {
        // Turns quiet time on for a window from 00:00 to 23:59.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("quiet_time_pref", true)
                .putString("quiet_time_start_time_pref", "00:00").putString("quiet_time_end_time_pref", "23:59").commit();
        int id = insertTask("Night task", 1, "1," + (System.currentTimeMillis() + 60000L), 0);

        // An alarm that falls inside quiet time is posted on the quiet time channel instead of a
        // priority channel.
        assertEquals("quiet_time_chn_id", fireAlarm(id).getChannelId());
    }

    @Test
    public void alarmsOwnSoundSettingDecidesWhetherTheSoundLoops() throws Exception {
        // Snooze off, then vibrate on, sound off, light off
        int id = insertTask("Feed the cat", 3, "1," + (System.currentTimeMillis() + 60000L) + ",0,0,0,2,1,1,0", 0);

        // FLAG_INSISTENT makes a notification's sound repeat until it is dismissed or cancelled; a
        // masked value of zero means the flag is off.
        assertEquals(0, fireAlarm(id).flags & Notification.FLAG_INSISTENT);
    }
}
