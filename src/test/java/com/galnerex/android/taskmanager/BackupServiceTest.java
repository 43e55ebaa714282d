/*
 * Tests automatic backup and restore with three tasks whose titles contain non-ASCII letters and
 * quotes. The first test schedules the backup alarm, sends it, checks that a pending job targets
 * BackupService, runs the service's work directly, and then checks the XML file, the stored
 * last-backup time and the next alarm two weeks later. The second test writes a dated backup,
 * deletes the tasks, and imports the file through the main screen's import dialog, waiting for the
 * progress dialog to close. Finally it counts the tasks through the content resolver.
 */
package com.galnerex.android.taskmanager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;

import app.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.R;
import app.model2.TaskObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Automatic backup: the backup alarm's broadcast runs BackupService, which writes all tasks as XML and sets the
 * next backup alarm; the backup file restores the tasks by import.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest
{
    /**
     * The action carried by the backup alarm's PendingIntent; backupAlarm uses it to pick that
     * alarm out of the scheduled ones.
     */
    private static final String BACKUP = "custom.action.tasklist.BACKUP_TASKS";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addThreeTasks()
    {
        // The accented letters and the quotes test how titles are escaped in the XML and whether
        // they survive a round trip.
        for ( String title : new String[]{ "Buy milk", "Café Zürich", "Call \"Bob\"" } )
        {
            TaskObject task = new TaskObject();
            task.setTitle( title );
            task.save( app );
        }
    }

    @Test
    public void backupBroadcastWritesXmlAndSchedulesNextBackup() throws Exception
    {
        // The alarm is scheduled first and its PendingIntent is then sent, which stands in for the
        // alarm going off.
        BackupService.scheduleAutoBackupBroadcast( app );
        backupAlarm().operation.send();
        ShadowLooper.idleMainLooper();

        // The receiver hands the backup to the job scheduler; the job then runs the service's work.
        JobInfo job = ( (JobScheduler)app.getSystemService( Context.JOB_SCHEDULER_SERVICE ) ).getPendingJob( 147559 );
        assertEquals( BackupService.class.getName(), job.getService().getClassName() );
        // The service's work runs directly on the test thread, without waiting for the job
        // scheduler.
        Robolectric.buildService( BackupService.class ).create().get().onHandleWork( new Intent() );

        String xml = new String( Files.readAllBytes( new File( app.getExternalFilesDir( null ), "TaskList.xml" ).toPath() ), "UTF-8" );
        // é and ü are written as the numeric character references of their code points, 233 and
        // 252, while the quotes in the text stay as they are.
        assertTrue( xml.contains( ">Buy milk<" ) && xml.contains( ">Caf&#233; Z&#252;rich<" ) && xml.contains( ">Call \"Bob\"<" ) );
        long lastBackup = AppPreferences.getPreferences( app ).getLong( "last_backup", 0 );
        assertTrue( lastBackup > 0 );
        // The default interval is two weeks after the last backup.
        assertEquals( 14, ( backupAlarm().triggerAtTime - lastBackup + 3600000L ) / 86400000L );
    }

    @Test
    public void restoreBackupByImport() throws Exception
    {
        // With this setting on, the backup file name starts with the date, which the next lines
        // rebuild.
        AppPreferences.getPreferences( app ).edit().putBoolean( "auto_backup_name_includes_date_pref", true ).commit();
        Robolectric.buildService( BackupService.class ).create().get().onHandleWork( new Intent() );
        // The pattern gives the year, month and day joined by dots and ending in a dot, followed
        // by TaskList.xml, formatted for today.
        String fileName = new SimpleDateFormat( "yyyy.MM.dd.", Locale.US ).format( new Date() ) + "TaskList.xml";
        // Deletes record IDs 1 to 3, which the test takes to be the three tasks added before it.
        for ( int recordId = 1; recordId <= 3; recordId++ )
        {
            TaskObject.deleteRecord( app, recordId );
        }

        // Import tasks: pick the backup file, overwrite mode.
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        shadowOf( activity ).clickMenuItem( R.id.import_fields );
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById( R.id.file_button ).performClick();
        Dialog filePrompt = ShadowDialog.getLatestDialog();
        ( (EditText)filePrompt.findViewById( R.id.input_field ) ).setText( fileName );
        filePrompt.findViewById( R.id.positive_button ).performClick();
        ( (ViewGroup)picker.findViewById( R.id.importformatrow ) ).getChildAt( 1 ).performClick();
        picker.findViewById( R.id.ok_button ).performClick();
        // Polls for up to about 10 seconds (1000 × 10 ms) while the progress dialog shows; if it
        // is still showing after that, the count checks below report the failure.
        for ( int i = 0; i < 1000 && AbstractMainActivity.progressDialog.isShowing(); i++ )
        {
            Thread.sleep( 10 );
            ShadowLooper.idleMainLooper();
        }

        try ( Cursor cursor = app.getContentResolver().query( TaskContract.TasksTable.tasksUri, TaskContract.columns, "title = ?", new String[]{ "Café Zürich" }, null ) )
        {
            // Exactly one match means the accented title came back intact and was not imported
            // twice.
            assertEquals( 1, cursor.getCount() );
        }
        try ( Cursor cursor = app.getContentResolver().query( TaskContract.TasksTable.tasksUri, TaskContract.columns, null, null, null ) )
        {
            // All three tasks are back, and no others were added.
            assertEquals( 3, cursor.getCount() );
        }
    }

    /**
     * Returns the last matching alarm in the list, and fails the test if no alarm carries the
     * backup action.
     */
    private ShadowAlarmManager.ScheduledAlarm backupAlarm()
    {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for ( ShadowAlarmManager.ScheduledAlarm alarm : shadowOf( (AlarmManager)app.getSystemService( Context.ALARM_SERVICE ) ).getScheduledAlarms() )
        {
            if ( BACKUP.equals( shadowOf( alarm.operation ).getSavedIntent().getAction() ) )
            {
                found = alarm;
            }
        }
        assertNotNull( found );
        return found;
    }
}
