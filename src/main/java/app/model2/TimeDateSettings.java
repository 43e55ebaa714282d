package app.model2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;

/** A container class holding our time and date settings */

public class TimeDateSettings {
	// 'at' and '\n at ' strings
	private static String atSeparator = " 'at' ";
	/**
	 * Like every field here this is static, so all instances share and change the same settings.
	 * The separators are quoted SimpleDateFormat literals, and the newline makes the split styles
	 * print on two lines.
	 */
	private static String splitSeparator = "'\n at '";
	// Use 24 hour format
	private static boolean use24HourFormat = false;
	private static boolean firstDayOfWeekPref = true;
	// Default date formats
	private static String timeFormat = "h:mm a";
	private static String dateFormat = "MM/dd/yyyy";
	// Default timezone
	private static TimeZone timeZone = TimeZone.getDefault();

	/**
	 * Enum DateFormatStyle, enumerate the different date formats
	 */
	public static enum DateFormatStyle {
		TIME_ONLY, DATE_ONLY, SHORT_DATE_TIME, LONG_DATE_TIME, SPLIT_DATE_TIME, DAY_DATE, DAY_LONG_DATE_TIME, DAY_SPLIT_DAY_TIME
	}

	/**
	 * true gives Calendar.SUNDAY, false gives Calendar.MONDAY.
	 */
	public int getFirstDayOfWeek() {
		return isFirstDayOfWeekPref() ? Calendar.SUNDAY : Calendar.MONDAY;
	}

	/**
	 * @param dfs
	 *            the date time format being used
	 * @return SimpleDateFormat, with the date and time formats
	 */
	public SimpleDateFormat getDateTimeFormat(DateFormatStyle dfs) {
		SimpleDateFormat sdf = createFormat(dfs, getTimeZone());

		return sdf;
	}

	/**
	 * @param zone
	 *            the time zone the format uses
	 * @return SimpleDateFormat for the given style and time zone
	 */
	public SimpleDateFormat createFormat(DateFormatStyle formatStyle,
			TimeZone zone) {
		// With the defaults, LONG_DATE_TIME becomes "MM/dd/yyyy 'at' h:mm a". Quoted text is
		// printed literally.
		String df = dateFormat + " " + timeFormat;
		switch (formatStyle) {
		case TIME_ONLY:
			df = timeFormat;
			break;
		case DATE_ONLY:
			df = dateFormat;
			break;
		case SHORT_DATE_TIME:
			df = dateFormat + " " + timeFormat;
			break;
		case LONG_DATE_TIME:
			df = dateFormat + atSeparator + timeFormat;
			break;
		case SPLIT_DATE_TIME:
			df = dateFormat + splitSeparator + timeFormat;
			break;
		case DAY_DATE:
			df = "EEE " + dateFormat;
			break;
		case DAY_LONG_DATE_TIME:
			df = "EEE " + dateFormat + atSeparator + timeFormat;
			break;
		case DAY_SPLIT_DAY_TIME:
			df = "EEE " + dateFormat + splitSeparator + timeFormat;
			break;
		default:
		}

		// Builds a new formatter from the current static patterns on each call, so later setting
		// changes do not alter formatters already returned.
		SimpleDateFormat sdf = new SimpleDateFormat(df, Locale.getDefault());
		sdf.setTimeZone(zone);
		return sdf;
	}

	/**
	 * @return the dateFormat
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * @return the timeZone
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * @return true if the 24 hour format is used
	 */
	public boolean is24HourFormat() {
		return use24HourFormat;
	}

	public boolean isFirstDayOfWeekPref() {
		return firstDayOfWeekPref;
	}

	public void loadPreferences(Context ctx) {
		boolean savePrefs = false;
		try {
			SharedPreferences sp = AppPreferences.getPreferences(ctx);
			// Load the date format
			String df = sp.getString("date_format", null);
			// Runs only when no date format was ever stored. System formats with dashes map to the
			// slash form, and any other keeps MM/dd/yyyy. The result is saved so this detection
			// runs once.
			if (df == null) {
				df = "MM/dd/yyyy";
				// Determine the current format from the system
				ContentResolver cr = ctx.getContentResolver();
				String sysDf = Settings.System.getString(cr,
						Settings.System.DATE_FORMAT);
				// Determine the format in effect
				if (sysDf != null && !sysDf.equals("")) {
					if (sysDf.equals("MM-dd-yyyy")) {
						// do nothing as the default is ok
					} else if (sysDf.equals("dd-MM-yyyy"))
						df = "dd/MM/yyyy";
					else if (sysDf.equals("yyyy-MM-dd"))
						df = "yyyy/MM/dd";
				}
				// Save the detected date format
				savePrefs = true;
			}
			setDateFormat(df);

			// Load the 24 hour format
			boolean b = false;
			String sys24 = Settings.System.getString(
					ctx.getContentResolver(),
					Settings.System.TIME_12_24);
			b = "24".equals(sys24);
			// A stored choice wins. Otherwise the system 12/24 setting decides.
			setUse24HourFormat(sp.getBoolean("24_hour_format", b));

			// Load first day of week pref
			Calendar c = Calendar.getInstance();
			b = c.getFirstDayOfWeek() == Calendar.SUNDAY;
			setFirstDayOfWeekPref(sp.getBoolean("first_day_pref", b));

			// Load the time zone
			String tz = sp.getString("pref_time_zone", "");
			// A blank or whitespace-only id uses the device default zone. An id TimeZone does not
			// recognise yields GMT.
			timeZone = tz.trim().equals("") ? TimeZone.getDefault()
					: TimeZone.getTimeZone(tz);
		} catch (Exception e) {
			Log.e("TimeDateSettings",
					"readPreferences: Error reading preferences: " + e);
		}
		// Placed after the catch, so a detected format is saved even if a later step failed.
		if (savePrefs)
			savePreferences(ctx);
		// The separators are replaced with localized resources on every load, even after a
		// failure.
		atSeparator = ctx.getString(PrimaryResourceIds.res_id_at_separator);
		splitSeparator = ctx.getString(PrimaryResourceIds.res_id_split_separator);
	}

	/**
	 * Save the date format, 24 hour format and first day of week preferences
	 * to shared preferences.
	 * 
	 * @param ctx
	 */
	public void savePreferences(Context ctx) {
		// The time zone is not written here.
		SharedPreferences sp = AppPreferences.getPreferences(ctx);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("date_format", dateFormat);
		ed.putBoolean("24_hour_format", use24HourFormat);
		ed.putBoolean("first_day_pref", firstDayOfWeekPref);
		if (!ed.commit()) {
			Log.e("TimeDateSettings",
					"savePreferences: Error saving preferences!");
		}
	}

	/**
	 * Set 24 hour format on/off and the default time format
	 * 
	 * @param on
	 */
	public void setUse24HourFormat(boolean on) {
		use24HourFormat = on;
		timeFormat = use24HourFormat ? "HH:mm" : "h:mm a";
	}

	/**
	 * @param dateFormat
	 *            the dateFormat to set
	 */
	public void setDateFormat(String dateFormat) {
		TimeDateSettings.dateFormat = dateFormat;
	}

	public void setFirstDayOfWeekPref(boolean pref) {
		firstDayOfWeekPref = pref;
	}
}
