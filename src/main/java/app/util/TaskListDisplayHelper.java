/*
 * Fills one task row's list item view from the current row of a database cursor, showing, styling
 * or hiding each field according to the user's display settings. initialize must run first: it
 * reads the display settings, builds a TimeDateSettings from preferences and hands it to
 * applyDateFormats, then loads the field labels and the priority colors. bindView then reads
 * fields by fixed column positions, picks one text color from the completion state, and styles
 * every visible TextView through applyTextStyle, prefixing values with the loaded labels. Clicks
 * on the priority tab and the completion check box both report the row value from column 0 to the
 * supplied OnItemClickListener.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model2.AlarmData;
import app.model2.DateRepeater;
import app.model2.TaskListDisplaySettings;
import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;
import app.res.StringResIds;
import app.res.ViewResIds;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class helps display the task list.
 */

public class TaskListDisplayHelper
{
    /**
     * The task list display settings.
     */
    private TaskListDisplaySettings settings = new TaskListDisplaySettings();
    /**
     * Starts as a default provider whose formats seed the three fields below; applyDateFormats
     * replaces it, and bindView also passes it to AlarmData so the alarm status text uses the same
     * formats as the dates.
     */
    private TimeDateSettings dateFormatProvider = new TimeDateSettings();

    /**
     * Provides the date only format to show on the screen.
     */
    private SimpleDateFormat dateOnlyFormat = this.dateFormatProvider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DATE_ONLY);

    /**
     * Provides the long date/time format to show on the screen.
     */
    private SimpleDateFormat longDateTimeFormat = this.dateFormatProvider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.LONG_DATE_TIME);


    /**
     * Provides the date/time format to show on the screen.
     */
    private SimpleDateFormat splitDateTimeFormat = this.dateFormatProvider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.SPLIT_DATE_TIME);


    /**
     * The note label.
     */
    private String noteLabel;

    /**
     * The completion date label.
     */
    private String completionDateLabel;

    /**
     * The category label.
     */
    private String categoryLabel;

    /**
     * The repeat label.
     */
    private String repeatLabel;

    /**
     * The alarm label.
     */
    private String alarmLabel;

    /**
     * The start date label.
     */
    private String startDateLabel;

    /**
     * The location label.
     */
    private String locationLabel;
    
    /**
     * The status label.
     */
    private String statusLabel;
    
    /**
     * The percent complete label.
     */
    private String percentCompleteLabel;
    
    /**
     * The contact label.
     */
    private String contactLabel;
    
    /**
     * The total work label.
     */
    private String totalWorkLabel;

    /**
     * The actual work label.
     */
    private String actualWorkLabel;
    
    /**
     * The tags label.
     */
    private String tagsLabel;

    /**
     * The context label.
     */
    private String contextLabel;
    
    /**
     * The goal label.
     */
    private String goalLabel;
    
    /**
     * The creation date label.
     */
    private String creationDateLabel;
    
    /**
     * The modified date label.
     */
    private String modifiedDateLabel;
    
    
    
    
    
    /**
     * The priority tab color 1.
     */
    private int priorityColor1;
    
    /**
     * The priority tab color 2.
     */
    private int priorityColor2;
    
    /**
     * The priority tab color 3.
     */
    private int priorityColor3;
    
    /**
     * The priority tab color 4.
     */
    private int priorityColor4;
    
    /**
     * The priority tab color 5.
     */
    private int priorityColor5;
    
    /**
     * The priority tab color 6.
     */
    private int priorityColor6;
    
    
    
    
    




    /**
     * Set the date format
     * @param provider The TimeDateSettings provider
     */
    public void applyDateFormats(TimeDateSettings provider) 
    {
        // Assigned first because the following lines read the formats through this field; if the
        // order were swapped they would come from the old provider while dateOnlyFormat came from
        // the new one.
        this.dateFormatProvider = provider;

        try
        {
            // Reads a setting loaded by readPreferences, which is why initialize reads the
            // settings before calling this method; called earlier, the default settings decide
            // between the day-of-week and plain formats.
            if (this.settings.showDueDateDayOfWeek)
            {
                this.dateOnlyFormat = provider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DAY_DATE);
                this.longDateTimeFormat = this.dateFormatProvider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DAY_LONG_DATE_TIME);
                this.splitDateTimeFormat = this.dateFormatProvider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DAY_SPLIT_DAY_TIME);
            }
            else
            {
                this.dateOnlyFormat = provider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DATE_ONLY);
                this.longDateTimeFormat = this.dateFormatProvider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.LONG_DATE_TIME);
                this.splitDateTimeFormat = this.dateFormatProvider.getDateTimeFormat(TimeDateSettings.DateFormatStyle.SPLIT_DATE_TIME);
            }
        }
        catch (Exception ex)
        {
            // On a failure, formats assigned before the exception keep their new values and the
            // rest keep the previous ones, so the three formats may come from different styles.
            LogHelper.logError("DisplayTaskListHelper", "setTimeDateSettings: Error setting the date format: " + ex);
        }
    }
    
    


    
    /*
     * Setup cursor columns.
     */
    private final int taskIdColumn = 1;
    /**
     * Zero-based positions in the cursor's projection; bindView reads every field by position
     * rather than by name, so the query that builds the cursor must return its columns in exactly
     * this order. Column 0 is read separately as the row value passed to the click listener.
     */
    private final int titleColumn = 2;
    private final int dueDateColumn = 3;
    private final int priorityColumn = 4;
    private final int descriptionColumn = 5;
    private final int completedColumn = 6;
    private final int categoryColumn = 7;
    private final int tagsColumn = 8;
    private final int repeatColumn = 9;
    private final int alarmColumn = 10;
    private final int startDateColumn = 11;
    private final int locationColumn  = 12;
    private final int statusColumn = 13;
    private final int percentCompletedColumn = 14;
    private final int contactsColumn = 15;
    private final int totalWorkColumn = 16;
    private final int actualWorkColumn = 17;
    private final int contextColumn = 18;
    private final int goalColumn = 19;
    private final int flagColumn = 20;
    private final int parentTaskIdColumn = 23;
    private final int createdColumn = 26;
    private final int modifiedColumn = 25;





    /**
     * Load the user's named labels
     * @param context The context to use.
     */
    private void loadLabels(Context context)
    {
        // Labels come from the app's shared preferences, so each user-renamed field name shows in
        // the list.
        SharedPreferences sharedPref = AppPreferences.getPreferences(context);

        // Each read pairs a preference key with the localized resource string passed as the
        // fallback; bindView then writes the label, a space and the field value into the matching
        // view.
        this.noteLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_note", context.getString(PrimaryResourceIds.labelNote));
        this.completionDateLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_completion_date", context.getString(PrimaryResourceIds.labelCompletionDate));
        this.categoryLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_category", context.getString(PrimaryResourceIds.labelCategory));
        this.repeatLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_repeat", context.getString(PrimaryResourceIds.labelRepeat));
        this.alarmLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_alarm", context.getString(PrimaryResourceIds.labelAlarm));
        this.startDateLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_start_date", context.getString(PrimaryResourceIds.labelStartDate));
        this.locationLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_location", context.getString(PrimaryResourceIds.labelLocation));
        this.statusLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_status", context.getString(PrimaryResourceIds.labelStatus));
        this.percentCompleteLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_per_comp", context.getString(PrimaryResourceIds.labelPercentComplete));
        this.contactLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_contact", context.getString(PrimaryResourceIds.labelContact));
        this.totalWorkLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_total_wrk", context.getString(PrimaryResourceIds.labelTotalWork));
        this.actualWorkLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_actual_wrk", context.getString(PrimaryResourceIds.labelActualWork));
        this.tagsLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_tags", context.getString(PrimaryResourceIds.labelTags));
        this.contextLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_context", context.getString(PrimaryResourceIds.labelContext));
        this.goalLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_name_goal", context.getString(PrimaryResourceIds.labelGoal));
        this.creationDateLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_creation_date", context.getString(PrimaryResourceIds.labelCreationDate));
        this.modifiedDateLabel = PrefUtils.readStringPref(sharedPref, "pref_fld_modified_date", context.getString(PrimaryResourceIds.labelModifiedDate));
    }
    
    
    
    
    
    /**
     * Apply column text style properties
     * @param column The column to apply properties to
     * @param color The color of the text
     * @param fontSize The font size
     * @param fontFace The font face
     * @param fontStyle The font style
     */
    private void applyTextStyle(TextView column, int color, float fontSize, int fontFace, int fontStyle)
    {
        // Layouts may lack a given view, so a missing one is skipped rather than styled.
        if (column == null)
            return;
            
        
        // bindView hides fields with GONE when they have nothing to show, so styling makes the
        // view visible again when a later row does have a value.
        column.setVisibility(View.VISIBLE);
        column.setTextColor(color);
        
        // A negative size leaves the current text size unchanged; for example the creation date
        // passes additionTextFontSize - 2, so an additional size of 1 gives -1 and the size is not
        // touched.
        if (fontSize >= 0)
            column.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        
        int style = fontStyle;

        // Style values 0 to 3 match Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC; anything else,
        // such as 5 or -1, falls back to 0, normal.
        if (fontStyle > 3 || fontStyle < 0)
            style = 0;

        Typeface typeface = null;
        
        // Face 1 is sans serif, 2 serif and 3 monospace; every other value, 0 included, reaches
        // the default branch, which falls through to the shared Typeface.DEFAULT assignment.
        switch (fontFace)
        {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
                
            case 2:
                typeface = Typeface.SERIF;
                break;
                
            case 3:
                typeface = Typeface.MONOSPACE;
                break;
                
            default:
            case 0:
                typeface = Typeface.DEFAULT;
        }
        
        // The style is applied on top of the chosen family, so a face of 2 with style 1 gives a
        // bold serif.
        column.setTypeface(typeface, style);
    }





    /**
     * Loads priority colors
     * @param context The context to use.
     */
    private void loadPriorityColors(Context context)
    {
        // Resolved once here and reused for every bound row; colors 1 to 5 match task priorities 1
        // to 5.
        this.priorityColor1 = ContextCompat.getColor(context, StringResIds.priority1);
        this.priorityColor2 = ContextCompat.getColor(context, StringResIds.priority2);
        this.priorityColor3 = ContextCompat.getColor(context, StringResIds.priority3);
        this.priorityColor4 = ContextCompat.getColor(context, StringResIds.priority4);
        this.priorityColor5 = ContextCompat.getColor(context, StringResIds.priority5);
        // The tab background color, used in bindView as the tab color for any priority outside 1
        // to 5.
        this.priorityColor6 = ContextCompat.getColor(context, StringResIds.priorityTabBackground);
    }
    
    
    
    
    
    /**
     * Bind the cursor data to the view.
     * @param view The list item view
     * @param context The context to use
     * @param cursor The cursor to bind
     * @param listener The tab item click listener
     */
    public void bindView(View view, final Context context, Cursor cursor, final OnItemClickListener listener)
    {
        // A null cursor binds nothing and only logs a warning, leaving the view as it was.
        if (cursor != null)
        {
            // Any value above zero marks the task as completed; it drives the completed text
            // color, the strikethrough on title and due date, the check box state and whether the
            // alarm icon shows.
            long completedMillis = cursor.getLong(completedColumn);
            // Read once and captured as final so both click listeners below report this row's
            // value, not whatever row the cursor points at when the click happens.
            final int position = cursor.getInt(0);
            
            // One color is chosen for the whole row and passed to every applyTextStyle call; the
            // due date may override it afterwards.
            int textColor = this.settings.textColor;
            
            if (completedMillis > 0)
                textColor = this.settings.completedTextColor;
            
            LinearLayout llListItem = view.findViewById(ViewResIds.listItemLayout);

            if (llListItem != null)
                llListItem.setBackgroundColor(this.settings.backgroundColor);

            TextView textTaskTitle = view.findViewById(ViewResIds.taskTitle);
            
            if (textTaskTitle != null)
            {
                // Styling comes before setText, and the strikethrough below must come after
                // setText, since it wraps the text already in the view.
                this.applyTextStyle(textTaskTitle, textColor, this.settings.titleFontSize, this.settings.titleFont, this.settings.titleStyle);
                textTaskTitle.setText(cursor.getString(titleColumn));
                
                // A short title is limited to two lines ending in an ellipsis; otherwise only the
                // ellipsis is cleared.
                if (this.settings.shortTaskTitle)
                {
                    textTaskTitle.setMaxLines(2);
                    textTaskTitle.setEllipsize(TextUtils.TruncateAt.END);
                }
                else
                {
                    textTaskTitle.setEllipsize(null);
                }
                
                if (completedMillis > 0)
                {
                    // Setting the text again as SPANNABLE is what makes the cast on the next line
                    // valid, since getText then returns a Spannable.
                    textTaskTitle.setText(textTaskTitle.getText(), TextView.BufferType.SPANNABLE );
                    Spannable spannable = (Spannable) textTaskTitle.getText();
                    // The span covers the whole title, from 0 to its length.
                    spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                                    
                }
            }

            long startedMillis = cursor.getLong(startDateColumn);
            TextView textStartDate = view.findViewById(ViewResIds.startDate);

            if (textStartDate != null)
            {
                // Only values above 1 count as a real start date, so 0 and 1 both hide the field.
                if (this.settings.showStartDate && startedMillis > 1)
                {
                    try
                    {
                        Date started = new Date(startedMillis);

                        this.applyTextStyle(textStartDate, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                        // The long date/time format chosen in applyDateFormats, with or without
                        // the day of week.
                        textStartDate.setText(this.startDateLabel + " " + this.longDateTimeFormat.format(started));
                    }
                    catch (Exception ex)
                    {
                        LogHelper.logError("DisplayTaskListHelper", "bindView: ERROR Setting the start date: " + ex);
                        textStartDate.setVisibility(View.GONE);
                    }
                }
                else
                {
                    textStartDate.setVisibility(View.GONE);
                }
            }


            ImageView ivAlarm = view.findViewById(ViewResIds.alarmIcon);
            TextView textAlarm = view.findViewById(ViewResIds.alarmText);
            // Stays 0 unless alarm data is parsed below, and 0 turns off the alarm color check in
            // the due date section.
            long nextAlarmTime = 0;

            // Alarm data is parsed only when an alarm icon or alarm text could be shown; otherwise
            // both views are hidden in the else branch.
            if (this.settings.showIcons || this.settings.showAlarmInfo) 
            {
                try
                {
                    AlarmData alarmData = new AlarmData();

                    // The saved alarm string and the due date as expiry time are set before asking
                    // for the next alarm time, which depends on both.
                    alarmData.parseSavedValues(cursor.getString(alarmColumn));
                    alarmData.setExpiryTime(cursor.getLong(dueDateColumn));

                    nextAlarmTime = alarmData.getNextAlarmTime();

                    if (ivAlarm != null)
                    {
                        // The icon shows only for tasks not yet completed whose alarm is still
                        // pending, and only when icons are enabled.
                        if (this.settings.showIcons && completedMillis == 0 && alarmData.isAlarmPending())
                            ivAlarm.setVisibility(View.VISIBLE);
                        else
                            ivAlarm.setVisibility(View.GONE);
                    }

                    if (textAlarm != null)
                    {
                        if (this.settings.showAlarmInfo)
                        {
                            // Formatters are set before the status text is built so the text uses
                            // the current date formats.
                            alarmData.setFormatters(this.dateFormatProvider);
                            String alarmOn = alarmData.getStatusText(context);

                            // Empty or whitespace-only status text hides the alarm line instead of
                            // showing the label alone.
                            if (alarmOn == null || alarmOn.trim().equals(""))
                            {
                                textAlarm.setVisibility(View.GONE);
                            }
                            else
                            {
                                this.applyTextStyle(textAlarm, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                                textAlarm.setText(this.alarmLabel + " " + alarmOn);
                            }
                        }
                        else
                        {
                            textAlarm.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // If parsing or formatting throws, the alarm views keep whatever visibility
                    // they had before this bind.
                    LogHelper.logError("DisplayTaskListHelper", "bindView: Error setting alarm: " + ex);
                }
            }
            else
            {
                try
                {
                    if (ivAlarm != null)
                        ivAlarm.setVisibility(View.GONE);

                    if (textAlarm != null)
                        textAlarm.setVisibility(View.GONE);
                }
                catch (Exception ex)
                {
                    LogHelper.logError("DisplayTaskListHelper", "bindView: Error hiding alarm: " + ex);
                }
            }

            TextView textDueDate = view.findViewById(ViewResIds.dueDate);

            if (textDueDate != null)
            {
                try
                {
                    // Styled first so every bind resets the color to the row color; the branches
                    // below may then replace it with a due-state color.
                    this.applyTextStyle(textDueDate, textColor, this.settings.duedateFontSize, this.settings.duedateFont, this.settings.duedateStyle);
                    
                    long duedateMillis = cursor.getLong(dueDateColumn);

                    // Zero or negative means no due date; the view stays visible with empty text.
                    if (duedateMillis > 0)
                    {
                        Date duedate = new Date(duedateMillis);
                        
                        // Chooses between the split date/time format and the date-only format from
                        // applyDateFormats.
                        if (this.settings.showDueTimeAndDate)
                            textDueDate.setText(this.splitDateTimeFormat.format(duedate));
                        else
                            textDueDate.setText(this.dateOnlyFormat.format(duedate));
                        
                        // Completed tasks get a strikethrough and keep the row color, with no
                        // due-state coloring.
                        if (completedMillis > 0)
                        {
                            textDueDate.setText(textDueDate.getText(), TextView.BufferType.SPANNABLE );
                            Spannable spannable = (Spannable) textDueDate.getText();
                            spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else
                        {
                            // The current time, compared with the due date to pick a color.
                            Date datetoday = new Date();
                            
                            // Due time already passed. Clearing the hours and minutes of now tests
                            // whether the due time was earlier today: due 09:00 today with now
                            // 14:00 gives now at 00:00 today, which is not after 09:00, so the
                            // due-today color; due 18:00 yesterday stays before it, so the
                            // past-due color.
                            if (datetoday.after(duedate))
                            {
                                // Past due
                                
                                // Check for due today
                                datetoday.setHours(0);
                                datetoday.setMinutes(0);
                                
                                if (datetoday.after(duedate))
                                {
                                    // Really past due
                                    textDueDate.setTextColor(this.settings.pastDueTextColor);
                                }
                                else
                                {
                                    // Due today
                                    textDueDate.setTextColor(this.settings.pastDueTodayTextColor);
                                }
                            }
                            else
                            {
                                // Due time still ahead. The text was formatted earlier, so
                                // changing duedate here only affects the comparison: due 20:00
                                // today with now 14:00 becomes 00:00 today, now is after it, so
                                // the today color; due 10:00 tomorrow becomes 00:00 tomorrow and
                                // moves on to the alarm and start checks.
                                duedate.setHours(0);    // Clear the time
                                duedate.setMinutes(0);
                                
                                if (datetoday.after(duedate))
                                {
                                    // Due today
                                    textDueDate.setTextColor(this.settings.todayTextColor);
                                }
                                else if (nextAlarmTime > 0 && (nextAlarmTime < datetoday.getTime()))
                                {
                                    // Future due date whose next alarm time has already passed;
                                    // this check wins over the started color.
                                    textDueDate.setTextColor(this.settings.alarmPastTextColor);
                                }
                                else if (startedMillis > 0 && (startedMillis < datetoday.getTime()))
                                {
                                    // Future due date, no passed alarm, and a start date already
                                    // reached; if none of these branches match, the row color set
                                    // above remains.
                                    textDueDate.setTextColor(this.settings.startedTextColor);
                                }
                            }
                        }
                    }
                    else
                    {
                        textDueDate.setText("");
                    }
                }
                catch (Exception ex)
                {
                    LogHelper.logError("DisplayTaskListHelper", "bindView: Error setting the due date: " + ex);
                }
            }


            // The optional colored tab beside the row, which also acts as a click target.
            LinearLayout tabPriority = view.findViewById(ViewResIds.priorityTab);

            if (tabPriority != null)
            {
                if (this.settings.showPriorityTab)
                {
                    // The tab background color is set first as the fallback, then replaced for
                    // priorities 1 to 5; any other priority, such as 0, keeps it.
                    tabPriority.setBackgroundColor(this.priorityColor6);
                    tabPriority.setVisibility(View.VISIBLE);
                    
                    // The listener receives the column 0 value; what a click does is left to the
                    // caller.
                    tabPriority.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            listener.onItemClick(position);
                        }
                    });
                    
                    try
                    {
                        // Priority is read only here, inside the try, so an unreadable value just
                        // leaves the fallback color and logs an error.
                        switch (cursor.getInt(priorityColumn))
                        {
                            case 1:

                                tabPriority.setBackgroundColor(this.priorityColor1);
                                break;

                            case 2:

                                tabPriority.setBackgroundColor(this.priorityColor2);
                                break;

                            case 3:

                                tabPriority.setBackgroundColor(this.priorityColor3);
                                break;

                            case 4:

                                tabPriority.setBackgroundColor(this.priorityColor4);
                                break;

                            case 5:

                                tabPriority.setBackgroundColor(this.priorityColor5);
                                break;
                        }
                    }
                    catch (Exception ex)
                    {
                        LogHelper.logError("DisplayTaskListHelper", "bindView: Error setting the priority tab: " + ex);
                    }
                }
                else
                {
                    tabPriority.setVisibility(View.GONE);
                }
            }

            CheckBox chkComplete = view.findViewById(ViewResIds.completeCheckBox);
            
            if (chkComplete != null)
            {
                // Checked state follows completion every bind, so a view reused for an unfinished
                // task is unchecked again.
                if (completedMillis > 0)
                    chkComplete.setChecked(true);
                else
                    chkComplete.setChecked(false);
                
                // Same listener and value as the priority tab, so both targets report the same
                // row.
                chkComplete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        listener.onItemClick(position);
                    }
                });
                
                // Zero hides the check box; any other value is used as an index into
                // IconTables.iconSizes and IconTables.iconIds, so it must be within both arrays.
                if (this.settings.checkboxPref != 0)
                {
                    chkComplete.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams params = chkComplete.getLayoutParams();

                    // The icon size is scaled by screen density and then floored at 26 pixels:
                    // size 24 at density 2.0 gives 48, while size 12 at density 1.0 gives 12,
                    // raised to 26.
                    float factor = context.getResources().getDisplayMetrics().density;
                    int dpWidth = (int)(IconTables.iconSizes[this.settings.checkboxPref] * factor);

                    if (dpWidth < 26)
                        dpWidth = 26;

                    params.width = dpWidth;
                    chkComplete.setLayoutParams(params);
                    // The drawable comes from the same index as the width, so size and icon stay
                    // matched.
                    chkComplete.setButtonDrawable(IconTables.iconIds[this.settings.checkboxPref]);
                }
                else
                {
                    chkComplete.setVisibility(View.GONE);
                }
            }
            
            TextView textNote = view.findViewById(ViewResIds.note);
            
            if (textNote != null)
            {
                String note = cursor.getString(descriptionColumn);
                
                // Hidden when notes are off or the note is null or empty.
                if (this.settings.showNotes && note != null && !note.equals(""))
                {
                    this.applyTextStyle(textNote, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textNote.setText(this.noteLabel + " " + note);
                    // More than two lines clears the ellipsis; at two or fewer the view keeps
                    // whatever ellipsize it already had.
                    textNote.setMaxLines(this.settings.noteMaxLines);
                    
                    if (this.settings.noteMaxLines > 2)
                        textNote.setEllipsize(null);
                }
                else
                {
                    textNote.setVisibility(View.GONE);
                }
            }

            TextView textCompleteDate = view.findViewById(ViewResIds.completionDate);

            if (textCompleteDate != null)
            {
                // As with the start date, only values above 1 count as a completion time.
                if (this.settings.showCompletionDate && completedMillis > 1)
                {
                    try
                    {
                        Date completed = new Date(completedMillis);
                        
                        this.applyTextStyle(textCompleteDate, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                        textCompleteDate.setText(this.completionDateLabel + " " + this.longDateTimeFormat.format(completed));
                    }
                    catch (Exception ex)
                    {
                        LogHelper.logError("DisplayTaskListHelper", "bindView: Error setting the completed date: " + ex);
                        textCompleteDate.setVisibility(View.GONE);
                    }
                }
                else
                {
                    textCompleteDate.setVisibility(View.GONE);
                }
            }


            // Read for every row, before checking whether the dates are shown.
            long creationMillis = cursor.getLong(createdColumn);
            long modifiedMillis = cursor.getLong(modifiedColumn);

            TextView textCreationModifiedDates = view.findViewById(ViewResIds.creationModifiedDates);

            if (textCreationModifiedDates != null)
            {
                // Both dates share one view, joined by a slash, each with its own label.
                if (this.settings.showCreationDate)
                {
                    try
                    {
                        Date creationDate = new Date(creationMillis);
                        Date modifiedDate = new Date(modifiedMillis);

                        // Shown two sizes smaller than the other additional text, in italics
                        this.applyTextStyle(textCreationModifiedDates, textColor, this.settings.additionTextFontSize - 2, this.settings.additionTextFont, 2);
                        textCreationModifiedDates.setText(this.creationDateLabel + " " + this.longDateTimeFormat.format(creationDate) + " / " +
                                this.modifiedDateLabel + " " + this.longDateTimeFormat.format(modifiedDate));
                    }
                    catch (Exception ex)
                    {
                        LogHelper.logError("DisplayTaskListHelper", "bindView: Error setting the creation date: " + ex);
                        textCreationModifiedDates.setVisibility(View.GONE);
                    }
                }
                else
                {
                    textCreationModifiedDates.setVisibility(View.GONE);
                }
            }

            TextView textCategory = view.findViewById(ViewResIds.category);

            if (textCategory != null)
            {
                String category = cursor.getString(categoryColumn);

                if (this.settings.showCategory && category != null && !category.equals(""))
                {
                    this.applyTextStyle(textCategory, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textCategory.setText(this.categoryLabel + " " + category);
                }
                else
                {
                    textCategory.setVisibility(View.GONE);
                }
            }


            ImageView ivRepeat = view.findViewById(ViewResIds.repeatIcon);
            TextView textRepeat = view.findViewById(ViewResIds.repeatText);

            try
            {
                // Set the icon and text for recurring tasks

                String repeatRule = cursor.getString(repeatColumn);

                // Null or empty rules hide both the repeat icon and text in the else branch.
                if (repeatRule != null && !repeatRule.equals(""))
                {
                    // Only the first character of the rule decides; '0' and '1' are treated as not
                    // repeating and hide both views, any other code shows them.
                    char repeatCode = repeatRule.charAt(0);

                    if (repeatCode == '0' || repeatCode == '1')
                    {
                        if (ivRepeat != null)
                            ivRepeat.setVisibility(View.GONE);

                        if (textRepeat != null)
                            textRepeat.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (ivRepeat != null)
                        {
                            if (this.settings.showIcons)
                                ivRepeat.setVisibility(View.VISIBLE);
                            else
                                ivRepeat.setVisibility(View.GONE);
                        }

                        if (textRepeat != null)
                        {
                            if (this.settings.showRepeatInfo)
                            {
                                // The repeater needs the saved rule, the due date and whether the
                                // task is inherited, which is true when the parent task id column
                                // holds a value above zero.
                                Long dueMillis = cursor.getLong(dueDateColumn);
                                long inherited = cursor.getLong(parentTaskIdColumn);
                                DateRepeater repeater = new DateRepeater();

                                repeater.setSavedValues(repeatRule);
                                repeater.setDueDate(dueMillis);
                                repeater.setInherited(inherited > 0);

                                this.applyTextStyle(textRepeat, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                                // The long description is built from the app resources, so it
                                // follows the device language.
                                textRepeat.setText(this.repeatLabel + " " + repeater.describeLong(context.getResources()));
                            }
                            else
                            {
                                textRepeat.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                else
                {
                    if (ivRepeat != null)
                        ivRepeat.setVisibility(View.GONE);

                    if (textRepeat != null)
                        textRepeat.setVisibility(View.GONE);
                }
            }
            catch (Exception ex)
            {
                // A failure here leaves both repeat views as they were before this bind.
                LogHelper.logError("DisplayTaskListHelper", "bindView: Error setting repeating task: " + ex);
            }
            
            
            
            TextView textLocation = view.findViewById(ViewResIds.location);
            
            if (textLocation != null)
            {
                String location = cursor.getString(locationColumn);
                
                // Hidden when locations are off or the value is null or empty.
                if (this.settings.showLocation && location != null && !location.equals(""))
                {
                    this.applyTextStyle(textLocation, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textLocation.setText(this.locationLabel + " " + location);
                }
                else
                {
                    textLocation.setVisibility(View.GONE);
                }
            }
            
            
            TextView textStatus = view.findViewById(ViewResIds.status);
            
            if (textStatus != null)
            {
                String status = cursor.getString(statusColumn);
                
                // Hidden when status is off or the value is null or empty.
                if (this.settings.showStatus && status != null && !status.equals(""))
                {
                    this.applyTextStyle(textStatus, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textStatus.setText(this.statusLabel + " " + status);
                }
                else
                {
                    textStatus.setVisibility(View.GONE);
                }
            }


            TextView textPercent = view.findViewById(ViewResIds.percentComplete);

            if (textPercent != null)
            {
                // The column stores a fraction that is scaled by 100 and truncated: 0.456 becomes
                // 45, and anything below 0.01 becomes 0, which hides the view.
                double dPercentCompleted = cursor.getDouble(percentCompletedColumn);
                Integer percentCompleted = (int) (100 * dPercentCompleted);
                
                if (this.settings.showPercentCompleted && percentCompleted > 0)
                {
                    this.applyTextStyle(textPercent, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textPercent.setText(this.percentCompleteLabel + " " + percentCompleted.toString() + "%");
                }
                else
                {
                    textPercent.setVisibility(View.GONE);
                }
            }
            
            
            TextView textContact = view.findViewById(ViewResIds.contact);
            
            if (textContact != null)
            {
                String contact = cursor.getString(contactsColumn);
                
                // Hidden when contacts are off or the value is null or empty.
                if (this.settings.showContact && contact != null && !contact.equals(""))
                {
                    this.applyTextStyle(textContact, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textContact.setText(this.contactLabel + " " + contact);
                }
                else
                {
                    textContact.setVisibility(View.GONE);
                }
            }


            TextView textTotalHours = view.findViewById(ViewResIds.totalWork);

            if (textTotalHours != null)
            {
                // The column stores milliseconds, divided down to whole seconds; 5,430,000 ms
                // gives 5430 s, split below into 1 hour and (5430 - 3600) / 60 = 30 minutes.
                long totalWorked = cursor.getLong(totalWorkColumn) / 1000;

                if (this.settings.showHoursWorked && totalWorked > 0)
                {
                    Long hours = totalWorked / 3600;
                    Long minutes = (totalWorked - (hours * 3600))/60;
                    String result = this.totalWorkLabel + " ";

                    // Each part is added only when above zero, so exactly 2 hours shows no
                    // minutes; a total of 1 to 59 seconds passes the check above yet adds neither
                    // part, leaving only the label.
                    if (hours > 0)
                        result += (hours.toString() + " " + context.getString(PrimaryResourceIds.unitHours) + " ");

                    if (minutes > 0)
                        result += (minutes.toString() + " " + context.getString(PrimaryResourceIds.unitMinutes));

                    this.applyTextStyle(textTotalHours, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textTotalHours.setText(result);
                }
                else
                {
                    textTotalHours.setVisibility(View.GONE);
                }
            }


            TextView textActualHours = view.findViewById(ViewResIds.actualWork);

            if (textActualHours != null)
            {
                // Same millisecond-to-seconds conversion and hour/minute split as total work, but
                // for the actual work column and setting.
                long actualWorked = cursor.getLong(actualWorkColumn) / 1000;

                if (this.settings.showActualHours && actualWorked > 0)
                {
                    Long hours = actualWorked / 3600;
                    Long minutes = (actualWorked - (hours * 3600))/60;
                    String result = this.actualWorkLabel + " ";

                    if (hours > 0)
                        result += (hours.toString() + " " + context.getString(PrimaryResourceIds.unitHours) + " ");

                    if (minutes > 0)
                        result += (minutes.toString() + " " + context.getString(PrimaryResourceIds.unitMinutes));

                    this.applyTextStyle(textActualHours, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textActualHours.setText(result);
                }
                else
                {
                    textActualHours.setVisibility(View.GONE);
                }
            }

            TextView textTags = view.findViewById(ViewResIds.tags);
            
            if (textTags != null)
            {
                String tags = cursor.getString(tagsColumn);
                
                // Hidden when tags are off or the value is null or empty.
                if (this.settings.showTags && tags != null && !tags.equals(""))
                {
                    this.applyTextStyle(textTags, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textTags.setText(this.tagsLabel + " " + tags);
                }
                else
                {
                    textTags.setVisibility(View.GONE);
                }
            }

            TextView textContext = view.findViewById(ViewResIds.context);
            
            if (textContext != null)
            {
                String taskContext = cursor.getString(contextColumn);
                
                // Hidden when contexts are off or the value is null or empty.
                if (this.settings.showContext && taskContext != null && !taskContext.equals(""))
                {
                    this.applyTextStyle(textContext, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textContext.setText(this.contextLabel + " " + taskContext);
                }
                else
                {
                    textContext.setVisibility(View.GONE);
                }
            }

            TextView textGoal = view.findViewById(ViewResIds.goal);
            
            if (textGoal != null)
            {
                String goal = cursor.getString(goalColumn);
                
                // Hidden when goals are off or the value is null or empty.
                if (this.settings.showGoal && goal != null && !goal.equals(""))
                {
                    this.applyTextStyle(textGoal, textColor, this.settings.additionTextFontSize, this.settings.additionTextFont, this.settings.additionTextStyle);
                    textGoal.setText(this.goalLabel + " " + goal);
                }
                else
                {
                    textGoal.setVisibility(View.GONE);
                }
            }

            ImageView ivFlagged = view.findViewById(ViewResIds.flagIcon);

            if (ivFlagged != null)
            {
                // Read as a string, and only the exact value "1" shows the flag icon.
                String flagged = cursor.getString(flagColumn);
                
                if (this.settings.showIcons && flagged != null && flagged.equals("1"))
                    ivFlagged.setVisibility(View.VISIBLE);
                else
                    ivFlagged.setVisibility(View.GONE);
            }
        }
        else
        {
            // Logs with the Android logger directly rather than through LogHelper, at warning
            // level.
            Log.w("DisplayTaskListHelper", "bindView: WARNING: Cursor is null");
        }
    }
    
    
    /**
     * Initialize the task list display helper
     * @param context The activity
     */
    public void initialize(Context context) 
    {
        // Settings must be read first, because applyDateFormats checks whether to include the day
        // of week.
        this.settings.readPreferences(context);

        TimeDateSettings provider = new TimeDateSettings();

        provider.loadPreferences(context);
        // A fresh provider is loaded from preferences and replaces the default one set on this
        // object's fields.
        applyDateFormats(provider);

        // Labels and colors are loaded last; bindView expects both to have been loaded before it
        // is called.
        this.loadLabels(context);
        this.loadPriorityColors(context);
    }
    
    /**
     * The tab item click listener.
     */
    public interface OnItemClickListener
    {
        /**
         * Called after an item is clicked.
         * @param position The position of the item clicked.
         */
        void onItemClick(int position);
    }




}
