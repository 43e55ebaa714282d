/*
 * Runs an automatic backup of every task as background work and keeps the next backup alarm
 * scheduled. onHandleWork calls backupTasks, which reads the app preferences, optionally posts a
 * start notification, sets up export options with all filters cleared and hands them to
 * TaskListExporter. When the exporter reports completion, its callback stores the time in
 * last_backup, replaces the notification with a finished one and calls
 * scheduleAutoBackupBroadcast. That method reads last_backup and the interval preference to set or
 * cancel the alarm that sends the backup action to AlarmBroadcastReceiver.
 */
package com.galnerex.android.taskmanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;

import app.model2.DateRepeater;
import app.model2.SortAndFilterData;
import app.model2.TaskEditState;
import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;
import app.util.NotificationHelper;
import app.util.PrefUtils;
import app.util.TaskListExporter;

/**
 * Background service that backs up tasks.
 */
public class BackupService extends JobIntentService
{

    @Override
    protected void onHandleWork( Intent intent )
    {
        // JobIntentService calls this on a background worker thread, so the export does not run on
        // the main thread; the intent's contents are not read.
        backupTasks();
    }

    /**
     * Generates a new export file of all the tasks.
     */
    private void backupTasks()
    {
        final String TAG = "BackupService";

        Log.d( TAG, "backupTasks: Start" );

        // The loaded time and date settings are handed to the exporter below, so they must be
        // loaded before export starts.
        TimeDateSettings timeDateSettings = new TimeDateSettings();
        timeDateSettings.loadPreferences( this );

        final SharedPreferences preferences = AppPreferences.getPreferences( this );

        // Read once and declared final so the anonymous exporter callback can capture it; the same
        // value gates both the start and the finished notification, and it defaults to true when
        // the preference is missing.
        final boolean notificationEnabled = PrefUtils.readBooleanPref( preferences, "auto_backup_notification_pref", true );

        if ( notificationEnabled )
        {
            // Channels are created before building the notification so it has a channel to post to
            // on platform versions that require one.
            NotificationHelper.createNotificationChannels( this );

            NotificationCompat.Builder builder = NotificationHelper.buildServiceNotification( this,
                    getString( PrimaryResourceIds.backupStartedTitle ),
                    "" );

            // The content intent wraps an empty Intent; FLAG_IMMUTABLE gives the PendingIntent the
            // explicit mutability flag that newer Android versions demand.
            PendingIntent pendingIntent = PendingIntent.getActivity( this,
                    0,
                    new Intent(),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
            builder.setContentIntent( pendingIntent );

            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );

            // The finished notification in the callback posts under this same id, so it replaces
            // this start notification instead of adding a second one.
            notificationManager.notify( 97679, notification );

        } // if

        TaskEditState taskEditState = new TaskEditState();
        taskEditState.exportMode = 2;
        taskEditState.filterMode = 2;
        taskEditState.fileFormat = 2;
        // The date-in-name choice comes from the preference and is false when it has never been
        // set.
        taskEditState.dateInName = preferences.getBoolean( "auto_backup_name_includes_date_pref", false );

        SortAndFilterData filterData = new SortAndFilterData( this );
        filterData.reset(); // clear all filters
        // Sorts the exported tasks by modification time, newest first.
        filterData.sortOrder = "modified DESC";

        new TaskListExporter( this,
                              taskEditState,
                              filterData,
                              timeDateSettings )
        {
            @Override
            public void onExportFinished( final String message )
            {
                Log.w( TAG, "backupTasks: Auto Backup Message: " + message );

                SharedPreferences.Editor editor = AppPreferences.getPreferences( BackupService.this ).edit();
                // This timestamp is what scheduleAutoBackupBroadcast reads as lastBackup, so it is
                // committed before the reschedule call below and the next backup date is counted
                // from this backup.
                editor.putLong( "last_backup", System.currentTimeMillis() );
                if ( !editor.commit() )
                {
                    Log.e( TAG, "backupTasks: ERROR: 'last_backup' pref update failed!" );
                }

                if ( notificationEnabled )
                {
                    NotificationCompat.Builder builder = NotificationHelper.buildServiceNotification( BackupService.this,
                            BackupService.this.getString( PrimaryResourceIds.backupFinishedTitle ),
                            message );

                    PendingIntent pendingIntent = PendingIntent.getActivity( BackupService.this,
                            0,
                            new Intent(),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    builder.setContentIntent( pendingIntent );

                    Notification notification = builder.build();

                    NotificationManager notificationManager = (NotificationManager)BackupService.this.getSystemService( Context.NOTIFICATION_SERVICE );

                    notificationManager.notify( 97679, notification );

                } // if

                // Rescheduling after every finished export chains the backups: each run sets the
                // alarm for the following one.
                scheduleAutoBackupBroadcast( BackupService.this );

            } // onExportFinished

        }.export();

    } // backupTasks

    protected static void scheduleAutoBackupBroadcast(Context context)
    {
        final String TAG = "BackupService";

        // 15 × 60 × 1000 = 900000 ms, the shortest delay from now that any scheduled backup will
        // use.
        final long ALARM_TIME_WINDOW = 1000 * 60 * 15; // min * sec * ms  - this is a 15 minute window used for repeater alarms

        boolean autoBackup = true;
        long lastBackup = 0;
        String backupInterval = "";

        long nextBackupDate = 0;
        long currentTime = System.currentTimeMillis(); // This is UTC time

        // Starts as the earliest allowed time; with no earlier backup recorded (lastBackup 0) it
        // stays as the alarm time, so the first backup runs about 15 minutes from now.
        nextBackupDate = currentTime + ALARM_TIME_WINDOW;

        SharedPreferences preferences = AppPreferences.getPreferences( context );
        // If reading fails, the values set above stay in place (auto backup on, no last backup,
        // empty interval), so the fallback alarm 15 minutes out is still set.
        try
        {
            lastBackup = PrefUtils.readLongPref( preferences, "last_backup", 0 );
            autoBackup = PrefUtils.readBooleanPref( preferences, "auto_backup_pref", true );
            backupInterval = PrefUtils.readStringPref( preferences, "backup_interval_pref", "3,2,2,0" );
        }
        catch (Exception ex)
        {
            Log.e( TAG, "scheduleAutoBackupBroadcast: Error readding preferences." + ex );
        } // catch

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Component, data URI, action and request code 0 are identical on every call, so
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and both set and cancel act on the single
        // pending backup alarm.
        Intent intent = new Intent( context, AlarmBroadcastReceiver.class );
        intent.setData( TaskContract.backupTasksUri );
        intent.setAction( "custom.action.tasklist.BACKUP_TASKS" );
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );

        // With auto backup off, any alarm set earlier is canceled so a backup does not fire after
        // the user turned it off.
        if ( autoBackup == false )
        {
            alarmManager.cancel( pendingIntent ); // just in case the alarm is turned off
            Log.i( TAG, "scheduleAutoBackupBroadcast: Auto backup is turned off. " );
            return;
        } // if

        // Used only for log output and formats the UTC millisecond values in the device's local
        // time zone.
        SimpleDateFormat userDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");

        Log.i( TAG, "scheduleAutoBackupBroadcast: (Last Backup="
                + userDateFormat.format( lastBackup )
                + ") (now="
                + userDateFormat.format( currentTime )
                + ")." );

        // The repeat interval is applied only once a backup time is stored; otherwise the
        // 15-minute fallback stands.
        if ( lastBackup > 0 )
        {
            DateRepeater dateRepeater = new DateRepeater();
            dateRepeater.clearDates();
            dateRepeater.setCompletedDate( lastBackup );
            dateRepeater.setSavedValues( backupInterval );

            // Example with now 10:00, so nextBackupDate is 10:15: a repeater date of 09:00 or
            // 10:10 is not later, so 10:15 stays; a date of 11:00 the next day replaces it; 0
            // replaces it and leads to the cancel below.
            long repeaterDate = dateRepeater.getNextDate();

            // no next date cancels the backup; a date inside the alarm time window waits until the window ends
            if ( ( repeaterDate == 0 ) || ( repeaterDate > nextBackupDate )  )
            {
                nextBackupDate = repeaterDate;
            } // if

        } // if

        // Reached only when the repeater returned 0, since the fallback time is never 0.
        if ( nextBackupDate == 0 )
        {
            alarmManager.cancel( pendingIntent ); // just in case the alarm is turned off
            Log.i( TAG, "scheduleAutoBackupBroadcast: Auto backup is canceled. " );
            return;
        } // if

        // RTC_WAKEUP takes a wall-clock UTC time and wakes the device; set replaces any alarm
        // holding an equal PendingIntent, and on newer Android versions the system may deliver it
        // somewhat late.
        alarmManager.set( AlarmManager.RTC_WAKEUP,     // Trigger broadcast AT time specified in UTC.
                nextBackupDate,                     // Do it at this time.
                pendingIntent );

        Log.i( TAG, "scheduleAutoBackupBroadcast: Next Backup ("
                + userDateFormat.format(nextBackupDate)
                + ")."
                );

    } // scheduleAutoBackupBroadcast

} // BackupService
