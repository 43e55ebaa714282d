/*
 * Drives a home-screen task-list widget. For each widget id it loads that widget's display
 * preferences and builds one RemoteViews from the list layout. It then wires the header icons and
 * body to activity or broadcast PendingIntents, attaches a RemoteViewsService adapter for the task
 * rows and pushes the result to AppWidgetManager. onUpdate runs these steps in order for each id,
 * and onDeleted removes the per-id preference sets. Per-widget intents carry the widget id both as
 * an extra and in their data URI, so PendingIntents of different widgets do not match and replace
 * each other. scheduleUpdates sets one-shot alarms that later trigger onUpdate for every listed
 * widget class.
 */
package app.widget.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galnerex.android.taskmanager.MainActivity;
import com.galnerex.android.taskmanager.TaskDetailActivity;
import com.galnerex.android.taskmanager.TaskWidget2x2;
import com.galnerex.android.taskmanager.TaskWidget2x3;
import com.galnerex.android.taskmanager.TaskWidget2x4;
import com.galnerex.android.taskmanager.TaskWidget3x2;
import com.galnerex.android.taskmanager.TaskWidget3x3;
import com.galnerex.android.taskmanager.TaskWidget3x4;
import com.galnerex.android.taskmanager.TaskWidget4x1;
import com.galnerex.android.taskmanager.TaskWidget4x2;
import com.galnerex.android.taskmanager.TaskWidget4x3;
import com.galnerex.android.taskmanager.TaskWidget4x4;
import com.galnerex.android.tasks.homescreenwidget.WidgetConfigurationActivity;
import com.galnerex.android.tasks.homescreenwidget.WidgetRemoteViewService;

import app.model2.SortAndFilterData;
import app.model2.WidgetDisplayData;
import app.res.LayoutIds;
import app.res.ViewResIds;

/**
 * createUpdateIntent looks up ids with getClass(), so a refresh started from one subclass
 * broadcasts only to instances registered under that subclass's component.
 */
public abstract class TaskListWidgetProvider extends AppWidgetProvider {

    /**
     * Set to true when scheduleUpdates queues its alarms and reset to false at the start of each
     * onUpdate call; the single static value is shared by all widget ids and classes.
     */
    public static boolean updating = false;

    /**
     * Builds the add-task launch; for widget 42 the data becomes StartedFromWidget/42, which makes
     * this intent differ from other widgets' intents, so their PendingIntents stay separate even
     * though all use request code 0.
     */
    private Intent createInsertIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(ContentUris.withAppendedId(Uri.parse("StartedFromWidget"), appWidgetId));
        return intent;
    }


    /**
     * NEW_TASK is needed to start an activity from a widget context, and CLEAR_TOP clears
     * activities above an existing MainActivity; also used as the list click template and by the
     * row fill-in intents.
     */
    public static Intent createCalendarIntent(Context context, int appWidgetId) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(ContentUris.withAppendedId(Uri.parse("OpenCalendarFromWidget"), appWidgetId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("TASK_SELECTOR_TYPE", 2);
        return intent;
    }


    /**
     * Same as createCalendarIntent but with selector extra 1 and its own data URI prefix, so the
     * two PendingIntents never match each other even for the same widget.
     */
    public static Intent createTaskListIntent(Context context, int appWidgetId) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(ContentUris.withAppendedId(Uri.parse("OpenTaskListFromWidget"), appWidgetId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("TASK_SELECTOR_TYPE", 1);
        return intent;
    }


    private static Intent createConfigureIntent(Context context, int appWidgetId) {

        Intent intent = new Intent(context, WidgetConfigurationActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(ContentUris.withAppendedId(Uri.parse("StartedFromWidget"), appWidgetId));
        return intent;
    }


    /**
     * Broadcast back to this provider class carrying every id currently placed for it, so the
     * refresh icon of one widget updates all widgets of the same class.
     */
    private Intent createUpdateIntent(Context context, int widgetId) {

        Intent intent = new Intent(context, this.getClass());
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, this.getClass()));
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        return intent;
    }


    /**
     * The service intent supplies the rows, the PendingIntent template plus each row's fill-in
     * intent from WidgetRemoteViewsFactory form the click target, and the final notify makes the
     * factory re-query.
     */
    private void setupListView(Context context, RemoteViews remoteViews, int appWidgetId, WidgetDisplayData widgetDisplayData) {

        //  Set up the intent that re-populates the List view
        Intent intent = new Intent(context, WidgetRemoteViewService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Writing the intent into its own data URI makes the widget id part of intent identity, so
        // the system binds a separate row factory per widget instead of reusing one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(ViewResIds.taskListView, intent);

        //  0: task list, 1: calendar, otherwise edit the task
        Intent clickIntentTemplate;
        // clickedAction 0 and 1 point every row at the task list or the calendar; any other value
        // uses a bare TaskDetailActivity intent whose action, task URI and extras come from the
        // row's fill-in intent.
        switch (widgetDisplayData.clickedAction) {
            case 0:
                clickIntentTemplate = createTaskListIntent(context, appWidgetId);
                break;
            case 1:
                clickIntentTemplate = createCalendarIntent(context, appWidgetId);
                break;
            default:
                clickIntentTemplate = new Intent(context, TaskDetailActivity.class);
        }
        //  Set up the intent used as template when the user clicks a task
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                clickIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // FLAG_MUTABLE is required here because the system must merge each row's fill-in intent
        // into this template at click time.
        remoteViews.setPendingIntentTemplate(ViewResIds.taskListView, pendingIntent);

        // Makes the factory's onDataSetChanged run again, so changed filter or sort preferences
        // take effect during this pass.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, ViewResIds.taskListView);
    }


    /**
     * Applies colors, the title and the visibility and click target of the five header icons; a
     * hidden icon gets GONE and no handler, except settings, whose click moves to an overlay.
     */
    private void bindClickHandlers(Context context, RemoteViews remoteViews, int appWidgetId, WidgetDisplayData widgetDisplayData) {
        //  Set onClick handlers

        //  Set background color
        remoteViews.setImageViewBitmap(ViewResIds.headerBackground, widgetDisplayData.createBackgroundBitmap());
        // Separate calls give the header and the body their own bitmap objects.
        remoteViews.setImageViewBitmap(ViewResIds.bodyBackground, widgetDisplayData.createBackgroundBitmap());

        //  Show/set widget title text
        if (widgetDisplayData.labelText != null && !widgetDisplayData.labelText.trim().equals("")) {
            // A null, empty or whitespace-only label hides the title, and the icon tint below is
            // then skipped too, so icons keep their layout color.
            remoteViews.setViewVisibility(ViewResIds.widgetTitle, View.VISIBLE);
            remoteViews.setTextViewText(ViewResIds.widgetTitle, widgetDisplayData.labelText);
            remoteViews.setFloat(ViewResIds.widgetTitle, "setTextSize", widgetDisplayData.widgetTitleFontSize);
            int color = widgetDisplayData.toolbarIconColor;
            remoteViews.setTextColor(ViewResIds.widgetTitle, color);
            remoteViews.setInt(ViewResIds.openTaskListIcon, "setColorFilter", color);
            remoteViews.setInt(ViewResIds.openCalendarIcon, "setColorFilter", color);
            remoteViews.setInt(ViewResIds.settingsIcon, "setColorFilter", color);
            remoteViews.setInt(ViewResIds.addTaskIcon, "setColorFilter", color);
            remoteViews.setInt(ViewResIds.refreshIcon, "setColorFilter", color);
        } else {
            remoteViews.setViewVisibility(ViewResIds.widgetTitle, View.GONE);
        }

        //  Set up the widget clicks
        //     Top bar pane
        PendingIntent pendingIntent = null;
        Intent intent;

        //     Click on the body of the widget opens the task screen or calendar
        switch (widgetDisplayData.clickedAction) {
            // Unlike the list template, only value 1 sends the body to the calendar; 0, 2 or any
            // other value opens the task list.
            case 1:
                intent = createCalendarIntent(context, appWidgetId);
                break;
            default:
                intent = createTaskListIntent(context, appWidgetId);
        }
        // Without FLAG_UPDATE_CURRENT a matching existing PendingIntent keeps its earlier extras;
        // the extras here are the same for a given widget, so the target does not change.
        pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE);

        remoteViews.setOnClickPendingIntent(ViewResIds.widgetBody, pendingIntent);

        // Open main screen click only if requested then task list
        if (widgetDisplayData.showOpenTasklistIcon) {
            remoteViews.setViewVisibility(ViewResIds.openTaskListIcon, View.VISIBLE);
            pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    createTaskListIntent(context, appWidgetId),
                    PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(ViewResIds.openTaskListIcon, pendingIntent);
        } else {
            remoteViews.setViewVisibility(ViewResIds.openTaskListIcon, View.GONE);
        }

        // Open main screen in calendar screen
        if (widgetDisplayData.showOpenCalendarIcon) {
            remoteViews.setViewVisibility(ViewResIds.openCalendarIcon, View.VISIBLE);
            pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    createCalendarIntent(context, appWidgetId),
                    PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(ViewResIds.openCalendarIcon, pendingIntent);
        } else {
            remoteViews.setViewVisibility(ViewResIds.openCalendarIcon, View.GONE);
        }

        // If settings icon is visible then show and enable otherwise hide it and create overlay
        int pendingIntentId;
        // When the icon is hidden, the configure intent is still attached to an overlay view, so
        // the settings screen stays reachable; FLAG_CANCEL_CURRENT drops any earlier PendingIntent
        // and creates a new one.
        if (widgetDisplayData.showSettingsIcon) {
            remoteViews.setViewVisibility(ViewResIds.settingsIcon, View.VISIBLE);
            pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    createConfigureIntent(context, appWidgetId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            pendingIntentId = ViewResIds.settingsIcon;
        } else {
            remoteViews.setViewVisibility(ViewResIds.settingsIcon, View.GONE);
            pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    createConfigureIntent(context, appWidgetId),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            pendingIntentId = ViewResIds.settingsOverlay;
        }

        //  Attach the settings click to the icon or the overlay
        remoteViews.setOnClickPendingIntent(pendingIntentId, pendingIntent);

        // Add new task
        if (widgetDisplayData.showAddTaskIcon) {
            remoteViews.setViewVisibility(ViewResIds.addTaskIcon, View.VISIBLE);
            // The configure and insert intents share StartedFromWidget/<id> data but target
            // different components, so their PendingIntents do not collide.
            pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    createInsertIntent(context, appWidgetId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(ViewResIds.addTaskIcon, pendingIntent);
        } else {
            remoteViews.setViewVisibility(ViewResIds.addTaskIcon, View.GONE);
        }

        // Refresh Widget data
        if (widgetDisplayData.showRefreshIcon) {
            remoteViews.setViewVisibility(ViewResIds.refreshIcon, View.VISIBLE);
            // Uses getBroadcast rather than getActivity because the ACTION_APPWIDGET_UPDATE
            // broadcast is delivered to this receiver, which dispatches it to onUpdate.
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    createUpdateIntent(context, appWidgetId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(ViewResIds.refreshIcon, pendingIntent);
        } else {
            remoteViews.setViewVisibility(ViewResIds.refreshIcon, View.GONE);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        // The display preferences and the sort/filter preferences of each removed widget are both
        // addressed by its id as a string, for example "42".
        for (int appWidgetId : appWidgetIds) {
            Log.d("WidgetProviderTaskListV", "onDeleted: appWidgetId=" + appWidgetId);
            //  Remove the filter setting preferences
            WidgetDisplayData widgetSettingsData = new WidgetDisplayData(String.valueOf(appWidgetId));
            widgetSettingsData.deleteFilterPrefs(context);

            //  Remove the associated filter settings
            SortAndFilterData.deleteFilterPrefs(context, String.valueOf(appWidgetId));
        }

        super.onDeleted(context, appWidgetIds);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updating = false;
        for (int appWidgetId : appWidgetIds) {
            Log.i("WidgetProviderTaskListV", "onUpdate: appWidgetId = " + appWidgetId);

            //  Get references to the widget's views
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.taskListWidget);

            //    Load this widget's display preferences
            WidgetDisplayData widgetDisplayData = new WidgetDisplayData(String.valueOf(appWidgetId));
            widgetDisplayData.loadFilterPrefs(context);

            // Both helpers write into the same RemoteViews, which only reaches the widget in the
            // updateAppWidget call below, so they must run before it.
            bindClickHandlers(context, remoteViews, appWidgetId, widgetDisplayData);

            setupListView(context, remoteViews, appWidgetId, widgetDisplayData);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    /**
     * Queues one RTC_WAKEUP alarm per listed class to fire offsetInMillis from now. With an offset
     * of 5000, each alarm fires about five seconds later and broadcasts ACTION_APPWIDGET_UPDATE
     * with the ids that class had when this ran. Calling again before the alarms fire replaces
     * them, since each class's PendingIntent matches its earlier one.
     */
    public static void scheduleUpdates(Context context, int offsetInMillis) {

        // A null context returns before the flag is set.
        if (context == null) return;

        updating = true;

        try {
            long triggerAt = System.currentTimeMillis();

            Class[] widgetClasses = {
                    TaskWidget2x2.class,
                    TaskWidget2x3.class,
                    TaskWidget2x4.class,
                    TaskWidget3x2.class,
                    TaskWidget3x3.class,
                    TaskWidget3x4.class,
                    TaskWidget4x1.class,
                    TaskWidget4x2.class,
                    TaskWidget4x3.class,
                    TaskWidget4x4.class
            };

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent;
            PendingIntent pendingIntent;

            for (int i = 0; i < widgetClasses.length; i++) {
                Class widgetClass = widgetClasses[i];
                intent = new Intent(context, widgetClass);
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                // Each class targets its own component, so the ten PendingIntents stay distinct
                // even though all use request code 0.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        triggerAt + offsetInMillis,
                        pendingIntent);
            }
        } catch (Exception e) {
            // An exception ends the loop and is only logged, so classes after the failing one get
            // no alarm.
            Log.d("WidgetProviderTaskListV", "updateWidgets: Error:" + e);
        }
    }

}
