/*
 * Tests export, share and print of the task list from MainActivity's menu. Two shadows keep the
 * print path running without a real renderer: the WebView shadow records each page's HTML and
 * reports the load as finished, and the print shadow records job names. Before each test, three
 * tasks are saved whose titles and notes hold commas, quotes, a newline and a non-ASCII letter.
 * The activity is then started and both records are cleared. Each test opens the export dialog,
 * may pick a format button and fields, and calls runExport, which clicks export and pumps the main
 * looper until the progress dialog closes. Results are read back from files in the external files
 * dir, from the started send intent, or from the recorded pages and jobs.
 */
package com.galnerex.android.taskmanager;

import android.app.Dialog;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import app.R;
import app.model2.TaskObject;
import app.util.CsvReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export, share and print of the task list, started from the main screen's menu through the export dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskExportTest.LoadingWebView.class, TaskExportTest.HostPrintManager.class})
public class TaskExportTest
{
    /** The host's WebView: the page it is given finishes loading. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView
    {
        /**
         * Static because the shadow instance can't be reached from the test; startWithThreeTasks
         * clears it so each test sees only its own pages.
         */
        static final List<String> pages = new ArrayList<>();

        @Implementation
        protected void loadDataWithBaseURL( String baseUrl, String data, String mimeType, String encoding, String historyUrl )
        {
            pages.add( data );
            // Fires the page-finished callbacks of any registered WebViewClient before handing the
            // data on, which real rendering would do only later.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL( baseUrl, data, mimeType, encoding, historyUrl );
        }
    }

    /** The host's print manager: records the jobs handed to it. */
    @Implements(PrintManager.class)
    public static class HostPrintManager
    {
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print( String name, PrintDocumentAdapter adapter, PrintAttributes attributes )
        {
            // Only the job name is kept; the adapter is never run, so no document is laid out.
            jobs.add( name );
            return null;
        }
    }

    // A non-ASCII letter and double quotes in the titles check encoding and escaping; the files
    // are read back below as ISO-8859-1.
    private static final List<String> TITLES = Arrays.asList( "Buy milk", "Café Zürich", "Call \"Bob\"" );
    private MainActivity activity;

    @Before
    public void startWithThreeTasks()
    {
        for ( int i = 0; i < 3; i++ )
        {
            TaskObject task = new TaskObject();
            task.setTitle( TITLES.get( i ) );
            // Gives priorities 1, 3 and 5 (2*i+1 for i from 0 to 2), which the [135] class in the
            // default-fields pattern matches.
            task.setPriority( 2 * i + 1 );
            // A comma, quotes and a newline test CSV quoting, and the trailing i makes each note
            // unique, so a row can be paired with its title.
            task.setDescription( "Ask about, the \"plan\"\nand dates " + i );
            task.setLocation( "Shop" );
            task.setCategory( "Home" );
            task.save( RuntimeEnvironment.getApplication() );
        }
        // The tasks are saved first, so they exist when the activity first reads the list.
        activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // Cleared after setup, so anything recorded while the activity starts doesn't count.
        HostPrintManager.jobs.clear();
        LoadingWebView.pages.clear();
    }

    @Test
    public void exportXmlToFile() throws Exception
    {
        // Format button 2 writes TaskList.xml; the first child node of each task element is read
        // as its title.
        NodeList tasks = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse( exportToFile( 2, "TaskList.xml" ) ).getElementsByTagName( "task" );

        List<String> titles = new ArrayList<>();
        for ( int i = 0; i < tasks.getLength(); i++ )
        {
            titles.add( tasks.item( i ).getFirstChild().getNodeValue() );
        }
        // The three titles are distinct, so containsAll together with a size of 3 means each title
        // appears exactly once.
        assertTrue( titles.containsAll( TITLES ) && titles.size() == 3 );
    }

    @Test
    public void exportCsvOfShownFields() throws Exception
    {
        // Format button 3 writes the CSV of the fields shown in the list: a header row plus one
        // row per task, 4 rows in all.
        List<String[]> rows = readCsv( exportToFile( 3, "TaskList.csv" ) );

        // The default shown fields: location and tags, not the notes.
        List<String> header = Arrays.asList( rows.get( 0 ) );
        assertTrue( header.contains( "Subject" ) && header.contains( "Location" ) && header.contains( "Tags" ) );
        assertTrue( !header.contains( "Notes" ) );
        assertEquals( 4, rows.size() );
        assertEquals( "Shop", rows.get( 1 )[header.indexOf( "Location" )] );
    }

    @Test
    public void exportCsvOfFixedColumns() throws Exception
    {
        // Format button 4 writes the CSV with a fixed header.
        List<String[]> rows = readCsv( exportToFile( 4, "TaskList.csv" ) );

        // Every row fills every column of the fixed header, so each value stands under its heading.
        List<String> header = Arrays.asList( rows.get( 0 ) );
        List<String> titles = new ArrayList<>();
        for ( String[] row : rows.subList( 1, rows.size() ) )
        {
            assertEquals( header.size(), row.length );
            // The note comes back with its comma, quotes and newline intact, so the CSV quoting
            // survives a round trip through CsvReader.
            assertTrue( row[header.indexOf( "Notes" )].startsWith( "Ask about, the \"plan\"\nand dates" ) );
            titles.add( row[header.indexOf( "Subject" )] );
        }
        assertTrue( titles.containsAll( TITLES ) && titles.size() == 3 );
        assertTrue( header.containsAll( Arrays.asList( "Start Date", "Due Date", "Reminder On/Off", "% Complete", "Priority", "Status" ) ) );
    }

    @Test
    public void exportTextToChosenFolder() throws Exception
    {
        // mkdirs returns false if the folder already exists, which fails the test, so each run
        // starts from a new folder.
        File folder = new File( activity.getExternalFilesDir( null ), "chosen" );
        assertTrue( folder.mkdirs() );

        // The export dialog's menu: change the folder, then export as text into it.
        shadowOf( activity ).clickMenuItem( R.id.import_fields_library );
        Dialog options = ShadowDialog.getLatestDialog();
        // A context item of the options dialog opens the folder prompt; the path typed there
        // becomes the export target for the text export that follows.
        options.onContextItemSelected( new RoboMenuItem( 270 ) );
        Dialog folderPrompt = ShadowDialog.getLatestDialog();
        ( (EditText)folderPrompt.findViewById( R.id.input_field ) ).setText( folder.getPath() );
        folderPrompt.findViewById( R.id.positive_button ).performClick();
        runExport( options, 1 );

        String text = new String( Files.readAllBytes( new File( folder, "TaskList.txt" ).toPath() ), "ISO-8859-1" );
        for ( String title : TITLES )
        {
            // "[ ] " is the unchecked box that begins each task's line.
            assertTrue( text.contains( "[ ] " + title ) );
        }
    }

    @Test
    public void exportHtmlToFile() throws Exception
    {
        // Format button 5 writes HTML.
        String html = new String( Files.readAllBytes( exportToFile( 5, "TaskList.html" ).toPath() ), "ISO-8859-1" );

        assertTrue( html.startsWith( "<html>" ) );
        for ( String title : TITLES )
        {
            assertTrue( html.contains( "<li>[ ] " + title ) );
        }
    }

    @Test
    public void chosenFieldsAreTheOnesWritten() throws Exception
    {
        List<String> lines = new ArrayList<>();
        for ( int i = 0; i < 3; i++ )
        {
            // The expected line per task: Category, Location and Description follow the title in
            // that order, whatever order they were picked in, and the note's bare newline stays
            // inside the line.
            lines.add( "[ ] " + TITLES.get( i ) + ", Category: Home, Location: Shop, Description: Ask about, the \"plan\"\nand dates " + i );
        }

        // Text, HTML and CSV files, share and print, each with Title, Location, Category and Notes chosen.
        String text = new String( Files.readAllBytes( exportChosenToFile( 1, "TaskList.txt" ).toPath() ), "ISO-8859-1" );
        // Lines end in CRLF, so splitting on CRLF leaves the note's lone newline inside its line;
        // sorting removes any dependence on task order.
        assertEquals( lines, sorted( text.split( "\r\n" ) ) );

        String html = new String( Files.readAllBytes( exportChosenToFile( 5, "TaskList.html" ).toPath() ), "ISO-8859-1" );
        // The regex cuts everything up to and including the opening ol tag and from the closing
        // one on; removing li tags and splitting on the closing tag leaves one entry per task.
        assertEquals( lines, sorted( html.replaceAll( "^.*?<ol>|</ol>.*$", "" ).replace( "<li>", "" ).split( "</li>" ) ) );

        List<String[]> rows = readCsv( exportChosenToFile( 3, "TaskList.csv" ) );
        // The CSV header has its own column names and order (Subject, Categories, Notes,
        // Location), not the picker's.
        assertEquals( Arrays.asList( "Subject", "Categories", "Notes", "Location" ), Arrays.asList( rows.get( 0 ) ) );
        assertEquals( 4, rows.size() );
        for ( String[] row : rows.subList( 1, 4 ) )
        {
            // Task order is not fixed, so each row is paired with its expected values through the
            // title in its first column.
            int i = TITLES.indexOf( row[0] );
            assertEquals( Arrays.asList( TITLES.get( i ), "Home", "Ask about, the \"plan\"\nand dates " + i, "Shop" ), Arrays.asList( row ) );
        }

        shadowOf( activity ).clickMenuItem( R.id.export_fields_to_file );
        runExport( chooseFields( ShadowDialog.getLatestDialog(), 0 ), 0 );
        // Share starts a chooser whose EXTRA_INTENT holds the send intent, carrying the same lines
        // as the text file.
        Intent send = shadowOf( activity ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( lines, sorted( send.getStringExtra( Intent.EXTRA_TEXT ).split( "\r\n" ) ) );

        shadowOf( activity ).clickMenuItem( R.id.export_fields_to_print );
        runExport( chooseFields( ShadowDialog.getLatestDialog(), 0 ), 0 );
        // The most recent recorded page is the HTML handed to the WebView for printing.
        html = LoadingWebView.pages.get( LoadingWebView.pages.size() - 1 );
        assertEquals( lines, sorted( html.replaceAll( "^.*?<ol>|</ol>.*$", "" ).replace( "<li>", "" ).split( "</li>" ) ) );
    }

    @Test
    public void defaultFieldsSummaryAgreesWithFile() throws Exception
    {
        shadowOf( activity ).clickMenuItem( R.id.import_fields_library );
        Dialog options = ShadowDialog.getLatestDialog();
        ( (ViewGroup)options.findViewById( R.id.exportSectionRow ) ).getChildAt( 0 ).performClick();
        // With no fields picked, the summary names the defaults; clicking the first format button
        // picks text.
        assertEquals( "Title, Location, Status, Tags, Actual work, Assigned to, Due date, Priority, Modified",
                ( (TextView)options.findViewById( R.id.exportFieldsSummary ) ).getText().toString() );
        runExport( options, 0 );

        // Of those fields the tasks hold a status, a priority, a location and a modified date, and nothing more is written.
        String text = new String( Files.readAllBytes( new File( activity.getExternalFilesDir( null ), "TaskList.txt" ).toPath() ), "ISO-8859-1" );
        // Three CRLF-ended lines with the fields fixed in the order Status, Priority, Location,
        // Modified, which differs from the summary's order.
        assertTrue( text, text.matches( "(\\[ \\] [^,]+, Status: Not started, Priority: [135], Location: Shop, Modified: [^\r\n]+\r\n){3}" ) );
    }

    @Test
    public void shareStartsSendIntentHoldingTitles() throws Exception
    {
        shadowOf( activity ).clickMenuItem( R.id.export_fields_to_file );
        runExport( ShadowDialog.getLatestDialog(), 0 );

        Intent chooser = shadowOf( activity ).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_SEND, send.getAction() );
        for ( String title : TITLES )
        {
            assertTrue( send.getStringExtra( Intent.EXTRA_TEXT ).contains( title ) );
        }
    }

    @Test
    public void printHandsJobToPrintManager() throws Exception
    {
        shadowOf( activity ).clickMenuItem( R.id.export_fields_to_print );
        runExport( ShadowDialog.getLatestDialog(), 0 );

        // Exactly one print job is recorded, under that name.
        assertEquals( Arrays.asList( "Task Manager Document" ), HostPrintManager.jobs );
    }

    /** "Export tasks to file" with the given format button and Title, Location, Category and Notes chosen; returns the written file. */
    private File exportChosenToFile( int format, String fileName ) throws Exception
    {
        shadowOf( activity ).clickMenuItem( R.id.import_fields_library );
        runExport( chooseFields( ShadowDialog.getLatestDialog(), format ), 0 );
        return new File( activity.getExternalFilesDir( null ), fileName );
    }

    /** Picks the format button (0 leaves it), then ticks Title, Location, Category and Notes in the field picker; the summary names just those. */
    private static Dialog chooseFields( Dialog options, int format )
    {
        if ( format > 0 )
        {
            ( (ViewGroup)options.findViewById( R.id.exportSectionRow ) ).getChildAt( format - 1 ).performClick();
        }
        options.findViewById( R.id.exportFieldsButton ).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById( R.id.item_list );
        List<String> chosen = Arrays.asList( "Title", "Location", "Category", "Notes" );
        // Every row is set from the chosen list, which also unticks any field that was ticked by
        // default.
        for ( int i = 0; i < list.getCount(); i++ )
        {
            list.setItemChecked( i, chosen.contains( list.getItemAtPosition( i ) ) );
        }
        picker.findViewById( R.id.positive_button ).performClick();
        // The summary follows the picker's order, not the order of the chosen list.
        assertEquals( "Title, Location, Category, Notes", ( (TextView)options.findViewById( R.id.exportFieldsSummary ) ).getText().toString() );
        return options;
    }

    // Sorts a copy in natural string order, so outputs are compared without regard to task order.
    private static List<String> sorted( String[] items )
    {
        List<String> list = new ArrayList<>( Arrays.asList( items ) );
        java.util.Collections.sort( list );
        return list;
    }

    /** "Export tasks to file" with the given format button (1 text .. 5 HTML); returns the written file. */
    private File exportToFile( int format, String fileName ) throws Exception
    {
        shadowOf( activity ).clickMenuItem( R.id.import_fields_library );
        runExport( ShadowDialog.getLatestDialog(), format );
        return new File( activity.getExternalFilesDir( null ), fileName );
    }

    private void runExport( Dialog options, int format ) throws Exception
    {
        // Button index format - 1 matches the 1-based format numbers; 0 keeps the dialog's current
        // format.
        if ( format > 0 )
        {
            ( (ViewGroup)options.findViewById( R.id.exportSectionRow ) ).getChildAt( format - 1 ).performClick();
        }
        options.findViewById( R.id.exportButton ).performClick();
        // Waits at most 1000 rounds of 10 ms, about 10 seconds, idling the main looper each time
        // so the export's posted work can finish; after that it returns whether or not the dialog
        // has closed.
        for ( int i = 0; i < 1000 && AbstractMainActivity.progressDialog.isShowing(); i++ )
        {
            Thread.sleep( 10 );
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<String[]> readCsv( File file ) throws Exception
    {
        // Read as ISO-8859-1, the same charset used for the other files; readRecord returns null
        // at the end of input, which ends the loop.
        CsvReader reader = new CsvReader( new FileInputStream( file ), "ISO-8859-1" );
        List<String[]> rows = new ArrayList<>();
        for ( String[] row = reader.readRecord(); row != null; row = reader.readRecord() )
        {
            rows.add( row );
        }
        return rows;
    }
}
