/*
 * Tests search on the main screen: the search field and result count, the toggle that limits
 * results to the current filter, a search started by an ACTION_SEARCH intent, and the microphone
 * button. Tasks are inserted straight into the provider. After each action, waitForResults idles
 * the main looper until the task_selector fragment's loaders finish, so results() reads the final
 * rows. results() builds each adapter row with getView, so rows off screen count too.
 */
package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import app.R;

/**
 * Search of the main screen over "Pay rent", "Pay bills" (completed) and "Call mum".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class TaskSearchTest
{
    /**
     * Replaced by each showSearch call or intent launch.
     */
    private MainActivity activity;

    @Test
    public void searchListsMatchesAsYouType()
    {
        showSearch( true );
        // Matching ignores case: "cal" finds only "Call mum".
        type( "cal" );

        assertEquals( "[Call mum]", results().toString() );
        // The title quotes the query in curly quotes and uses the singular for one match.
        assertEquals( "1 task found for “cal”", text( R.id.resultsTitle ) );
    }

    @Test
    public void searchWithinTheCurrentFilter()
    {
        // The current filter of the main screen hides completed tasks
        PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit()
                .putString( "filter_completed_task", "1" ).commit();
        showSearch( true );
        type( "pay" );
        // Without the toggle, search spans all tasks, including the completed "Pay bills".
        assertEquals( 2, results().size() );

        // Switching the toggle reruns the query, so the test waits again.
        activity.findViewById( R.id.useFilterToggle ).performClick();
        waitForResults();
        assertEquals( "[Pay rent]", results().toString() );
        assertEquals( "1 task found for “pay”", text( R.id.resultsTitle ) );
    }

    @Test
    public void searchWithinASavedFilterThatHasItsOwnTitleText()
    {
        showSearch( true );
        activity.findViewById( R.id.show_overflow_menu ).performClick();
        // The overflow menu opens as a popup window whose content view is a ListView.
        ListView menu = (ListView) shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow().getContentView();
        menu.performItemClick( null, 1, 1 ); // Filter settings
        // Idling lets the filter dialog show before it is looked up.
        shadowOf( Looper.getMainLooper() ).idle();
        // Save in the filter dialog stores the title text as the current filter and loads it
        Dialog filter = ShadowDialog.getLatestDialog();
        ( (TextView) filter.findViewById( R.id.title_input ) ).setText( "rent" );
        filter.findViewById( R.id.save_button ).performClick();
        // With the saved filter on, "pay" leaves only the task whose title also holds "rent".
        type( "pay" );
        activity.findViewById( R.id.useFilterToggle ).performClick();
        waitForResults();
        assertEquals( "[Pay rent]", results().toString() );
    }

    @Test
    public void searchIntentShowsItsQueryAndResults()
    {
        addTask( "Call the plumber", 0 );
        // The task is added before the activity exists, so the first load has it. The query extra
        // fills the search field.
        activity = Robolectric.buildActivity( MainActivity.class, new Intent( Intent.ACTION_SEARCH )
                .putExtra( SearchManager.QUERY, "plumber" ) ).setup().get();
        waitForResults();
        assertEquals( "plumber", text( R.id.searchText ) );
        assertEquals( "1 task found for “plumber”", text( R.id.resultsTitle ) );
    }

    @Test
    public void voiceInputButtonOnlyWhereTheDeviceHasAMicrophone()
    {
        // The preference stays on in both halves, so only the microphone feature decides.
        PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit()
                .putBoolean( "display_microphone_button_pref", true ).commit();
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).setSystemFeature( PackageManager.FEATURE_MICROPHONE, true );
        showSearch( false );
        assertEquals( View.VISIBLE, activity.findViewById( R.id.micButton ).getVisibility() );

        // Without a microphone the settings screen turns the option off
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).setSystemFeature( PackageManager.FEATURE_MICROPHONE, false );
        // Building the settings screen applies the missing feature to the stored option before
        // search is shown again.
        Robolectric.buildActivity( TaskListPreferencesActivity.class ).setup();
        // A new MainActivity is built, so the button's visibility is set afresh.
        showSearch( false );
        assertEquals( View.GONE, activity.findViewById( R.id.micButton ).getVisibility() );
    }

    private static void addTask( String title, long completed )
    {
        // Bypasses TaskObject and inserts columns directly. completed is a time, with 0 meaning
        // open.
        ContentValues values = new ContentValues();
        values.put( "title", title );
        values.put( "completed", completed );
        RuntimeEnvironment.getApplication().getContentResolver().insert( TaskContract.TasksTable.tasksUri, values );
    }

    /** The tasks are added once the main screen is up, before search is opened. */
    private void showSearch( boolean withTasks )
    {
        // The tasks are inserted after setup, so the search query started by show_search must pick
        // them up.
        activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        if ( withTasks )
        {
            addTask( "Pay rent", 0 );
            addTask( "Pay bills", System.currentTimeMillis() );
            addTask( "Call mum", 0 );
        }
        activity.findViewById( R.id.show_search ).performClick();
        waitForResults();
    }

    private void type( String query )
    {
        ( (EditText) activity.findViewById( R.id.searchText ) ).setText( query );
        waitForResults();
    }

    /** The loader queries on a background thread and delivers on the main one. */
    private void waitForResults()
    {
        // Idles once first so queued loader starts happen before hasRunningLoaders is checked.
        shadowOf( Looper.getMainLooper() ).idle();
        LoaderManager loaders = LoaderManager.getInstance( activity.getSupportFragmentManager().findFragmentByTag( "task_selector" ) );
        // Up to 1000 rounds of parking 10 ms (10,000,000 ns) and idling, about 10 s. It then
        // returns without failing.
        for ( int i = 0; i < 1000 && loaders.hasRunningLoaders(); i++ )
        {
            LockSupport.parkNanos( 10000000L );
            shadowOf( Looper.getMainLooper() ).idle();
        }
    }

    private List<String> results()
    {
        ListView list = activity.findViewById( android.R.id.list );
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for ( int i = 0; i < adapter.getCount(); i++ )
        {
            // A null convert view builds each row fresh, so every match is read, not only rows on
            // screen.
            View row = adapter.getView( i, null, list );
            titles.add( ( (TextView) row.findViewById( R.id.taskTitle ) ).getText().toString() );
        }
        return titles;
    }

    private String text( int id )
    {
        return ( (TextView) activity.findViewById( id ) ).getText().toString();
    }
}
