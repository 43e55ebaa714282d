/*
 * Robolectric tests of sorting and filtering the task list, driven through the main screen's
 * overflow popup, the filter settings dialog and its menu, and the dialogs that open from it.
 * Tasks are inserted through the task provider with addTask's name/value pairs, and what is shown
 * is read from the expandable list's group cursors, or from the children of group 0 for sub-tasks.
 * Helpers find list rows, spinner items and checkable rows by the text they show, so tests name
 * options as a user would see them. freshInstall deletes the filter database and registers its
 * provider again; the tests expect four default filters to exist after that. idle runs the main
 * looper three times so that work posted by work already run also finishes.
 */
package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.R;

/**
 * Sort and filter the task list from the main screen's menu: the filter dialog, saved filters and
 * their import and export.
 */
@RunWith(RobolectricTestRunner.class)
public class SortAndFilterTest
{
    @Test
    public void sortByTitleAndHideCompleted()
    {
        addTask( "title", "Cherry" );
        addTask( "title", "apple", "completed", 1L );
        addTask( "title", "Banana" );
        addTask( "title", "date" );
        MainActivity main = startMain();
        // With no filter chosen yet, all four tasks are shown, including the completed one.
        assertEquals( 4, shownTitles( main ).size() );

        Dialog dialog = openFilterDialog( main );
        pickSortOrder( dialog, "Title" );
        hideCompleted( dialog );
        dialog.findViewById( R.id.save_button ).performClick();
        idle();

        // "apple" is completed and so hidden; lowercase "date" sorts after "Cherry", so the title
        // order ignores case.
        assertEquals( Arrays.asList( "Banana", "Cherry", "date" ), shownTitles( main ) );
    }

    @Test
    public void namedFilterSavedLoadedRenamedAndDeleted()
    {
        addTask( "title", "Cherry" );
        addTask( "title", "apple", "completed", 1L );
        addTask( "title", "Banana" );
        MainActivity main = startMain();
        Dialog dialog = openFilterDialog( main );
        pickSortOrder( dialog, "Title" );
        hideCompleted( dialog );
        // Saving under a name stores the dialog's current choices; cancel then closes the dialog
        // without applying them.
        saveAs( dialog, "Open by title" );
        dialog.findViewById( R.id.cancel_button ).performClick();

        // The built-in "By completed" filter shows only the completed task.
        pickFromPopup( main, "By completed" );
        assertEquals( Arrays.asList( "apple" ), shownTitles( main ) );
        pickFromPopup( main, "Open by title" );
        assertEquals( Arrays.asList( "Banana", "Cherry" ), shownTitles( main ) );

        // Saving under a name in use updates that filter; renaming is saving the loaded filter
        // under the new name and deleting the old one.
        dialog = openFilterDialog( main );
        saveAs( dialog, "Open by title" );
        // Still five names (the four defaults plus "Open by title"), because saving under a name
        // already in use updates that filter instead of adding one.
        assertEquals( 5, new app.util.TaskManagerUtilities.SavedFilterList( main ).names.length );
        saveAs( dialog, "Uncompleted by title" );
        pickFromDialogMenu( dialog, "Delete saved filters" );
        // Only the checked row is deleted; checkRowsAndPress unchecks every other row.
        checkRowsAndPress( ShadowDialog.getLatestDialog(), R.id.positive_button, "Open by title" );
        // The names array is expected in this order after the old name is gone.
        assertEquals( Arrays.asList( "By completed", "By due date", "Due in 3 days", "Due in 30 days", "Uncompleted by title" ),
                Arrays.asList( new app.util.TaskManagerUtilities.SavedFilterList( main ).names ) );
        pickFromPopup( main, "Uncompleted by title" );
        assertEquals( Arrays.asList( "Banana", "Cherry" ), shownTitles( main ) );
    }

    private static void saveAs( Dialog dialog, String name )
    {
        pickFromDialogMenu( dialog, "Save filter" );
        Dialog prompt = ShadowDialog.getLatestDialog();
        ( (TextView) prompt.findViewById( R.id.input_field ) ).setText( name );
        prompt.findViewById( R.id.positive_button ).performClick();
        // Idles after confirming so the save completes before the next step.
        idle();
    }

    @Test
    public void dueAndStartDateRangesFromDurationDialog()
    {
        addTask( "title", "Overdue", "due_date", noon( -2 ) );
        addTask( "title", "Due today", "due_date", noon( 0 ), "start_date", noon( -3 ) );
        addTask( "title", "Due in 3 days", "due_date", noon( 3 ), "start_date", noon( 1 ) );
        addTask( "title", "Due in 5 days", "due_date", noon( 5 ) );
        addTask( "title", "No due date" );
        MainActivity main = startMain();

        Dialog dialog = openFilterDialog( main );
        // Due today through the next 3 days keeps the tasks due at +0 and +3 days and drops the
        // ones at -2, +5 and the undated task.
        chooseRange( dialog, R.id.due_date_button, "Today", "Next 3 days" );
        dialog.findViewById( R.id.save_button ).performClick();
        idle();
        assertEquals( Arrays.asList( "Due today", "Due in 3 days" ), shownTitles( main ) );

        dialog = openFilterDialog( main );
        // Only the task whose start date is tomorrow starts from today onwards; "Due today"
        // started three days ago.
        chooseRange( dialog, R.id.start_date_button, "Today", "Any future date" );
        dialog.findViewById( R.id.save_button ).performClick();
        idle();
        assertEquals( Arrays.asList( "Due in 3 days" ), shownTitles( main ) );
    }

    private static void chooseRange( Dialog dialog, int button, String from, String to )
    {
        dialog.findViewById( button ).performClick();
        idle();
        Dialog duration = ShadowDialog.getLatestDialog();
        // Both range ends are chosen by the text shown in the duration dialog's spinners.
        pickSpinnerItem( duration.findViewById( R.id.primarySpinner ), from );
        pickSpinnerItem( duration.findViewById( R.id.secondarySpinner ), to );
        ( (android.widget.CheckBox) duration.findViewById( R.id.showTimeCheckBox ) ).setChecked( false );
        duration.findViewById( R.id.okButton ).performClick();
        idle();
    }

    /**
     * Returns a Long so addTask stores it as a number; the hour is set to 12 but minutes and
     * seconds stay as they are now, and add rolls the month or year when needed.
     */
    private static Long noon( int days )
    {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set( java.util.Calendar.HOUR_OF_DAY, 12 );
        day.add( java.util.Calendar.DATE, days );
        return day.getTimeInMillis();
    }

    @Test
    public void categoryStatusAndPriorityFilters()
    {
        addTask( "title", "Report", "category", "Work", "status", "Started", "priority", 1L, "due_date", noon( 1 ) );
        addTask( "title", "Slides", "category", "Work", "status", "Waiting", "priority", 1L, "due_date", noon( 2 ) );
        addTask( "title", "Garden", "category", "Home", "status", "Started", "priority", 1L, "due_date", noon( 0 ) );
        addTask( "title", "Mail", "category", "Work", "status", "Started", "priority", 3L );
        MainActivity main = startMain();

        Dialog dialog = openFilterDialog( main );
        dialog.findViewById( R.id.category_button ).performClick();
        // Work plus Started keeps "Report" and "Mail"; "Slides" is Waiting and "Garden" is Home.
        checkRowsAndPress( ShadowDialog.getLatestDialog(), R.id.positive_button, "Work" );
        dialog.findViewById( R.id.status_button ).performClick();
        checkRowsAndPress( ShadowDialog.getLatestDialog(), R.id.positive_button, "Started" );
        dialog.findViewById( R.id.save_button ).performClick();
        idle();
        assertEquals( Arrays.asList( "Report", "Mail" ), shownTitles( main ) );

        // Each item is picked from the latest popup, so "Priority" comes from the menu that "Quick
        // search" opens.
        pickFromPopup( main, "Quick search", "Priority" );
        clickRow( ( (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() ).getListView(), "1" );
        // All priority 1 tasks appear, including "Slides" and "Garden", so the quick search
        // replaces the category and status choice rather than adding to it.
        assertEquals( Arrays.asList( "Garden", "Report", "Slides" ), shownTitles( main ) );
    }

    @Test
    public void textFiltersInASavedFilter()
    {
        addTask( "title", "Buy milk", "description", "at the shop" );
        addTask( "title", "Buy more milk", "description", "at home" );
        addTask( "title", "Buy bread", "description", "at the shop" );
        MainActivity main = startMain();
        Dialog dialog = openFilterDialog( main );
        // Both text sections must be shown first, so their input fields are visible.
        showSections( dialog, "Search in titles", "Search in notes" );
        ( (TextView) dialog.findViewById( R.id.title_input ) ).setText( "milk" );
        ( (TextView) dialog.findViewById( R.id.note_input ) ).setText( "shop" );
        saveAs( dialog, "Milk at the shop" );
        dialog.findViewById( R.id.cancel_button ).performClick();

        pickFromPopup( main, "Milk at the shop" );
        // Only "Buy milk" has "milk" in its title and "shop" in its notes.
        assertEquals( Arrays.asList( "Buy milk" ), shownTitles( main ) );
    }

    @Test
    public void subTaskOrderFromReorderList()
    {
        // The parent's task_id of 1001 is what the two children's parent_task_id refers to.
        addTask( "title", "Project", "task_id", 1001L );
        addTask( "title", "Alpha", "parent_task_id", 1001L, "priority", 3L );
        addTask( "title", "Beta", "parent_task_id", 1001L, "priority", 1L );
        MainActivity main = startMain();
        // Before any change the children are listed with Alpha first.
        assertEquals( Arrays.asList( "Alpha", "Beta" ), shownSubTasks( main ) );

        Dialog dialog = openFilterDialog( main );
        dialog.findViewById( R.id.sub_task_sort_order_button ).performClick();
        idle();
        Dialog reorder = ShadowDialog.getLatestDialog();
        ListView names = reorder.findViewById( R.id.reorderList );
        // Title is expected at the top of the sub-task sort fields before the drag.
        assertEquals( "Title", names.getItemAtPosition( 0 ) );
        // Moves the second field above Title, after which Beta (priority 1) is expected before
        // Alpha (priority 3).
        drag( names, 1, 0 );
        reorder.findViewById( R.id.okButton ).performClick();
        dialog.findViewById( R.id.save_button ).performClick();
        idle();

        assertEquals( Arrays.asList( "Beta", "Alpha" ), shownSubTasks( main ) );
    }

    private static void drag( ListView list, int from, int to )
    {
        touch( list, MotionEvent.ACTION_DOWN, list.getChildAt( from ) );
        // Holds the press for two seconds of looper time before moving, so any delay-based start
        // of dragging has passed.
        ShadowLooper.idleMainLooper( 2, java.util.concurrent.TimeUnit.SECONDS );
        touch( list, MotionEvent.ACTION_MOVE, list.getChildAt( to ) );
        touch( list, MotionEvent.ACTION_UP, list.getChildAt( to ) );
        idle();
    }

    private static void touch( ListView list, int action, View row )
    {
        // Touches the list at its horizontal centre and at the middle of the given row; getChildAt
        // counts only rows on screen.
        list.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                list.getWidth() / 2f, ( row.getTop() + row.getBottom() ) / 2f, 0 ) );
    }

    private static List<String> shownSubTasks( MainActivity main )
    {
        ExpandableListView list = main.findViewById( android.R.id.list );
        // Group 0 is expanded so its child cursor is loaded before the children are read.
        list.expandGroup( 0 );
        idle();
        List<String> titles = new ArrayList<>();
        for ( int i = 0; i < list.getExpandableListAdapter().getChildrenCount( 0 ); i++ )
        {
            Cursor row = (Cursor) list.getExpandableListAdapter().getChild( 0, i );
            // Each child is a cursor row whose title column is read by name.
            titles.add( row.getString( row.getColumnIndexOrThrow( "title" ) ) );
        }
        return titles;
    }

    @Test
    public void fourDefaultFiltersOnNewInstall()
    {
        addTask( "title", "Today", "due_date", noon( 0 ) );
        addTask( "title", "Done", "due_date", noon( 1 ), "completed", 1L );
        addTask( "title", "In 3 days", "due_date", noon( 3 ) );
        addTask( "title", "In 20 days", "due_date", noon( 20 ) );
        addTask( "title", "In 40 days", "due_date", noon( 40 ) );
        MainActivity main = startMain();

        pickFromPopup( main, "By due date" );
        // "By due date" shows every task, completed or not.
        assertEquals( Arrays.asList( "Today", "Done", "In 3 days", "In 20 days", "In 40 days" ), shownTitles( main ) );
        pickFromPopup( main, "By completed" );
        assertEquals( Arrays.asList( "Done" ), shownTitles( main ) );
        pickFromPopup( main, "Due in 3 days" );
        // "Done" is due tomorrow yet not listed, so this filter also leaves out completed tasks.
        assertEquals( Arrays.asList( "Today", "In 3 days" ), shownTitles( main ) );
        pickFromPopup( main, "Due in 30 days" );
        // The task 40 days out falls outside the 30-day window.
        assertEquals( Arrays.asList( "Today", "In 3 days", "In 20 days" ), shownTitles( main ) );
    }

    @Test
    public void filtersExportedAndImportedOnAFreshInstall()
    {
        addTask( "title", "Cherry" );
        addTask( "title", "apple", "completed", 1L );
        addTask( "title", "Banana" );
        MainActivity main = startMain();
        Dialog dialog = openFilterDialog( main );
        pickSortOrder( dialog, "Title" );
        hideCompleted( dialog );
        saveAs( dialog, "Open by title" );
        pickFromDialogMenu( dialog, "Export filters" );
        // The message names the file under the app's external files folder.
        assertEquals( "Exporting filters to " + main.getExternalFilesDir( null ) + "/TM_Filters.xml.\n\nFilters exported.\n\n",
                shownMessage() );

        freshInstall();
        pickFromDialogMenu( dialog, "Import filters" );
        ShadowDialog.getLatestDialog().findViewById( R.id.positive_button ).performClick();
        // Five: the four defaults and "Open by title" were exported, and all five are added to the
        // fresh database.
        assertEquals( "Importing filters from " + main.getExternalFilesDir( null ) + "/TM_Filters.xml.\n\n5 filters imported.\n\n",
                shownMessage() );
        dialog.findViewById( R.id.cancel_button ).performClick();
        pickFromPopup( main, "Open by title" );
        assertEquals( Arrays.asList( "Banana", "Cherry" ), shownTitles( main ) );

        // The same from the settings screen.
        android.app.Activity settings = Robolectric.buildActivity( TaskListPreferencesActivity.class ).setup().get();
        clickPreference( settings, "ExportFiltersButton" );
        assertEquals( true, shownMessage().endsWith( "Filters exported.\n\n" ) );
        freshInstall();
        clickPreference( settings, "ImportFiltersButton" );
        ShadowDialog.getLatestDialog().findViewById( R.id.positive_button ).performClick();
        // Nine, because the earlier import added the five exported rows to the four a fresh
        // database starts with, and this export wrote all nine.
        assertEquals( true, shownMessage().endsWith( "9 filters imported.\n\n" ) );
    }

    private static void freshInstall()
    {
        // Deleting the file and registering the provider again makes the next calls open a new
        // database.
        RuntimeEnvironment.getApplication().deleteDatabase( "filter_db.db" );
        Robolectric.setupContentProvider( SortAndFilterDBProvider.class, TaskFilterContract.FilterTable.contentUri.getAuthority() );
    }

    @SuppressWarnings("deprecation")
    private static void clickPreference( android.app.Activity settings, String key )
    {
        android.preference.Preference button = ( (android.preference.PreferenceActivity) settings ).findPreference( key );
        // Calls the preference's click listener directly instead of tapping its list row.
        button.getOnPreferenceClickListener().onPreferenceClick( button );
        idle();
    }

    private static String shownMessage()
    {
        // Idles first so the message dialog from the previous action is the latest one.
        idle();
        return ( (TextView) ShadowDialog.getLatestDialog().findViewById( R.id.message_text ) ).getText().toString();
    }

    @Test
    public void exportAndImportKeepEveryExportedColumn()
    {
        android.app.Activity activity = Robolectric.buildActivity( android.app.Activity.class ).setup().get();
        // copyOfRange leaves out the first projection column and takes the next 23, one for each
        // saved value.
        String[] columns = Arrays.copyOfRange( TaskFilterContract.projection, 1, 24 );
        // The values include an accented letter, an ampersand, apostrophes and angle brackets, so
        // they must survive being written to XML and read back.
        Object[] saved = { "Caf\u00e9 & Bob's", "upper(title) ASC", "(category = 'Bob''s <work>')", 2L, 2L, 2L, 0L, 5L, 3L,
                3L, 3L, 1L, 7L, 14L, "(location = 'Office')", "(contacts = 'Ann')", 4L, "(status = 'Started')",
                "(goal = 'Health')", "(context = 'Phone')", "milk", "shop", "urgent" };
        ContentValues values = new ContentValues();
        for ( int i = 0; i < columns.length; i++ )
        {
            // Every value is stored as a string and compared as a string after the import.
            values.put( columns[i], String.valueOf( saved[i] ) );
        }
        activity.getContentResolver().insert( TaskFilterContract.FilterTable.contentUri, values );
        String folder = activity.getFilesDir().getPath();
        FilterImportExport.exportFilters( activity, folder );

        freshInstall();
        FilterImportExport.importFilters( activity, folder );
        ShadowDialog.getLatestDialog().findViewById( R.id.positive_button ).performClick();
        // The imported row is found by its name, the first saved value.
        Cursor row = activity.getContentResolver().query( TaskFilterContract.FilterTable.contentUri, columns, "name = ?",
                new String[]{ String.valueOf( saved[0] ) }, null );
        row.moveToFirst();
        for ( int i = 0; i < columns.length; i++ )
        {
            assertEquals( columns[i], String.valueOf( saved[i] ), row.getString( i ) );
        }
    }

    @Test
    public void importWithoutAFileSaysSoAndAddsNothing()
    {
        android.app.Activity activity = Robolectric.buildActivity( android.app.Activity.class ).setup().get();
        FilterImportExport.importFilters( activity, activity.getFilesDir().getPath() );
        ShadowDialog.getLatestDialog().findViewById( R.id.positive_button ).performClick();
        String message = shownMessage();
        // With no file, the message reports the read error and that 0 filters were imported.
        assertEquals( true, message.contains( "Error reading the XML file" ) && message.endsWith( "0 filters imported.\n\n" ) );
        // The four default filters are all that remain.
        assertEquals( 4, new app.util.TaskManagerUtilities.SavedFilterList( activity ).names.length );
    }

    @Test
    public void pastDaysRangeKeepsUndatedTasksWhenAsked()
    {
        addTask( "title", "Ten days ago", "due_date", noon( -10 ) );
        addTask( "title", "Three days ago", "due_date", noon( -3 ) );
        addTask( "title", "Today", "due_date", noon( 0 ) );
        addTask( "title", "Tomorrow", "due_date", noon( 1 ) );
        addTask( "title", "Undated" );
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The filter object is used directly: its selection clause and sort order query the task
        // provider with no dialog involved.
        app.model2.SortAndFilterData filter = new app.model2.SortAndFilterData( context, "" );
        filter.dueDateRange.frequency = 2;
        filter.dueDateRange.dailyInterval = 7;
        filter.dueDateRange.endType = 3;
        filter.dueDateRange.showTime = true;
        Cursor rows = context.getContentResolver().query( TaskContract.TasksTable.tasksUri, new String[]{ "title" },
                filter.buildSelectionClause( context ), null, filter.getSortOrder() );
        List<String> titles = new ArrayList<>();
        while ( rows.moveToNext() )
        {
            titles.add( rows.getString( 0 ) );
        }
        // The two tasks outside the range are dropped, while the undated task is kept.
        assertEquals( Arrays.asList( "Three days ago", "Today", "Undated" ), titles );
    }

    private static MainActivity startMain()
    {
        // setup runs the activity through create, start and resume before the looper is idled.
        MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
        idle();
        return main;
    }

    private static Dialog openFilterDialog( MainActivity main )
    {
        pickFromPopup( main, "Filter settings" );
        return ShadowDialog.getLatestDialog();
    }

    private static void pickFromPopup( MainActivity main, String... items )
    {
        // The overflow button opens the popup whose list holds filter names and menu entries.
        main.findViewById( R.id.show_overflow_menu ).performClick();
        idle();
        for ( String item : items )
        {
            // The latest popup is looked up again for each item, since picking one can open
            // another.
            View content = shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow().getContentView();
            clickRow( (ListView) content, item );
        }
    }

    private static void pickFromDialogMenu( Dialog dialog, String item )
    {
        // This view opens the filter dialog's own menu, shown as an alert dialog list.
        dialog.findViewById( R.id.viewIdV0 ).performClick();
        idle();
        clickRow( ShadowAlertDialog.getLatestAlertDialog().getListView(), item );
    }

    private static void pickSortOrder( Dialog dialog, String order )
    {
        pickSpinnerItem( dialog.findViewById( R.id.sort_order_spinner ), order );
    }

    private static void pickSpinnerItem( Spinner spinner, String item )
    {
        for ( int i = 0; i < spinner.getCount(); i++ )
        {
            // Every matching item is selected in turn, so the last match wins; with no match the
            // selection stays as it was.
            if ( spinner.getItemAtPosition( i ).equals( item ) )
            {
                spinner.setSelection( i );
            }
        }
        idle();
    }

    private static void hideCompleted( Dialog dialog )
    {
        // The Completed section must be shown before its buttons can be pressed; the second button
        // hides completed tasks.
        showSections( dialog, "Completed" );
        ( (ViewGroup) dialog.findViewById( R.id.completed_buttons ) ).getChildAt( 1 ).performClick();
    }

    private static void showSections( Dialog dialog, String... sections )
    {
        pickFromDialogMenu( dialog, "Show hidden sections" );
        // Sections not named here are unchecked, so this also hides any that were shown.
        checkRowsAndPress( ShadowDialog.getLatestDialog(), R.id.positive_button, sections );
    }

    private static void checkRowsAndPress( Dialog picker, int button, String... rows )
    {
        ListView list = picker.findViewById( R.id.item_list );
        for ( int i = 0; i < list.getCount(); i++ )
        {
            // Each row is checked exactly when its text is among the names given, and unchecked
            // otherwise.
            list.setItemChecked( i, Arrays.asList( rows ).contains( list.getItemAtPosition( i ).toString() ) );
        }
        picker.findViewById( button ).performClick();
        idle();
    }

    private static void clickRow( ListView list, String item )
    {
        for ( int i = 0; i < list.getCount(); i++ )
        {
            // String.valueOf lets rows whose items are not strings match by their text.
            if ( String.valueOf( list.getItemAtPosition( i ) ).equals( item ) )
            {
                // The row's adapter id is passed along with its position.
                list.performItemClick( null, i, list.getItemIdAtPosition( i ) );
                idle();
                return;
            }
        }
        // Fails when no row shows that text.
        throw new AssertionError( item + " not in the list" );
    }

    private static void addTask( Object... columns )
    {
        ContentValues values = new ContentValues();
        // Arguments come as column name and value pairs; an odd count runs past the end of the
        // array.
        for ( int i = 0; i < columns.length; i += 2 )
        {
            // Long values are stored as numbers; any other value is cast to String, so an Integer
            // would throw ClassCastException.
            if ( columns[i + 1] instanceof Long )
            {
                values.put( (String) columns[i], (Long) columns[i + 1] );
            }
            else
            {
                values.put( (String) columns[i], (String) columns[i + 1] );
            }
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert( TaskContract.TasksTable.tasksUri, values );
    }

    private static List<String> shownTitles( MainActivity main )
    {
        ExpandableListAdapter adapter = ( (ExpandableListView) main.findViewById( android.R.id.list ) ).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        // Only top-level groups are read; sub-tasks need shownSubTasks.
        for ( int i = 0; i < adapter.getGroupCount(); i++ )
        {
            Cursor row = (Cursor) adapter.getGroup( i );
            titles.add( row.getString( row.getColumnIndexOrThrow( "title" ) ) );
        }
        return titles;
    }

    private static void idle()
    {
        // Three passes, so work posted while an earlier pass ran also gets to run.
        for ( int i = 0; i < 3; i++ )
        {
            ShadowLooper.idleMainLooper();
        }
    }
}
