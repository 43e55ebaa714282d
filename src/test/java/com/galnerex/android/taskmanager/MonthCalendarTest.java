/*
 * Robolectric tests of the main screen's month calendar. setUp grants calendar read access and
 * registers a provider under the calendar authority that returns one hour-long "Dentist" event on
 * the 15th at 10:00. It then starts MainActivity, inserts two tasks through the task provider and
 * opens the calendar. Tests draw the current calendar view onto a bitmap and read back the text
 * draws the shadow canvas recorded, in order, to learn where titles and day numbers landed. They
 * then send synthetic taps, flings or a long press at those points and idle the main looper so
 * that posted work runs before each assertion.
 */
package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.R;
import app.widget.TaskCalendarView;

/**
 * The month calendar of the main screen, with two tasks due this month and one event of the
 * phone's calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MonthCalendarTest
{
    /**
     * Set in setUp before the activity starts and read by CalendarEvents.query; it is static
     * because the static nested provider has no reference to a test instance.
     */
    private static long eventStart;

    /** The phone's calendar, holding one event from 10:00 to 11:00. */
    public static class CalendarEvents extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order )
        {
            // The cursor takes the caller's projection as its columns, and addRow matches the six
            // values to those columns by position, so a projection of any other length makes
            // MatrixCursor throw; selection, args and order are ignored, so every query returns
            // this same event.
            MatrixCursor cursor = new MatrixCursor( projection );
            // The end time is eventStart plus 3600000 ms, one hour later.
            cursor.addRow( new Object[] { 7L, "Dentist", eventStart, eventStart + 3600000L, 0, null } );
            return cursor;
        }
        /**
         * The write methods change nothing, because the calendar only ever reads events.
         */
        @Override public String getType( Uri uri ) { return null; }
        @Override public Uri insert( Uri uri, ContentValues values ) { return null; }
        @Override public int delete( Uri uri, String selection, String[] args ) { return 0; }
        @Override public int update( Uri uri, ContentValues values, String selection, String[] args ) { return 0; }
    }

    private MainActivity activity;
    /**
     * Row id returned when "Pay rent" was inserted, checked later against the task viewer's
     * TASK_RECORD_ID argument.
     */
    private long rentId;

    @Before
    public void showCalendar()
    {
        // Granted before the activity is built, so the first calendar load may read events;
        // withoutCalendarPermissionTasksStillShow revokes it later.
        shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_CALENDAR );
        // Must be set before the calendar is shown, since the provider reads it at query time.
        eventStart = dayOfThisMonth( 15, 10 );
        // Registering under CalendarContract.AUTHORITY routes the app's calendar queries to
        // CalendarEvents.
        Robolectric.setupContentProvider( CalendarEvents.class, CalendarContract.AUTHORITY );
        activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // Tasks are added after setup but before the calendar is opened, so they are in place when
        // it loads: "Pay rent" on the 10th and "Call mum" on the 20th, both at 12:00.
        rentId = addTask( "Pay rent", dayOfThisMonth( 10, 12 ) );
        addTask( "Call mum", dayOfThisMonth( 20, 12 ) );
        activity.findViewById( R.id.show_calendar ).performClick();
        // Lets the work posted by the click run, so the calendar is shown and laid out before a
        // test draws it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void calendarShowsTasksAndEvents()
    {
        List<ShadowCanvas.TextHistoryEvent> texts = draw( calendar() );

        // Each title must sit in the cell whose day number is nearest above and to its left.
        assertEquals( "10", dayNumberAt( texts, drawn( texts, "Pay rent" ) ) );
        assertEquals( "20", dayNumberAt( texts, drawn( texts, "Call mum" ) ) );
        assertEquals( "15", dayNumberAt( texts, drawn( texts, "Dentist" ) ) );
    }

    @Test
    public void withoutCalendarPermissionTasksStillShow()
    {
        // Revoked after setUp has already shown the calendar; the next draw is expected to hold
        // task titles but no event title.
        shadowOf( RuntimeEnvironment.getApplication() ).denyPermissions( Manifest.permission.READ_CALENDAR );
        List<ShadowCanvas.TextHistoryEvent> texts = draw( calendar() );

        assertEquals( "10", dayNumberAt( texts, drawn( texts, "Pay rent" ) ) );
        for ( ShadowCanvas.TextHistoryEvent text : texts )
        {
            // endsWith matches the same way drawn() does, so an event title with anything in front
            // of it still counts.
            assertTrue( !text.text.endsWith( "Dentist" ) );
        }
    }

    @Test
    public void swipeAndAdjacentMonthDayChangeTheMonth()
    {
        Calendar now = Calendar.getInstance();
        int month = now.get( Calendar.MONTH );
        // A fling to the left moves forward one month; % 12 wraps December (11) to January (0).
        fling( calendar(), -1 );
        assertEquals( ( month + 1 ) % 12, calendar().getMonth() );

        fling( calendar(), 1 );
        fling( calendar(), 1 );
        // Two right flings from next month land on last month; (month + 11) % 12 is month - 1
        // wrapped, e.g. January 0 gives 11.
        assertEquals( ( month + 11 ) % 12, calendar().getMonth() );

        // A greyed day of the next month in the last row moves to that month
        List<ShadowCanvas.TextHistoryEvent> texts = draw( calendar() );
        // The last text drawn is taken as a greyed day of the following month in the bottom row,
        // so the test depends on the calendar drawing that row last.
        ShadowCanvas.TextHistoryEvent last = texts.get( texts.size() - 1 );
        tap( calendar(), last.x, last.y );
        // Tapping it goes one month forward from last month, back to the current one.
        assertEquals( month, calendar().getMonth() );
    }

    @Test
    public void todayShowsTheCurrentMonth()
    {
        fling( calendar(), -1 );
        fling( calendar(), -1 );
        // The year is checked as well as the month, because two forward flings from November or
        // December cross into the next year.
        shadowOf( activity ).clickMenuItem( R.id.menuToday );

        Calendar now = Calendar.getInstance();
        assertEquals( now.get( Calendar.YEAR ), calendar().getYear() );
        assertEquals( now.get( Calendar.MONTH ), calendar().getMonth() );
    }

    @Test
    public void dayPopupListsTheDaysTasksAndOpensOne()
    {
        List<ShadowCanvas.TextHistoryEvent> texts = draw( calendar() );
        ShadowCanvas.TextHistoryEvent rent = drawn( texts, "Pay rent" );
        // Tapping a title opens the popup for that title's day, the 10th.
        tap( calendar(), rent.x, rent.y );

        PopupWindow popup = shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow();
        assertTrue( popup.isShowing() );
        List<TextView> rows = textViews( popup.getContentView(), new ArrayList<TextView>() );
        // Joining the rows with "|" lets one contains() check that a "Due" row comes straight
        // before the title row.
        String shown = "";
        for ( TextView row : rows )
        {
            shown += row.getText() + "|";
        }
        assertTrue( shown, shown.contains( "|Due|Pay rent" ) );
        // Only the tapped day's tasks are listed; "Call mum" belongs to the 20th.
        assertTrue( shown, !shown.contains( "Call mum" ) );

        // Touching the task's section opens the task in the viewer
        TextView row = rows.get( rows.size() - 1 );
        ( (View) row.getParent() ).dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0 ) );
        ShadowLooper.idleMainLooper();
        // Touching the task's section closes the popup before the viewer opens.
        assertTrue( !popup.isShowing() );
        // The viewer is found by its fragment tag and must carry the id of the inserted rent task.
        Fragment viewer = activity.getSupportFragmentManager().findFragmentByTag( "dialog_task" );
        assertNotNull( viewer );
        assertEquals( rentId, viewer.getArguments().getLong( "TASK_RECORD_ID" ) );
    }

    @Test
    public void dayPopupCutsALongListShort()
    {
        // Together with "Pay rent" this puts 22 tasks on the 10th.
        for ( int i = 0; i < 21; i++ )
        {
            addTask( "Errand " + i, dayOfThisMonth( 10, 13 ) );
        }
        // Tap the day number, as the cell has no room for every title
        ShadowCanvas.TextHistoryEvent day = null;
        List<ShadowCanvas.TextHistoryEvent> texts = draw( calendar() );
        for ( ShadowCanvas.TextHistoryEvent text : texts )
        {
            // Keeps the first text that reads exactly "10"; later matches leave day as it is.
            day = ( day == null && text.text.equals( "10" ) ) ? text : day;
        }
        // A popup already open for another day gives way to the new one
        tap( calendar(), drawn( texts, "Call mum" ).x, drawn( texts, "Call mum" ).y );
        PopupWindow otherDay = shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow();
        tap( calendar(), day.x + 1, day.y );
        // Tapping another day must dismiss the popup that is already showing.
        assertTrue( !otherDay.isShowing() );

        View content = shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow().getContentView();
        List<TextView> rows = textViews( content, new ArrayList<TextView>() );
        // Date, "Due", 15 of the 22 tasks and a line for the other 7
        assertEquals( 18, rows.size() );
        assertEquals( "+7 more", rows.get( 17 ).getText().toString() );
    }

    @Test
    public void longPressAddsATaskDueThatDay()
    {
        List<ShadowCanvas.TextHistoryEvent> texts = draw( calendar() );
        ShadowCanvas.TextHistoryEvent mum = drawn( texts, "Call mum" );
        long down = SystemClock.uptimeMillis();
        calendar().dispatchTouchEvent( MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, mum.x, mum.y, 0 ) );
        // Idles past the long-press timeout while the finger is still down, so the long-press
        // callback fires before the up event.
        ShadowLooper.idleMainLooper( ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS );
        calendar().dispatchTouchEvent( MotionEvent.obtain( down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mum.x, mum.y, 0 ) );

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the dialog's list is expected to be "Add task".
        assertEquals( "Add task", dialog.getListView().getAdapter().getItem( 0 ) );
        shadowOf( dialog ).clickOnItem( 0 );
        ShadowLooper.idleMainLooper();

        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag( "full_screen_task" );
        assertNotNull( editor );
        // END_TIME is midnight at the start of the pressed day (20th, hour 0), not the 12:00 due
        // time of the task drawn there.
        assertEquals( dayOfThisMonth( 20, 0 ), editor.getArguments().getLong( "END_TIME" ) );
    }

    private TaskCalendarView calendar()
    {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag( "task_selector" );
        // Looked up on every call rather than stored, since the switcher's current child is
        // whichever view it shows at that moment.
        return (TaskCalendarView) ( (ViewSwitcher) fragment.getView().findViewById( R.id.calendarSwitcher ) ).getCurrentView();
    }

    /**
     * Gives the local time in the current month and year at the given day and hour, with minutes,
     * seconds and milliseconds zeroed; e.g. (15, 10) gives the 15th at 10:00:00.000.
     */
    private static long dayOfThisMonth( int day, int hour )
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set( Calendar.DAY_OF_MONTH, day );
        calendar.set( Calendar.HOUR_OF_DAY, hour );
        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTimeInMillis();
    }

    private static long addTask( String title, long due )
    {
        ContentValues values = new ContentValues();
        values.put( "title", title );
        values.put( "due_date", due );
        // The new row's id is parsed from the last path segment of the URI that insert returns.
        return ContentUris.parseId( RuntimeEnvironment.getApplication().getContentResolver().insert( TaskContract.TasksTable.tasksUri, values ) );
    }

    /** Draws the view and returns the texts it drew, in order. */
    private static List<ShadowCanvas.TextHistoryEvent> draw( View view )
    {
        // The bitmap matches the view's laid-out size; Bitmap.createBitmap throws when width or
        // height is 0, so the view must already be laid out.
        Canvas canvas = new Canvas( Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 ) );
        view.draw( canvas );
        // The legacy canvas shadow keeps a history of each drawText call, read back here in draw
        // order.
        ShadowLegacyCanvas shadow = Shadow.extract( canvas );
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
        for ( int i = 0; i < shadow.getTextHistoryCount(); i++ )
        {
            texts.add( shadow.getDrawnTextEvent( i ) );
        }
        return texts;
    }

    private static ShadowCanvas.TextHistoryEvent drawn( List<ShadowCanvas.TextHistoryEvent> texts, String text )
    {
        for ( ShadowCanvas.TextHistoryEvent event : texts )
        {
            // Returns the first draw whose text ends with the title, so a prefix drawn in the same
            // string does not stop the match.
            if ( event.text.endsWith( text ) )
            {
                return event;
            }
        }
        // Failing with an AssertionError makes a missing title fail the test rather than return
        // null.
        throw new AssertionError( text + " not drawn" );
    }

    /** The day number of the cell that holds the point: the nearest one above and to the left. */
    private static String dayNumberAt( List<ShadowCanvas.TextHistoryEvent> texts, ShadowCanvas.TextHistoryEvent item )
    {
        ShadowCanvas.TextHistoryEvent best = null;
        for ( ShadowCanvas.TextHistoryEvent event : texts )
        {
            // A candidate is a number drawn no further right than the item and strictly above it;
            // lower rows beat higher ones, then further right wins on a tie. Example: for an item
            // at (120, 330), "10" at (110, 300) beats "3" at (110, 200), and "11" at (160, 300) is
            // excluded by x.
            if ( event.text.matches( "\\d+" ) && event.x <= item.x && event.y < item.y
                    && ( best == null || event.y > best.y || ( event.y == best.y && event.x > best.x ) ) )
            {
                best = event;
            }
        }
        // Throws NullPointerException when no number lies above and to the left.
        return best.text;
    }

    private static void tap( View view, float x, float y )
    {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent( MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, x, y, 0 ) );
        view.dispatchTouchEvent( MotionEvent.obtain( down, down + 50, MotionEvent.ACTION_UP, x, y, 0 ) );
        // Idles past the double-tap timeout so that any tap handling that waits to rule out a
        // second tap has run.
        ShadowLooper.idleMainLooper( ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS );
    }

    /** A quick horizontal swipe: direction -1 to the left, 1 to the right. */
    private static void fling( View view, int direction )
    {
        // The fling starts at the view's centre.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent( MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, x, y, 0 ) );
        for ( int i = 1; i <= 3; i++ )
        {
            // Three moves 40 px apart at 10 ms steps, then the up event 150 px away at 40 ms:
            // about 3750 px/s, a quick horizontal swipe.
            view.dispatchTouchEvent( MotionEvent.obtain( down, down + 10 * i, MotionEvent.ACTION_MOVE, x + direction * 40 * i, y, 0 ) );
        }
        view.dispatchTouchEvent( MotionEvent.obtain( down, down + 40, MotionEvent.ACTION_UP, x + direction * 150, y, 0 ) );
        ShadowLooper.idleMainLooper();
    }

    private static List<TextView> textViews( View view, List<TextView> found )
    {
        // A view that is not visible is skipped together with its whole subtree.
        if ( view.getVisibility() != View.VISIBLE )
        {
            return found;
        }
        // Buttons and other TextView subclasses count too; the recursion stops at a TextView
        // because it is not a ViewGroup.
        if ( view instanceof TextView )
        {
            found.add( (TextView) view );
        }
        else if ( view instanceof ViewGroup )
        {
            for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                textViews( ( (ViewGroup) view ).getChildAt( i ), found );
            }
        }
        return found;
    }
}
