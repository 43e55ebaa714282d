/*
 * Tests MainActivity at a fixed phone-sized configuration: a start from the launcher with the help
 * shown only the first time, switching between list, calendar and search, the menu items, the
 * shortcut aliases, and a restart after a setting changes. start builds and sets up the activity
 * and then idles the main looper for 100 ms; selectorShown idles again and returns the fragment in
 * the selector container after checking its tag and that it is visible. texts collects the
 * visible, non-empty texts of a view tree in depth-first order, and dialogTexts applies it to the
 * latest dialog. createShortcut runs an alias with ACTION_CREATE_SHORTCUT and returns the shortcut
 * intent it produces.
 */
package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.R;
import app.dialog.AboutDialog;

/**
 * The main screen's own jobs: the start from the launcher, switching between list, calendar and
 * search, the menu items that open settings, help, about and release notes, the launcher
 * shortcuts and the restart after a settings change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-420dpi")
public class MainScreenTest
{
    @Test
    public void launcherStartShowsEmptyListAndHelpOnce() throws Exception
    {
        // The launcher activity is resolved through the package manager, so the test starts
        // whatever the manifest declares as the launcher entry.
        Intent launch = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
                .setPackage( RuntimeEnvironment.getApplication().getPackageName() );
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity( launch, 0 );
        launch.setClassName( info.activityInfo.packageName, info.activityInfo.name );
        MainActivity activity = start( launch );

        List<String> texts = texts( activity.findViewById( R.id.task_selector_fragment ) );
        // List results arrive through posts on the main looper, so the test polls for up to 500
        // rounds of 10 ms until at least three texts show.
        for ( int i = 0; i < 500 && texts.size() < 3; i++ )
        {
            Thread.sleep( 10 );
            ShadowLooper.idleMainLooper( 10, TimeUnit.MILLISECONDS );
            texts = texts( activity.findViewById( R.id.task_selector_fragment ) );
        }
        // The order is the depth-first order of texts: the filter name, then the count, then the
        // empty-list message.
        assertEquals( "[Custom filter,  0 of 0 , No tasks]", texts.toString() );
        assertEquals( "Help", texts( ShadowDialog.getLatestDialog().getWindow().getDecorView() ).get( 0 ) );
        ShadowDialog.getLatestDialog().dismiss();

        // If the second start shows no new dialog, the latest dialog is still the dismissed help,
        // so isShowing is false.
        start( launch );
        assertFalse( ShadowDialog.getLatestDialog().isShowing() );
    }

    @Test
    public void switchesBetweenListCalendarAndSearch() throws Exception
    {
        MainActivity activity = start( null );

        // All six buttons show whole on a phone.
        for ( int id : new int[] { R.id.show_list, R.id.show_calendar, R.id.show_search, R.id.create_task, R.id.show_options_menu, R.id.overflow_menu_button } )
        {
            TextView button = activity.findViewById( id );
            assertTrue( button.getWidth() >= button.getMinWidth() && button.getRight() <= activity.getWindow().getDecorView().getWidth() );
        }
        // Each button click replaces the fragment in the selector container, and selectorShown
        // idles the looper before checking which type is there.
        activity.findViewById( R.id.show_calendar ).performClick();
        assertTrue( selectorShown( activity ) instanceof CalendarFragment );
        activity.findViewById( R.id.show_search ).performClick();
        assertTrue( selectorShown( activity ) instanceof SearchFragment );
        activity.findViewById( R.id.show_list ).performClick();
        assertTrue( selectorShown( activity ) instanceof ExpandableTaskListFragment );
        assertTrue( texts( activity.findViewById( R.id.task_selector_fragment ) ).contains( "No tasks" ) );
    }

    @Test
    public void menuOpensSettingsHelpAboutAndReleaseNotes() throws Exception
    {
        MainActivity activity = start( null );

        shadowOf( activity ).clickMenuItem( R.id.task_list_settings );
        assertEquals( TaskListPreferencesActivity.class.getName(),
                shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
        shadowOf( activity ).clickMenuItem( R.id.manual_task_list_ui );
        // The manual item starts an activity whose data is a URL ending in the manual's HTML page.
        assertTrue( shadowOf( activity ).getNextStartedActivity().getDataString().endsWith( "/manual_task_list_view.html" ) );
        shadowOf( activity ).clickMenuItem( R.id.show_error );
        assertTrue( dialogTexts().get( 1 ).startsWith( "Welcome to Task Manager." ) );
        shadowOf( activity ).clickMenuItem( R.id.about );
        assertTrue( ShadowDialog.getLatestDialog() instanceof AboutDialog );
        // The about dialog must show both of these texts.
        assertTrue( dialogTexts().containsAll( Arrays.asList( "1.0", ".free" ) ) );
        shadowOf( activity ).clickMenuItem( R.id.show_release_notes );
        assertEquals( "Release notes", dialogTexts().get( 0 ) );
        assertTrue( dialogTexts().get( 1 ).startsWith( "Release 4.0.2" ) );
    }

    @Test
    public void shortcutAliasesReturnCalendarAndListShortcuts() throws Exception
    {
        Intent calendarShortcut = createShortcut( ".CreateCalenderShortcuts", "Task calendar" );
        Intent listShortcut = createShortcut( ".CreateTaskListShortcuts", "Task list" );

        // Starting from each shortcut's intent must open the matching view: the calendar or the
        // expandable list.
        assertTrue( selectorShown( start( calendarShortcut ) ) instanceof CalendarFragment );
        assertTrue( selectorShown( start( listShortcut ) ) instanceof ExpandableTaskListFragment );
    }

    @Test
    public void restartsAfterSettingsChangeKeepingTheView() throws Exception
    {
        // The controller is kept so that the same instance can be paused, stopped and restarted
        // around the settings screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
        MainActivity activity = controller.get();
        activity.findViewById( R.id.show_calendar ).performClick();
        shadowOf( activity ).clickMenuItem( R.id.task_list_settings );
        Intent settings = shadowOf( activity ).getNextStartedActivity();
        // Pausing and stopping stand in for the settings screen covering the main screen.
        controller.pause().stop();

        // The person ticks "flat task list" in the settings screen and goes back.
        TaskListPreferencesActivity preferences = Robolectric.buildActivity( TaskListPreferencesActivity.class, settings ).setup().get();
        ListView items = preferences.getListView();
        for ( int i = 0; i < items.getAdapter().getCount(); i++ )
        {
            // The preference's row is found by comparing adapter items with the preference object
            // by identity, and clicking that row toggles it.
            if ( items.getAdapter().getItem( i ) == preferences.findPreference( "pref_force_flat_tasklist" ) )
            {
                items.performItemClick( null, i, 0 );
            }
        }
        preferences.finish();
        // Coming back to the main screen after the change makes it finish and start a new copy of
        // itself, which the next lines check.
        controller.restart().resume();

        assertTrue( activity.isFinishing() );
        MainActivity restarted = start( shadowOf( activity ).getNextStartedActivity() );
        // The new copy opens on the calendar, the view that was shown before the restart.
        assertTrue( selectorShown( restarted ) instanceof CalendarFragment );
        restarted.findViewById( R.id.show_list ).performClick();
        // With the flat-list setting on, the list button shows TaskListFragment instead of
        // ExpandableTaskListFragment.
        assertTrue( selectorShown( restarted ) instanceof TaskListFragment );
    }

    /** Asks an alias for a shortcut as a launcher does and returns the shortcut's intent. */
    private static Intent createShortcut( String alias, String name )
    {
        // The component name is the package's class prefix plus the alias's suffix, which targets
        // the activity-alias declared for the shortcut.
        Intent create = new Intent( Intent.ACTION_CREATE_SHORTCUT ).setComponent(
                new ComponentName( RuntimeEnvironment.getApplication().getPackageName(), "com.galnerex.android.taskmanager" + alias ) );
        MainActivity activity = Robolectric.buildActivity( MainActivity.class, create ).setup().get();
        // The alias must finish at once with RESULT_OK, returning the shortcut's name and intent
        // as extras.
        assertTrue( activity.isFinishing() );
        assertEquals( Activity.RESULT_OK, shadowOf( activity ).getResultCode() );
        assertEquals( name, shadowOf( activity ).getResultIntent().getStringExtra( Intent.EXTRA_SHORTCUT_NAME ) );
        return shadowOf( activity ).getResultIntent().getParcelableExtra( Intent.EXTRA_SHORTCUT_INTENT );
    }

    private static MainActivity start( Intent intent ) throws Exception
    {
        MainActivity activity = Robolectric.buildActivity( MainActivity.class, intent ).setup().get();
        // Idles 100 ms of looper time so that work posted during setup has run.
        ShadowLooper.idleMainLooper( 100, TimeUnit.MILLISECONDS );
        return activity;
    }

    /** The selector in the main screen's container, once the host has laid it out. */
    private static Fragment selectorShown( MainActivity activity )
    {
        ShadowLooper.idleMainLooper( 100, TimeUnit.MILLISECONDS );
        Fragment selector = activity.getSupportFragmentManager().findFragmentById( R.id.task_selector_fragment );
        assertEquals( "task_selector", selector.getTag() );
        assertTrue( selector.isVisible() );
        return selector;
    }

    private static List<String> dialogTexts()
    {
        return texts( ShadowDialog.getLatestDialog().getWindow().getDecorView() );
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree; a view's own text
     * comes before its children's, and empty texts are left out.
     */
    private static List<String> texts( View view )
    {
        List<String> texts = new ArrayList<>();
        if ( view.getVisibility() == View.VISIBLE )
        {
            if ( view instanceof TextView && ( (TextView) view ).getText().length() > 0 )
            {
                texts.add( ( (TextView) view ).getText().toString() );
            }
            if ( view instanceof ViewGroup )
            {
                for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
                {
                    texts.addAll( texts( ( (ViewGroup) view ).getChildAt( i ) ) );
                }
            }
        }
        return texts;
    }
}
