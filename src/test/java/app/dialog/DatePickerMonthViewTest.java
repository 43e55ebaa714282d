/*
 * Drives TimeAndDatePickerDialog on top of a real MainActivity and checks the date its callback
 * receives after the OK button is clicked. One test draws the month ChartView to a bitmap, finds
 * where Robolectric's legacy canvas recorded the text "15" and taps there. It expects that day
 * back, with the start's month, hour and minute kept. The other test selects the dialog's Tomorrow
 * context item and expects the next day at 23:59. tap sends a down and an up, then runs the main
 * looper past the double-tap timeout.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.R;
import app.util.TaskManagerUtilities;
import app.widget.ChartView;
import com.galnerex.android.taskmanager.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class DatePickerMonthViewTest
{
    @Test
    public void tappingADayOfTheMonthViewPicksThatDate()
    {
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        Calendar start = Calendar.getInstance();
        // Day 3 at 9:30 differs from the day tapped, so the asserts can tell the new day from the
        // old one and can see that the time survives.
        start.set( Calendar.DAY_OF_MONTH, 3 );
        start.set( Calendar.HOUR_OF_DAY, 9 );
        start.set( Calendar.MINUTE, 30 );
        // A one-element array lets the lambda store the picked time; -1 remains if the callback
        // never runs.
        final long[] picked = { -1 };
        TimeAndDatePickerDialog dialog = new TimeAndDatePickerDialog( activity, TaskManagerUtilities.getCurrentThemeColorId( activity ),
                date -> picked[0] = date, start.getTimeInMillis() );
        dialog.show();
        // Runs the work queued on the main thread, so the shown dialog has finished its pending
        // layout before the chart's width and height are read.
        ShadowLooper.idleMainLooper();

        ChartView chart = (ChartView) ( (ViewSwitcher) dialog.findViewById( R.id.calendarSwitcher ) ).getCurrentView();
        Canvas canvas = new Canvas( Bitmap.createBitmap( chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888 ) );
        chart.draw( canvas );
        // The legacy shadow keeps every drawText call with its string and x, y position, which
        // give the spot of each day number.
        ShadowLegacyCanvas drawn = Shadow.extract( canvas );
        for ( int i = 0; i < drawn.getTextHistoryCount(); i++ )
        {
            ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent( i );
            if ( text.text.equals( "15" ) )
            {
                // Taps at the coordinates where "15" was drawn; every match found is tapped.
                tap( chart, text.x, text.y );
            }
        }
        dialog.findViewById( R.id.okButton ).performClick();

        Calendar result = Calendar.getInstance();
        result.setTimeInMillis( picked[0] );
        assertEquals( start.get( Calendar.MONTH ), result.get( Calendar.MONTH ) );
        assertEquals( 15, result.get( Calendar.DAY_OF_MONTH ) );
        assertEquals( 9, result.get( Calendar.HOUR_OF_DAY ) );
        assertEquals( 30, result.get( Calendar.MINUTE ) );
    }

    @Test
    public void tomorrowFromTheMenuPicksTheDateAndTimeThePickerShows()
    {
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        Calendar start = Calendar.getInstance();
        start.set( Calendar.HOUR_OF_DAY, 9 );
        final long[] picked = { -1 };
        TimeAndDatePickerDialog dialog = new TimeAndDatePickerDialog( activity, TaskManagerUtilities.getCurrentThemeColorId( activity ),
                date -> picked[0] = date, start.getTimeInMillis() );
        dialog.show();
        dialog.onContextItemSelected( new RoboMenuItem( 264 ) );   // Tomorrow
        dialog.findViewById( R.id.okButton ).performClick();

        Calendar result = Calendar.getInstance();
        result.setTimeInMillis( picked[0] );
        // Adding one day through Calendar carries over the end of a month or year; for example, 31
        // December gives day of year 1.
        start.add( Calendar.DATE, 1 );
        assertEquals( start.get( Calendar.DAY_OF_YEAR ), result.get( Calendar.DAY_OF_YEAR ) );
        // After the Tomorrow item the test expects 23:59, not the start's 9 o'clock.
        assertEquals( 23, result.get( Calendar.HOUR_OF_DAY ) );
        assertEquals( 59, result.get( Calendar.MINUTE ) );
    }

    private static void tap( View view, float x, float y )
    {
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and with no meta keys, form one tap.
        view.dispatchTouchEvent( MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, x, y, 0 ) );
        view.dispatchTouchEvent( MotionEvent.obtain( down, down + 50, MotionEvent.ACTION_UP, x, y, 0 ) );
        // Advancing the looper clock past the double-tap timeout plus 100 ms lets a single-tap
        // callback run before the test continues, even one held back while a second tap could
        // still come.
        ShadowLooper.idleMainLooper( ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS );
    }
}
