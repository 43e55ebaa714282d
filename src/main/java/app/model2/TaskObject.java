/*
 * Holds one task record in memory: it loads the record from a content-provider cursor or by record
 * ID, writes it back with an insert or an update, and deletes it. Setters mark the object dirty
 * and keep linked fields in step. setStatus, setPercentCompleted and setCompleted call each other
 * so that status, progress fraction and completion date agree. Due and completion dates are also
 * pushed into the DateRepeater and AlarmData members. Date text is read by parseDate and written
 * through formatters taken from a shared TimeDateSettings. Priority names and status strings come
 * from app resources, so most state-changing calls need a Resources or Context.
 */
package app.model2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galnerex.android.taskmanager.TaskContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.prefs.AppPreferences;

import app.res.PrimaryResourceIds;

import app.util.TaskManagerUtilities;

public class TaskObject {
	/**
	 * -1 means the task has no stored row; save inserts when it is -1 and updates otherwise, and
	 * deleteRecord does nothing for it.
	 */
	private int			recordId		= -1;						// Internal record ID of this task (from the database)
	/**
	 * Any value below 1 is replaced by initTaskId before saving; hasChildren matches this value
	 * against other rows' parent_task_id.
	 */
	private long		taskId			= 0L;						// Task ID used to link parent and child tasks
    private String 		title			= "";						// Title of the task
    private String 		category		= "";						// A category associated with the task
    private String		description		= "";						// A longer description/notes about the task
    private long		dueDate			= 0L;						// Date on which this task is due (0 means none is specified)
    /**
     * Used directly as an index into the priority-name array by priorityName; setPriorityFromName
     * only assigns values from 1 to 5 or from the default preference.
     */
    private int			priority		= 0;						// Priority from 1..5
    private long		completedDate	= 0L;						// Date on which the task was completed (0 means not completed)
    /**
     * This instance is kept for the object's whole life: setRepeat copies values into it and reset
     * only clears its dates.
     */
    private DateRepeater	repeat		= new DateRepeater();					// Information about whether/how often the task will repeat
	/**
	 * Unlike the repeater, this reference is replaced by setAlarmObject with the result of copy()
	 * on the given alarm.
	 */
	private AlarmData	alarm			= new AlarmData();			// Information about whether/how the user will be notified of this task
    private String		tags			= "";						// Tags associated with this task
    private long		startDate		= 0L;						// Date on which this task starts or started (0 means not started or not specified)
    private String		location		= "";
    private String		status			= "";						// Task status (started, active, waiting...)
    /**
     * Held as a fraction, clamped to 0.0..1.0 by setPercentCompleted; 1.0 goes with the completed
     * status, and setStatus caps an in-progress task at 0.99.
     */
    private double		percentCompleted = 0.0;						// Percentage completion of this task
    private String		contacts		= "";						// Contacts associated with this task
    private long		totalWork		= 0L;						// How much effort in milliseconds this task takes to complete (0 means unspecified)
    private long		actualWork		= 0L;						// How much effort in milliseconds has been spent on this task (0 means unspecified)
    private String		context			= "";						// General context - e.g. "Work", "Home", etc...
    private String		goal	    	= "";						// Goals to be achieved by doing this task
    private String      metaData        = "";                       // Any generic meta data to be associated with this task
    private boolean     flag            = false;                    // A general-purpose flag
    private int         sortOrder       = 0;                        // A manual indication of the sort order within a group of projects
	/**
	 * Holds the parent's taskId, not its recordId; a value above 0 marks the repeater as
	 * inherited.
	 */
	private long		parentTaskId	= 0L;
	/**
	 * Child count read from and written to the no_children column; copy sets it to 0 on the new
	 * task.
	 */
	private int			noChildren		= 0;
	private long		created			= 0L;						// Time at which this record was created
	private long		modified		= 0L;						// The last time the record was modified
	private boolean		dirty			= false;					// Flag to indicate whether the task has changed and requires saving
    /**
     * Lets setCompleted with restore=true put back the originally loaded completion time instead
     * of a new one. As a result, re-completing a loaded task keeps its stored date.
     */
    private	long		completedBackup	= 0L;                       // Completed date as loaded from the database
    private TimeDateSettings
						formats = new TimeDateSettings();           // Object to work out the date formats
    /**
     * These formatter fields are set from formats when the object is built and are refreshed only
     * by setFormats.
     */
    private SimpleDateFormat
					    dateTimeFormat = formats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.LONG_DATE_TIME); // The format used for creating date/time strings
    private SimpleDateFormat
					    timeFormat = formats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.TIME_ONLY);          // The format used when showing the time only
    private SimpleDateFormat
		                dateFormat = formats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DATE_ONLY);          // The format used when showing the date only
    /**
     * defaultHour and defaultMinute are applied by parseDate whenever the parsed text has no time
     * part, so a bare date means 23:59 on that day.
     */
    private int       defaultHour       = 23;                 // Default to the end of the day
    private int       defaultMinute     = 59;               // Default to the end of the day
    /**
     * Chooses which name set getThemeNames returns; it is not cleared by reset and not carried
     * over by copy.
     */
    private int			priorityNamesId	= 0;						// ID to indicate which set of priority names to use

    /**
     * Indexes the name array directly with priority, so the array must have an entry at that
     * position; priority 3 gives element 3.
     */
    private String priorityName(Resources resources)
    {
	    return TaskManagerUtilities.getThemeNames(resources, priorityNamesId)[priority];
    }

    // Make sure a task ID is set
    private void initTaskId()
    {
	    // A value below 1, including the 0 left by reset, gets an ID taken from the current clock
	    // minus a fixed offset, so later assignments get larger IDs.
	    if (taskId < 1L)
	    {
		    this.taskId = System.currentTimeMillis() - 1200000000000L;
	    }
    }

    /* Convert a date string (or a plain millisecond value) into the number
     * of milliseconds since 01/01, 1970
     */
    private Long parseDate(String dateString)
    {
        // Starting at 0 means empty text, "none", null and unparseable text all yield 0, which the
        // rest of the class treats as no date.
        Long newDate = 0L;

        try
        {
	        // A null string throws here and is caught below, so the result is 0.
	        if (!(dateString.equals("") || dateString.equals("none")))
	        {
		        // The time pattern is picked from the colon count and any 'M' (as in AM/PM). Two
		        // colons add seconds; an 'M' selects 12-hour h with an a marker, otherwise 24-hour
		        // H is used. For example, text with one colon and an M gets " h:mm a".
		        String timeFmt = "";
		        if ((dateString.indexOf(':') != -1))
		        {
			        if (dateString.indexOf(':') != dateString.lastIndexOf(':'))
			        {
				        // Date string has seconds value
				        if(dateString.indexOf('M') != -1)
				        {
					        timeFmt = " h:mm:ss a";
				        }
				        else
				        {
					        timeFmt = " H:mm:ss";
				        }
			        }
			        else if(dateString.indexOf('M') != -1)
			        {
				        timeFmt = " h:mm a";
			        }
			        else
			        {
				        timeFmt = " H:mm";
			        }
		        }

		        // A four-digit year followed by slashes selects the fixed year/month/day pattern,
		        // read in the settings' time zone.
		        if (dateString.matches("[0-9]{4}/[0-9]*/[0-9]*.*"))
		        {
			        SimpleDateFormat formatDate = new SimpleDateFormat(("yyyy/MM/dd" + timeFmt), Locale.getDefault());
			        formatDate.setTimeZone(formats.getTimeZone());
			        Date date = formatDate.parse(dateString);
			        // Date-only text gets the default 23:59 instead of midnight.
			        if (timeFmt.equals(""))
			        {
				        date.setHours(defaultHour);
				        date.setMinutes(defaultMinute);
			        }
			        if (date != null)
			        {
				        newDate = date.getTime();
			        }
		        }
		        else if (dateString.matches("[0-9]{4}-[0-9]*-[0-9]*.*"))
		        {
			        // The same handling for year-first dates separated by dashes.
			        SimpleDateFormat formatDate = new SimpleDateFormat(("yyyy-MM-dd" + timeFmt), Locale.getDefault());
			        formatDate.setTimeZone(formats.getTimeZone());
			        Date date = formatDate.parse(dateString);
			        if (timeFmt.equals(""))
			        {
				        date.setHours(defaultHour);
				        date.setMinutes(defaultMinute);
			        }
			        if (date != null)
			        {
				        newDate = date.getTime();
			        }
		        }
		        else if (dateString.contains("/") || dateString.contains("-") || dateString.contains("."))
		        {
			        Date date;
			        if (timeFmt.equals(""))
			        {
				        date = formats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DATE_ONLY).parse(dateString);
				        date.setHours(defaultHour);
				        date.setMinutes(defaultMinute);
			        }
			        else
			        {
				        SimpleDateFormat formatDate = new SimpleDateFormat((formats.getDateFormat() + timeFmt), Locale.getDefault());
				        formatDate.setTimeZone(formats.getTimeZone());
				        date = formatDate.parse(dateString);
			        }
			        if (date != null)
			        {
				        newDate = date.getTime();
			        }
		        }
		        else
		        {
			        // Text with no separator is taken as a raw millisecond count, which is the
			        // form save writes. A non-numeric string throws, is logged, and leaves 0.
			        newDate = Long.valueOf(dateString);
		        }
            }
        }
        catch (Exception e)
        {
            // Log this process
            Log.e("TaskObject", ("Error converting date to milliseconds: " + e));
        }

        // Return the converted date/time
        return newDate;
    }

    // **********************************************************************
    // This function will return the value associated with 'nameValue'
    // in the preferences. If none is set, it will return the value 'defaultValue'.
    // **********************************************************************
    private static String readStringPref(SharedPreferences prefs, String nameValue, String defaultValue)
    {
        // Start with the default value
        String value = defaultValue;

        // Android's getString throws if a non-string value is stored under the key; the catch then
        // keeps defaultValue.
        try
        {
	        // Try to read the saved preference
	        value = prefs.getString(nameValue, defaultValue);
        }
        catch (Exception e)
        {
            // Log the error but continue with the default value
            Log.e("TaskObject", ("prefReadStr: Error reading saved preference (" + nameValue + "): " + e));
        }

        // Return the preference value
        return value;
    }

    // **********************************************************************
    // Delete the database record with the given record ID
    // **********************************************************************
	public static int deleteRecord(Context context, final int recordId)
	{
		// Returns the number of rows the content resolver reports deleted.
		Log.i("TaskObject", ("deleting Record: (Record ID: " + String.valueOf(recordId) + ")"));
		int result = 0;

		// A negative ID means the task was never stored, so nothing is deleted and 0 is returned.
		if (recordId > -1)
		{
			// Delete the existing record
			Uri recordUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId);
			result = context.getContentResolver().delete(recordUri, null, null);
		}

		return result;
	}

	/**
	 * Reads the record ID from column 0 of the cursor's current row and deletes that record. A
	 * null cursor or a failed read leaves -1, which deleteRecord turns into a no-op that returns
	 * 0.
	 */
	public static int deleteRecordFromCursor(Context context, Cursor cursor)
	{
		int result = -1;

		if (cursor != null)
		{
			try
			{
				result = cursor.getInt(0);
			}
			catch (Exception e)
			{
				// Log the error
				Log.e("TaskObject", ("Error reading cursor data:" + e));
			}
		}

		result = deleteRecord(context, result);

		return result;
	}

	/**
	 * Maps the integer flag column to a boolean: any nonzero value is true.
	 */
	private void setFlagInt(int value)
	{
		setFlag(value != 0);
	}

	public boolean isFlag()
	{
		return flag;
	}

	private void setMetaData(String metaData)
	{
		this.metaData = (metaData != null ? metaData : "");
	}

    /**
     * Clamps the value to 0..1 and keeps the status consistent with it. At 0 or below, a completed
     * task goes back to not started. At 1 or above, the task is marked completed, which also
     * stamps a completion date through setStatus. Values in between move an empty, not-started or
     * completed status to in progress; for example, 0.5 on a completed task stores 0.5 and sets
     * status in progress.
     */
    public void setPercentCompleted(Resources resources, double percentCompleted)
    {
        if (percentCompleted <= 0.0D)
        {
            // The range is 0..1
            this.percentCompleted = 0.0;
            if (this.status.equals(resources.getString(PrimaryResourceIds.statusCompleted)))
            {
                // setStatus with not started also zeroes progress and clears any completion date.
                setStatus(resources, resources.getString(PrimaryResourceIds.statusNotStarted));
            }
        }
        else if (percentCompleted >= 1.0D)
        {
            // The range is 0..1
            this.percentCompleted = 1.0;
            // setStatus with completed forces 1.0 and stamps the current time as completion date
            // if none is set.
            setStatus(resources, resources.getString(PrimaryResourceIds.statusCompleted));
        }
	    else
        {
	        // Assigned before setStatus, because setStatus reads this field to cap progress at
	        // 0.99 and to choose its fallback status.
	        this.percentCompleted = percentCompleted;
	        if((this.status.equals(""))
					|| (this.status.equals(resources.getString(PrimaryResourceIds.statusNotStarted)))
					|| (this.status.equals(resources.getString(PrimaryResourceIds.statusCompleted))))
	        {
		        setStatus(resources, resources.getString(PrimaryResourceIds.statusInProgress));
	        }
        }
    }

    public String getGoal() {
        return this.goal;
    }

	/**
	 * No range check is made here; callers must keep the value within the priority-name array that
	 * priorityName indexes.
	 */
	public void setPriority(int priority)
    {
        this.priority = priority;
		dirty = true;
    }

    public String getLocation() {
        return this.location;
    }

    /* ******************************************************
     * Determine the value associated with the priority name
     */
    public void setPriorityFromName(final Context context, String priorityCode)
    {
        try
        {
	        String[] priorityNames = TaskManagerUtilities.getThemeNames(context.getResources(), priorityNamesId);
            boolean nameFound = false;

	        // Index 0 is skipped, so only names at positions 1 to 5 can match.
	        for (int i = 1; i < 6; i++)
	        {
		        if (priorityNames[i].equals(priorityCode))
		        {
			        setPriority(i);
			        nameFound = true;
			        break;
		        }
	        }
            if (!nameFound)
            {
	            try
	            {
		            setPriority(Integer.parseInt(readStringPref(AppPreferences.getDefaultPreferences(context), "default_priority_pref", "3")));
	            }
	            catch (Exception e)
	            {
		            Log.e("TaskObject", ("setPriority: Error setting priority default value: " + e));
		            setPriority(3);
	            }
            }
        }
        catch (Exception e)
        {
            // Log this error
            Log.e("TaskObject", ("setPriority: Error setting priority (" + priorityCode + "): " + e));
	        // Same fallback as the no-match path, reached when the name lookup itself fails.
	        try
	        {
		        setPriority(Integer.parseInt(readStringPref(AppPreferences.getDefaultPreferences(context), "default_priority_pref", "3")));
	        }
	        catch (Exception e2)
	        {
		        Log.e("TaskObject", ("setPriority: Error setting priority default value: " + e2));
		        setPriority(3);
	        }
        }
    }

    public Long getModified() {
        return this.modified;
    }

	public void setPriorityNamesId(int priorityNamesId)
	{
		this.priorityNamesId = priorityNamesId;
	}

    /**
     * Empty when modified is 0; otherwise formatted with the long date/time format.
     */
    public String getModifiedText() {
        String dateString = "";

        if (modified > 0L)
        {
            // Convert the modified time
            Date mdate = new Date(modified);
            dateString = dateTimeFormat.format(mdate);
        }

        return dateString;
    }

    public void setRecordId(int recordId)
    {
    	this.recordId = recordId;
		dirty = true;
    }

    public Long getRepeatDate() {
        Long repeatDate = repeat.getNextDate();

        return repeatDate;
    }

    /**
     * Updates the owned repeater from the given one through copyFrom, so the field keeps pointing
     * at the same instance; null clears that repeater's dates instead.
     */
    public void setRepeat(Resources resources, DateRepeater repeat)
    {
		if (repeat != null)
		{
			this.repeat.copyFrom(resources, repeat);
		}
		else
		{
			this.repeat.clearDates();
		}
		dirty = true;
    }

    public long getParentTaskId() {
        return this.parentTaskId;
    }

    public void setRepeatString(String repeatString)
    {
        // Loads repeat settings from their saved text form into the owned repeater.
        repeat.setSavedValues(repeatString);
		dirty = true;
	}

    public double getPercentCompleted() {
        return this.percentCompleted;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
	    dirty = true;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setStartDate(Long startDate)
    {
        // Truncates to whole minutes; for example, 90,061,500 ms gives 1,501 minutes and is stored
        // as 90,060,000. A null argument throws on unboxing.
        this.startDate = ((startDate / 60000) * 60000);
		dirty = true;
    }

    /**
     * Empty or unparseable text yields 0, which clears the start date.
     */
    public void setStartDateText(String startDateTimeString)
    {
    	setStartDate(parseDate(startDateTimeString));
    }

    public int getRecordId() {
        return this.recordId;
    }

    /**
     * A null or empty status falls back to in progress when progress is above 0, otherwise to not
     * started. The status then drives the other fields: not started zeroes progress and clears the
     * completion date. Completed forces 1.0 and stamps the current time if no date exists. In
     * progress caps 1.0 at 0.99 and clears the date. Any other string only changes the status.
     */
    public void setStatus(Resources resources, String status)
    {
        if ((status != null) && !status.equals(""))
        {
            this.status = status;
        }
	    else
        {
		    this.status = resources.getString((this.percentCompleted > 0.0D) ? PrimaryResourceIds.statusInProgress : PrimaryResourceIds.statusNotStarted);
        }
        if (this.status.equals(resources.getString(PrimaryResourceIds.statusNotStarted)))
        {
            this.percentCompleted = 0.0D;
            if (completedDate > 0)
            {
                // setCompleted calls back into setStatus at most once more; by then completedDate
                // already matches this status, so the chain stops.
                setCompleted(resources,0L,false);
            }
        }
        else if (this.status.equals(resources.getString(PrimaryResourceIds.statusCompleted)))
        {
            // Mark this task as fully completed
            this.percentCompleted = 1.0D;
            // setCompleted with restore=true puts back a loaded completion date in place of the
            // current time, when one exists.
            if (completedDate == 0)
            {
                // Set a completed date for this task
                setCompleted(resources,System.currentTimeMillis(), true);
            }
        }

	    else if (this.status.equals(resources.getString(PrimaryResourceIds.statusInProgress)))
        {
            // Full progress cannot go with in progress, so it drops to 0.99 and any completion
            // date is removed.
            if (percentCompleted == 1.0D)
            {
                percentCompleted = 0.99D;
                if (completedDate > 0)
                {
	                setCompleted(resources,0L,false);
                }
            }
        }
	    dirty = true;
    }

    public DateRepeater getRepeat() {
        return this.repeat;
    }

    public void setTags(String tags)
    {
    	this.tags = tags;
		dirty = true;
    }

    public String getRepeatString() {
        return repeat.serialize();
    }

    /**
     * A value below 1 is replaced at once by initTaskId, so passing 0 gives the task a fresh
     * clock-derived ID.
     */
    public void setTaskId(long taskId)
    {
    	this.taskId = taskId;
	    initTaskId();
	    dirty = true;
    }

    public void setTitle(String title)
    {
    	this.title = title;
		dirty = true;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public Long getStartDate() {
        return startDate;
    }

	// **********************************************************************
	// Pass in the date/time formats used in the application
	// **********************************************************************
	public void setFormats(TimeDateSettings formats)
	{
		this.formats = formats;
		// The cached formatters are refreshed here too; otherwise the getters would keep using the
		// formats set at construction.
		this.dateTimeFormat = formats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.LONG_DATE_TIME);
		this.timeFormat = this.formats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.TIME_ONLY);
		this.dateFormat = this.formats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DATE_ONLY);
		// The repeater and the current alarm get the same settings so their text matches this
		// task's.
		this.repeat.setDateFormats(this.formats);
		this.alarm.setFormatters(this.formats);
	}

    public String getStartDateText() {
        // Check if we have a date to return
        String dateString = "";

        // Date only; getStartDateTime and getStartTime give the date-time and time-only forms, and
        // all three return an empty string when no start date is set.
        if (startDate > 0L)
        {
            // Convert the date
            Date sdate = new Date (startDate);
            dateString = dateFormat.format(sdate);
        }

        return dateString;
    }

	/**
	 * Moves the due date to newDueDate, slides the start date by the same amount, and then reopens
	 * the task. For example, start 60,000 and due 3,660,000 give a gap of 3,600,000. With a new
	 * due date of 7,200,000, the start becomes 3,600,000. A negative gap counts as 0.
	 */
	public void shiftDates(Resources resources, long newDueDate)
	{
		// Keep the gap between the start date and the due date
		long duration = 0;
		// The gap is measured before setDueDate overwrites the due date; with no start or no due
		// date the gap stays 0.
		if((getStartDate() > 0) && (getDueDate() > 0))
		{
			duration = Math.max(getDueDate() - getStartDate(), 0);
		}
		setDueDate(newDueDate);
		// A task with no start date keeps none.
		if(getStartDate() > 0)
		{
			setStartDate(newDueDate - duration);
		}
		// Clears the completion date and forces not started with zero progress, so the shifted
		// task is open again.
		setCompleted(resources, 0L, false);
		setStatus(resources, resources.getString(PrimaryResourceIds.statusNotStarted));
	}

    public String getStartDateTime() {
        // Check if we have a date to return
        String dateString = "";

        if (startDate > 0L)
        {
            // Convert the date
            Date sdate = new Date (startDate);
            dateString = dateTimeFormat.format(sdate);
        }

        return dateString;
    }

    public String getStartTime() {
        // Check if we have a time to return
        String timeString = "";

        if (startDate > 0L)
        {
            // Convert the date
            Date sdate = new Date(startDate);
            timeString = timeFormat.format(sdate);
        }

        return timeString;
    }

    public void setTotalWork(long totalWork)
    {
    	this.totalWork = totalWork;
		dirty = true;
    }

	/**
	 * Passes the new time to the alarm's snooze; unlike most setters it does not set the dirty
	 * flag.
	 */
	public void setAlarmTime(final Context context, final long newTime)
	{
		this.alarm.snooze(context, newTime);
	}

    public String getStatus() {
        return this.status;
    }

    /* ************************************************************************************
     * Return a description of the task, showing the fields indicated by the fields
     * object
     * ************************************************************************************/
    public String buildDetailText(final Context context, TaskFieldsObject fields, String vertSep, String labelDiv)
    {
	    if (fields == null)
	    {
		    // Default to showing all values
		    fields = new TaskFieldsObject();
		    // All 23 entries are true, so every flag that fromBooleanArray sets is turned on.
		    fields.fromBooleanArray(new boolean[]
		                                {
			                                true, true, true, true, true, true, true, true, true, true, true,
			                                true, true, true, true, true, true, true, true, true, true, true, true
		                                });
	    }

	    if (labelDiv == null)
	    {
		    labelDiv = ": ";
	    }

	    if (vertSep == null)
	    {
		    vertSep = "\n";
	    }

	    StringBuffer detail = new StringBuffer();

	    detail.append(getTitle());

	    if (fields.showStatus)
	    {
		    String status = getStatus();
		    if (!status.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelStatus) + labelDiv + status);
		    }
	    }
	    if (fields.showStartDate)
	    {
		    String strDate = getStartDateTime();
		    if (!strDate.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelStartDate) + labelDiv + strDate);
		    }
	    }
	    if (fields.showDueDate)
	    {
		    String strDate = getDueDateTime();
		    if (!strDate.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelDueDate) + labelDiv + strDate);
		    }
	    }
	    if (fields.showCompletionDate)
	    {
		    String strDate = getCompletedText();
		    if (!strDate.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelCompleted) + labelDiv + strDate);
		    }
	    }
	    if (fields.showPriority)
	    {
		    // No emptiness check here; priorityName always produces the entry, using the name
		    // stored at the priority's index.
		    detail.append(vertSep + context.getString(PrimaryResourceIds.labelPriority) + labelDiv + priorityName(context.getResources()));
	    }
	    if (fields.showGoal)
	    {
		    String strGoal = getGoal();
		    if (!strGoal.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelGoal) + labelDiv + strGoal);
		    }
	    }
	    if (fields.showCategory)
	    {
		    String strCategory = getCategory();
		    if (!strCategory.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelCategory) + labelDiv + strCategory);
		    }
	    }
	    if (fields.showContext)
	    {
		    String strContext = getContext();
		    if (!strContext.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelContext) + labelDiv + strContext);
		    }
	    }
	    if (fields.showTags)
	    {
		    String strSharedFilenames = getTags();
		    if (!strSharedFilenames.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelTags) + labelDiv + strSharedFilenames);
		    }
	    }
	    if (fields.showLocation)
	    {
		    String strLocation = getLocation();
		    if (!strLocation.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelLocation) + labelDiv + strLocation);
		    }
	    }
	    if (fields.showContact)
	    {
		    String strContacts = getContacts();
		    if (!strContacts.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelContacts) + labelDiv + strContacts);
		    }
	    }
	    if (fields.showAlarmInfo)
	    {
		    // The alarm supplies its own status text; an empty result leaves the alarm entry out.
		    String strAlarmText = getAlarmText(context);
		    if (!strAlarmText.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelAlarm) + labelDiv + strAlarmText);
		    }
	    }

	    if (fields.showRepeatInfo)
	    {
		    String strRepeatText = getRepeatText(context.getResources());
		    if (!strRepeatText.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelRepeat) + labelDiv + strRepeatText);
		    }
	    }
	    if (fields.showPercentCompleted)
	    {
		    double perc = getPercentCompleted();
		    if (perc > 0)
		    {
			    // The stored fraction is shown as a percentage through Double.toString, so 0.25
			    // becomes "25.0%".
			    Double dval = perc * 100;
			    String strPercent = dval.toString() + "%";
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelPercentCompleted) + labelDiv + strPercent);
			}
	    }
	    if (fields.showHoursWorked)
	    {
		    // Milliseconds become whole seconds, then hours and leftover minutes. For example,
		    // 5,400,000 ms is 5,400 s, giving 1 hour and 30 minutes. Remaining seconds are
		    // dropped, so under a minute of work adds no entry.
		    long ltemp = getTotalWork() / 1000;
		    if (ltemp > 0)
		    {
			    String strTime = "";
			    Long leftHours = ltemp / 3600;
			    ltemp -= (leftHours * 3600);
			    Long leftMinutes = ltemp / 60;

			    if (leftHours > 0)
			    {
				    strTime += (leftHours.toString() + " " + context.getString(PrimaryResourceIds.unitHours) + " ");
			    }

			    if (leftMinutes > 0)
			    {
				    strTime += (leftMinutes.toString() + " " + context.getString(PrimaryResourceIds.unitMinutes));
			    }

			    if (!strTime.equals(""))
			    {
				    detail.append(vertSep + context.getString(PrimaryResourceIds.labelTotalWork) + labelDiv + strTime);
			    }
		    }
	    }
	    if (fields.showActualHours)
	    {
		    // The same hours and minutes split as for total work, applied to actual work.
		    long ltemp = getActualWork() / 1000;
		    if (ltemp > 0)
		    {
			    String strTime = "";
			    Long leftHours = ltemp / 3600;
			    ltemp -= (leftHours * 3600);
			    Long leftMinutes = ltemp / 60;

			    if (leftHours > 0)
			    {
				    strTime += (leftHours.toString() + " " + context.getString(PrimaryResourceIds.unitHours) + " ");
			    }

			    if (leftMinutes > 0)
			    {
				    strTime += (leftMinutes.toString() + " " + context.getString(PrimaryResourceIds.unitMinutes));
			    }

			    if (!strTime.equals(""))
			    {
				    detail.append(vertSep + context.getString(PrimaryResourceIds.labelActualWork) + labelDiv + strTime);
			    }
		    }
	    }
	    if (fields.showCreationDate)
	    {
		    String strCreated = getCreatedText();
		    if (!strCreated.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelCreated) + labelDiv + strCreated);
		    }
	    }
	    if (fields.showModified)
	    {
		    String strModified = getModifiedText();
		    if (!strModified.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelModified) + labelDiv + strModified);
		    }
	    }
	    // Description and notes share one entry, which is shown if either flag is set.
	    if (fields.showDescription || fields.showNotes)
	    {
		    String strDescription = getDescription();
		    if (!strDescription.equals(""))
		    {
			    detail.append(vertSep + context.getString(PrimaryResourceIds.labelDescription) + labelDiv + strDescription);
		    }
	    }

	    // Return the result as a string
	    return (detail.toString());
    }

	public String getTags()
	{
		return this.tags;
	}

	/**
	 * An open task is completed through setStatus, which also stamps the date and sets progress to
	 * 1.0. A completed task is reopened by clearing the date. That moves its status to in progress
	 * with progress 0.99, or to not started when progress was 0.
	 */
	public void toggleCompleted(Resources resources)
	{
		if(completedDate == 0)
		{
			setStatus(resources, resources.getString(PrimaryResourceIds.statusCompleted));
		}
		else
		{
			setCompleted(resources,0L, false);
		}
	}

    public long getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalWork() {
        return totalWork;
    }

    /**
     * Counts rows whose parent_task_id equals this task's taskId (not its record ID). Any failure,
     * including a null cursor, reports no children.
     */
    public boolean hasChildren(final Context context)
    {
	    boolean hasChildren = false;

	    try
	    {
		    // Read the task_id for this task
		    String taskId = Long.valueOf(getTaskId()).toString();

		    // The task ID is passed as a string selection argument and compared with the integer
		    // cast of the parent column.
		    Cursor resultCursor = context.getContentResolver().query(TaskContract.TasksTable.tasksUri, TaskContract.columns, "CAST(parent_task_id as INTEGER)=?", new String[]
		                                {taskId}, null);
		    // If there is a result, we have a child
		    hasChildren = (resultCursor.getCount() > 0);
		    resultCursor.close();
	    }
	    catch (Exception e)
	    {
	    	hasChildren = false;
	    }

	    return hasChildren;
    }

    public boolean isOverdue()
    {
        // A task with no due date (0) is never overdue.
        return dueDate > 0 && dueDate < System.currentTimeMillis();
    }

    /* ******************************************************************
     * Create and return a copy of the current task object
     * ******************************************************************/
    public TaskObject copy(Resources resources)
    {
	    // Builds the copy through the public setters so each linked update runs. The copy keeps
	    // recordId -1 and taskId 0, so save inserts it as a new row with a new task ID. Its
	    // created and modified times stay 0.
	    TaskObject newRecord = new TaskObject();

	    // Make sure we start off with nothing
	    newRecord.reset();

	    // Formats are applied before any date values are set on the new task.
	    newRecord.setFormats(formats);

	    // Copy the details from current task to the new object
	    // Copy the task specific details
	    newRecord.setTitle(this.title);
	    newRecord.setDueDate(this.dueDate);
	    newRecord.setPriority(this.priority);
	    newRecord.setDescription(this.description);
	    // The completion date is set before status and progress, which setStatus and
	    // setPercentCompleted may then adjust further.
	    newRecord.setCompleted(resources,this.completedDate, false);
	    newRecord.setCategory(this.category);
	    newRecord.setTags(this.tags);

	    // Record the details of the date repeater
	    newRecord.setRepeat(resources,this.repeat);

	    // Record the details of the alarm
	    newRecord.setAlarmObject(this.alarm);

	    // Set the other task fields
	    newRecord.setStartDate(this.startDate);
	    newRecord.setLocation(this.location);
	    newRecord.setStatus(resources, this.status);
	    newRecord.setPercentCompleted(resources, this.percentCompleted);
	    newRecord.setContacts(this.contacts);
	    newRecord.setTotalWork(this.totalWork);
	    newRecord.setActualWork(this.actualWork);
	    newRecord.setContext(this.context);
	    newRecord.setGoal(this.goal);
        newRecord.setMetaData(metaData);
        newRecord.setFlag(flag);
	    newRecord.setSortOrder(this.sortOrder);
	    newRecord.setParentTaskId(parentTaskId);
	    // Children are not copied, so the count starts at 0 even when the parent ID is copied.
	    newRecord.setNoChildren(0);

	    return (newRecord);
    }

    /* ******************************************************************
     * Delete the task from the database
     * ******************************************************************/
	public int deleteSelf(final Context context)
	{
		// Delete the record of this task
		int result = deleteRecord(context, this.recordId);

		// Only a successful delete resets recordId and clears dirty.
		if (result > 0)
		{
			// Indicate that there is no longer a current record
			this.recordId = -1;
			dirty = false;
		}

		// The alarm is told the current record ID: -1 after a successful delete, or the unchanged
		// ID otherwise.
		alarm.setRecordId(recordId);

		return result;
	}

	/**
	 * Resets the object, then reads the cursor's current row; the caller must have positioned the
	 * cursor. Core columns must exist, while task_id, context, goal, flag, meta_data, sort_order,
	 * parent_task_id and no_children are skipped when getColumnIndex returns -1. Returns the
	 * record ID, or -1 when the cursor is null or a read fails.
	 */
	public int loadFromCursor(Resources resources, Cursor c)
	{
		// Clear out all of the existing data
		reset();

		if (c != null)
		{
			// Load all of the current table details into this task
			try
			{
				final int task_id_col   = c.getColumnIndex("task_id");
				final int context_col   = c.getColumnIndex("context");
				final int goal_col	    = c.getColumnIndex("goal");
                final int flag_col      = c.getColumnIndex("flag");
                final int meta_data_col = c.getColumnIndex("meta_data");
                final int sort_order_col= c.getColumnIndex("sort_order");
                final int parent_task_id_column = c.getColumnIndex("parent_task_id");
                final int no_children_column = c.getColumnIndex("no_children");

				setRecordId(c.getInt(c.getColumnIndex("_id")));
				setTitle(c.getString(c.getColumnIndex("title")));
				// due_date holds either "none" or a millisecond number, as save writes it;
				// parseDate handles both.
				setDueDateText(c.getString(c.getColumnIndex("due_date")));
				setPriority(c.getInt(c.getColumnIndex("priority")));
				setDescription(c.getString(c.getColumnIndex("description")));
				setCategory(c.getString(c.getColumnIndex("category")));
				setTags(c.getString(c.getColumnIndex("tags")));
				this.repeat.setSavedValues(c.getString(c.getColumnIndex("repeat")));

				// Restore the alarm details
				alarm.restore(getRecordId(), getDueDate(), c.getString(c.getColumnIndex("alarm")));
				setStartDateText(c.getString(c.getColumnIndex("start_date")));
				setLocation(c.getString(c.getColumnIndex("location")));
				// Status is applied before progress and completion, because setPercentCompleted
				// and setCompleted may both rewrite it.
				setStatus(resources, c.getString(c.getColumnIndex("status")));
				setPercentCompleted(resources, c.getDouble(c.getColumnIndex("percent_completed")));
				setContacts(c.getString(c.getColumnIndex("contacts")));
				setTotalWork(c.getLong(c.getColumnIndex("total_work")));
				setActualWork(c.getLong(c.getColumnIndex("actual_work")));
				// restore=false keeps the stored value exactly; completedBackup then remembers it
				// for later setCompleted calls with restore=true.
				setCompleted(resources, c.getLong(c.getColumnIndex("completed")), false);
				completedBackup = completedDate;
				// The timestamps are assigned directly. Because the setters above set dirty, a
				// freshly loaded task is left marked dirty.
				created = c.getLong(c.getColumnIndex("created"));
				modified = c.getLong(c.getColumnIndex("modified"));
				if (task_id_col != -1)
				{
					// setTaskId replaces a stored value below 1 with a new clock-derived ID.
					setTaskId(c.getLong(task_id_col));
				}
				if (context_col != -1)
				{
					setContext(c.getString(context_col));
				}
				if (goal_col != -1)
				{
					setGoal(c.getString(goal_col));
				}
                if (flag_col != -1)
                {
                    setFlagInt(c.getInt(flag_col));
                }
                if (meta_data_col != -1)
                {
                    setMetaData(c.getString(meta_data_col));
                }
                if (sort_order_col != -1)
                {
                    setSortOrder(c.getInt(sort_order_col));
                }
                if (parent_task_id_column != -1)
                {
	                setParentTaskId(c.getLong(parent_task_id_column));
                }
                if (no_children_column != -1)
                {
	                setNoChildren(c.getInt(no_children_column));
                }
			}
			catch (Exception e)
			{
				// Log the error
				Log.e("TaskObject", "Error reading cursor data:" + e);
				// A failed read discards the partial load, so the object is not left half-filled
				// and the method returns -1.
				reset();
			}
		}
		return recordId;
	}

	public int loadById(Context context, int recordId)
	{
		reset();
		Uri recordUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId);
		Cursor cursor = context.getContentResolver().query(recordUri, TaskContract.columns, null, null, null);
		// When no row matches, the object stays in its reset state and -1 is returned.
		if (cursor.moveToFirst())
		{
			loadFromCursor(context.getResources(), cursor);
		}
		cursor.close();
		return this.recordId;
	}

	/**
	 * Clears every stored field back to its empty value. The formats, formatters, default time and
	 * priorityNamesId are kept, as are the repeater and alarm instances; only the repeater's dates
	 * are cleared and the alarm's IDs reset.
	 */
	public void reset()
	{
		recordId = -1;
		taskId = 0L;
		title = "";
		dueDate = 0L;
		priority = 0;
		completedDate = 0L;
		description = "";
		category = "";
		tags = "";
		repeat.clearDates();
		alarm.resetIds();
		created = 0L;
		modified = 0L;
		completedBackup = 0L;
		startDate = 0L;
		location = "";
		status = "";
		percentCompleted = 0.0;
		contacts = "";
		totalWork = 0L;
		actualWork = 0L;
		context = "";
		goal = "";
		metaData = "";
		flag = false;
		sortOrder = 0;
		parentTaskId = 0L;
		noChildren = 0;
		dirty = false;
	}


	public long getActualWork() {
        return this.actualWork;
    }

	/**
	 * Writes all fields through the content resolver, inserting when recordId is -1 and updating
	 * otherwise. Returns the record ID, or -1 when the insert or update fails.
	 */
	public int save(final Context context)
	{
		ContentValues values = new ContentValues();
		int result;

		// Make sure we have a task id
		initTaskId();

		// Set up the insert/update values
		values.put("task_id", getTaskId());
		values.put("title", title);
		// A zero date is written as "none", which parseDate turns back into 0 on load.
		if (dueDate == 0)
		{
			values.put("due_date", "none");
		}
		else
		{
			values.put("due_date", dueDate);
		}
		values.put("priority", priority);
		values.put("description", description);
		// Unlike the other dates, the completion date is written as a raw number even when it is
		// 0.
		values.put("completed", completedDate);
		values.put("category", category);
		values.put("tags", tags);
		values.put("repeat", repeat.serialize());

		// Save the alarm fields
		values.put("alarm", alarm.getSavedValues());

		if (startDate == 0)
		{
			values.put("start_date", "none");
		}
		else
		{
			values.put("start_date", startDate);
		}
		values.put("location", location);
		values.put("status", status);
		values.put("contacts", contacts);
		values.put("total_work", totalWork);
		values.put("actual_work", actualWork);
		values.put("context", getContext());
		values.put("goal", goal);
        values.put("flag", flag);
        values.put("meta_data", metaData);
        values.put("sort_order", sortOrder);
		values.put("parent_task_id", parentTaskId);
		values.put("no_children", noChildren);
		values.put("percent_completed", percentCompleted);

		if (recordId == -1)
		{
			// There is no current record, create a new record
			try
			{
				Uri recordUri = context.getContentResolver().insert(TaskContract.TasksTable.tasksUri, values);
				// A null URI leaves recordId at -1 and the task dirty, so -1 is returned.
				if (recordUri != null)
				{
					// The new row's ID is taken from the second path segment of the returned URI;
					// for example, a path like /<table>/42 yields 42.
					recordId = Integer.parseInt( recordUri.getPathSegments().get(1));
					dirty = false;
				}
			}
			catch (Exception e)
			{
				// Log this error
				Log.e("TaskObject", ("saveRecord: Error creating new record:" + e));
				// Also covers a path segment that is not a number, so a failed insert returns -1.
				recordId = -1;
			}
		}
		else
		{
			// The record already exists, just attempt to update
			try
			{
				Uri recordUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId);
				context.getContentResolver().update(recordUri, values, null, null);
				// dirty clears as soon as update returns without throwing.
				dirty = false;
			}
			catch (Exception e)
			{
				// Log this error
				Log.e("TaskObject", ("saveRecord: Error saving record:" + e));
				// An update failure returns at once, leaving recordId and the alarm's record ID
				// unchanged.
				return -1;
			}
		}

		Log.i("TaskObject", ("saveRecord: (Record ID: " + String.valueOf(recordId) + ") (Task ID: " + String.valueOf(taskId) + ")"));
		result = recordId;

		// Update the alarm record/attributes
		alarm.setRecordId(result);

		return result;
	}

	public AlarmData getAlarm()
	{
		return alarm;
	}

	public void setActualWork(long actualWork)
	{
		this.actualWork = actualWork;
		dirty = true;
	}

	public int getAlarmType() {
        return this.alarm.getScheduleType().getCode();
    }

    /* ******************************************************************
     * Function will set the details of the current task from the alarm
     * field.
     * ******************************************************************/
	public void setAlarm(String source)
	{
		// Parse the details of the alarm
		alarm.parseSavedValues(source);

		dirty = true;
	}

	public String getAlarmText(final Context context)
	{
		return alarm.getStatusText(context);
	}

	/* ******************************************************************
     * Function will copy the given alarm into the current task.
     * ******************************************************************/
	public void setAlarmObject(final AlarmData newAlarm)
	{
		// The result of copy() is stored, not the caller's object; null resets the current alarm's
		// IDs instead.
		if (newAlarm != null)
		{
			alarm = newAlarm.copy();
		}
		else
		{
			alarm.resetIds();
		}
		dirty = true;
	}

	public String getAlarmString() {
		return this.alarm.getSavedValues();
	}

	public void setCategory(String category)
    {
        this.category = category;
		dirty = true;
    }

    public long getAlarmOffset() {
        return this.alarm.getNextAlarmTime();
    }

    public void setNoChildren(int value)
    {
	    noChildren = value;
	    dirty = true;
    }

    public String getCategory() {
        return this.category;
    }

	/**
	 * With restore=true and a nonzero date, a nonzero completedBackup replaces the given date. For
	 * example, a loaded 5,000 and a call with the current time keep 5,000. The repeater gets the
	 * resulting date. A zero date reopens a completed task and caps full progress at 0.99; a
	 * nonzero date forces completed status.
	 */
	public void setCompleted(Resources resources, long completedDate, boolean restore)
	{
		if (restore && (completedDate > 0L) && (completedBackup > 0L))
		{
			this.completedDate = completedBackup;
		}
		else
		{
			this.completedDate = completedDate;
		}
		repeat.setCompletedDate(this.completedDate);
		if (this.completedDate == 0)
		{
			// Check if this task was previously completed
			if (status.equals(resources.getString(PrimaryResourceIds.statusCompleted)))
			{
				// The reopened status depends on progress: any progress above 0 gives in progress,
				// otherwise not started.
				setStatus(resources, resources.getString((percentCompleted > 0.0D) ? PrimaryResourceIds.statusInProgress : PrimaryResourceIds.statusNotStarted));
			}
			if(percentCompleted == 1.0D)
			{
				// setPercentCompleted with 0.99 also moves an empty or not-started status to in
				// progress.
				setPercentCompleted(resources, 0.99D);
			}
		}
		else
		{
			// setStatus sees the nonzero completedDate and does not call back here.
			setStatus(resources, resources.getString(PrimaryResourceIds.statusCompleted));
		}
		dirty = true;
	}

	public Long getCompleted() {
        return this.completedDate;
    }

	// Set the completed date and time from the given date string
	public void setCompletedFromText(Resources resources, String value)
	{
		// Uses the restore path, so a task loaded with a completion date keeps it; empty text
		// gives 0 and reopens the task.
		setCompleted(resources, parseDate(value), true);
	}

    public String getCompletedDateText() {
        String dateString = "";

        // The three completion getters differ only in format: date only here, date and time in
        // getCompletedText, time only in getCompletedTime. Each returns an empty string while the
        // task is open.
        if (completedDate > 0L)
        {
            // Convert the date
            Date cdate = new Date(completedDate);
            dateString = dateFormat.format(cdate);
        }

        return dateString;
    }

	public void setContacts(String value)
	{
		this.contacts = (value != null ? value : "");
		dirty = true;
	}

    public String getCompletedText() {
        String dateString = "";

        if (completedDate > 0L)
        {
            // Convert the date
            Date cdate = new Date(completedDate);
            dateString = dateTimeFormat.format(cdate);
        }

        return dateString;
    }

	public void setContext(String value)
	{
		this.context = (value != null ? value : "");
		dirty = true;
	}

    public String getCompletedTime() {
        String timeString = "";

        if (completedDate > 0L)
        {
            // Convert the date
            Date cdate = new Date(completedDate);
            timeString = timeFormat.format(cdate);
        }

        return timeString;
    }

	public void setRepeatType(int repeatType)
    {
        repeat.setFrequency(repeatType);
		dirty = true;
    }

    public String getContacts() {
        return this.contacts;
    }

	/**
	 * Fills a new task from preferences, with separate fallbacks so one bad preference does not
	 * stop the others. The order is: a time of day, coded start and due offsets, not-started
	 * status, priority, text fields, alarm, repeat and total work.
	 */
	public void setDefaultValues(Context context)
	{
		try
		{
			int hour;
			int minute;
			int daysFromTodayStart;
			int daysFromTodayDue;
			long newDate;

			// Default values from the preferences
			String dateString;
			SharedPreferences prefs = AppPreferences.getDefaultPreferences(context);

			// Read the default time of day for the task
			try
			{
				// The time preference is "H:mm"-style text; "9:30" gives hour 9 and minute 30. A
				// missing colon or non-numeric part falls back to 23:59.
				dateString = prefs.getString("default_time_pref", "23:59");
				hour = Integer.parseInt(dateString.split(":")[0]);
				minute = Integer.parseInt(dateString.split(":")[1]);
			}
			catch (Exception e)
			{
				Log.e("TaskObject", "setDefaultValues: Error reading default time: " + e);
				hour = 23;
				minute = 59;
			}

			try
			{
				// Read the default start date offset for the task
				dateString = prefs.getString("start_date_default_offset_pref", "0");
				if (dateString.equals(""))
				{
					dateString = "0";
				}
				// The offsets are option codes, not day counts: 0 gives no date and 1 gives today.
				// Codes 2, 3 and 4 add 1, 2 and 3 days, 5 adds a week, 6 adds two weeks and 7 adds
				// a month. Any other value also leaves no date.
				daysFromTodayStart = Integer.parseInt(dateString);
			}
			catch (Exception e)
			{
				Log.e("TaskObject", "setDefaultValues: Error reading default start date: " + e);
				daysFromTodayStart = 0;
			}

			try
			{
				// Read the default due date offset for the task
				dateString = prefs.getString("due_date_default_offset_pref", "0");
				if (dateString.equals(""))
				{
					dateString = "0";
				}
				daysFromTodayDue = Integer.parseInt(dateString);
			}
			catch (Exception e)
			{
				Log.e("TaskObject", "setDefaultValues: Error reading default due date: " + e);
				daysFromTodayDue = 0;
			}

			// Set the default start date
			Calendar today = new GregorianCalendar();
			today.setTimeInMillis(System.currentTimeMillis());
			today.set(Calendar.HOUR_OF_DAY, hour);
			today.set(Calendar.MINUTE, minute);
			// Milliseconds keep their current value, but setStartDate and setDueDate truncate to
			// whole minutes.
			today.set(Calendar.SECOND, 0);

			switch (daysFromTodayStart)
			{
				case 0:
					break;

				case 1:
					newDate = today.getTimeInMillis();
					setStartDate(newDate);
					break;

				case 2:
					today.add(Calendar.DAY_OF_YEAR, 1);
					newDate = today.getTimeInMillis();
					setStartDate(newDate);
					break;

				case 3:
					today.add(Calendar.DAY_OF_YEAR, 2);
					newDate = today.getTimeInMillis();
					setStartDate(newDate);
					break;

				case 4:
					today.add(Calendar.DAY_OF_YEAR, 3);
					newDate = today.getTimeInMillis();
					setStartDate(newDate);
					break;

				case 5:
					today.add(Calendar.DAY_OF_YEAR, 7);
					newDate = today.getTimeInMillis();
					setStartDate(newDate);
					break;

				case 6:
					today.add(Calendar.DAY_OF_YEAR, 14);
					newDate = today.getTimeInMillis();
					setStartDate(newDate);
					break;

				case 7:
					today.add(Calendar.MONTH, 1);
					newDate = today.getTimeInMillis();
					setStartDate(newDate);
					break;

				default:
					break;
			}

			// Calculate the due date
			today.setTimeInMillis(System.currentTimeMillis());
			today.set(Calendar.HOUR_OF_DAY, hour);
			today.set(Calendar.MINUTE, minute);
			today.set(Calendar.SECOND, 0);

			switch (daysFromTodayDue)
			{
				case 0:
					break;

				case 1:
					newDate = today.getTimeInMillis();
					setDueDate(newDate);
					break;

				case 2:
					today.add(Calendar.DAY_OF_YEAR, 1);
					newDate = today.getTimeInMillis();
					setDueDate(newDate);
					break;

				case 3:
					today.add(Calendar.DAY_OF_YEAR, 2);
					newDate = today.getTimeInMillis();
					setDueDate(newDate);
					break;

				case 4:
					today.add(Calendar.DAY_OF_YEAR, 3);
					newDate = today.getTimeInMillis();
					setDueDate(newDate);
					break;

				case 5:
					today.add(Calendar.DAY_OF_YEAR, 7);
					newDate = today.getTimeInMillis();
					setDueDate(newDate);
					break;

				case 6:
					today.add(Calendar.DAY_OF_YEAR, 14);
					newDate = today.getTimeInMillis();
					setDueDate(newDate);
					break;

				case 7:
					today.add(Calendar.MONTH, 1);
					newDate = today.getTimeInMillis();
					setDueDate(newDate);
					break;

				default:
					break;
			}

			try
			{
				// Not started also zeroes progress and clears any completion date.
				setStatus(context.getResources(), context.getString(PrimaryResourceIds.statusNotStarted));
			}
			catch (Exception e)
			{
				Log.e("TaskObject", "setDefaultValues: Error setting status value: " + e);
				setPriority(3);
			}

			// Default priority
			try
			{
				// The stored text must be an integer; otherwise the catch uses 3.
				setPriority(Integer.parseInt(readStringPref(prefs, "default_priority_pref", "3")));
			}
			catch (Exception e)
			{
				Log.e("TaskObject", "setDefaultValues: Error setting priority default value: " + e);
				setPriority(3);
			}

			// The default goal is used if one is not given
			setGoal(readStringPref(prefs, "default_goal_pref", ""));

			// Default category tag
			setCategory(readStringPref(prefs, "default_category_pref", context.getString(PrimaryResourceIds.uncategorised)));

			// Default context tag
			setContext(readStringPref(prefs, "default_context_pref", ""));

			// Default location
			setLocation(readStringPref(prefs, "default_location_pref", ""));

			// Default contacts
			setContacts(readStringPref(prefs, "default_contact_pref", ""));

			// Default alarm
			setAlarm(readStringPref(prefs, "default_alarm_pref", ""));

			// Default repeat settings
			setRepeatString(readStringPref(prefs, "default_repeating_task_pref", ""));

			// Default total work, given in hours
			try
			{
				String totalWork = readStringPref(prefs, "default_total_work_pref", "0");
				if (totalWork.equals(""))
				{
					totalWork = "0";
				}
				// The preference is in hours; multiplying by 3.6E06 converts it to milliseconds,
				// so "1.5" gives 5,400,000.
				setTotalWork((Float.valueOf(Float.parseFloat(totalWork)
						* 3.6E06F).longValue()));
			}
			catch (Exception e)
			{
				Log.e("TaskObject", "createNewTask: Error setting Total Work from default value: " + e);
				setTotalWork(0L);
			}
		}
		catch (Exception e)
		{
			// Log the error
			Log.e("TaskObject", ("createNewTask: Error setting default values: " + e));
		}
		// dirty is set even when the outer try fails partway through.
		dirty = true;
	}

	public String getContext() {
        return this.context;
    }

	public void setDescription(String value)
    {
        this.description = value;
		dirty = true;
    }

    public Long getCreated() {
        return this.created;
    }

	/**
	 * Truncates to whole minutes like setStartDate, then passes the stored value to the repeater
	 * and as the alarm's expiry time so both follow the due date. A null argument throws on
	 * unboxing.
	 */
	public void setDueDate(Long dueDate)
    {
        this.dueDate = ((dueDate / 60000) * 60000);
        this.repeat.setDueDate(this.dueDate);

		alarm.setExpiryTime(this.dueDate);
		dirty = true;
    }

    public String getCreatedText() {
        String dateString = "";

        if (created > 0L)
        {
            // Convert the created time
            Date cdate = new Date(created);
            dateString = dateTimeFormat.format(cdate);
        }

        return dateString;
    }

    public void setDueDateText(String dueDateTimeString)
    {
		// Empty or unparseable text gives 0, which also sets the repeater's due date and the
		// alarm's expiry to 0.
		setDueDate(parseDate(dueDateTimeString));
    }

	public int getRepeatType() {
        return repeat.getFrequency().getCode();
    }

	/** ************************************************************************
	 * Function will apply the given status to the alarm settings, using the
	 * given date and time text where a date is required.
	 *  ************************************************************************/
	public void applyStatusDates(final Resources resources, String status, String dateText, String timeText)
	{
		// An "on" status in either resource spelling (case-insensitive), or an empty status, sets
		// schedule type code 1 with a time parsed from the date and time text, but only when
		// dateText is not empty. An "off" status sets code 1 with time 0. Any other status only
		// marks the task dirty.
		if (status.equalsIgnoreCase(resources.getString(PrimaryResourceIds.dateAlarmOn))
				|| status.equalsIgnoreCase(resources.getString(PrimaryResourceIds.dateAlarmOnAlt))
				|| status.equals(""))
		{
			// Check whether the date text is specified
			if (!dateText.equals(""))
			{
				alarm.setScheduleTypeCode(1);
				// Date and time are joined with a space. An empty timeText leaves no colon, so
				// parseDate reads a date only and applies 23:59.
				alarm.setFixedTime(parseDate(dateText + " " + timeText));
			}
		}
		else if (status.equalsIgnoreCase(resources.getString(PrimaryResourceIds.dateAlarmOff))
				|| status.equalsIgnoreCase(resources.getString(PrimaryResourceIds.dateAlarmOffAlt)))
		{
			alarm.setScheduleTypeCode(1);
			alarm.setFixedTime(0L);
		}
		dirty = true;
	}

	public String getRepeatText(Resources resources) {
        return repeat.describeLong(resources);
    }

    public String getDescription() {
        return this.description;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
	    dirty = true;
    }

    public Long getDueDate() {
        return dueDate;
    }

	public void setGoal(String value)
	{
		this.goal = (value != null ? value : "");
		dirty = true;
	}

    public String getDueDateText() {
        // Check if we have a date to return
        String dateString = "";

        // Date only; getDueDateTime and getDueTime give the other two forms, and all three are
        // empty when no due date is set.
        if (dueDate > 0L)
        {
            // Convert the date
            Date ddate = new Date(dueDate);
            dateString = dateFormat.format(ddate);
        }

        return dateString;
    }

	public void setLocation(String value)
	{
		this.location = (value != null ? value : "");
		dirty = true;
	}

    public String getDueDateTime() {
        // Check if we have a date to return
        String dateString = "";

        if (dueDate > 0L)
        {
            // Convert the date
            Date ddate = new Date (dueDate);
            dateString = dateTimeFormat.format(ddate);
        }

        return dateString;
    }

    public String getDueTime() {
        // Check if we have a date to return
        String timeString = "";

        if (dueDate > 0L)
        {
            // Convert the date
            Date ddate = new Date(dueDate);
            timeString = timeFormat.format(ddate);
        }

        return timeString;
    }

	public void setParentTaskId(long parentTaskId)
    {
        this.parentTaskId = parentTaskId;
	    // A parent ID above 0 marks the repeater as inherited; 0 or below clears that.
	    repeat.setInherited(parentTaskId > 0L);
	    dirty = true;
    }

}
