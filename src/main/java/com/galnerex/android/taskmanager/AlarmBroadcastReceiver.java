/*
 * Handles the broadcasts that drive task reminders. It dispatches on the intent action, or on the
 * data URI when the action is not recognised, to restart all alarms, refresh the hourly heartbeat,
 * queue a backup, release the wake lock, snooze or complete a task, or raise a task's alarm.
 * Before dispatching, onReceive applies the app's chosen language to the resources.
 * sendNotification reads the task row, reschedules its alarm through AlarmData, then either starts
 * TaskAlarmActivity as a popup or posts a notification. That notification's snooze and complete
 * buttons broadcast back into this receiver. Restarting alarms and backing up are queued as
 * JobIntentService work; restarting also enables or disables each widget provider.
 */
package com.galnerex.android.taskmanager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.model2.AlarmData;
import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;
import app.util.NotificationHelper;
import app.util.PrefUtils;
import app.util.TaskActions;
import app.util.TaskManagerUtilities;
import app.util.WakeLockManager;

/**
 * Holds no instance state; whatever must outlive one broadcast is kept in shared preferences,
 * AlarmManager, the task provider or WakeLockManager.
 */
@SuppressLint("ObsoleteSdkInt")
public class AlarmBroadcastReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = "AlarmBroadcastReceiver";

	/**
	 * Projection for task queries. sendNotification and snoozeTask read these columns by position:
	 * 0 is the id, 4 the alarm string, 5 the due date, and so on. Reordering this array changes
	 * what every c.getX(n) call returns.
	 */
	private static final String[] mTaskColumns = {"_id", "title", "completed",
			"priority", "alarm", "due_date", "start_date",
			"contacts", "location", "description"};


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Log.d(LOG_TAG, "onReceive: action=" + action);
		// The data URI is only logged here; each branch that uses it deals with a null value on
		// its own.
		Uri uri = intent.getData();
		if (uri != null)
		{
			Log.d(LOG_TAG, "onReceive: Uri=" + uri.toString());
		}
		else
		{
			Log.d(LOG_TAG, "onReceive: Uri is null");
		}

		// Applying the locale is wrapped so that an Error thrown while doing it is logged and the
		// broadcast is still dispatched.
		try
		{
			// Get current language and make sure Android notifications are in correct language
			Locale deviceLocale = Resources.getSystem().getConfiguration().locale;
			// An empty or blank language_pref keeps the system locale; any other value, such as
			// "de", builds a Locale from it.
			String appLocaleName = AppPreferences.getDefaultPreferences(context).getString(
					"language_pref", "");

			if (!appLocaleName.trim().equals(""))
			{
				// Set the language
				deviceLocale = new Locale(appLocaleName);
			}
			// Both the JVM default and the context's resource configuration are set, so strings
			// fetched with getString later in this broadcast, such as notification labels, use the
			// chosen language.
			Locale.setDefault(deviceLocale);
			Configuration config = new Configuration();
			config.locale = deviceLocale;
			Resources resources = context.getResources();
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
		catch (Error error)
		{
			Log.e(LOG_TAG, "onReceive: Error setting language:" + error);
		}

		if (Intent.ACTION_BOOT_COMPLETED.equals(action))
		{
			Log.i(LOG_TAG, "onReceive: Starting all alarms after boot up.");
			restartAllAlarms(context);
		}
		else if (Intent.ACTION_PACKAGE_REPLACED.equals(action))
		{
			// Package broadcasts name the package in the data URI, for example package:<name>.
			// Alarms are restarted only when that text contains this app's package name.
			String packageName = uri.toString();
			if (!packageName.contains(context.getPackageName()))
			{
				Log.w(LOG_TAG, "onReceive: WARNING: Unknown package (" + packageName +
						"): alarms not restarted.");
			}
			else
			{
				Log.i(LOG_TAG, "onReceive: Starting all alarms after updating program (" +
						action + ").");
				restartAllAlarms(context);
			}
		}
		else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action))
		{
			Log.i(LOG_TAG, "onReceive: Starting all alarms after updating program " +
					"(ACTION_MY_PACKAGE_REPLACED).");
			restartAllAlarms(context);
		}
		else if ((action != null) && action.equals("custom.action.tasklist.ALERT_RECEIVER"))
		{
			try
			{
				//content://<authority>/tasks/##
				int idIndex = 1;
				String id = uri.getPathSegments().get(idIndex);
				int taskId = Integer.parseInt(id);
				sendNotification(context, taskId);
			}
			catch (Exception error)
			{
				Log.e(LOG_TAG, "onReceive: Notification not sent, Error getting record id: " +
						error);
			}
		}
		else if ((action != null) && action.equals("custom.action.tasklist.RESTART_ALARMS"))
		{
			Log.i(LOG_TAG, "onReceive: Restarting all alarms after receiving RESTART_ALARMS" +
					" action.");
			restartAllAlarms(context);
		}
		else if ((action != null) && action.equals("custom.action.tasklist.UPDATE_HEARTBEAT"))
		{
			Log.i(LOG_TAG, "onReceive: Updating heartbeat after receiving UPDATE_HEARTBEAT" +
					" action.");
			updateHeartbeat(context);
		}
		else if ((action != null) && action.equals("custom.action.tasklist.BACKUP_TASKS"))
		{
			Log.i(LOG_TAG, "onReceive: Backing up tasks after receiving BACKUP_TASKS action.");
			backupTasks(context);
		}
		else if ((action != null) && action.equals("custom.action.tasklist.RELEASE_WAKELOCK"))
		{
			Log.d(LOG_TAG, "onReceive: RELEASE_WAKELOCK received.");

			// Arrives from the one-shot alarm set in sendReleaseWakeLockBroadcast, after the popup
			// path acquired the lock.
			WakeLockManager.release();
		}
		else if ((action != null) && action.equals("custom.action.tasklist.SNOOZE_ALARM"))
		{
			Log.d(LOG_TAG, "onReceive: SNOOZE_ALARM received.");

			// Without a URI there is no task id to snooze, so the broadcast is dropped.
			if (uri == null)
			{
				Log.e(LOG_TAG, "onReceive: Error: Uri is null");
				return;
			}

			Log.d(LOG_TAG, "onReceive: Uri=" + uri);

			try
			{
				//content://<authority>/tasks/##
				int idIndex = 1;
				String id = uri.getPathSegments().get(idIndex);
				int taskId = Integer.parseInt(id);
				// Sent by the Snooze button that sendNotification adds to the notification.
				snoozeTask(context, taskId);
			}
			catch (Exception error)
			{
				Log.e(LOG_TAG, "onReceive: Snooze not set, Error getting record id: " + error);
			}
		}
		else if ((action != null) && action.equals("custom.action.tasklist.TASK_COMPLETED"))
		{
			Log.d(LOG_TAG, "onReceive: ACTION_TASK_COMPLETED received.");

			if (uri == null)
			{
				Log.e(LOG_TAG, "onReceive: Error: Uri is null");
				return;
			}

			Log.d(LOG_TAG, "onReceive: Uri=" + uri);

			try
			{
				//content://<authority>/tasks/##
				int idIndex = 1;
				String id = uri.getPathSegments().get(idIndex);
				int taskId = Integer.parseInt(id);
				// Sent by the notification's complete button, which is only shown when
				// notify_display_comp_btn is on; TaskActions performs the update.
				TaskActions.setTaskCompleted(context, taskId);
			}
			catch (Exception error)
			{
				Log.e(LOG_TAG, "onReceive: Task not update, Error getting record id: " + error);
			}
		}
		else
		{
			try
			{
				Log.d(LOG_TAG, "onReceive: action=" + action);
				if (uri != null)
				{
					Log.d(LOG_TAG, "onReceive: Uri=" + uri);
					// Intents that carry one of the fixed URIs but an unrecognised action still
					// trigger that job. Matching uses full Uri equality, so an extra path segment
					// or query string does not match.
					if (uri.equals(TaskContract.restartAlarmsUri))
					{
						Log.w(LOG_TAG, "onReceive: Unknown action, Restarting all alarms.");
						restartAllAlarms(context);
						return;
					}
					else if (uri.equals(TaskContract.updateHeartbeatUri))
					{
						Log.w(LOG_TAG, "onReceive: Unknown action, Updating alarm heartbeat.");
						updateHeartbeat(context);
						return;
					}
					else if (uri.equals(TaskContract.backupTasksUri))
					{
						Log.i(LOG_TAG, "onReceive: Unknown action, Backing up tasks.");
						backupTasks(context);
						return;
					}

					Log.w(LOG_TAG, "onReceive: Unknown action, Starting notification setup anyway.");

					//content://<authority>/tasks/##
					int idIndex = 1;
					// Any other non-null URI is taken as a task URI. If segment 1 is absent or not
					// a number, the exception is caught below and no notification is sent.
					String id = uri.getPathSegments().get(idIndex);
					int taskId = Integer.parseInt(id);
					sendNotification(context, taskId);
				}
				else
				{
					Log.d(LOG_TAG, "onReceive: Uri is null");
				}
			}
			catch (Exception err)
			{
				Log.e(LOG_TAG, "onReceive: Notification not sent, Error getting record id: " + err);
			}
		}
	}


	/**
	 * This method sends a task notification or launches the alarm popup view for the
	 * specified record.
	 *
	 * @param context The application context.
	 * @param id      The record ID for the task and notification.
	 */
	private void sendNotification(Context context, int id)
	{
		// Preferences are first read into locals that already hold defaults, so a failed read
		// still leaves a usable setup. The task row is then loaded and, unless the task is
		// completed, its alarm is rescheduled before the user is alerted.
		Log.d(LOG_TAG, "sendNotification: id=" + id);

		boolean quietTime = false;
		boolean showCompleteButton = false;
		boolean vibrate = false;
		boolean led = true;
		boolean loopSound = false;
		String ringtone = null;
		int alertStyle = 0;
		try
		{
			SharedPreferences prefs = AppPreferences.getDefaultPreferences(context);
			// Complete button setting
			showCompleteButton = PrefUtils.readBooleanPref(prefs, "notify_display_comp_btn", false);
			// Vibrate setting
			vibrate = PrefUtils.readBooleanPref(prefs, "alarm_vibrate", false);
			// LED setting
			led = PrefUtils.readBooleanPref(prefs, "alarm_led", true);
			// Loop sound setting
			loopSound = PrefUtils.readBooleanPref(prefs, "alarm_loop_sound", false);
			// Ringtone setting
			ringtone = PrefUtils.readStringPref(prefs, "alarm_ringtone",
					Settings.System.DEFAULT_NOTIFICATION_URI.toString());
			// Quiet time gates the car-mode snooze below; it is checked again separately before
			// the sound is set.
			quietTime = TaskManagerUtilities.isQuietTime(prefs);
			String strAlertStyle = PrefUtils.readStringPref(prefs, "alarm_notification_type", "0");
			// A non-numeric value throws here and leaves alertStyle at 0. The catch keeps every
			// value assigned before the failure.
			alertStyle = Integer.parseInt(strAlertStyle);
		}
		catch (Exception error)
		{
			Log.e(LOG_TAG, "sendNotification: Error getting preferences: " + error);
		}

		Cursor c = null;
		try
		{
			// From Android 10 on, a popup over other apps needs the draw-overlays permission.
			// Without it, the global style is forced to 0 so that alertStyle == 1 cannot select
			// the popup below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				if (!Settings.canDrawOverlays(context))
				{
					alertStyle = 0;
				}
			}

			//	Get task info
			ContentResolver cr = context.getContentResolver();
			//content://<authority>/tasks/##
			Uri taskUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, id);
			c = cr.query(taskUri, mTaskColumns, null, null, null);
			// No row means there is no task for this id. Nothing is sent and no alarm is
			// rescheduled.
			if (!c.moveToFirst())
			{
				Log.w(LOG_TAG, "sendNotification: Notification not sent, no record found.");
				c.close();
				return;
			}

			// Indexes follow the order of mTaskColumns.
			long taskId = c.getLong(0);                 // task id
			String title = c.getString(1);              // title
			long completed = c.getLong(2);              // completed
			int priority = c.getInt(3);                 // priority
			String alarmString = c.getString(4);        // alarm string
			long dueDate = c.getLong(5);                // due date
			long startDate = c.getLong(6);              // start date
			String contacts = c.getString(7);           // contacts
			String location = c.getString(8);           // location
			String description = c.getString(9);        // description

			//	Make sure we should send notification
			if (completed != 0L)
			{
				// A completed task's alarm is dropped here and not rescheduled.
				Log.w(LOG_TAG, "sendNotification: task (" + title +
						") has already been completed, alarm canceled.");
				c.close();
				return;
			}

			// If in quiet time and car mode, snooze for 7 minutes
			if (quietTime && PrefUtils.isCarMode(context))
			{
				try
				{
					// 7 × 60 × 1000 = 420000 ms. During quiet time in car mode the alarm is pushed
					// back by this much and no notification or popup is shown.
					long snoozeLength = 7 * 60 * 1000;
					AlarmData alarm = new AlarmData();
					alarm.restore(taskId, dueDate, alarmString);
					alarm.snooze(context, System.currentTimeMillis() + snoozeLength);
				}
				catch (Exception error)
				{
					Log.e(LOG_TAG, "sendNotification: Error snoozing alarm while in car mode: " +
							error);
				}
			}
			else
			{
				// Since the alarm has gone off, we need to reschedule for next occurrence
				AlarmData alarm = new AlarmData();
				// restore rebuilds the alarm from the stored alarm string and due date.
				// rescheduleAlarm runs before any alert is built, so the next occurrence is
				// already set even if building the notification throws below.
				alarm.restore(taskId, dueDate, alarmString);
				// This is where the alarm is rescheduled
				alarm.rescheduleAlarm(context);

				// Determine whether to send a notification or launch a popup view
				String message = null;
				//  Alarm activity intent
				Intent alarmIntent = new Intent("custom.action.tasklist.ALARM_VIEW",
						taskUri);
				// The explicit class means only TaskAlarmActivity receives this intent. It serves
				// both as the popup launch and as the notification's tap target.
				alarmIntent.setClass(context, TaskAlarmActivity.class);
				// Per-alarm setting: 2 always uses the popup, 0 defers to the global alertStyle,
				// and any other value posts a notification.
				int alarmAlert = alarm.getAlertStyleValue();
				// Without the overlay permission the popup view falls back to the default
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					if (!Settings.canDrawOverlays(context))
					{
						if (alarmAlert == 2)
						{
							alarmAlert = 0;
						}
					}
				}
				// Example: alarmAlert 0 with alertStyle 1 opens the popup; alarmAlert 0 with
				// alertStyle 0 posts a notification; alarmAlert 2 opens the popup whatever
				// alertStyle is.
				if ((alarmAlert == 2) ||
						((alertStyle == 1) &&
								(alarmAlert == 0)))
				{
					//  Launch popup view instead of sending a notification
					WakeLockManager.acquire(context);
					// The wake lock is taken before the activity starts, and a RELEASE_WAKELOCK
					// broadcast is scheduled 120 s later, so the release does not rely on the
					// activity.
					sendReleaseWakeLockBroadcast(context);

					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
					// receiver's non-activity context.
					alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					alarmIntent.putExtra("ALARM_POPUP", true);
					context.startActivity(alarmIntent);
					Log.i(LOG_TAG, "sendNotification: Starting Alarm PopUp View for (" +
							title + ").");
				}
				else
				{
					// Channels are created here if no earlier path has done so.
					if (!NotificationHelper.channelsCreated)
					{
						// May need to setup the notification channels
						NotificationHelper.createNotificationChannels(context);
					}

					SharedPreferences prefs = AppPreferences.getDefaultPreferences(context);

					// Message
					Date startDateObj = new Date(startDate);
					String textStartDate = "";
					String textDueDate = "";
					String textContact = "";
					String textLocation = "";
					String textNote = "";

					TimeDateSettings timeDateSettings = new TimeDateSettings();
					timeDateSettings.loadPreferences(context);
					// Start and due dates use the user's long date-time format from
					// TimeDateSettings.
					SimpleDateFormat timeFormat = timeDateSettings.getDateTimeFormat(
							TimeDateSettings.DateFormatStyle.LONG_DATE_TIME);

					// Each line appears only when its field is set. A start or due date of 0 or
					// less counts as unset, and blank contacts, location or description are left
					// out. Labels come from the pref_fld_name_* preferences and fall back to the
					// built-in strings.
					if (startDate > 0)
					{
						String prefStartDate = PrefUtils.readStringPref(prefs, "pref_fld_name_start_date",
								context.getString(PrimaryResourceIds.StartDate));
						textStartDate += prefStartDate + " " +
								timeFormat.format(startDateObj) + "\n";
					}

					if (dueDate > 0)
					{
						String prefDueDate = PrefUtils.readStringPref(prefs, "pref_fld_name_due_date",
								context.getString(PrimaryResourceIds.DueDate));
						textDueDate += prefDueDate + " " +
								timeFormat.format(dueDate) + "\n";
					}

					if (contacts.trim().length() > 0)
					{
						String prefContact = PrefUtils.readStringPref(prefs, "pref_fld_name_contact",
								context.getString(PrimaryResourceIds.Contact));
						textContact += prefContact + " " + contacts + "\n";
					}

					if (location.trim().length() > 0)
					{
						String prefLocation = PrefUtils.readStringPref(prefs, "pref_fld_name_location",
								context.getString(PrimaryResourceIds.Location));
						textLocation += prefLocation + " " + location;
					}
					message = textStartDate + textDueDate + textContact + textLocation;

					// Add note that has since replaced the description
					if (description.trim().length() > 0)
					{
						String prefDescription = PrefUtils.readStringPref(prefs, "pref_fld_name_note",
								context.getString(PrimaryResourceIds.Note));
						textNote = prefDescription + " " + description + "\n";
					}
					message += textNote;

					NotificationCompat.Builder builder = NotificationHelper.
							buildAlarmNotification(context, priority, title, message);
					// Marks the intent opened from a notification tap, as opposed to the
					// ALARM_POPUP extra set on the popup path.
					alarmIntent.putExtra("ALARM_MUTE_POPUP", true);

					// The notification is posted under the task id, which is what snoozeTask
					// cancels.
					NotificationManager notificationManager = (NotificationManager)
							context.getSystemService(Context.NOTIFICATION_SERVICE);

					//  Content (pending) intent
					PendingIntent contentIntent = PendingIntent.getActivity(context,
							2, alarmIntent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
					builder.setContentIntent(contentIntent);

					//	Edit button
					Intent editIntent = new Intent(context, TaskDetailActivity.class);
					editIntent.setAction(Intent.ACTION_EDIT);
					editIntent.setData(ContentUris.withAppendedId(
							TaskContract.TasksTable.tasksUri, taskId));

					// PendingIntents match on request code, kind and intent. Here the tap target
					// uses code 2, the edit activity code 1, and the snooze and complete
					// broadcasts share code 1 but differ by action, so each button stays distinct.
					// FLAG_ONE_SHOT lets each be used once.
					PendingIntent editPendingIntent = PendingIntent.getActivity(context,
							1, editIntent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

					builder.addAction(0, context.getString(PrimaryResourceIds.edit_task), editPendingIntent);

					//	Snooze button
					Intent snoozeIntent = new Intent(context, AlarmBroadcastReceiver.class);
					snoozeIntent.setAction("custom.action.tasklist.SNOOZE_ALARM");
					snoozeIntent.setData(ContentUris.withAppendedId(
							TaskContract.TasksTable.tasksUri, taskId));

					PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context,
							1, snoozeIntent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

					builder.addAction(0, context.getString(PrimaryResourceIds.snooze),
							snoozePendingIntent);

					//	Complete button
					Intent completeIntent = new Intent(context,
							AlarmBroadcastReceiver.class);
					completeIntent.setAction("custom.action.tasklist.TASK_COMPLETED");
					completeIntent.setData(ContentUris.withAppendedId(
							TaskContract.TasksTable.tasksUri, taskId));

					PendingIntent completePendingIntent = PendingIntent.getBroadcast(context,
							1, completeIntent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
					// The complete PendingIntent is built either way but is attached only when the
					// preference is on.
					if (showCompleteButton)
					{
						builder.addAction(0, context.getString(PrimaryResourceIds.mark_complete),
								completePendingIntent);
					}

					try
					{
						// Lights, vibration and sound
						int lightSetting = alarm.getLightSettingValue();
						// Same 0/2 scheme as the alert style: 2 forces the LED on, 0 follows
						// alarm_led, and other values leave it off. Example: priority 2 with
						// lightSetting 0 and led true gives orange.
						if ((lightSetting == 2) ||
								((lightSetting == 0) && led))
						{
							int ledSet = 0;
							switch (priority)
							{
								case 1:
									// Red
									ledSet = 0xffCC0000;
									break;
								case 2:
									// Orange
									ledSet = 0xffFF9900;
									break;
								case 3:
									// Yellow
									ledSet = 0xffFFFF00;
									break;
								case 4:
									// Green
									ledSet = 0xff00CC00;
									break;
								default:
									// Blue
									ledSet = 0xff0000CC;
									break;
							}
							// The LED blinks 200 ms on and 100 ms off; priorities outside 1–4 use
							// blue.
							builder.setLights(ledSet, 200, 100);
						}
						int vibrateSetting = alarm.getVibrateSettingValue();
						if ((vibrateSetting == 2) ||
								((vibrateSetting == 0) && vibrate))
						{
							// Durations in ms alternate off and on, starting with a 100 ms wait,
							// which gives three 400 ms buzzes separated by 700 ms pauses.
							long[] v_pattern = {100, 400, 700, 400, 700, 400};
							builder.setVibrate(v_pattern);
						}
						// Sound
						if (!TaskManagerUtilities.isQuietTime(AppPreferences.getDefaultPreferences(context)))
						{
							// Sound is set only outside quiet time. The alarm's own ringtone, when
							// it has one, replaces the global alarm_ringtone, which defaults to
							// the system notification sound.
							Uri ringtoneUri = Uri.parse(ringtone);
							String alarmRingtone = alarm.getRingtone();
							if (alarmRingtone != null)
							{
								ringtoneUri = Uri.parse(alarmRingtone);
							}
							builder.setSound(ringtoneUri);
						}
					}
					catch (Exception error)
					{
						Log.e(LOG_TAG, "sendNotification: Error reading alarm settings: " + error);
					}

					Notification notification = builder.build();
					// FLAG_INSISTENT is applied to the built Notification rather than through the
					// builder. A value of 2 forces looping, and 0 follows alarm_loop_sound.
					int loopAlert = alarm.getSoundSettingValue();
					if ((loopAlert == 2) ||
							((loopAlert == 0) && loopSound))
					{
						// Repeat the notification sound until canceled
						notification.flags |= Notification.FLAG_INSISTENT;
					}

					//	Send notification
					notificationManager.notify(id, notification);
					Log.i(LOG_TAG, "sendNotification: Notification sent for task (" +
							title + ").");
				}
			}

			c.close();
		}
		catch (Exception err)
		{
			Log.e(LOG_TAG, "sendNotification: Error reading record: " + err);
			// The cursor is closed on the normal path and, if anything threw before that, here.
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
	}

	/**
	 * Sets a one-shot RTC_WAKEUP alarm 120000 ms (2 minutes) from now that broadcasts
	 * RELEASE_WAKELOCK back to this receiver. This undoes the WakeLockManager.acquire made just
	 * before on the popup path.
	 */
	private static void sendReleaseWakeLockBroadcast(Context context)
	{
		long releaseTime = System.currentTimeMillis() + 120000L;

		Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
		alarmIntent.setAction("custom.action.tasklist.RELEASE_WAKELOCK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
		AlarmManager alarmManager =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, releaseTime, pendingIntent);
		Log.d(LOG_TAG, "sendReleaseWakeLockBroadcast: RELEASE_WAKELOCK sent.");
	}

	/**
	 * The backup runs as JobIntentService work in BackupService, not in the receiver. 147559 is
	 * the job id passed to enqueueWork, distinct from the 93752 used for restarting alarms.
	 */
	private void backupTasks(Context context)
	{
		Log.d(LOG_TAG, "backupTasks: Start");
		int id = 147559;
		Intent backupIntent = new Intent(context, BackupService.class);

		//  Do work in a job intent service.
		JobIntentService.enqueueWork(context, BackupService.class, id, backupIntent);
	}

	/**
	 * Loads the task to rebuild its AlarmData, sets the alarm to fire again after the snooze
	 * length, then cancels the notification posted under the task id. snooze_time_pref is added to
	 * currentTimeMillis, so it is in ms; the default 1200000 ms is 20 minutes.
	 */
	private void snoozeTask(Context context, int id)
	{
		Log.d(LOG_TAG, "snoozeTask: id=" + id);

		//  Get task info
		ContentResolver cr = context.getContentResolver();
		//content://<authority>/tasks/##
		Uri taskUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, id);
		Cursor c = cr.query(taskUri, mTaskColumns, null, null, null);

		try
		{
			if (c.moveToFirst())
			{
				//	Get task ID
				int P_id = c.getInt(0);           // tasks table id

				//	Get snooze time from preferences
				long snoozeTime = 1200000L;
				try
				{
					SharedPreferences prefs = AppPreferences.getDefaultPreferences(context);
					snoozeTime = PrefUtils.readLongPref(prefs, "snooze_time_pref", 1200000L);
				}
				catch (Exception error)
				{
					// If there was an error reading preferences, use the default
					Log.w(LOG_TAG, "snoozeTask: Error getting snooze length: " + error);
				}

				//	Snooze task reminder alarm
				String alarm = c.getString(4);
				long dueDate = c.getLong(5);
				AlarmData ad = new AlarmData();
				ad.restore(P_id, dueDate, alarm);
				ad.snooze(context, System.currentTimeMillis() + snoozeTime);

				//	Cancel notification
				NotificationManager notificationManager = (NotificationManager)
						context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelled by the tasks table id, which is the id sendNotification posted the
				// notification with.
				notificationManager.cancel(P_id);
			}
			else
			{
				Log.e(LOG_TAG, "snoozeTask: Error: Record not found!");
			}
		}
		catch (Exception err)
		{
			Log.e(LOG_TAG, "snoozeTask: Error reading record: " + err);
		}

		c.close();
	}


	/**
	 * Method schedules or reschedules all active time-based task alarms.
	 *
	 * @param context The Application context.
	 */
	public static void restartAllAlarms(Context context)
	{
		//  Create the notification channels.
		NotificationHelper.createNotificationChannels(context);

		//  Restart alarms in background service
		if (!RestartAlarmsService.s_restarting)
		{
			// Channels are created on every call. Work is enqueued only while
			// RestartAlarmsService.s_restarting is false, so repeated boot or update broadcasts
			// don't queue a second restart while one is running. Widgets are updated in both
			// cases.
			Log.d(LOG_TAG, "restartAllAlarms: Start");
			int id = 93752;
			Intent restartAlarmsIntent = new Intent(context, RestartAlarmsService.class);

			//  Do work in a job intent service.
			JobIntentService.enqueueWork(context, RestartAlarmsService.class, id,
					restartAlarmsIntent);
		}
		else
		{
			Log.d(LOG_TAG, "restartAllAlarms: alarms are already being started");
		}

		//  Enable widgets
		updateWidgetComponents(context);
	}

	/**
	 * This method enables each widget component that has widgets placed and disables the
	 * others.
	 *
	 * @param context The Application context.
	 */
	private static void updateWidgetComponents(Context context)
	{
		// Each widget provider is enabled when at least one instance of it is placed and disabled
		// otherwise; DONT_KILL_APP keeps the process alive while component states change. The same
		// query-then-set pair repeats for each widget size.
		PackageManager pm = context.getPackageManager();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget2x2.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget2x2.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget2x3.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget2x3.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget2x4.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget2x4.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget3x2.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget3x2.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget3x3.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget3x3.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget3x4.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget3x4.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget4x1.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget4x1.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget4x2.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget4x2.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget4x3.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget4x3.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget4x4.class));
		pm.setComponentEnabledSetting(new ComponentName(context, TaskWidget4x4.class), (widgetIds.length > 0) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}


	/**
	 * Method updates the time of the last heartbeat and starts/stops the heartbeat repeating
	 * alarm. The next heartbeat time is incremented by one hour and the heartbeat time
	 * repeat is also one hour.
	 *
	 * @param context The Application context.
	 */
	protected static void updateHeartbeat(Context context)
	{
		// Records this beat's time in alarm_heartbeat_pref, or 0 when monitoring is off, and arms
		// or cancels an inexact repeating alarm that sends UPDATE_HEARTBEAT back here. The
		// PendingIntent uses the same request code, action and data on every call, so re-arming
		// replaces the existing alarm and cancel finds it.
		SharedPreferences prefs = AppPreferences.getDefaultPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long heartbeatDelay = 3600000L;
		long currentTime = System.currentTimeMillis();
		// Example: a beat at time T schedules the next for T + 3600000 ms (one hour), repeating
		// hourly; setInexactRepeating lets the system shift each firing.
		long nextBeat = currentTime + heartbeatDelay;
		boolean alarmMonitor = true;

		try
		{
			alarmMonitor = prefs.getBoolean("alarm_monitor_pref", true);
		}
		catch (Exception error)
		{
			Log.e(LOG_TAG, "updateHeartbeat: Error reading alarm_monitor_pref." + error);
		}

		Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
		alarmIntent.setData(TaskContract.updateHeartbeatUri);
		alarmIntent.setAction("custom.action.tasklist.UPDATE_HEARTBEAT");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		if (alarmMonitor)
		{
			prefsEditor.putLong("alarm_heartbeat_pref", currentTime);
			mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextBeat,
					heartbeatDelay, pendingIntent);
		}
		else
		{
			prefsEditor.putLong("alarm_heartbeat_pref", 0L);
			mgr.cancel(pendingIntent);
		}

		// commit() writes synchronously and returns false on failure, which is logged.
		if (!prefsEditor.commit())
		{
			Log.e(LOG_TAG, "updateHeartbeat: Update failed");
		}
	}

}
