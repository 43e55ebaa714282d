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
	public boolean showDueDate = true;
	public boolean showPriority = true;
	public boolean showModified = true;
	
	/**
	 * The field picker's labels. Label i names the flag at position i of toBooleanArray and
	 * fromBooleanArray. Description and Notes both name the task's notes (its description text).
	 */
	public static String[] getFieldLabels(Context ctx)
	{
		String[] labels = new String[23];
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
		labels[18] = ctx.getString(PrimaryResourceIds.res_id_taskfields_duedate);
		labels[19] = ctx.getString(PrimaryResourceIds.res_id_taskfields_priority);
		labels[20] = ctx.getString(PrimaryResourceIds.res_id_taskfields_repeat);
		labels[21] = ctx.getString(PrimaryResourceIds.res_id_taskfields_creationdate);
		labels[22] = ctx.getString(PrimaryResourceIds.res_id_taskfields_modified);
		return labels;
	}
	
	/**
	 * Every flag, in the order of getFieldLabels.
	 */
	public boolean[] toBooleanArray()
	{
		boolean[] b = new boolean[23];
		b[0] = showTitle;
		b[1] = showDescription;
		b[2] = showLocation;
		b[3] = showStartDate;
		b[4] = showStatus;
		b[5] = showCategory;
		b[6] = showGoal;
		b[7] = showPercentCompleted;
		b[8] = showContext;
		b[9] = showTags;
		b[10] = showActualHours;
		b[11] = showContact;
		b[12] = showCompletionDate;
		b[13] = showNotes;
		b[14] = showHoursWorked;
		b[15] = showIcons;
		b[16] = showShortTitle;
		b[17] = showAlarmInfo;
		b[18] = showDueDate;
		b[19] = showPriority;
		b[20] = showRepeatInfo;
		b[21] = showCreationDate;
		b[22] = showModified;
		return b;
	}
	/**
	 * Sets every flag from an array in the order of getFieldLabels. Null leaves every flag
	 * unchanged. An array shorter than 23 throws ArrayIndexOutOfBoundsException after setting the
	 * flags before the missing index.
	 */
	public void fromBooleanArray(boolean[] b)
	{
		if (b != null)
		{
			showTitle = b[0];
			showDescription = b[1];
			showLocation = b[2];
			showStartDate = b[3];
			showStatus = b[4];
			showCategory = b[5];
			showGoal = b[6];
			showPercentCompleted = b[7];
			showContext = b[8];
			showTags = b[9];
			showActualHours = b[10];
			showContact = b[11];
			showCompletionDate = b[12];
			showNotes = b[13];
			showHoursWorked = b[14];
			showIcons = b[15];
			showShortTitle = b[16];
			showAlarmInfo = b[17];
			showDueDate = b[18];
			showPriority = b[19];
			showRepeatInfo = b[20];
			showCreationDate = b[21];
			showModified = b[22];
		}
	}
	public void savePreferences(String PREF_KEY, SharedPreferences sp) 
	{
		// Writes one character per flag, 23 in all. Position is the only key, so this order must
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
		(showGoal?"1":"0")+
		(showDueDate?"1":"0")+
		(showPriority?"1":"0")+
		(showModified?"1":"0");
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
			// The default has one character for each of the first 20 flags and matches the field
			// initializers: positions 0, 3, 4, 5, 7 and 17 are '1', which sets title, location,
			// contact, status, actual hours and tags. Due date, priority and modified, stored
			// after them, keep their initial values.
			String s = sp.getString(PREF_KEY, "10011101000000000100");
			char[] c = s.toCharArray();
			if (c != null)
			{
				// A shorter stored string sets only its leading flags and leaves the rest at their
				// current values. Characters past position 22 are ignored.
				for (int i=0;i<c.length; i++)
				{
					if (i >= 23) break;
					// Any character other than '1' reads as false.
					boolean b = c[i] == '1';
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
					case 20:
						showDueDate = b;
						break;
					case 21:
						showPriority = b;
						break;
					case 22:
						showModified = b;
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
