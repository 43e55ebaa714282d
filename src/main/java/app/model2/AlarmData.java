/*
 * Holds one task's alarm settings, turns them into the comma-separated string kept in the task's
 * "alarm" column and back, builds the status and description text shown for them, and registers or
 * cancels the matching AlarmManager alarm. A caller loads a record with restore, which sets the
 * record id and due date and then parses the saved string, and then calls scheduleIfPending or
 * rescheduleAlarm, both of which end in scheduleAlarm. snooze stores an absolute snooze time,
 * schedules it and writes it back with a leading "9," record. cancelAlarm must rebuild the exact
 * broadcast PendingIntent that scheduleAlarm registered.
 */
package app.model2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.res.PrimaryResourceIds;

import com.galnerex.android.taskmanager.AlarmBroadcastReceiver;
import com.galnerex.android.taskmanager.TaskAlarmActivity;
import com.galnerex.android.taskmanager.TaskContract;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmData {

	/**
	 * The numeric code is what the saved string stores as its first field; fromCode turns every
	 * value except 2 into FIXED, so an unknown code reads as a fixed alarm.
	 */
	public enum ScheduleType {
		FIXED (1),
		RELATIVE_TO_DUEDATE (2);

		private final int code;

		ScheduleType(int code) { this.code = code; }

		public static ScheduleType fromCode(int code) {
			switch (code) {
				case 2: return RELATIVE_TO_DUEDATE;
				default: return FIXED;
			}
		}

		public int getCode() { return code; }
	}

	/**
	 * The codes are persisted in relative records; with ON the offset amount and unit are ignored
	 * by getOffsetMillis and by both text builders, and fromCode maps any code other than 1 or 3
	 * to ON.
	 */
	public enum OffsetDirection {
		BEFORE (1),
		ON (2),
		AFTER (3);

		private final int code;

		OffsetDirection(int code) { this.code = code; }

		public static OffsetDirection fromCode(int code) {
			switch (code) {
				case 1: return BEFORE;
				case 3: return AFTER;
				default: return ON;
			}
		}

		public int getCode() { return code; }
	}

	/**
	 * The codes are persisted for both the offset unit and the snooze unit, so renumbering them
	 * changes how existing saved strings are read; fromCode maps any unknown code to MINUTES.
	 */
	public enum IntervalUnit {
		MINUTES (0),
		HOURS (1),
		DAYS (2);

		private final int code;

		IntervalUnit(int code) { this.code = code; }

		public static IntervalUnit fromCode(int code) {
			switch (code) {
				case 1: return HOURS;
				case 2: return DAYS;
				default: return MINUTES;
			}
		}

		public int getCode() { return code; }

		/**
		 * Callers pass amount > 1 as plural, so an amount of 1 gets the singular resource and 2
		 * gets the plural one.
		 */
		public String getLabel(Resources resources, boolean plural) {
			switch (code) {
				case 0: return resources.getString(plural ? PrimaryResourceIds.timeunit_minutes_description : PrimaryResourceIds.timeunit_minute_description);
				case 1: return resources.getString(plural ? PrimaryResourceIds.timeunit_hours_description : PrimaryResourceIds.timeunit_hour_description);
				case 2: return resources.getString(plural ? PrimaryResourceIds.timeunit_days_description : PrimaryResourceIds.timeunit_day_description);
				default: return "";
			}
		}
	}

	/**
	 * Used for the vibrate, light and sound fields; fromCode maps any code other than 1 or 2 to
	 * DEFAULT, which is also the value resetSettings restores.
	 */
	public enum ReminderMode {
		DEFAULT (0),
		OFF (1),
		ON (2);

		private final int code;

		ReminderMode(int code) {
			this.code = code;
		}

		public static ReminderMode fromCode(int code) {
			switch (code) {
				case 1: return OFF;
				case 2: return ON;
				default: return DEFAULT;
			}
		}

		public int getCode() { return code; }
	}

	/**
	 * Persisted as the seventh field after the schedule part of a saved string; unknown codes fall
	 * back to DEFAULT.
	 */
	public enum AlertStyle {
		DEFAULT (0),
		NOTIFICATION_BAR (1),
		POP_UP (2);

		private final int code;

		AlertStyle(int code) {
			this.code = code;
		}

		public static AlertStyle fromCode(int code) {
			switch (code) {
				case 1: return NOTIFICATION_BAR;
				case 2: return POP_UP;
				default: return DEFAULT;
			}
		}

		public int getCode() { return code; }
	}

	/**
	 * -1 means the settings are not tied to a task row; scheduleAlarm, cancelAlarm and
	 * updateDatabase do nothing for it.
	 */
	private long recordId = -1;
	/**
	 * Due date of the task in epoch milliseconds, the base for relative alarms; 0 means the task
	 * has no due date and no relative alarm time can be computed.
	 */
	private long expiryTime = 0;
	/**
	 * Absolute epoch milliseconds of a pending snooze; it only counts while it lies in the future
	 * (see getActiveSnoozeTime), and 0 means none.
	 */
	private long snoozeTime = 0;
	private ScheduleType scheduleType = ScheduleType.FIXED;
	/**
	 * Epoch milliseconds of a fixed alarm; 0 means unset, which the text getters render as an
	 * empty string.
	 */
	private long fixedTime = 0;
	private OffsetDirection offsetDirection = OffsetDirection.ON;
	private int offsetAmount = 0;
	private IntervalUnit offsetUnit = IntervalUnit.MINUTES;
	private boolean snoozeEnabled = false;
	private int snoozeAmount = 0;
	private IntervalUnit snoozeUnit = IntervalUnit.MINUTES;
	private AlertStyle alertStyle = AlertStyle.DEFAULT;
	private String ringtone = null;
	private ReminderMode vibrateSetting = ReminderMode.DEFAULT;
	private ReminderMode lightSetting = ReminderMode.DEFAULT;
	private ReminderMode soundSetting = ReminderMode.DEFAULT;
	/**
	 * dateTimeFormat is the LONG_DATE_TIME format taken from formatters; setFormatters replaces
	 * both so they stay paired.
	 */
	private TimeDateSettings formatters;
	private SimpleDateFormat dateTimeFormat;

	public AlarmData() {
		formatters = new TimeDateSettings();
		dateTimeFormat = formatters.getDateTimeFormat(TimeDateSettings.DateFormatStyle.LONG_DATE_TIME);
	}

	public long getExpiryTime() {
		return this.expiryTime;
	}
	public void setExpiryTime(long dueDateTime) {
		this.expiryTime = dueDateTime;
	}

	public void setRecordId(long id) {
		this.recordId = id;
	}

	public ScheduleType getScheduleType() {
		return scheduleType;
	}
	public void setScheduleTypeCode(int typeCode) {
		scheduleType = ScheduleType.fromCode(typeCode);
	}
	public void setScheduleType(ScheduleType scheduleType) {
		this.scheduleType = scheduleType;
	}

	public long getFixedTime() {
		return fixedTime;
	}
	public void setFixedTime(long fixedTime) { this.fixedTime = fixedTime; }

	public int getOffsetAmount() {
		return offsetAmount;
	}
	/**
	 * Keeps the amount within 0..999, so 1200 is stored as 999 and -5 as 0.
	 */
	public void setOffsetAmount(int amount) {
		if (amount > 999) amount = 999;
		if (amount < 0) amount = 0;
		this.offsetAmount = amount;
	}

	public int getSnoozeUnitValue() {
		return snoozeUnit.getCode();
	}
	public void setSnoozeUnitCode(int codeValue) {
		this.snoozeUnit = IntervalUnit.fromCode(codeValue);
	}
	public void setSnoozeUnit(IntervalUnit snoozeUnit) {
		this.snoozeUnit = snoozeUnit;
	}

	public int getSnoozeAmount() {
		return snoozeAmount;
	}
	/**
	 * Same 0..999 clamp as the offset amount, so 1500 becomes 999.
	 */
	public void setSnoozeAmount(int snoozeAmount) {
		if (snoozeAmount > 999) snoozeAmount = 999;
		if (snoozeAmount < 0) snoozeAmount = 0;
		this.snoozeAmount = snoozeAmount;
	}

	public boolean isSnoozeEnabled() {
		return snoozeEnabled;
	}
	public void setSnoozeEnabled(boolean snoozeEnabled) { this.snoozeEnabled =snoozeEnabled; }

	public void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}
	public String getRingtone() {
		return ringtone;
	}

	public void setOffsetUnit(IntervalUnit unit) { this.offsetUnit = unit; }
	public int getOffsetUnitCode() {
		return offsetUnit.getCode();
	}
	public void setOffsetUnitCode(int codeValue) { this.offsetUnit = IntervalUnit.fromCode(codeValue); }

	public int getAlertStyleValue() {
		return alertStyle.getCode();
	}
	public void setAlertStyleCode(int alertStyle) {
		this.alertStyle = AlertStyle.fromCode(alertStyle);
	}

	public int getVibrateSettingValue() {
		return vibrateSetting.getCode();
	}
	public void setVibrateSettingCode(int vibrateSetting) {
		this.vibrateSetting = ReminderMode.fromCode(vibrateSetting);
	}

	public int getLightSettingValue() {
		return lightSetting.getCode();
	}
	public void setLightSettingCode(int lightSetting) { this.lightSetting = ReminderMode.fromCode(lightSetting); }

	public int getSoundSettingValue() {
		return soundSetting.getCode();
	}
	public void setSoundSettingCode(int soundSetting) {
		this.soundSetting = ReminderMode.fromCode(soundSetting);
	}

	public OffsetDirection getOffsetDirection() {
		return offsetDirection;
	}
	public void setOffsetDirectionCode(int directionCode) {
		this.offsetDirection = OffsetDirection.fromCode(directionCode);
	}

	public void setFormatters(TimeDateSettings formatters) {
		this.formatters = formatters;
		this.dateTimeFormat = formatters.getDateTimeFormat(TimeDateSettings.DateFormatStyle.LONG_DATE_TIME);
	}

	/**
	 * These three getters return an empty string when fixedTime is 0 or negative; the date-only
	 * and time-only formats are fetched from formatters on each call.
	 */
	public String getFixedDateText() {
		return fixedTime > 0 ? formatters.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DATE_ONLY).format(new Date(fixedTime)) : "";
	}

	public String getFixedTimeText() {
		return fixedTime > 0 ? formatters.getDateTimeFormat(TimeDateSettings.DateFormatStyle.TIME_ONLY).format(new Date(fixedTime)) : "";
	}

	public String getFixedDateTimeText() {
		return fixedTime > 0 ? dateTimeFormat.format(new Date(fixedTime)) : "";
	}

	/**
	 * Returns the snooze time only while it is still ahead of the clock, otherwise 0, so an
	 * elapsed snooze behaves as if none were set.
	 */
	private long getActiveSnoozeTime() {
		return snoozeTime > System.currentTimeMillis() ? snoozeTime : 0;
	}

	/**
	 * Converts the snooze interval to milliseconds, or 0 when snoozing is off or the amount is not
	 * positive; for example 2 HOURS gives 2 × 3,600,000 = 7,200,000.
	 */
	private long getSnoozeMillis() {
		
		if (!snoozeEnabled) return 0;
		if (snoozeAmount <= 0) return 0;
		
		if (snoozeUnit == IntervalUnit.MINUTES) return snoozeAmount * 60000L;
		if (snoozeUnit == IntervalUnit.HOURS) return snoozeAmount * 3600000L;
		if (snoozeUnit == IntervalUnit.DAYS) return snoozeAmount * 86400000L;
		
		return 0;
	}

	/**
	 * Builds a one-line status; an active snooze takes priority over everything else and returns
	 * immediately with the snooze time filled into the snooze_activated format string.
	 */
	public String getStatusText(Context context) {
		
		long now = System.currentTimeMillis();
		long activeSnoozeTime = getActiveSnoozeTime();
		long fixedTimeMillis = 0;

		if (activeSnoozeTime > now) {
			return String.format(context.getString(PrimaryResourceIds.snooze_activated), dateTimeFormat.format(snoozeTime));
		} else {

			String statusText = "";

			// Starts the text with the snooze interval when snoozing is on, for example the
			// snooze_is_on text followed by "10 minutes"; the branches below either append to it
			// or replace it.
			if (snoozeEnabled && snoozeAmount > 0) {
				statusText = context.getString(PrimaryResourceIds.snooze_is_on) + String.valueOf(snoozeAmount) + " " + snoozeUnit.getLabel(context.getResources(), snoozeAmount > 1);
			}
			// For fixed alarms a future time appends the due time to the snooze text, or stands
			// alone without snooze; a past non-zero time without snooze shows the expired text,
			// and a past time with snooze keeps only the snooze text.
			if (scheduleType == ScheduleType.FIXED) {
				fixedTimeMillis = getFixedTime();
				if (fixedTimeMillis > now) {
					if (snoozeEnabled && snoozeAmount > 0)
						statusText += context.getString(PrimaryResourceIds.alarm_status_due_at) + dateTimeFormat.format(fixedTime);
					else
						statusText = dateTimeFormat.format(fixedTime);
				} else if ((!snoozeEnabled || snoozeAmount == 0) && fixedTimeMillis > 0) {
					statusText = context.getString(PrimaryResourceIds.expired);
				}
			} else if (scheduleType == ScheduleType.RELATIVE_TO_DUEDATE) {
				// For relative alarms the prefix depends on whether snoozing is on, and the offset
				// part is added only when there is a non-zero amount and a direction other than
				// ON.
				String offsetText;
				if (snoozeEnabled && snoozeAmount > 0)
					offsetText = statusText + context.getString(PrimaryResourceIds.before_duedate);
				else
					offsetText = context.getString(PrimaryResourceIds.after_duedate);

				if (offsetAmount != 0 && offsetDirection != OffsetDirection.ON) {
					offsetText += " " + String.valueOf(offsetAmount) + " " + offsetUnit.getLabel(context.getResources(), offsetAmount > 1);

					if (offsetDirection == OffsetDirection.BEFORE)
						offsetText += context.getString(PrimaryResourceIds.before_reminder);
					else // after reminder
						offsetText += context.getString(PrimaryResourceIds.after_reminder);

					statusText = offsetText + context.getString(PrimaryResourceIds.due_at);
				} else {
					statusText = offsetText + context.getString(PrimaryResourceIds.on_duedate);
				}

			}
			return statusText;
		}
	}

	/**
	 * Builds the longer description used for the alarm; the schedule part comes first and a
	 * sentence about snoozing is appended at the end whenever snoozing is on.
	 */
	public String getDisplayText(Context context) {

		String displayText = "";
		long now = System.currentTimeMillis();
		// For FIXED this is fixedTime itself; for RELATIVE_TO_DUEDATE it is the due date plus the
		// signed offset, or 0 without a due date.
		long dueMillis = getNextAlarmTime();

		if (scheduleType == ScheduleType.FIXED) {
			// A zero time is earlier than now as well, so this check separates "no alarm" (0) from
			// an alarm time that has already passed.
			if (dueMillis < now) {
				if (dueMillis == 0) displayText = context.getString(PrimaryResourceIds.alarm_none);
				else displayText = context.getString(PrimaryResourceIds.alarm_expired);
			} else {
				displayText = context.getString(PrimaryResourceIds.alarm_is_at) + dateTimeFormat.format(dueMillis);
			}

			// The second sentence says whether a past alarm may have snoozed or alerted, or for a
			// future one whether it falls after the task's due date.
			if (dueMillis < now) {
				if (snoozeEnabled && snoozeAmount > 0)
					displayText += context.getString(PrimaryResourceIds.alarm_may_have_snoozed);
				else
					displayText += context.getString(PrimaryResourceIds.alarm_may_have_alerted);
			} else {
				// the alarm is set later than the due date
				if (expiryTime > 0 && dueMillis > expiryTime)
					displayText += context.getString(PrimaryResourceIds.alarm_will_alert_after_duedate);
				else
					displayText += context.getString(PrimaryResourceIds.alarm_will_alert);
			}

		} else if (scheduleType == ScheduleType.RELATIVE_TO_DUEDATE) {

			displayText = context.getString(PrimaryResourceIds.relative_prefix1);

			if (offsetAmount != 0 && offsetDirection != OffsetDirection.ON) {
				displayText += String.valueOf(offsetAmount) + " " + offsetUnit.getLabel(context.getResources(), offsetAmount > 1);

				if (offsetDirection == OffsetDirection.BEFORE)
					displayText += context.getString(PrimaryResourceIds.relative_suffix_before);
				else // after reminder
					displayText += context.getString(PrimaryResourceIds.relative_suffix_after);
			} else {
				displayText += context.getString(PrimaryResourceIds.relative_suffix_on);
			}

			displayText += context.getString(PrimaryResourceIds.relative_suffix_duedate);

			// Without a due date no alarm time exists, so the text explains the missing date
			// instead of showing a time.
			if (expiryTime == 0) {
				displayText += context.getString(PrimaryResourceIds.alarm_missing_duedate);
			} else {
				
				if (dueMillis < now) {
					displayText += context.getString(PrimaryResourceIds.relative_alarm_expired);
					
					if (snoozeEnabled && snoozeAmount > 0)
						displayText += context.getString(PrimaryResourceIds.relative_alarm_may_have_snoozed);
					else
						displayText += context.getString(PrimaryResourceIds.relative_alarm_may_have_alerted);
				} else {
					displayText += context.getString(PrimaryResourceIds.relative_alarm_is_at) + dateTimeFormat.format(dueMillis) + context.getString(PrimaryResourceIds.relative_alarm_will_alert);
				}
			}
		}

		// Snoozing with an amount of 0 still adds a sentence, the alarm_if_missed text, instead of
		// the snooze interval.
		if (snoozeEnabled) {
			if (snoozeAmount > 0) {
				displayText += context.getString(PrimaryResourceIds.snooze_for) + String.valueOf(snoozeAmount) + " " + snoozeUnit.getLabel(context.getResources(), snoozeAmount > 1) + context.getString(PrimaryResourceIds.snooze_if_missed);
			} else {
				displayText += context.getString(PrimaryResourceIds.alarm_if_missed);
			}
		}

		return displayText;
	}

	/**
	 * True for a future active snooze, for a future next alarm time, or when snoozing is on with a
	 * positive amount; relative alarms in that last case also need a due date. A past alarm with
	 * snooze enabled therefore still counts as pending.
	 */
	public boolean isAlarmPending() {
		if (getActiveSnoozeTime() > System.currentTimeMillis()) return true;
		else if (getNextAlarmTime() > System.currentTimeMillis()) return true;
		else if (scheduleType == ScheduleType.FIXED && snoozeEnabled && snoozeAmount > 0) return true;
		else if (scheduleType == ScheduleType.RELATIVE_TO_DUEDATE && snoozeEnabled && snoozeAmount > 0 && getExpiryTime() > 0) return true;
		return false;
	}

	/**
	 * Returns 0 when there is nothing to compute; for example a due date D with an offset of 2
	 * HOURS BEFORE gives D − 7,200,000.
	 */
	public long getNextAlarmTime() {
		if (scheduleType == ScheduleType.FIXED)
			return getFixedTime();
		else if (scheduleType == ScheduleType.RELATIVE_TO_DUEDATE && getExpiryTime() > 0)
			return getExpiryTime() + getOffsetMillis();
		return 0;
	}

	/**
	 * Registers one alarm for the task row at alarmMillis and logs the choice made; when recordId
	 * is -1 it only logs a warning.
	 */
	private void scheduleAlarm(Context context, long alarmMillis) {
		
		if (recordId > -1) {
			
			// When this preference is set, the alarm is registered through setAlarmClock with an
			// activity PendingIntent passed as the AlarmClockInfo show intent.
			boolean setAlarmClock = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alarm_clock_alarms_pref", false);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			boolean hasPermission = true;

			// From Android 12 (API 31) exact alarms need permission; without it the code falls
			// back to setAndAllowWhileIdle, whose firing time the system may defer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				hasPermission = alarmManager.canScheduleExactAlarms();
			}

			// alarm intents
			Intent alertReceiverIntent = new Intent(context, AlarmBroadcastReceiver.class);

			// Putting the row URI in the intent data gives each task its own PendingIntent even
			// though they all use request code 0, because intent matching compares data and
			// action.
			Uri uri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId);
			alertReceiverIntent.setData(uri);
			alertReceiverIntent.setAction("custom.action.tasklist.ALERT_RECEIVER");
			// FLAG_UPDATE_CURRENT reuses the PendingIntent already registered for this task, so
			// scheduling again replaces the earlier alarm; cancelAlarm relies on building the same
			// intent.
			PendingIntent alertReceiverPendingIntent = PendingIntent.getBroadcast(context, 0, alertReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			if (hasPermission) {
				if (setAlarmClock) {
					// alarm intents
					Intent alarmViewIntent = new Intent("custom.action.tasklist.ALARM_VIEW", uri);
					alarmViewIntent.setClass(context, TaskAlarmActivity.class);
					alarmViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					alarmViewIntent.putExtra("ALARM_POPUP", true);
					// Uses request code 1 and FLAG_ONE_SHOT, so this activity PendingIntent is
					// kept apart from the broadcast one registered with request code 0.
					PendingIntent alarmViewPendingIntent = PendingIntent.getActivity(context, 1, alarmViewIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
					alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmMillis, alarmViewPendingIntent), alertReceiverPendingIntent);
					Log.i("AlarmData", "setAlarmNotification: (Record ID: " + String.valueOf(recordId) + ") (setAlarmClock:" + dateTimeFormat.format(new Date(alarmMillis)) + ") (Intent:" + alertReceiverPendingIntent.toString() + ")");
				} else {
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmMillis, alertReceiverPendingIntent);
					Log.i("AlarmData", "setAlarmNotification: (Record ID: " + String.valueOf(recordId) + ") (setExactAndAllowWhileIdle:" + dateTimeFormat.format(new Date(alarmMillis)) + ") (Intent:" + alertReceiverPendingIntent.toString() + ")");
				}
			} else {
				// Path taken when exact-alarm permission is missing, whether or not the alarm
				// clock preference is set.
				alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmMillis, alertReceiverPendingIntent);
				Log.i("AlarmData", "setAlarmNotification: (Record ID: " + String.valueOf(recordId) + ") (" + dateTimeFormat.format(new Date(alarmMillis)) + ") (Intent:" + alertReceiverPendingIntent.toString() + ")");
			}

		} else {
			Log.w("AlarmData", "setAlarmNotification: WARNING: (Record ID: " + String.valueOf(recordId) + ", milliseconds: " + alarmMillis + ") Alarm not set.");
		}
	}

	/**
	 * Static so it can be called with just a record id; the intent's component, action, data URI
	 * and request code 0 must stay identical to scheduleAlarm's, otherwise AlarmManager.cancel
	 * finds no matching alarm.
	 */
	public static void cancelAlarm(Context context, long recordId) {
		Log.i("AlarmData", "cancelAlarmNotification: (Record ID: " + String.valueOf(recordId) + ")");
		if (recordId > -1) {
			Intent receiverIntent = new Intent(context, AlarmBroadcastReceiver.class);
			Uri uri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId);
			receiverIntent.setData(uri);
			receiverIntent.setAction("custom.action.tasklist.ALERT_RECEIVER");
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);
		}
	}

	/**
	 * Copies every setting into a new instance; snoozeTime is not copied and stays 0, and the
	 * formatter object is shared with this instance.
	 */
	public AlarmData copy() {
		
		AlarmData data = new AlarmData();
		
		data.resetIds();
		data.setRecordId(recordId);
		data.setExpiryTime(expiryTime);
		data.setScheduleType(scheduleType);
		data.setFixedTime(fixedTime);
		data.setOffsetDirectionCode(offsetDirection.getCode());
		data.setOffsetAmount(offsetAmount);
		data.setOffsetUnit(offsetUnit);
		data.setSnoozeEnabled(snoozeEnabled);
		data.setSnoozeAmount(snoozeAmount);
		data.setSnoozeUnit(snoozeUnit);
		data.setAlertStyleCode(alertStyle.getCode());
		data.setRingtone(ringtone);
		data.setVibrateSettingCode(vibrateSetting.getCode());
		data.setLightSettingCode(lightSetting.getCode());
		data.setSoundSettingCode(soundSetting.getCode());
		data.setFormatters(formatters);
		
		return data;
	}

	/**
	 * Clears the record id and due date as well as every setting, detaching the object from any
	 * task row.
	 */
	public void resetIds() {
		this.recordId = -1;
		this.expiryTime = 0;
		this.resetSettings();
	}
	
	/**
	 * Restores every field to its initial value except recordId and expiryTime, which is why
	 * parseSavedValues can call it after restore has set those two.
	 */
	public void resetSettings() {
		this.snoozeTime = 0;
		this.scheduleType = ScheduleType.FIXED;
		this.fixedTime = 0;
		this.offsetDirection = OffsetDirection.ON;
		this.offsetAmount = 0;
		this.offsetUnit = IntervalUnit.MINUTES;
		this.snoozeEnabled = false;
		this.snoozeAmount = 0;
		this.snoozeUnit = IntervalUnit.MINUTES;
		this.alertStyle = AlertStyle.DEFAULT;
		this.ringtone = null;
		this.vibrateSetting = ReminderMode.DEFAULT;
		this.lightSetting = ReminderMode.DEFAULT;
		this.soundSetting = ReminderMode.DEFAULT;
	}
	
	/**
	 * Schedules a future active snooze when there is one, otherwise the next alarm time; recordId
	 * must be set first.
	 */
	public void scheduleIfPending(Context context) {

		if (recordId > -1 && isAlarmPending()) {
			long activeSnoozeTime = getActiveSnoozeTime();
			// getActiveSnoozeTime gives 0 for no or elapsed snooze, and 0 is below the clock, so
			// that case uses the next regular alarm time.
			long alarmDateTime = activeSnoozeTime < System.currentTimeMillis() ? getNextAlarmTime() : activeSnoozeTime;
			scheduleAlarm(context, alarmDateTime);
		} else {
			Log.i("AlarmData", "setAlarmNotification: (Record ID: " + String.valueOf(recordId) + ") Alarm not set.");
		}
	}

	/**
	 * The id and due date must be set before parsing, since relative alarm times and scheduling
	 * read them and parseSavedValues does not clear them.
	 */
	public void restore(long recordId, long dueMillis, String alarmValues) {
		setRecordId(recordId);
		setExpiryTime(dueMillis);
		parseSavedValues(alarmValues);
	}

	/**
	 * Reads the shared tail of a record starting at indexStart: snooze flag, amount and unit as a
	 * group of three, then vibrate, sound, light, alert style and ringtone; each later field is
	 * read only if the array is long enough, so shorter strings keep defaults.
	 */
	private void parseOptionalFields(String[] valuesArray, int indexStart) {
		if (valuesArray.length > indexStart + 2) {
			snoozeEnabled = Integer.parseInt(valuesArray[indexStart]) == 1;
			snoozeAmount = Integer.parseInt(valuesArray[indexStart + 1]);
			setSnoozeUnitCode(Integer.parseInt(valuesArray[indexStart + 2]));
		}
		if (valuesArray.length > indexStart + 3) setVibrateSettingCode(Integer.parseInt(valuesArray[indexStart + 3]));
		if (valuesArray.length > indexStart + 4) setSoundSettingCode(Integer.parseInt(valuesArray[indexStart + 4]));
		if (valuesArray.length > indexStart + 5) setLightSettingCode(Integer.parseInt(valuesArray[indexStart + 5]));
		if (valuesArray.length > indexStart + 6) setAlertStyleCode(Integer.parseInt(valuesArray[indexStart + 6]));
		if (valuesArray.length > indexStart + 7) {
			// Two single quotes are the marker buildCommonSettings writes for an empty ringtone,
			// so they become "" here.
			ringtone = (valuesArray[indexStart + 7].equals("''") ? "" : valuesArray[indexStart + 7]);
		}
	}

	/**
	 * The first field selects the layout: 1 fixed, 2 relative, 3 snooze-only, 9 snooze record
	 * wrapping a 1 or 2 record; any other code leaves the defaults in place.
	 */
	public void parseSavedValues(String alarmValues) {
		try {
			// Resetting first means fields absent from a short string keep default values rather
			// than values left from an earlier parse.
			resetSettings();
			if (alarmValues != null && !alarmValues.equals("")) {
				// split drops trailing empty strings, so a string ending in a comma yields a
				// shorter array, which the length checks below allow for.
				String[] valuesArray = alarmValues.split("[,]");
				int scheduleTypeCode = Integer.parseInt(valuesArray[0]);
				if (scheduleTypeCode == 1) {
					parseFixedValues(valuesArray, 0);
				} else if (scheduleTypeCode == 2) {
					parseRelativeValues(valuesArray, 0);
				} else if (scheduleTypeCode == 3) {
					parseSnoozeFlagValues(valuesArray, 0);
				} else if (scheduleTypeCode == 9) {
					parseSnoozeRecord(valuesArray, 0);
				}
			}
		} catch (Exception ex) {
			// A number format or index error stops parsing and is only logged; fields set before
			// the failure keep their parsed values.
			Log.e("AlarmData", "setSavedValues: Error setting save values: " + ex);
		}
	}

	/**
	 * Layout "1,fixedMillis" followed by the common fields, so the optional part starts two fields
	 * after the type code.
	 */
	private void parseFixedValues(String[] valuesArray, int typeIndex) {

		setScheduleType(ScheduleType.FIXED);

		if (valuesArray.length > typeIndex + 1) {
			long fixedMillis = Long.parseLong(valuesArray[typeIndex + 1]);
			setFixedTime(fixedMillis);
		}

		parseOptionalFields(valuesArray, typeIndex + 2);
	}

	/**
	 * Layout "2,amount,unitCode,directionCode" followed by the common fields; all three offset
	 * fields must be present or none are read.
	 */
	private void parseRelativeValues(String[] valuesArray, int typeIndex) {

		setScheduleType(ScheduleType.RELATIVE_TO_DUEDATE);

		if (valuesArray.length > typeIndex + 3) {
			offsetAmount = Integer.parseInt(valuesArray[typeIndex + 1]);
			setOffsetUnitCode(Integer.parseInt(valuesArray[typeIndex + 2]));
			setOffsetDirectionCode(Integer.parseInt(valuesArray[typeIndex + 3]));
		}

		parseOptionalFields(valuesArray, typeIndex + 4);
	}

	/**
	 * Layout "3,amount,unitCode": marks a fixed alarm with snoozing on and no fixed time, since
	 * resetSettings left fixedTime at 0.
	 */
	private void parseSnoozeFlagValues(String[] valuesArray, int typeIndex) {

		setScheduleType(ScheduleType.FIXED);

		// snooze properties
		setSnoozeEnabled(true);
		if (valuesArray.length > typeIndex + 2) {
			snoozeAmount = Integer.parseInt(valuesArray[typeIndex + 1]);
			setSnoozeUnitCode(Integer.parseInt(valuesArray[typeIndex + 2]));
		}
	}

	/**
	 * Produces the string without any snooze time, so a pending snooze is not saved by this
	 * method.
	 */
	public String getSavedValues() {

		String values = "";

		if (scheduleType == ScheduleType.FIXED)
			values = buildFixedSettings();
		else if (scheduleType == ScheduleType.RELATIVE_TO_DUEDATE)
			values = buildRelativeSettings();

		Log.d("AlarmData", "getSavedValues: (" + values + ")");

		return values;
	}

    /**
     * Prefixes "9,snoozeTime," only while the snooze is in the future, so an elapsed snooze is
     * dropped the next time this is written.
     */
    public String getSavedValuesWithSnooze() {

        String values = "";
        long activeSnoozeTime = getActiveSnoozeTime();

        if (activeSnoozeTime > 0) {
            values += "9," + String.valueOf(snoozeTime) + ",";
        }

        if (scheduleType == ScheduleType.FIXED)
            values += buildFixedSettings();
        else if (scheduleType == ScheduleType.RELATIVE_TO_DUEDATE)
            values += buildRelativeSettings();

        Log.d("AlarmData", "getSavedValuesWithSnooze: (" + values + ")");

        return values;
    }

	/**
	 * For example fixedTime F with snooze on for 10 minutes and all else default gives
	 * "1,F,1,10,0,0,0,0,0".
	 */
	private String buildFixedSettings() {
		return "1,"
				+ String.valueOf(getFixedTime())
				+ buildCommonSettings();
	}

    private String buildRelativeSettings() {

        return "2,"
				+ String.valueOf(offsetAmount) + ","
				+ String.valueOf(getOffsetUnitCode()) + ","
				+ String.valueOf(offsetDirection.getCode())
				+ buildCommonSettings();
    }

	/**
	 * Writes snooze flag, amount and unit (or ",0,0,0" when off), then vibrate, sound, light and
	 * alert style codes, then the ringtone only when it is not null.
	 */
	private String buildCommonSettings() {

		String settings = "";

		settings += (snoozeEnabled ? "," + "1" + "," + String.valueOf(snoozeAmount) + "," + String.valueOf(getSnoozeUnitValue()) : ",0,0,0")
				+ "," + String.valueOf(vibrateSetting.getCode())
				+ "," + String.valueOf(soundSetting.getCode())
				+ "," + String.valueOf(lightSetting.getCode())
				+ "," + String.valueOf(alertStyle.getCode());

		if (ringtone != null) {
			if (ringtone.equals("")) settings += ",''"; // marks an empty ringtone
			else settings += "," + ringtone;
		}

		// All-default settings with no ringtone produce nothing, so a plain fixed alarm is saved
		// as just "1,F"; parseOptionalFields then finds no fields and keeps defaults.
		if (!settings.equals(",0,0,0,0,0,0,0")) return settings;
		else return "";

	}

	/**
	 * Reads "9,snoozeTime,<type 1 or 2 record>"; for "9,S,1,F" snoozeTime becomes S and
	 * parseFixedValues runs with the type code at index 2, so F is read from index 3.
	 */
	private void parseSnoozeRecord(String[] valuesArray, int typeIndex) {
		
		if (valuesArray.length > typeIndex+1) {
			snoozeTime = Long.parseLong(valuesArray[typeIndex+1]);
		}
		
		if (valuesArray.length > typeIndex+2) {
			
			int scheduleTypeCode = Integer.parseInt(valuesArray[typeIndex+2]);
			
			if (scheduleTypeCode == 1) {
				parseFixedValues(valuesArray, typeIndex+2);
			} else if (scheduleTypeCode == 2) {
				parseRelativeValues(valuesArray, typeIndex+2);
			}
		}
		
	}

	/**
	 * Writes the full string, including any active snooze, into the "alarm" value of the task row
	 * at snoozeTaskUri; failures are logged and not passed on.
	 */
	private void updateDatabase(Context context) {
		if (recordId > -1) {
			ContentValues dataMap = new ContentValues();
			dataMap.put("alarm", getSavedValuesWithSnooze());
			try {
				Uri rowUri = ContentUris.withAppendedId(TaskContract.TasksTable.snoozeTaskUri, recordId);
				context.getContentResolver().update(rowUri, dataMap, null, null);
			} catch (Exception ex) {
				Log.e("AlarmData", "updateAlarmSettingsInDB: Error saving record: " + ex);
			}
		}
	}

	/**
	 * Clears the snooze in memory and cancels the registered alarm; nothing is written back to the
	 * database here.
	 */
	public void dismissAlarm(Context context) {
		this.snoozeTime = 0;
		cancelAlarm(context, recordId);
	}

	/**
	 * Times not in the future are ignored; snoozeTime must be set before updateDatabase because
	 * getSavedValuesWithSnooze only writes a snooze that is still ahead of the clock.
	 */
	public void snooze(Context context, long snoozeTimeMils) {
		if (snoozeTimeMils > System.currentTimeMillis()) {
			scheduleAlarm(context, snoozeTimeMils);
			this.snoozeTime = snoozeTimeMils;
			updateDatabase(context);
		}
	}

	/**
	 * Signed offset in milliseconds, non-zero only for relative alarms with a positive amount and
	 * a direction other than ON; 30 MINUTES BEFORE gives −1,800,000.
	 */
	private long getOffsetMillis() {

		long millis = 0;

		if (scheduleType == ScheduleType.RELATIVE_TO_DUEDATE && offsetAmount > 0 && offsetDirection != OffsetDirection.ON) {
			if (offsetUnit == IntervalUnit.MINUTES) millis = offsetAmount * 60000L;
			else if (offsetUnit == IntervalUnit.HOURS) millis = offsetAmount * 3600000L;
			else if (offsetUnit == IntervalUnit.DAYS) millis = offsetAmount * 86400000L;

			if (offsetDirection == OffsetDirection.BEFORE) millis *= -1;
		}
		return millis;
	}

	/**
	 * Schedules the next alarm time when it is still ahead; otherwise, with snoozing on, schedules
	 * one snooze interval from now, for example 15 minutes gives now + 900,000; otherwise nothing
	 * is registered.
	 */
	public void rescheduleAlarm(Context context) {

		long currentTimeMillis = System.currentTimeMillis();
		long dueMillis = getNextAlarmTime();
		long snoozeMillis = getSnoozeMillis();

		if (dueMillis > currentTimeMillis) {
			scheduleAlarm(context, dueMillis);
		} else {
			if (snoozeEnabled && snoozeMillis > 0) {
				scheduleAlarm(context, (currentTimeMillis + snoozeMillis));
			}
		}
	}

}
