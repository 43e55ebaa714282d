/*
 * Robolectric tests that open the settings screen from the main screen's menu, change preferences
 * through its rows and dialogs, and then check the main screen's task list or the stored
 * SharedPreferences. Each test starts with the flat task list and one task due 17 March 2030 at
 * noon. Moving between screens is simulated by hand: openSettings pauses the main activity's
 * controller and builds TaskListPreferencesActivity from the intent the menu started, and
 * backToMainScreen resumes that same controller. Settings rows are tapped through the preference
 * ListView's adapter by key.
 */
package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import app.R;
import app.prefs.AppPreferences;

/** The settings screen as opened from the main screen's menu, and what its changes do to the task list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest
{
    /**
     * The same preferences the app reads, so tests can seed values and check what the screens
     * stored.
     */
    private final SharedPreferences prefs = AppPreferences.getPreferences( RuntimeEnvironment.getApplication() );
    /**
     * The controller is kept rather than the activity, so tests can pause and resume the main
     * screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startMainScreenWithOneTask()
    {
        // A static flag, reset so that a value left by an earlier test cannot affect this one.
        TaskListPreferencesActivity.settingsChanged = false;
        // The flat list: Robolectric runs the grouped list's child queries synchronously, which recurses.
        prefs.edit().putBoolean( "pref_force_flat_tasklist", true ).commit();
        ContentValues task = new ContentValues();
        task.put( "title", "Pay rent" );
        // GregorianCalendar months count from 0, so 2 is March; the row therefore shows 03/17/2030
        // by default.
        task.put( "due_date", new GregorianCalendar( 2030, 2, 17, 12, 0 ).getTimeInMillis() );
        RuntimeEnvironment.getApplication().getContentResolver().insert( TaskContract.TasksTable.tasksUri, task );
        main = Robolectric.buildActivity( MainActivity.class ).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void menuOpensSettingsScreen()
    {
        TaskListPreferencesActivity settings = openSettings();

        assertTrue( settings.findPreference( "ExportSettingsButton" ).isEnabled() );
        assertEquals( "Date format", settings.findPreference( "date_format" ).getTitle().toString() );
    }

    @Test
    public void dateFormatChosenInSettingsShowsInTaskList()
    {
        // The default format is expected to be month/day/year.
        assertEquals( "03/17/2030", listRowText( R.id.dueDate ).getText().toString() );
        TaskListPreferencesActivity settings = openSettings();

        click( settings, "date_format" );
        // The third choice in the date format dialog is expected to produce year/month/day.
        shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).clickOnItem( 2 );
        backToMainScreen();

        assertEquals( "2030/03/17", listRowText( R.id.dueDate ).getText().toString() );
    }

    @Test
    public void listColourPickedInSettingsIsStoredAndUsedByTaskList()
    {
        TaskListPreferencesActivity settings = openSettings();

        click( settings, "TaskListTextColorButton" );
        Dialog picker = ShadowDialog.getLatestDialog();
        ( (SeekBar) picker.findViewById( R.id.redSeekBar ) ).setProgress( 200 );
        ( (SeekBar) picker.findViewById( R.id.greenSeekBar ) ).setProgress( 10 );
        ( (SeekBar) picker.findViewById( R.id.blueSeekBar ) ).setProgress( 30 );
        // Red 200, green 10 and blue 30 are 0xc8, 0x0a and 0x1e, stored with full alpha as
        // 0xffc80a1e.
        picker.findViewById( R.id.colorOkButton ).performClick();
        backToMainScreen();

        assertEquals( 0xffc80a1e, prefs.getInt( "tasklist_text_color_pref", 0 ) );
        assertEquals( 0xffc80a1e, listRowText( R.id.taskTitle ).getCurrentTextColor() );
    }

    @Test
    public void changedRestartSettingRestartsMainScreen()
    {
        TaskListPreferencesActivity settings = openSettings();

        click( settings, "pref_force_full_screen" );
        backToMainScreen();

        // Returning with this setting changed finishes the main screen and starts a new
        // MainActivity.
        assertTrue( main.get().isFinishing() );
        Intent restart = shadowOf( main.get() ).getNextStartedActivity();
        assertEquals( MainActivity.class.getName(), restart.getComponent().getClassName() );
        assertTrue( prefs.getBoolean( "pref_force_full_screen", false ) );
    }

    @Test
    public void exportedSettingsFileRestoresChangedSettingsOnFreshInstall() throws Exception
    {
        // Four values unlike the defaults; the 24-hour flag is written to the file under the
        // element name hour_format, as the assertions below show.
        prefs.edit().putString( "date_format", "dd/MM/yyyy" ).putInt( "tasklist_text_color_pref", 0xff336699 )
                .putBoolean( "24_hour_format", true ).putLong( "snooze_time_pref", 600000L ).commit();
        click( openSettings(), "ExportSettingsButton" );

        // The export is read from TM_Settings.xml at the root of external storage.
        File file = new File( Environment.getExternalStorageDirectory(), "TM_Settings.xml" );
        String xml = new String( Files.readAllBytes( file.toPath() ), "ISO-8859-1" );
        assertTrue( xml, xml.contains( "<date_format>dd/MM/yyyy</date_format>" ) );
        assertTrue( xml, xml.contains( "<tasklist_text_color_pref>" + 0xff336699 + "</tasklist_text_color_pref>" ) );
        assertTrue( xml, xml.contains( "<hour_format>true</hour_format>" ) );

        // Clearing the preferences stands for a fresh install before the import.
        prefs.edit().clear().commit();
        click( openSettings(), "ImportSettingsButton" );
        // The import asks for confirmation first; its positive button runs the import.
        ShadowDialog.getLatestDialog().findViewById( R.id.positive_button ).performClick();

        assertEquals( "dd/MM/yyyy", prefs.getString( "date_format", null ) );
        assertEquals( 0xff336699, prefs.getInt( "tasklist_text_color_pref", 0 ) );
        assertTrue( prefs.getBoolean( "24_hour_format", false ) );
        assertEquals( 600000L, prefs.getLong( "snooze_time_pref", 0L ) );
    }

    @Test
    public void completedTaskExpiryOutsideOneTo999IsCorrected()
    {
        TaskListPreferencesActivity settings = openSettings();

        // Out-of-range entries are corrected: 0 becomes 7, 1500 is capped at 999, and 30 is kept.
        assertEquals( "7", enterExpiryDays( settings, "0" ) );
        assertEquals( "999", enterExpiryDays( settings, "1500" ) );
        assertEquals( "30", enterExpiryDays( settings, "30" ) );
    }

    private String enterExpiryDays( TaskListPreferencesActivity settings, String days )
    {
        // Tapping the row opens the edit dialog whose text field is set on the next line.
        click( settings, "pref_expiration_days_comp_task" );
        ( (EditTextPreference) settings.findPreference( "pref_expiration_days_comp_task" ) ).getEditText().setText( days );
        ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        ShadowLooper.idleMainLooper();
        // The preference stores the number of days as a string.
        return prefs.getString( "pref_expiration_days_comp_task", null );
    }

    private TaskListPreferencesActivity openSettings()
    {
        shadowOf( main.get() ).clickMenuItem( R.id.task_list_settings );
        Intent intent = shadowOf( main.get() ).getNextStartedActivity();
        // Pausing the main controller mirrors the main screen leaving the foreground while
        // settings are open.
        main.pause();
        return Robolectric.buildActivity( TaskListPreferencesActivity.class, intent ).setup().get();
    }

    private void backToMainScreen()
    {
        // Idles both before and after resume, so work posted by the settings screen and by
        // onResume has run before a test checks anything.
        ShadowLooper.idleMainLooper();
        main.resume();
        ShadowLooper.idleMainLooper();
    }

    private TextView listRowText( int id )
    {
        View root = main.get().getWindow().getDecorView();
        // The decor view is measured and laid out at 1080x1920 so that the list builds its rows
        // before findViewById looks for the single task's row.
        root.measure( View.MeasureSpec.makeMeasureSpec( 1080, View.MeasureSpec.EXACTLY ),
                View.MeasureSpec.makeMeasureSpec( 1920, View.MeasureSpec.EXACTLY ) );
        root.layout( 0, 0, 1080, 1920 );
        return root.findViewById( id );
    }

    /** Taps the settings row holding the preference with this key. */
    private static void click( TaskListPreferencesActivity settings, String key )
    {
        ListView list = settings.getListView();
        for ( int i = 0; i < list.getAdapter().getCount(); i++ )
        {
            Object item = list.getAdapter().getItem( i );
            // Rows that are not Preference objects, or whose key differs, are passed over.
            if ( item instanceof Preference && key.equals( ( (Preference) item ).getKey() ) )
            {
                // The row position is also passed as its id.
                list.performItemClick( null, i, i );
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails when no row has that key.
        throw new AssertionError( "no setting " + key );
    }
}
