/*
 * Puts TaskWidget4x2 on a home screen simulated by Robolectric's AppWidgetManager shadow and
 * checks what the widget shows and does. Tasks are inserted through the content resolver.
 * placeWidget creates and hosts the widget view, stores it in widget and sends the update; the
 * later helpers rely on that. bindFactory follows the list's remote adapter intent to
 * WidgetRemoteViewService and loads the factory's rows. clickIcon clicks a view and returns the
 * activity intent that followed. Per-widget preferences are keyed by a name with the widget id
 * appended, and are set through prefs before an update or a rebind.
 */
package app.widget.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.galnerex.android.taskmanager.MainActivity;
import com.galnerex.android.taskmanager.TaskContract;
import com.galnerex.android.taskmanager.TaskDetailActivity;
import com.galnerex.android.taskmanager.TaskWidget4x2;
import com.galnerex.android.tasks.homescreenwidget.WidgetConfigurationActivity;
import com.galnerex.android.tasks.homescreenwidget.WidgetRemoteViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.R;
import app.prefs.AppPreferences;

/** A 4x2 task list widget placed on a home screen (Robolectric's AppWidgetManager plays the launcher). */
@RunWith(RobolectricTestRunner.class)
public class TaskListWidgetTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the widget reads; a key such as "w_hide_sub_tasks_pref" plus the
     * id applies to one widget only.
     */
    private final SharedPreferences prefs = AppPreferences.getPreferences( app );
    /**
     * Null until placeWidget runs; bindFactory, clickIcon and the click tests all read it.
     */
    private View widget;

    @Test
    public void updateShowsTitleAndFactoryListsTheUncompletedTasks()
    {
        addTask( "Buy milk", 1, 0 );
        addTask( "Call Ann", 2, 0 );
        // Completed, so it is expected to be missing from the list.
        addTask( "Old chore", 3, 1 );
        addTask( "Write report", 4, 0 );

        int id = placeWidget();

        // The title is expected to be a prefix character followed by the resIdZ2 string.
        assertEquals( "\u2714" + app.getString( R.string.resIdZ2 ), ( (TextView) widget.findViewById( R.id.widgetTitle ) ).getText() );
        RemoteViewsService.RemoteViewsFactory factory = bindFactory();
        List<String> titles = new ArrayList<>();
        for ( int i = 0; i < factory.getCount(); i++ )
        {
            // Each row's RemoteViews is applied to a real view so that its title text can be read.
            titles.add( ( (TextView) factory.getViewAt( i ).apply( app, null ).findViewById( R.id.taskTitle ) ).getText().toString() );
        }
        assertEquals( Arrays.asList( "Buy milk", "Call Ann", "Write report" ), titles );
    }

    @Test
    public void subTasksAreListedOnlyWhenTheWidgetDoesNotHideThem()
    {
        addTask( "Buy milk", 1, 0 );
        ContentValues subTask = new ContentValues();
        subTask.put( "title", "Oat milk" );
        // Id 1 is the first task inserted into the table; the subtask has no due date.
        subTask.put( "parent_task_id", 1L );
        app.getContentResolver().insert( TaskContract.TasksTable.tasksUri, subTask );
        int id = placeWidget();

        // With the widget's default settings the subtask is hidden; setting the per-widget key to
        // false and binding again shows both rows.
        assertEquals( 1, bindFactory().getCount() );
        prefs.edit().putBoolean( "w_hide_sub_tasks_pref" + id, false ).commit();
        assertEquals( 2, bindFactory().getCount() );
    }

    @Test
    public void rowFillInIntentOpensTheTaskInTaskDetailActivity() throws Exception
    {
        addTask( "Buy milk", 1, 0 );
        long second = addTask( "Call Ann", 2, 0 );
        placeWidget();

        // Row 1 is the second task inserted.
        RemoteViews row = bindFactory().getViewAt( 1 );
        // The test reads the list's PendingIntent template from the list view's tag.
        PendingIntent template = (PendingIntent) widget.findViewById( R.id.taskListView ).getTag();
        // Sending the template with the row's fill-in intent merges the row's data into it, as a
        // launcher does on a row click.
        template.send( app, 0, fillInIntent( row ) );

        Intent opened = shadowOf( app ).getNextStartedActivity();
        assertEquals( TaskDetailActivity.class.getName(), opened.getComponent().getClassName() );
        assertEquals( Intent.ACTION_VIEW, opened.getAction() );
        // The opened intent carries the second task's content uri.
        assertEquals( ContentUris.withAppendedId( TaskContract.TasksTable.tasksUri, second ), opened.getData() );
    }

    @Test
    public void iconsOpenListCalendarNewTaskSettingsAndRefresh()
    {
        int id = placeWidget();
        // The refresh icon depends on this key, so the update is sent again after the key is set.
        prefs.edit().putBoolean( "show_refresh_icon_pref" + id, true ).commit();
        sendUpdate( id );

        // TASK_SELECTOR_TYPE is 1 for the list icon and 2 for the calendar icon; 0 would mean the
        // extra is missing.
        assertEquals( 1, clickIcon( R.id.openTaskListIcon, MainActivity.class ).getIntExtra( "TASK_SELECTOR_TYPE", 0 ) );
        assertEquals( 2, clickIcon( R.id.openCalendarIcon, MainActivity.class ).getIntExtra( "TASK_SELECTOR_TYPE", 0 ) );
        assertEquals( Intent.ACTION_INSERT, clickIcon( R.id.addTaskIcon, TaskDetailActivity.class ).getAction() );
        Intent configure = clickIcon( R.id.settingsIcon, WidgetConfigurationActivity.class );
        assertEquals( AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction() );
        assertEquals( id, configure.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, 0 ) );

        // The refresh click sends a broadcast instead of starting an activity, so the test checks
        // the last recorded broadcast.
        widget.findViewById( R.id.refreshIcon ).performClick();
        List<Intent> broadcasts = shadowOf( app ).getBroadcastIntents();
        Intent refresh = broadcasts.get( broadcasts.size() - 1 );
        assertEquals( AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction() );
        // Only this widget's id is updated.
        assertArrayEquals( new int[] { id }, refresh.getIntArrayExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS ) );
    }

    @Test
    public void taskChangeSchedulesWidgetRefresh()
    {
        int id = placeWidget();
        // There are no tasks yet, so the factory has no rows.
        assertEquals( 0, bindFactory().getCount() );

        addTask( "Buy milk", 1, 0 );

        ShadowAlarmManager alarms = shadowOf( (AlarmManager) app.getSystemService( Context.ALARM_SERVICE ) );
        ShadowAlarmManager.ScheduledAlarm refresh = null;
        // Keeps the alarm whose intent targets TaskWidget4x2; if several match, the last one seen
        // is kept, and each match must carry the update action and this widget's id.
        for ( ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms() )
        {
            Intent intent = shadowOf( alarm.operation ).getSavedIntent();
            if ( intent.getComponent().getClassName().equals( TaskWidget4x2.class.getName() ) )
            {
                refresh = alarm;
                assertEquals( AppWidgetManager.ACTION_APPWIDGET_UPDATE, intent.getAction() );
                assertArrayEquals( new int[] { id }, intent.getIntArrayExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS ) );
            }
        }
        // The refresh must lie more than 10,000 ms ahead.
        assertTrue( refresh.triggerAtTime > System.currentTimeMillis() + 10000 );
        alarms.fireAlarm( refresh );
        // Running the main looper lets the update delivered by the fired alarm finish.
        ShadowLooper.idleMainLooper();
        // The provider's updating flag must be false once the update has run.
        assertFalse( TaskListWidgetProvider.updating );
        // A newly bound factory now lists the task added above.
        assertEquals( 1, bindFactory().getCount() );
    }

    @Test
    public void removedWidgetSettingsAreDeleted()
    {
        int id = placeWidget();
        // The key for id + 1 belongs to another widget and must survive the deletion.
        prefs.edit().putString( "widget_label_pref" + id, "Shopping" ).putString( "filter_name" + id, "Mine" )
                .putString( "widget_label_pref" + ( id + 1 ), "Other widget" ).commit();

        // The deletion broadcast is addressed to TaskWidget4x2 and names only this widget.
        app.sendBroadcast( new Intent( AppWidgetManager.ACTION_APPWIDGET_DELETED ).setClass( app, TaskWidget4x2.class )
                .putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, id ) );
        ShadowLooper.idleMainLooper();

        assertNull( prefs.getString( "widget_label_pref" + id, null ) );
        assertNull( prefs.getString( "filter_name" + id, null ) );
        assertEquals( "Other widget", prefs.getString( "widget_label_pref" + ( id + 1 ), null ) );
    }

    private long addTask( String title, int dueDay, int completed )
    {
        ContentValues task = new ContentValues();
        task.put( "title", title );
        // Each task is due dueDay whole days after a fixed time; dueDay 2 gives 1900172800000.
        task.put( "due_date", 1900000000000L + dueDay * 86400000L );
        task.put( "completed", completed );
        // Returns the row id taken from the uri that the insert returns.
        return ContentUris.parseId( app.getContentResolver().insert( TaskContract.TasksTable.tasksUri, task ) );
    }

    /** Places the widget and hosts its view as a launcher does, so the list gets its remote adapter. */
    private int placeWidget()
    {
        int id = shadowOf( AppWidgetManager.getInstance( app ) ).createWidget( TaskWidget4x2.class, R.layout.task_list_widget );
        widget = shadowOf( AppWidgetManager.getInstance( app ) ).getViewFor( id );
        new AppWidgetHostView( app ).addView( widget );
        sendUpdate( id );
        return id;
    }

    /** The system's update of this widget (Robolectric would hand a broadcast to all ten sizes). */
    private void sendUpdate( int id )
    {
        // The intent lists only this id under EXTRA_APPWIDGET_IDS and goes straight to the
        // provider's onReceive.
        shadowOf( AppWidgetManager.getInstance( app ) ).getAppWidgetProviderFor( id ).onReceive( app,
                new Intent( AppWidgetManager.ACTION_APPWIDGET_UPDATE ).putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id } ) );
        // Lets the work that the update posted to the main thread run.
        ShadowLooper.idleMainLooper();
    }

    /** Binds the widget list's service as the launcher does and lets the factory load its rows. */
    private RemoteViewsService.RemoteViewsFactory bindFactory()
    {
        ListView list = widget.findViewById( R.id.taskListView );
        // The adapter keeps the intent given to setRemoteAdapter; the service is built with it and
        // asked for its factory with it.
        Intent intent = ( (RemoteViewsAdapter) list.getAdapter() ).getRemoteViewsServiceIntent();
        RemoteViewsService service = Robolectric.buildService( WidgetRemoteViewService.class, intent ).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory( intent );
        // onCreate runs once, then onDataSetChanged loads the rows that getCount and getViewAt
        // read; each call to bindFactory starts from a new service and a new factory.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private Intent clickIcon( int iconId, Class<?> opens )
    {
        widget.findViewById( iconId ).performClick();
        // Takes the next unread started activity, so each click's intent is read right after that
        // click.
        Intent started = shadowOf( app ).getNextStartedActivity();
        assertEquals( opens.getName(), started.getComponent().getClassName() );
        return started;
    }

    /** The fill-in intent the row's click hands to the list's template (kept inside the RemoteViews). */
    private static Intent fillInIntent( RemoteViews row )
    {
        // Reads the private mActions list of the RemoteViews and returns the fill-in intent from
        // the first SetOnClickResponse action, or null when there is none.
        for ( Object action : (List<?>) ReflectionHelpers.getField( row, "mActions" ) )
        {
            if ( action.getClass().getSimpleName().equals( "SetOnClickResponse" ) )
            {
                return ReflectionHelpers.getField( ReflectionHelpers.getField( action, "mResponse" ), "mFillIntent" );
            }
        }
        return null;
    }
}
