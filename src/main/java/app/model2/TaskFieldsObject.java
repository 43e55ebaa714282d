package app.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.res.PrimaryResourceIds;

/** Holds which task fields are shown, stored as a string of '1' and '0' flags
 *  
 */

public class TaskFieldsObject 
{
	final String logTag = "TaskFieldsObject";
	public boolean showTitle = true;
	public boolean showDescription = false;
	public boolean showStartDate = false;
	public boolean showLocation = true;
	public boolean showContact = true;
	public boolean showStatus = true;
	public boolean showHoursWorked = false;
	public boolean showActualHours = true;
	public boolean showPercentCompleted = false;
	public boolean showIcons = false;
	public boolean showAlarmInfo = false;
	public boolean showRepeatInfo = false;
	public boolean showNotes = false;
	public boolean showCategory = false;
	public boolean showCompletionDate = false;
	public boolean showShortTitle = false;
	public boolean showCreationDate = false;
	public boolean showTags = true;
	public boolean showContext = false;
	public boolean showGoal = false;
	// The export reads these three too; no setting offers them, so they stay on and are not saved.
	public boolean showDueDate = true;
	public boolean showPriority = true;
	public boolean showModified = true;
	
	/**
	 * Label positions follow their own order, which is not the order used by toBooleanArray.
	 */
	public static String[] getFieldLabels(Context ctx)
	{
		String[] labels = new String[18];
		labels[0] = ctx.getString(PrimaryResourceIds.res_id_taskfields_title);
		labels[1] = ctx.getString(PrimaryResourceIds.res_id_taskfields_description);
		labels[2] = ctx.getString(PrimaryResourceIds.res_id_taskfields_location);
		labels[3] = ctx.getString(PrimaryResourceIds.res_id_taskfields_startdate);
		labels[4] = ctx.getString(PrimaryResourceIds.res_id_taskfields_status);
		labels[5] = ctx.getString(PrimaryResourceIds.res_id_taskfields_category);
		labels[6] = ctx.getString(PrimaryResourceIds.res_id_taskfields_goal);
		labels[7] = ctx.getString(PrimaryResourceIds.res_id_taskfields_percentcompleted);
		labels[8] = ctx.getString(PrimaryResourceIds.res_id_taskfields_context);
		labels[9] = ctx.getString(PrimaryResourceIds.res_id_taskfields_tag);
		labels[10] = ctx.getString(PrimaryResourceIds.res_id_taskfields_actualhours);
		labels[11] = ctx.getString(PrimaryResourceIds.res_id_taskfields_assigned);
		labels[12] = ctx.getString(PrimaryResourceIds.res_id_taskfields_completiondate);
		labels[13] = ctx.getString(PrimaryResourceIds.res_id_taskfields_notes);
		labels[14] = ctx.getString(PrimaryResourceIds.res_id_taskfields_hoursworked);
		labels[15] = ctx.getString(PrimaryResourceIds.res_id_taskfields_icons);
		labels[16] = ctx.getString(PrimaryResourceIds.res_id_taskfields_shorttitle);
		labels[17] = ctx.getString(PrimaryResourceIds.res_id_taskfields_alarminfo);
		return labels;
	}
	
	/**
	 * Holds only 18 flags. showContext and showGoal are not included.
	 */
	public boolean[] toBooleanArray()
	{
		boolean[] b = new boolean[18];
		b[0] = showTitle;
		b[1] = showDescription;
		b[2] = showStartDate;
		b[3] = showLocation;
		b[4] = showContact;
		b[5] = showStatus;
		b[6] = showHoursWorked;
		b[7] = showActualHours;
		b[8] = showPercentCompleted;
		b[9] = showIcons;
		b[10] = showAlarmInfo;
		b[11] = showRepeatInfo;
		b[12] = showNotes;
		b[13] = showCategory;
		b[14] = showCompletionDate;
		b[15] = showShortTitle;
		b[16] = showCreationDate;
		b[17] = showTags;
		return b;
	}
	/**
	 * Null leaves every flag unchanged. An array shorter than 18 throws
	 * ArrayIndexOutOfBoundsException after setting the flags before the missing index. showContext
	 * and showGoal are never touched.
	 */
	public void fromBooleanArray(boolean[] b)
	{
		if (b != null)
		{
			showTitle = b[0];
			showDescription = b[1];
			showStartDate = b[2];
			showLocation = b[3];
			showContact = b[4];
			showStatus = b[5];
			showHoursWorked = b[6];
			showActualHours = b[7];
			showPercentCompleted = b[8];
			showIcons = b[9];
			showAlarmInfo = b[10];
			showRepeatInfo = b[11];
			showNotes = b[12];
			showCategory = b[13];
			showCompletionDate = b[14];
			showShortTitle = b[15];
			showCreationDate = b[16];
			showTags = b[17];
		}
	}
	public void savePreferences(String PREF_KEY, SharedPreferences sp) 
	{
		// Writes one character per flag, 20 in all. Position is the only key, so this order must
		// match the switch in loadPreferences.
		String s = (showTitle?"1":"0")+
		(showDescription?"1":"0")+
		(showStartDate?"1":"0")+
		(showLocation?"1":"0")+
		(showContact?"1":"0")+
		(showStatus?"1":"0")+
		(showHoursWorked?"1":"0")+
		(showActualHours?"1":"0")+
		(showPercentCompleted?"1":"0")+
		(showIcons?"1":"0")+
		(showAlarmInfo?"1":"0")+
		(showRepeatInfo?"1":"0")+
		(showNotes?"1":"0")+
		(showCategory?"1":"0")+
		(showCompletionDate?"1":"0")+
		(showShortTitle?"1":"0")+
		(showCreationDate?"1":"0")+
		(showTags?"1":"0")+
		(showContext?"1":"0")+
		(showGoal?"1":"0");
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(PREF_KEY, s);
		// commit writes synchronously and returns false on failure, which is only logged.
		if (!ed.commit()) 
		{
			Log.e(logTag,"savePreferences: Error, preference update failed!");
		}
	}
	
	public void loadPreferences(String PREF_KEY, SharedPreferences sp) {
		try 
		{	
			// The default has one character per flag and matches the field initializers: positions
			// 0, 3, 4, 5, 7 and 17 are '1', which sets title, location, contact, status, actual
			// hours and tags.
			String s = sp.getString(PREF_KEY, "10011101000000000100");
			char[] c = s.toCharArray();
			if (c != null)
			{
				// A shorter stored string sets only its leading flags and leaves the rest at their
				// current values. Characters past position 19 are ignored.
				for (int i=0;i<c.length; i++)
				{
					if (i >= 20) break;
					char c1 = c[i];
					// Any character other than '1' reads as false.
					boolean b = c1=='1'?true:false;
					switch (i)
					{
					case 0:
						showTitle = b;
						break;
					case 1:
						showDescription = b;
						break;
					case 2:
						showStartDate = b;
						break;
					case 3:
						showLocation = b;
						break;
					case 4:
						showContact = b;
						break;
					case 5:
						showStatus = b;
						break;
					case 6:
						showHoursWorked = b;
						break;
					case 7:
						showActualHours = b;
						break;
					case 8:
						showPercentCompleted = b;
						break;
					case 9:
						showIcons = b;
						break;
					case 10:
						showAlarmInfo = b;
						break;
					case 11:
						showRepeatInfo = b;
						break;
					case 12:
						showNotes = b;
						break;
					case 13:
						showCategory = b;
						break;
					case 14:
						showCompletionDate = b;
						break;
					case 15:
						showShortTitle = b;
						break;
					case 16:
						showCreationDate = b;
						break;
					case 17:
						showTags = b;
						break;
					case 18:
						showContext = b;
						break;
					case 19:
						showGoal = b;
						break;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// The failure is only logged. Flags already assigned keep their new values.
			Log.e(logTag,"loadPreferences: Error reading preferences:"+e);
		}
	}

}
