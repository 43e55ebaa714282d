/*
 * Keeps a repeat rule in plain int and boolean fields and turns it into a localized sentence by
 * joining resource strings from the given Context. describe and describeShort both build three
 * pieces in order: a frequency part, an end-type part and a time part. They differ in which
 * resource strings they pick, and describeShort ignores monthlyMode. An unknown frequency or end
 * type adds nothing, while an unknown monthlyMode reads as 1.
 */
package app.model2;

import android.content.Context;

import app.res.PrimaryResourceIds;

/**
 * Holds the repeat settings and builds their text description
 *
 */
public class RepeatSettings {

	public int frequency = 1;
	public int endType = 1;
	public boolean showTime = true;
	public int dailyInterval = 7;
	public int weeklyInterval = 7;
	/**
	 * Read only by describe's third frequency case. Any value other than 2 or 3 lands in the
	 * default/1 branch.
	 */
	private int monthlyMode = 1;

	public RepeatSettings() {
	}

	/**
	 * showPrefix adds a leading word to the frequency part and picks the prefixed variants for the
	 * end and time parts. Pieces are joined with no added spaces, so any spacing must come from
	 * the resource strings.
	 */
	public String describe(Context context, boolean showPrefix) {
		String s;
		switch (frequency) {
		case 1: // "once"
			s = showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_alarm)	: "";
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_once);			
			break;

		case 2: // "daily"
			s = showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_repeats) : "";
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_daily);

			// An interval of 1 uses the single everyday string. Otherwise the number is written in
			// digits before the days string, so dailyInterval 7 appends "7" and then that string.
			if (dailyInterval == 1)
				s += context.getString(PrimaryResourceIds.res_id_repeatpref_everyday);
			else
				s += String.valueOf(dailyInterval)+context.getString(PrimaryResourceIds.res_id_repeatpref_days);
			break;

		case 3: // "monthly"
			s = showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_repeats) : "";
			switch (monthlyMode) {
			
			// default sits above case 1 and falls through into it, so monthlyMode 0 or 9 also
			// yields the per-month text.
			default:
			case 1:
				s += context.getString(PrimaryResourceIds.res_id_repeatpref_permonth);
				break;

			case 2:
				s += context.getString(PrimaryResourceIds.res_id_repeatpref_everyweekday);
				break;

			case 3:
				s += context.getString(PrimaryResourceIds.res_id_repeatpref_perweekday);
				break;
			}
			break;

		default:
			s = "";
			break;
		}

		// Append the end type
		switch (endType) {
		default:
			break;

		case 1:
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_until) : context
					.getString(PrimaryResourceIds.res_id_repeatpref_endless);
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_dot);
			break;

		case 2:
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_until)
					: context.getString(PrimaryResourceIds.res_id_repeatpref_endless);
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_weeks);

			// The end-type branch reuses the everyday and days strings with weeklyInterval: 1
			// appends the everyday string, and 3 appends "3" plus the days string.
			if (weeklyInterval == 1)
				s += context.getString(PrimaryResourceIds.res_id_repeatpref_everyday);
			else
				s += String.valueOf(weeklyInterval)+context.getString(PrimaryResourceIds.res_id_repeatpref_days);
			break;

		case 3:
			s += "";
			break;
		}

		// Append time, if any
		if (showTime) {
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_at) : context
					.getString(PrimaryResourceIds.res_id_repeatpref_from);
		} else
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_alldaytime) : "";

		// Exception cases
		if (frequency == 1 && endType == 1)
			s = context
					.getString(showTime ? PrimaryResourceIds.res_id_repeatpref_choose_time_alarm
							: PrimaryResourceIds.res_id_repeatpref_choose_allday_alarm);

		return s;
	}

	/**
	 * Same structure and codes as describe, but with the shorter resource variants. The third
	 * frequency case is a single string whatever monthlyMode holds.
	 */
	public String describeShort(Context context, boolean showPrefix) {
		String s;
		
		switch (frequency) {
		case 1: // "once"
			s = showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_alarm)	: "";
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_oncea);			
			break;
		case 2: // "daily"
			s = showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_repeats) : "";
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_dailya);

			if (dailyInterval == 1)
				s += context.getString(PrimaryResourceIds.res_id_repeatpref_everyday);
			else
				s += String.valueOf(dailyInterval)+context.getString(PrimaryResourceIds.res_id_repeatpref_days);
			break;

		case 3: // "monthly"
			s = showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_repeats) : "";
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_montha);
			break;

		default:
			s = "";
			break;
		}		
		// Append the end type
		switch (endType) {
		default:
			break;

		case 1:
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_untila) : context
					.getString(PrimaryResourceIds.res_id_repeatpref_endless);
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_dot);
			break;

		case 2:
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_untila)
					: context.getString(PrimaryResourceIds.res_id_repeatpref_endless);
			s += context.getString(PrimaryResourceIds.res_id_repeatpref_weeks);

			if (weeklyInterval == 1)
				s += context.getString(PrimaryResourceIds.res_id_repeatpref_everyday);
			else
				s += String.valueOf(weeklyInterval)+context.getString(PrimaryResourceIds.res_id_repeatpref_days);
			break;

		case 3:
			s += "";
			break;
		}

		// Append time, if any
		if (showTime) {
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_atb) : context
					.getString(PrimaryResourceIds.res_id_repeatpref_fromb);
		} else
			s += showPrefix ? context.getString(PrimaryResourceIds.res_id_repeatpref_alldaytime) : "";

		// Exception cases
		if (frequency == 1 && endType == 1)
			s = context
					.getString(showTime ? PrimaryResourceIds.res_id_repeatpref_choose_time_alarmb
							: PrimaryResourceIds.res_id_repeatpref_choose_allday_alarmb);

		return s;
	}
	/**
	 * Restores the initializer values, so a reset object describes itself through the fixed
	 * once-and-endless string.
	 */
	public void resetDefaults()
	{
		frequency = 1;
		endType = 1;
		dailyInterval = 7;
		weeklyInterval = 7;		
		monthlyMode = 1;
		showTime = true;
	}
}
