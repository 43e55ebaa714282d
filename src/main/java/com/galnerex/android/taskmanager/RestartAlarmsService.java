/*
 * Reschedules or dismisses the alarm of every task and then restarts the heartbeat and the
 * automatic backup alarm. startAlarms reads the id, alarm, due date and completed columns of every
 * row, rebuilds an AlarmData from each one and schedules it only when it is pending and the task's
 * completed value is 0. While this runs, the public static s_restarting flag reads true.
 */
package com.galnerex.android.taskmanager;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.model2.AlarmData;

/**
 * Background service that restarts alarms from being cleared in the alarm manager.
 */
public class RestartAlarmsService extends JobIntentService
{
    /**
     * Shared static flag that startAlarms sets to true at its start and back to false when it
     * finishes.
     */
    public static boolean s_restarting = false;

    @Override
    protected void onHandleWork( Intent intent )
    {
        startAlarms();

    } // onHandleWork

    /**
     * Sets or resets the app started alarm via the intent sent.
     */
    private void startAlarms()
    {
        s_restarting = true;

        ContentResolver cr = this.getContentResolver();
        // The column order fixes the cursor indexes used below: 0 id, 1 alarm, 2 due_date, 3
        // completed.
        String[] projection = new String[]{"_id", "alarm", "due_date", "completed"};

        Cursor cursor = cr.query( TaskContract.TasksTable.tasksUri, projection, null, null, null );

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() )
            {
                for (int position = 0; position < cursor.getCount(); ++position )
                {
                    // Each row gets a fresh AlarmData and its own try block, so one unreadable row
                    // is logged and the loop carries on with the rest.
                    cursor.moveToPosition( position ); // move to next record
                    AlarmData alarm = new AlarmData();
                    try
                    {
                        alarm.restore( cursor.getInt( 0 ),
                                cursor.getLong( 2 ),
                                cursor.getString( 1 ) );

                        if ( ( alarm.isAlarmPending() == true ) && ( cursor.getLong( 3 ) == 0 ) )
                        {
                            alarm.scheduleIfPending( this );
                        } // if
                        else
                        {
                            alarm.dismissAlarm( this );
                        } // else

                        alarm.resetIds();
                    }
                    catch (Exception ex)
                    {
                        Log.e ( "RestartAlarmsService", "startAlarms: Error reading record: " + ex );
                    } // catch
                } // for
            } // if

            cursor.close();

        } // if

        // Runs after the task loop, whether or not the query returned rows, so the heartbeat and
        // the backup alarm are set again on every restart.
        AlarmBroadcastReceiver.updateHeartbeat( this );
        BackupService.scheduleAutoBackupBroadcast( this );

        s_restarting = false;

    } // startAlarms

} // RestartAlarmsService
