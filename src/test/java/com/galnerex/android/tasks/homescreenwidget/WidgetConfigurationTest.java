/*
 * Robolectric test of the home-screen widget's configuration round trip. A widget is created
 * through the shadow widget manager, its settings icon starts the configuration activity, and a
 * label is typed and confirmed there. The test then checks the activity's result and fires the
 * scheduled alarms aimed at the widget provider, so the next update redraws the widget with the
 * saved title.
 */
package com.galnerex.android.tasks.homescreenwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galnerex.android.taskmanager.TaskWidget4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configurationSavesTitleThatTheNextUpdateShows()
    {
        AppWidgetManager manager = AppWidgetManager.getInstance( app );
        // The shadow manager inflates the given layout for the provider, so its views can be
        // clicked and read.
        int id = shadowOf( manager ).createWidget( TaskWidget4x2.class, R.layout.task_list_widget );
        shadowOf( manager ).getViewFor( id ).findViewById( R.id.settingsIcon ).performClick();
        // The settings click starts the configuration activity; its intent is taken from the
        // application's queue and reused to build the activity.
        Intent configure = shadowOf( app ).getNextStartedActivity();

        WidgetConfigurationActivity activity = Robolectric.buildActivity( WidgetConfigurationActivity.class, configure ).setup().get();
        ( (EditText) activity.findViewById( R.id.labelEdit ) ).setText( "Shopping" );
        activity.findViewById( R.id.doneButton ).performClick();

        assertTrue( activity.isFinishing() );
        assertEquals( Activity.RESULT_OK, shadowOf( activity ).getResultCode() );
        // Default 0 in getIntExtra makes a missing widget id fail this check.
        assertEquals( id, shadowOf( activity ).getResultIntent().getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, 0 ) );
        ShadowAlarmManager alarms = shadowOf( (AlarmManager) app.getSystemService( Context.ALARM_SERVICE ) );
        for ( ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms() )
        {
            // Only alarms whose pending intent targets this widget provider are fired; others are
            // left alone.
            if ( shadowOf( alarm.operation ).getSavedIntent().getComponent().getClassName().equals( TaskWidget4x2.class.getName() ) )
            {
                alarms.fireAlarm( alarm );
            }
        }
        // Runs the main looper so the broadcasts sent by the fired alarms are handled before the
        // title is read.
        ShadowLooper.idleMainLooper();
        assertEquals( "Shopping", ( (TextView) shadowOf( manager ).getViewFor( id ).findViewById( R.id.widgetTitle ) ).getText().toString() );
    }
}
