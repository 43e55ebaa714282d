/*
 * Round-trips three tasks through the app's own export and import. Each test exports the list
 * through the export dialog and deletes every stored task. It then imports the file back through
 * the import dialog and compares what the task provider holds. The seed data has an accented
 * title, quoted titles and notes with a comma, quotes and a line break, so the comparison shows
 * whether these survive the file. Each import waits for the background worker by polling the
 * shared progress dialog, then reads the message of the latest dialog.
 */
package com.galnerex.android.taskmanager;

import android.app.Dialog;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.R;
import app.model2.TaskObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Import of exported XML and CSV files into an empty task list, in the three modes of the import dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskImportTest
{
    /**
     * The titles are the keys of readTasks, so they must stay distinct. The second and third need
     * the format to keep a non-ASCII letter and embedded double quotes.
     */
    private static final String[] TITLES = { "Buy milk", "Café Zürich", "Call \"Bob\"" };
    private MainActivity activity;

    @Before
    public void startWithThreeTasks()
    {
        // setup() takes the activity through create, start and resume, so its menu and dialogs are
        // usable by the helpers.
        activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        for ( int i = 0; i < 3; i++ )
        {
            TaskObject task = new TaskObject();
            task.setTitle( TITLES[i] );
            // Priorities 2, 3 and 4 differ per task, so assertSameTasks can tell if an import gave
            // one task another's values.
            task.setPriority( i + 2 );
            // One field holds a comma, quotes and a newline. The index i keeps the three notes
            // apart.
            task.setDescription( "Ask about, the \"plan\"\nand dates " + i );
            task.save( activity );
        }
    }

    @Test
    public void importXmlSaveAllOverwriteSkip() throws Exception
    {
        exportAndEmpty( 2 );

        // Into an empty list, save all adds every record. The XML message here capitalises
        // "Tasks", while the CSV tests expect "tasks".
        assertEquals( "Imported 3 Tasks.", importFile( 1, 1 ) );
        assertSameTasks();
        // Overwrite also reports 3, and the size and duplicate checks in assertSameTasks show the
        // stored records were not doubled.
        assertEquals( "Imported 3 Tasks.", importFile( 1, 2 ) );
        assertSameTasks();
        // With all three tasks already stored, skip imports none.
        assertEquals( "Imported 0 Tasks.", importFile( 1, 3 ) );
        assertSameTasks();
    }

    @Test
    public void importCsvSaveAllOverwriteSkip() throws Exception
    {
        exportAndEmpty( 4 );

        assertEquals( "Imported 3 tasks.", importFile( 2, 1 ) );
        assertSameTasks();
        assertEquals( "Imported 3 tasks.", importFile( 2, 2 ) );
        assertSameTasks();
        assertEquals( "Imported 0 tasks.", importFile( 2, 3 ) );
        assertSameTasks();
    }

    @Test
    public void importCsvKeepsReminder() throws Exception
    {
        // A fixed reminder, on a whole second, since the CSV file writes no milliseconds.
        long reminder = ( System.currentTimeMillis() / 1000 + 86400 ) * 1000;
        TaskObject task = new TaskObject();
        // The task is found by title, since readTasks maps titles to record ids.
        task.loadById( activity, readTasks().get( TITLES[0] ) );
        task.getAlarm().setScheduleTypeCode( 1 );
        task.getAlarm().setFixedTime( reminder );
        task.save( activity );
        // Exported after the reminder is saved, so the file carries it.
        exportAndEmpty( 4 );

        assertEquals( "Imported 3 tasks.", importFile( 2, 1 ) );
        // Reloaded by title rather than the old id, so this reads the record the import wrote.
        task.loadById( activity, readTasks().get( TITLES[0] ) );
        assertEquals( reminder, task.getAlarm().getFixedTime() );
        // Overwrite must keep the reminder as well as save all.
        assertEquals( "Imported 3 tasks.", importFile( 2, 2 ) );
        task.loadById( activity, readTasks().get( TITLES[0] ) );
        assertEquals( reminder, task.getAlarm().getFixedTime() );
    }

    @Test
    public void importCsvWithoutTitleColumnSavesNothing() throws Exception
    {
        exportAndEmpty( 4 );
        // Replaces the file just exported with one whose header has Notes and Priority but no
        // title column.
        File csv = new File( activity.getExternalFilesDir( null ), "TaskList.csv" );
        // Written as ISO-8859-1 bytes with CRLF row ends. Each header and value is quoted.
        Files.write( csv.toPath(), "\"Notes\",\"Priority\"\r\n\"a\",\"High\"\r\n".getBytes( "ISO-8859-1" ) );

        // The error and the count are joined by a line break in one message.
        assertEquals( "The CSV file has no title column.\nImported 0 tasks.", importFile( 2, 1 ) );
        // The row that does have notes and priority is not saved either.
        assertEquals( 0, readTasks().size() );
    }

    /** "Export tasks to file" in the given format button (2 XML, 4 CSV of fixed columns), then deletes every task. */
    private void exportAndEmpty( int format ) throws Exception
    {
        // The menu item opens the export options dialog, which is then fetched as the latest
        // dialog.
        shadowOf( activity ).clickMenuItem( R.id.import_fields_library );
        Dialog options = ShadowDialog.getLatestDialog();
        ( (ViewGroup)options.findViewById( R.id.exportSectionRow ) ).getChildAt( format - 1 ).performClick();
        options.findViewById( R.id.exportButton ).performClick();
        // Export runs on a worker, and the file must be complete before the tasks are deleted.
        waitForWorker();
        // The map's values are record ids, so this leaves the provider empty for the import.
        for ( int recordId : readTasks().values() )
        {
            TaskObject.deleteRecord( activity, recordId );
        }
    }

    /** "Import tasks" with the file type (1 XML, 2 CSV) and mode (1 save all, 2 overwrite, 3 skip); returns the message shown. */
    private String importFile( int type, int mode ) throws Exception
    {
        // The import dialog picks the type from importorderrow and the mode from importformatrow,
        // each by child position, so 1 is the first child.
        shadowOf( activity ).clickMenuItem( R.id.import_fields );
        Dialog picker = ShadowDialog.getLatestDialog();
        ( (ViewGroup)picker.findViewById( R.id.importorderrow ) ).getChildAt( type - 1 ).performClick();
        ( (ViewGroup)picker.findViewById( R.id.importformatrow ) ).getChildAt( mode - 1 ).performClick();
        picker.findViewById( R.id.ok_button ).performClick();
        // The result dialog appears only after the worker ends, so the message is read after the
        // wait.
        waitForWorker();
        return ( (TextView)ShadowDialog.getLatestDialog().findViewById( R.id.message_text ) ).getText().toString();
    }

    private void waitForWorker() throws Exception
    {
        // Each round sleeps 10 ms and idles the main looper so the worker's posted callbacks run.
        // After 1000 rounds, about 10 s, it stops without failing.
        for ( int i = 0; i < 1000 && AbstractMainActivity.progressDialog.isShowing(); i++ )
        {
            Thread.sleep( 10 );
            ShadowLooper.idleMainLooper();
        }
    }

    /** The three tasks, once each, with their priority and notes. */
    private void assertSameTasks()
    {
        Map<String, Integer> tasks = readTasks();
        // readTasks fails on a repeated title, so a size of 3 means no task was doubled or lost.
        assertEquals( 3, tasks.size() );
        for ( int i = 0; i < 3; i++ )
        {
            TaskObject task = new TaskObject();
            task.loadById( activity, tasks.get( TITLES[i] ) );
            // Priority i + 2 and the notes with i match what startWithThreeTasks saved for the
            // same index.
            assertEquals( i + 2, task.getPriority() );
            assertEquals( "Ask about, the \"plan\"\nand dates " + i, task.getDescription() );
        }
    }

    /** Title to record id of every stored task; a title stored twice fails. */
    private Map<String, Integer> readTasks()
    {
        Map<String, Integer> tasks = new HashMap<>();
        // Queries every task with no selection. Try-with-resources closes the cursor.
        try ( Cursor cursor = activity.getContentResolver().query( TaskContract.TasksTable.tasksUri, TaskContract.columns, null, null, null ) )
        {
            while ( cursor.moveToNext() )
            {
                // Map.put returns the earlier id for a repeated title, which fails assertNull.
                // Column 0 is read as the record id.
                assertNull( tasks.put( cursor.getString( cursor.getColumnIndex( "title" ) ), cursor.getInt( 0 ) ) );
            }
        }
        return tasks;
    }
}
