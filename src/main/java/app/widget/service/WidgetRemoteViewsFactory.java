/*
 * Serves the rows of one widget's task list. onDataSetChanged reloads that widget's display and
 * sort/filter preferences and replaces the cursor with a fresh content-provider query. getViewAt
 * turns each cursor row into a RemoteViews with a priority icon, title, colored due date, optional
 * contact, location and notes, and a fill-in intent. That intent is merged into the click template
 * set by TaskListWidgetProvider. The cursor and settings fields are shared between these
 * callbacks, so rows follow the most recent data-set reload.
 */
package app.widget.service;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galnerex.android.taskmanager.TaskContract;
import com.galnerex.android.taskmanager.TaskDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.model2.AlarmData;
import app.model2.SortAndFilterData;
import app.model2.WidgetDisplayData;
import app.prefs.AppPreferences;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.StringResIds;
import app.res.ViewResIds;
import app.util.PrefUtils;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private int appWidgetId;
    private Cursor cursor;

    /**
     * Placeholder with a null name until onDataSetChanged loads the real preferences for
     * appWidgetId.
     */
    private WidgetDisplayData settings = new WidgetDisplayData(null);

    /**
     * Prefixes shown before contact, location and notes text; the constructor replaces them with
     * preference values or resource defaults.
     */
    private String contactLabel = "_Contact:";
    private String locationLabel = "_Location:";
    private String notesLabel = "_Notes:";

    /**
     * Column order is fixed: getViewAt reads these by index 0 to 9, so reordering here requires
     * changing those reads.
     */
    static final String[] projection = new String[] {
            "_id",
            "title",
            "due_date",
            "priority",
            "completed",
            "contacts",
            "location",
            "description",
            "start_date",
            "alarm",
    };

    /**
     * Indexed directly by the priority column, so stored priorities must lie in 0 to 5; any other
     * value makes getViewAt throw outside its try blocks.
     */
    static final int[] priorityIcons = new int[] {
            StringResIds.priorityIcon0,
            StringResIds.priorityIcon1,
            StringResIds.priorityIcon2,
            StringResIds.priorityIcon3,
            StringResIds.priorityIcon4,
            StringResIds.priorityIcon5,
    };


    public WidgetRemoteViewsFactory(Context context, Intent intent) {

        this.context = context;
        // A missing extra yields id 0, which is then passed as "0" to the preference loaders.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        SharedPreferences sharedPreferences = AppPreferences.getPreferences(context);
        this.contactLabel = PrefUtils.readStringPref(sharedPreferences, "pref_fld_name_contact", context.getString(PrimaryResourceIds.defaultContactLabel));
        this.locationLabel = PrefUtils.readStringPref(sharedPreferences, "pref_fld_name_location", context.getString(PrimaryResourceIds.defaultLocationLabel));
        this.notesLabel = PrefUtils.readStringPref(sharedPreferences, "pref_fld_name_note", context.getString(PrimaryResourceIds.defaultNotesLabel));
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

        // Preferences are re-read on every reload, so changes made on the configuration screen
        // show up after the provider calls notifyAppWidgetViewDataChanged.
        SortAndFilterData sortAndFilterData = new SortAndFilterData(context, String.valueOf(appWidgetId));
        settings = new WidgetDisplayData(String.valueOf(appWidgetId));
        settings.loadFilterPrefs(context);

        // Closes the previous cursor before the query replaces it; getCount and getViewAt then see
        // only the new one.
        if (cursor != null) cursor.close();

        // With hideSubTasks the top-level selection replaces the full filter clause; both branches
        // use the same sort order.
        if(settings.hideSubTasks) {
            cursor = context.getContentResolver().query(
                    TaskContract.TasksTable.tasksUri,
                    projection,
                    sortAndFilterData.getTopLevelSelection(context),
                    null,
                    sortAndFilterData.getSortOrder());
        } else {
            cursor = context.getContentResolver().query(
                    TaskContract.TasksTable.tasksUri,
                    projection,
                    sortAndFilterData.buildSelectionClause(context),
                    null,
                    sortAndFilterData.getSortOrder());
        }
    }

    @Override
    public void onDestroy() {

        if (cursor != null) cursor.close();
    }

    @Override
    public int getCount() {

        // Zero when no query has run yet or the query returned null.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Root view of the row, which receives the fill-in intent at the end.
        int pI = ViewResIds.taskItem;
        Intent i;

        // Defaults used when moveToPosition fails, giving an empty row with task id -1.
        int taskId = -1;
        String taskTitle = "";
        long taskCompleted = 0;
        long dueDate = 0;
        String contact = "";
        String location = "";
        String notes = "";
        int priority = 0;
        long startDate = 0;
        long nextAlarm = 0;

        AlarmData alarmData = new AlarmData();

        if (cursor.moveToPosition(position)) {

            taskId = cursor.getInt(0);
            taskTitle = cursor.getString(1);
            dueDate = cursor.getLong(2);
            priority = cursor.getInt(3);
            taskCompleted = cursor.getLong(4);
            contact = cursor.getString(5);
            location = cursor.getString(6);
            notes = cursor.getString(7);
            startDate = cursor.getLong(8);
            alarmData.parseSavedValues(cursor.getString(9));
            alarmData.setExpiryTime(dueDate);
            nextAlarm = alarmData.getNextAlarmTime();

        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutIds.itemLayout);
        WidgetDisplayData widgetData = settings;

        if(widgetData.showPriority) {
            rv.setInt(ViewResIds.priorityIcon, "setImageResource", priorityIcons[priority]);
            rv.setViewVisibility(ViewResIds.priorityIcon, View.VISIBLE);
        }
        else {
            rv.setViewVisibility(ViewResIds.priorityIcon, View.GONE);
        }

        rv.setTextViewText(ViewResIds.taskTitle, taskTitle);
        // Any completed value above zero switches the title, contact, location and notes to
        // completedTextColor.
        rv.setTextColor(ViewResIds.taskTitle, taskCompleted > 0 ? widgetData.completedTextColor : widgetData.textColor);
        rv.setFloat(ViewResIds.taskTitle, "setTextSize", settings.titleFontSize);
        rv.setInt(ViewResIds.taskTitle, "setMaxLines", settings.getMaxLines());

        try {
            if (widgetData.showDueDate) {
                if (dueDate > 0) {

                    rv.setFloat(ViewResIds.dueDateText, "setTextSize", settings.dueDateFontSize);

                    Date taskDueDate = new Date(dueDate);
                    // A pattern that SimpleDateFormat rejects throws, and the catch below then
                    // shows "error" in the due-date field.
                    SimpleDateFormat sdf = new SimpleDateFormat(this.settings.dateFormat);
                    Date currentDate = new Date();
                    String startDateStr = sdf.format(taskDueDate);

                    rv.setTextViewText(ViewResIds.dueDateText, startDateStr);

                    int dueTextColor = widgetData.textColor;

                    // For example, with now at 14:00 and the task due at 09:00 today, now is after
                    // the due time, but now truncated to hour 0, minute 0 is not, which gives
                    // overdueTodayTextColor. A task due yesterday stays before the truncated now
                    // and gets pastDueTextColor. Only hour and minute are cleared; seconds and
                    // milliseconds are kept.
                    if (currentDate.after(taskDueDate)) {
                        // Due time has passed: compare against the start of today
                        currentDate.setHours(0);
                        currentDate.setMinutes(0);
                        //  Set colors based on whether task is overdue or due today
                        dueTextColor = currentDate.after(taskDueDate)
                                ? widgetData.pastDueTextColor
                                : widgetData.overdueTodayTextColor;

                    } else {
                        // For a task due at 18:00 today, truncating the due date to 00:00 puts it
                        // before now and gives todayTextColor. For a later day, the next alarm and
                        // then the start date are compared with the untouched current time.
                        taskDueDate.setHours(0);
                        taskDueDate.setMinutes(0);
                        // Truncate the due date to detect tasks due later today
                        if (currentDate.after(taskDueDate)) {
                            dueTextColor = widgetData.todayTextColor;
                        } else if (nextAlarm > 0 && nextAlarm < currentDate.getTime()) {
                            dueTextColor = widgetData.alarmPastTextColor;
                        } else if (startDate > 0 && startDate < currentDate.getTime()) {
                            dueTextColor = widgetData.startedTextColor;
                        } else {
                            dueTextColor = widgetData.textColor;
                        }
                    }

                    rv.setTextColor(ViewResIds.dueDateText, dueTextColor);
                } else {
                    // A due value of 0 or less shows empty text and keeps the layout's color.
                    rv.setTextViewText(ViewResIds.dueDateText, "");
                }
            } else {
                rv.setTextViewText(ViewResIds.dueDateText, "");
            }
        } catch(Exception e) {
            Log.e("WidgetRemoteViewsFactor", "getViewAt: Error updating due date:" + e);
            rv.setTextViewText(ViewResIds.dueDateText, "error");
        }

        try {
            // A null contact from the cursor throws on trim, and the catch hides the view as it
            // would an empty one; location and notes below behave the same way.
            if (widgetData.showContact && contact.trim().length() > 0) {
                rv.setTextViewText(ViewResIds.contactText, contactLabel + " " + contact);
                rv.setViewVisibility(ViewResIds.contactText, View.VISIBLE);
                rv.setTextColor(ViewResIds.contactText, taskCompleted > 0 ? widgetData.completedTextColor : widgetData.textColor);
                rv.setFloat(ViewResIds.contactText, "setTextSize", settings.defaultFontSize);
            } else {
                rv.setViewVisibility(ViewResIds.contactText, View.GONE);
            }
        } catch(Exception e) {
            Log.e("WidgetRemoteViewsFactor", "getViewAt: Error updating contact:" + e);
            rv.setViewVisibility(ViewResIds.contactText, View.GONE);
        }

        try {
            if (widgetData.showLocation && location.trim().length() > 0) {
                rv.setTextViewText(ViewResIds.locationText, locationLabel + " " + location);
                rv.setViewVisibility(ViewResIds.locationText, View.VISIBLE);
                rv.setTextColor(ViewResIds.locationText, taskCompleted > 0 ? widgetData.completedTextColor : widgetData.textColor);
                rv.setFloat(ViewResIds.locationText, "setTextSize", settings.defaultFontSize);
            } else {
                rv.setViewVisibility(ViewResIds.locationText, View.GONE);
            }
        } catch(Exception e) {
            Log.e("WidgetRemoteViewsFactor", "getViewAt: Error updating location:" + e);
            rv.setViewVisibility(ViewResIds.locationText, View.GONE);
        }

        try {
            if (widgetData.showNotes && notes.trim().length() > 0) {
                rv.setTextViewText(ViewResIds.notesText, notesLabel + " " + notes);
                rv.setViewVisibility(ViewResIds.notesText, View.VISIBLE);
                rv.setTextColor(ViewResIds.notesText, taskCompleted > 0 ? widgetData.completedTextColor : widgetData.textColor);
                rv.setFloat(ViewResIds.notesText, "setTextSize", settings.defaultFontSize);
                // Notes take their line limit from getLineCount, while the title uses getMaxLines.
                rv.setInt(ViewResIds.notesText, "setMaxLines", settings.getLineCount());
            } else {
                rv.setViewVisibility(ViewResIds.notesText, View.GONE);
            }
        } catch(Exception e) {
            Log.e("WidgetRemoteViewsFactor", "getViewAt: Error updating note:" + e);
            rv.setViewVisibility(ViewResIds.notesText, View.GONE);
        }

        //  0: task list, 1: calendar, otherwise edit the task
        switch (this.settings.clickedAction) {
            // For 0 and 1 the row intent targets the same screen the provider already used as the
            // template.
            case 0:
                i = TaskListWidgetProvider.createTaskListIntent(context, appWidgetId);
                break;
            case 1:
                i = TaskListWidgetProvider.createCalendarIntent(context, appWidgetId);
                break;
            default:
                // For task id 5 this is the tasks URI with /5 appended; together with ACTION_VIEW
                // and the position as a string, it fills the bare TaskDetailActivity template.
                Uri uri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, taskId);
                i = new Intent(Intent.ACTION_VIEW, uri);
                i.setClass(context, TaskDetailActivity.class);
                Bundle extras = new Bundle();
                extras.putString("POSITION", String.valueOf(position));
                i.putExtras(extras);
                break;
        }

        rv.setOnClickFillInIntent(pI, i);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row's _id as the item id, falling back to the position when there is no cursor
        // or the position is out of range.
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the task _id column rather than the row position whenever a cursor is
        // present.
        return true;
    }


}
