/*
 * Holds the task list's display choices as public fields: which fields to show, plus fonts, sizes,
 * styles, the note line limit and colors. readPreferences overwrites them from the app's shared
 * preferences. The initializers apply until that call; afterwards each field holds its stored
 * value or the fallback passed to the getter. Every read sits in one try block, so a failure stops
 * loading at that point and is only logged.
 */
package app.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.prefs.AppPreferences;
import app.res.ColorResIds;

public class TaskListDisplaySettings {
	public boolean showPriorityTab = true;
	public boolean showDueTimeAndDate = false;
	public boolean showDueDateDayOfWeek = false;
	public boolean showStartDate = false;
	public boolean showLocation = false;
	public boolean showContact = false;
	public boolean showStatus = false;
	public boolean showHoursWorked = false;
	public boolean showActualHours = false;
	public boolean showPercentCompleted = false;
	public boolean showIcons = true;
	public boolean showAlarmInfo = false;
	public boolean showRepeatInfo = false;
	public boolean showNotes = true;
	public boolean showCategory = true;
	public boolean showCompletionDate = true;
	public boolean shortTaskTitle = true;	
	public boolean showCreationDate = false;	    
	public boolean showTags = false;	    
	public boolean showContext = false;	    	    
	public boolean showGoal = false;	    	    
	//ListViews
	public int checkboxPref = 5;
	public int titleFont = 1;
	public int duedateFont = 0;
	public int additionTextFont = 0;
	/**
	 * Sizes are longs, and readPreferences parses them from stored strings.
	 */
	public long titleFontSize = 15;
	public long duedateFontSize = 13;
	public long additionTextFontSize = 11;
	/**
	 * The initializer for titleStyle and duedateStyle is 1, but readPreferences falls back to 0
	 * for an absent key. A read with no stored style therefore changes both to 0.
	 */
	public int titleStyle = 1;
	public int duedateStyle = 1;
	public int additionTextStyle = 0;
	public int noteMaxLines = 3;
	/**
	 * The same literal is the fallback in readPreferences. The other colors fall back to color
	 * resources instead of these initializers.
	 */
	public int backgroundColor = 0xf5f5f5f5;
	public int textColor = 0xff000000;
	public int completedTextColor = 0xff7f7f7f;
	public int pastDueTextColor = 0xffcc0000;
	public int pastDueTodayTextColor = 0xff800080;
	public int todayTextColor = 0xff0000cc;
	public int startedTextColor = 0xff00802b;
	public int alarmPastTextColor = 0xffef6300;
	
	public void readPreferences(Context ctx)	
	{
		try 
		{
			SharedPreferences sp = AppPreferences.getPreferences(ctx);
			// Turning null into an exception sends control to the catch below, so every field
			// keeps its current value.
			if (sp == null) throw new Exception("Error: SharedPreferences sp is null");
			
			// Each getter returns its fallback when the key is absent. A key stored with a
			// different type throws ClassCastException, which ends loading at that line.
			showPriorityTab = sp.getBoolean("tasklist_show_priority_tab", true);  
			showStartDate = sp.getBoolean("tasklist_show_start_date", false);  
			showLocation = sp.getBoolean("tasklist_show_location", false);  
			showContact = sp.getBoolean("tasklist_show_contact", false);  
			showStatus = sp.getBoolean("tasklist_show_status", false); 
			showHoursWorked = sp.getBoolean("tasklist_show_hours_worked", false);  
			showActualHours = sp.getBoolean("tasklist_show_actual_hours", false); 
			showPercentCompleted = sp.getBoolean("tasklist_show_percent_completed", false); 
			showIcons = sp.getBoolean("tasklist_show_icons", true); 
			showAlarmInfo = sp.getBoolean("tasklist_show_alarm_info", false); 
			showRepeatInfo = sp.getBoolean("tasklist_show_repeat_info", false); 
			showNotes = sp.getBoolean("tasklist_show_notes", true);
			showCategory = sp.getBoolean("tasklist_show_category", true);			
			showCompletionDate = sp.getBoolean("tasklist_show_completion_date", true); 
			shortTaskTitle = sp.getBoolean("tasklist_short_task_title", true);
			showCreationDate = sp.getBoolean("tasklist_show_creation_date", false); 
			showTags = sp.getBoolean("tasklist_show_tags", false);
			showContext = sp.getBoolean("tasklist_show_context", false); 
			showGoal = sp.getBoolean("tasklist_show_goal", false); 
			// parseInt and parseLong throw NumberFormatException on a non-numeric stored string.
			// The fields above are then already updated, while this one and all later ones keep
			// their old values.
			titleFont = Integer.parseInt(sp.getString("title_font", "1"));
			duedateFont = Integer.parseInt(sp.getString("duedate_font", "0"));
			additionTextFont = Integer.parseInt(sp.getString("addition_text_font", "0"));
			titleFontSize = Long.parseLong(sp.getString("title_font_size", "15"));
			duedateFontSize = Long.parseLong(sp.getString("duedate_font_size", "13"));
			additionTextFontSize = Long.parseLong(sp.getString("addition_text_font_size", "11"));
			
			titleStyle = sp.getInt("pref_listview_title_style", 0);
			duedateStyle = sp.getInt("pref_listview_duedate_style", 0);
			additionTextStyle = sp.getInt("pref_listview_addition_text_style", 0);
			checkboxPref = Integer.parseInt(sp.getString("tasklist_checkbox_pref", "5"));
			showDueTimeAndDate = sp.getBoolean("tasklist_show_due_time_and_date_pref", false);
			showDueDateDayOfWeek = sp.getBoolean("tasklist_show_due_date_day_of_week_pref", false);      
			noteMaxLines = Integer.parseInt(sp.getString("note_maxlines", "3"));
			backgroundColor = sp.getInt("tasklist_background_color_pref", 0xf5f5f5f5);
			// Color fallbacks are looked up from the context's resources on each call. An absent
			// key therefore takes the resource color, not the field's initializer.
			textColor = sp.getInt("tasklist_text_color_pref", ctx.getResources().getColor(ColorResIds.text_color));
			completedTextColor = sp.getInt("tasklist_completed_task_text_color_pref", ctx.getResources().getColor(ColorResIds.task_completed_text_color));
			pastDueTextColor = sp.getInt("tasklist_pastdue_text_color_pref", ctx.getResources().getColor(ColorResIds.task_pastdue_text_color));
			pastDueTodayTextColor = sp.getInt("tasklist_pastdue_today_text_color_pref", ctx.getResources().getColor(ColorResIds.task_pastdue_today_text_color));
			todayTextColor = sp.getInt("tasklist_today_text_color_pref", ctx.getResources().getColor(ColorResIds.task_today_text_color));
			startedTextColor = sp.getInt("tasklist_started_text_color_pref", ctx.getResources().getColor(ColorResIds.task_started_text_color));
			alarmPastTextColor = sp.getInt("tasklist_alarm_past_text_color_pref", ctx.getResources().getColor(ColorResIds.alarm_past_text_color));			
		} 
		catch (Exception e) 
		{
			// Logging is the only handling: the caller is not told, and the object may be left
			// partly updated.
			Log.e("TaskListDisplaySettings","readPreferences: Error reading preferences: "+e);
		}
	}
}
