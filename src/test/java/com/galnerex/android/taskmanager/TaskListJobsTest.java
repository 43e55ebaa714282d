/*
 * Drives the main screen's task list under Robolectric. Each test saves tasks through TaskObject,
 * launches MainActivity and acts on rows, the long-press context menu or the toolbar menu. It then
 * checks the result by querying the task provider. Views are found by android.R.id.list and rows
 * by the text of their taskTitle. Because loading, completing and deleting finish off the test's
 * thread, waitFor alternates idling the main looper and sleeping until a condition holds. Tasks
 * are added before launch so the first list load sees them.
 */
package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.R;
import app.dialog.MessageDialog;
import app.model2.TaskObject;

/**
 * The list jobs of the main screen, each started from the list as a person does: the grouped and
 * the flat list, completing from a row, deleting one or many tasks, copying, sharing, adding to
 * the calendar and the subtask moves. Results are read from the task provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-420dpi")
public class TaskListJobsTest
{
    /**
     * One day in milliseconds, used to date completions in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Set by launch; every view helper reads from it.
     */
    private MainActivity activity;

    @Test
    public void groupedListShowsTopTasksCountAndSubtasks() throws Exception
    {
        // addTask returns the stored id, which becomes the parent of the subtask below.
        long parent = addTask( "Buy milk", 0, 0 );
        addTask( "Write report", 0, 0 );
        addTask( "Check figures", 0, parent );
        launch();

        // Without the flat-list preference, the fragment tagged task_selector is the expandable
        // list.
        assertTrue( activity.getSupportFragmentManager().findFragmentByTag( "task_selector" ) instanceof ExpandableTaskListFragment );
        // The filter name and count come before the rows. The count, 2 of 2, and the rows leave
        // out the subtask until its group is expanded.
        assertEquals( Arrays.asList( "Custom filter", " 2 of 2 ", "Buy milk", "Write report" ), listTexts() );
        ( (ExpandableListView) list() ).expandGroup( 0 );
        // Children load after the expand call returns, so the test waits for the subtask row.
        assertTrue( waitFor( () -> listTexts().contains( "Check figures" ) ) );
        listMenuHidesImportAndOpensSettings();
    }

    @Test
    public void flatListWhenPreferenceIsOn() throws Exception
    {
        // Written before launch so the activity reads it when it starts. The flag makes
        // task_selector a flat TaskListFragment.
        PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit()
                .putBoolean( "pref_force_flat_tasklist", true ).commit();
        long parent = addTask( "Buy milk", 0, 0 );
        addTask( "Check figures", 0, parent );
        launch();

        assertTrue( activity.getSupportFragmentManager().findFragmentByTag( "task_selector" ) instanceof TaskListFragment );
        // In the flat list the subtask is a row of its own, after its parent.
        assertEquals( Arrays.asList( "Custom filter", " 2 of 2 ", "Buy milk", "Check figures" ), listTexts() );
        listMenuHidesImportAndOpensSettings();
    }

    @Test
    public void completingFromRowMarksTaskCompleted() throws Exception
    {
        addTask( "Buy milk", 0, 0 );
        addTask( "Write report", 0, 0 );
        launch();

        // Without the prompt preference, the click saves the completion at once.
        row( "Write report" ).findViewById( R.id.completeCheckBox ).performClick();
        // completed holds a time, so any positive value means done. The other task stays at 0.
        assertTrue( completed( "Write report" ) > 0 );
        assertEquals( 0, completed( "Buy milk" ) );
        // The row is redrawn after the list reloads, so the checked state is waited for.
        assertTrue( waitFor( () -> ( (android.widget.CheckBox) row( "Write report" ).findViewById( R.id.completeCheckBox ) ).isChecked() ) );
    }

    @Test
    public void completingWithPromptWaitsForOk() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit()
                .putBoolean( "pref_prompt_comp_task", true ).commit();
        addTask( "Write report", 0, 0 );
        launch();

        row( "Write report" ).findViewById( R.id.completeCheckBox ).performClick();
        // With the prompt on, the click only opens a dialog and nothing is stored yet.
        assertEquals( 0, completed( "Write report" ) );
        confirm();
        assertTrue( completed( "Write report" ) > 0 );
    }

    @Test
    public void deleteOneTaskFromRowMenu() throws Exception
    {
        addTask( "Buy milk", 0, 0 );
        addTask( "Write report", 0, 0 );
        launch();

        // The context menu item only opens a prompt, so both tasks remain until OK is pressed.
        contextItem( "Buy milk", 230 );
        assertEquals( Arrays.asList( "Buy milk", "Write report" ), titles() );
        confirm();
        assertEquals( Arrays.asList( "Write report" ), titles() );
    }

    @Test
    public void deleteCompletedTasksFromListMenu() throws Exception
    {
        addTask( "Buy milk", 0, 0 );
        // A nonzero completion time makes this task completed.
        addTask( "Write report", System.currentTimeMillis(), 0 );
        launch();

        deleteMany( R.id.deleteCompletedItem );
        assertEquals( Arrays.asList( "Buy milk" ), titles() );
    }

    @Test
    public void deleteExpiredTasksFromListMenu() throws Exception
    {
        addTask( "Buy milk", 0, 0 );
        // Completed 40 days and 1 day ago. Only the older one is deleted as expired, so the
        // cut-off lies between the two.
        addTask( "Old report", System.currentTimeMillis() - 40 * DAY, 0 );
        addTask( "Write report", System.currentTimeMillis() - DAY, 0 );
        launch();

        deleteMany( R.id.deleteExpiredItem );
        assertEquals( Arrays.asList( "Buy milk", "Write report" ), titles() );
    }

    @Test
    public void deleteShownTasksFromListMenu() throws Exception
    {
        // With this filter value the list shows only the open task, so deleting the shown tasks
        // leaves the completed one.
        PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit()
                .putString( "filter_completed_task", "1" ).commit();
        addTask( "Buy milk", 0, 0 );
        addTask( "Old report", System.currentTimeMillis() - DAY, 0 );
        launch();

        deleteMany( R.id.deleteShownItem );
        assertEquals( Arrays.asList( "Old report" ), titles() );
    }

    @Test
    public void copyFromRowMenuCopiesTaskWithSubtasks() throws Exception
    {
        long parent = addTask( "Buy milk", 0, 0 );
        addTask( "Check figures", 0, parent );
        launch();

        contextItem( "Buy milk", 210 );
        // The copy takes its subtask along, so "Check figures" appears twice. titles() sorts by
        // title, which puts "Copy of Buy milk" last.
        assertEquals( Arrays.asList( "Buy milk", "Check figures", "Check figures", "Copy of Buy milk" ), titles() );
    }

    @Test
    public void shareFromRowMenuOffersTheTaskText() throws Exception
    {
        addTask( "Buy milk", 0, 0 );
        launch();

        contextItem( "Buy milk", 227 );
        // Sharing starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT. The task
        // title is the subject.
        Intent chooser = shadowOf( activity ).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        assertEquals( Intent.ACTION_SEND, send.getAction() );
        assertEquals( "Buy milk", send.getStringExtra( Intent.EXTRA_SUBJECT ) );
    }

    @Test
    public void addToCalendarFromRowMenuOpensEventEditor() throws Exception
    {
        addTask( "Buy milk", 0, 0 );
        launch();

        contextItem( "Buy milk", 250 );
        // The calendar item starts ACTION_EDIT on the calendar event MIME type, with the title in
        // the "title" extra.
        Intent event = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_EDIT, event.getAction() );
        assertEquals( "vnd.android.cursor.item/event", event.getType() );
        assertEquals( "Buy milk", event.getStringExtra( "title" ) );
    }

    @Test
    public void addSubtaskFromRowMenuOpensNewTaskUnderParent() throws Exception
    {
        long parent = addTask( "Buy milk", 0, 0 );
        launch();

        contextItem( "Buy milk", 70900 );
        // The insert intent carries the parent id as TASK_PARENT_ID. Resolving it through the
        // package manager checks that TaskDetailActivity handles it.
        Intent insert = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_INSERT, insert.getAction() );
        assertEquals( parent, insert.getLongExtra( "TASK_PARENT_ID", 0 ) );
        assertEquals( TaskDetailActivity.class.getName(),
                activity.getPackageManager().resolveActivity( insert, 0 ).activityInfo.name );
    }

    @Test
    public void detachSubtaskFromRowMenu() throws Exception
    {
        long parent = addTask( "Buy milk", 0, 0 );
        addTask( "Check figures", 0, parent );
        launch();
        ( (ExpandableListView) list() ).expandGroup( 0 );

        // The subtask row exists only after group 0 is expanded. Detaching sets its parent_task_id
        // to 0.
        contextItem( "Check figures", 70910 );
        assertEquals( 0, parentOf( "Check figures" ) );
    }

    @Test
    public void assignParentFromRowMenuMakesSubtask() throws Exception
    {
        long parent = addTask( "Buy milk", 0, 0 );
        addTask( "Write report", 0, 0 );
        launch();

        contextItem( "Write report", 70930 );
        // The picker dialog lists tasks from a cursor whose column 1 is read as the title to find
        // the parent's row.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ListView tasks = picker.findViewById( R.id.taskList );
        for ( int i = 0; i < tasks.getCount(); i++ )
        {
            if ( "Buy milk".equals( ( (Cursor) tasks.getItemAtPosition( i ) ).getString( 1 ) ) )
            {
                shadowOf( tasks ).performItemClick( i );
            }
        }
        // The choice is applied with positiveButton, then read back from the provider.
        picker.findViewById( R.id.positiveButton ).performClick();
        assertEquals( parent, parentOf( "Write report" ) );
    }

    private void launch() throws Exception
    {
        activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // The list fills after setup returns. An empty store passes too, since then no row ever
        // appears.
        assertTrue( waitFor( () -> list().getChildCount() > 0 || titles().isEmpty() ) );
    }

    private static long addTask( String title, long completed, long parentTaskId )
    {
        TaskObject task = new TaskObject();
        task.setTitle( title );
        // A completed time of 0 leaves the task open.
        task.setCompleted( RuntimeEnvironment.getApplication().getResources(), completed, false );
        task.setParentTaskId( parentTaskId );
        task.save( RuntimeEnvironment.getApplication() );
        // Read after save, so this is the id the provider stored.
        return task.getTaskId();
    }

    private ViewGroup list()
    {
        return (ViewGroup) activity.findViewById( android.R.id.list );
    }

    /** The filter name, the count and the row titles the list shows. */
    private List<String> listTexts()
    {
        List<String> texts = new ArrayList<>();
        // The filter name and count are sibling TextViews of the list in the fragment's layout.
        // Only visible ones are taken.
        ViewGroup fragmentView = (ViewGroup) list().getParent();
        for ( int i = 0; i < fragmentView.getChildCount(); i++ )
        {
            if ( fragmentView.getChildAt( i ) instanceof TextView && fragmentView.getChildAt( i ).getVisibility() == View.VISIBLE )
            {
                texts.add( ( (TextView) fragmentView.getChildAt( i ) ).getText().toString() );
            }
        }
        // Only row views the list has laid out are read, in screen order.
        for ( int i = 0; i < list().getChildCount(); i++ )
        {
            texts.add( ( (TextView) list().getChildAt( i ).findViewById( R.id.taskTitle ) ).getText().toString() );
        }
        return texts;
    }

    private View row( String title ) throws Exception
    {
        // Waits until the title is shown, then returns the first row whose title matches exactly.
        assertTrue( waitFor( () -> listTexts().contains( title ) ) );
        // No end test is needed: the wait above has confirmed that a row with this title is
        // present.
        for ( int i = 0; ; i++ )
        {
            TextView titleView = list().getChildAt( i ).findViewById( R.id.taskTitle );
            if ( title.contentEquals( titleView.getText() ) )
            {
                return list().getChildAt( i );
            }
        }
    }

    /** Presses and holds the task's row and picks the context menu item with the given id. */
    private void contextItem( String title, int itemId ) throws Exception
    {
        // The row's context menu shows as an alert dialog whose adapter yields MenuItems, matched
        // by id rather than position.
        list().showContextMenuForChild( row( title ) );
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for ( int i = 0; i < items.getAdapter().getCount(); i++ )
        {
            if ( ( (MenuItem) items.getAdapter().getItem( i ) ).getItemId() == itemId )
            {
                shadowOf( items ).performItemClick( i );
                // Idling runs work the menu action posted before the caller checks the result.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError( "no menu item " + itemId );
    }

    /** The menu as the toolbar shows it: no import from the free version, and each Settings entry opens the settings. */
    private void listMenuHidesImportAndOpensSettings()
    {
        Menu menu = ( (Toolbar) activity.findViewById( R.id.action_bar ) ).getMenu();
        for ( int i = 0; i < menu.size(); i++ )
        {
            MenuItem item = menu.getItem( i );
            // A hidden "free version" item passes. Only a visible one fails.
            assertFalse( item.isVisible() && item.getTitle().toString().contains( "free version" ) );
            if ( "Settings".contentEquals( item.getTitle() ) )
            {
                // Each Settings entry must start TaskListPreferencesActivity.
                shadowOf( activity ).clickMenuItem( item.getItemId() );
                assertEquals( TaskListPreferencesActivity.class.getName(), shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
            }
        }
    }

    /** Picks a delete item of the list menu, confirms it and waits for the result message. */
    private void deleteMany( int itemId ) throws Exception
    {
        shadowOf( activity ).clickMenuItem( itemId );
        confirm();
        // The delete runs off the test's thread. A MessageDialog shows when it is done, so the
        // provider is read only after that.
        assertTrue( waitFor( () -> ShadowDialog.getLatestDialog() instanceof MessageDialog ) );
    }

    /** Presses OK on the prompt that is showing. */
    private static void confirm()
    {
        // Presses positive_button on the latest dialog, then idles so its action runs.
        ShadowDialog.getLatestDialog().findViewById( R.id.positive_button ).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean waitFor( Callable<Boolean> condition ) throws Exception
    {
        // Up to 500 rounds of idling the main looper for 10 ms and sleeping 10 ms. It returns
        // false instead of throwing, so callers wrap it in assertTrue.
        for ( int i = 0; i < 500; i++ )
        {
            ShadowLooper.idleMainLooper( 10, TimeUnit.MILLISECONDS );
            if ( condition.call() )
            {
                return true;
            }
            Thread.sleep( 10 );
        }
        return false;
    }

    private static List<String> titles()
    {
        List<String> titles = new ArrayList<>();
        // Sorted by title, so expected lists are alphabetical whatever the insert order.
        try ( Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query( TaskContract.TasksTable.tasksUri,
                new String[] { "title" }, null, null, "title" ) )
        {
            while ( c.moveToNext() )
            {
                titles.add( c.getString( 0 ) );
            }
        }
        return titles;
    }

    private static long completed( String title )
    {
        return column( "completed", title );
    }

    private static long parentOf( String title )
    {
        return column( "parent_task_id", title );
    }

    private static long column( String column, String title )
    {
        // Reads one column of the first row with that exact title. With duplicate titles,
        // whichever row the query returns first is used.
        try ( Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query( TaskContract.TasksTable.tasksUri,
                new String[] { column }, "title=?", new String[] { title }, null ) )
        {
            c.moveToFirst();
            return c.getLong( 0 );
        }
    }
}
