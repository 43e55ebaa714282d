package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.ArrayResIds;
import app.res.AttrResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;
import app.util.PrefUtils;
import app.util.TaskManagerUtilities;
import app.widget.CalendarBaseView;
import app.widget.ChartView;

/**
 * Dialog for picking both a time and date, and initializing it to a default
 * time. Calendar can be configured to use the app's settings for first day of
 * week.
 */
public class TimeAndDatePickerDialog extends CustomDialog  {

    /**
     * Callback interface for picking date/time.
     */
    public interface OnPickListener {
        /**
         * @param dateTime
         *            Date/Time that the user selected, or 0 if the user
         *            cleared the date.
         */
        void onPick(Long dateTime);
    }

    /** Extent of a minute. */
    private static final Long MINUTE_MILLIS = 60000L;

    /** Extent of a day. */
    private static final Long DAY_MILLIS = MINUTE_MILLIS * 24 * 60;

    /** Extent of a week. */
    private static final Long WEEK_MILLIS = DAY_MILLIS * 7;

    /** Callback for picking date/time. */
    private OnPickListener listener;

    /** Calendar view switcher. */
    private ViewSwitcher switcher;

    /**
     * Screen density, used to turn dp sizes into pixels. It is read once in the constructor; for
     * example, 2.0 makes 400 dp into 800 px.
     */
    private final float density;

    /**
     * Layout direction chosen in onCreate. It starts from the device configuration and is forced
     * to portrait when the screen is tall or narrow, or when only one picker is shown.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /** The date/time that is selected. */
    private long selectedMillis = System.currentTimeMillis();

    /**
     * Type of view to show. Values can be 0 (date and time), 1 (date only)
     * or 2 (time only).
     */
    private int viewType = 0;

    /** OK is only enabled for a time more than a minute from now. */
    private boolean limitToFuture = false;

    /** Should the Clear button be shown. */
    private boolean showClearButton = true;

    /** Default hour, 24-hour format. Default is 23 (11pm). */
    private int defaultHour = 23;

    /** Default minute, 24-hour format. Default is 59. */
    private int defaultMinute = 59;

    /** The user's app settings to be shared with this class. */
    private TimeDateSettings settings = new TimeDateSettings();

    /** The type of time picker to use. Values can be 0 or 1. */
    private static int timePickerViewType = 1;

    /** The type of date picker to use. Values can be 0, 1, or 2. */
    private static int datePickerViewType = 2;

    /** OK button. */
    private Button okButton;

    /** Cancel button. */
    private Button cancelButton;

    /** Clear button. */
    private Button clearButton;

    /** Context button. */
    private ImageButton contextButton;

    /** Time picker widget. */
    private TimePicker timePicker;

    /**
     * Pixel limits handed to each chart view. These raw defaults hold only until onCreate replaces
     * them with screen-based values.
     */
    private int maxHeight = 400;

    private int maxWidth = 400;

    /**
     * Set only in onCreate, for the combined view on small screens; forces the time picker to type
     * 1.
     */
    private boolean compactTime = false;

    /**
     * Set only in onCreate; stops date picker type 0 from being used.
     */
    private boolean compactDate = false;

    /**
     * Set only in onCreate, and always together with the other two flags; stops date picker type
     * 2, leaving type 1 as the only date style.
     */
    private boolean compactBoth = false;

    /**
     * Constructor
     *
     * @param context
     *            the context
     */
    public TimeAndDatePickerDialog( Context context, int styleId, OnPickListener listener ) {
        super(context, styleId);

        this.listener = listener;

        // Runs in the constructor so the stored default time replaces the 23:59 field values
        // before the second constructor reads them.
        loadPreferences();
        setHelpPage("manual_time_picker.html");

        density = getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Constructor
     *
     * @param context
     *            the context
     */
    public TimeAndDatePickerDialog( Context context, int styleId, OnPickListener listener, long initialTime ) {
        // The delegated constructor has already loaded preferences, so defaultHour and
        // defaultMinute below come from the user's setting.
        this(context, styleId, listener);

        // Built in the settings time zone so the default hour lands at that hour of the user's
        // configured zone.
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(settings.getTimeZone());

        // If an initial time was passed in, use it
        if( initialTime > 0 ) {
            // Only a positive value is taken as is. A value of 0 or below keeps today's date and
            // replaces just the hour and minute, e.g. 23:59 today.
            cal.setTimeInMillis(initialTime);
        }
        else {
            // Otherwise, initialize with default time
            cal.set( Calendar.HOUR_OF_DAY, defaultHour );
            cal.set( Calendar.MINUTE, defaultMinute );
        }
        // Seconds are zeroed in both branches so the value matches what the minute-only pickers
        // can show.
        cal.set( Calendar.SECOND, 0 );
        selectedMillis = cal.getTimeInMillis();
    }

    /**
     * Moves the chart to the month of the given date, then selects its day on the view showMonth
     * has just made current, so the two steps must stay in this order. Requires the switcher to
     * hold chart views.
     */
    private void showDate( long date, boolean animate ) {
        Calendar cal = new GregorianCalendar(settings.getTimeZone());
        cal.setTimeInMillis(date);

        showMonth( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), animate );
        ChartView view = (ChartView) switcher.getCurrentView();
        view.selectDay( cal.get( Calendar.DAY_OF_MONTH ) );
    }

    /**
     * Shows the calendar month indicated.
     *
     * @param year
     *            The year
     * @param month
     *            The month (0 is January)
     * @param compareToPrevious
     *            Whether to set the slide animations by checking if the
     *            supplied month and year are before or after the current month.
     */
    private void showMonth( int year, int month, boolean compareToPrevious ) {

        if( compareToPrevious ) {
            // Months are compared as year * 12 + month; e.g. March 2024 is 24290 and February 2024
            // is 24289. An earlier target gets the previous-month slide; the same or a later one
            // gets the next-month slide.
            int thisYear = ( (CalendarBaseView) switcher.getCurrentView() ).getYear();
            int thisMonth = ( (CalendarBaseView) switcher.getCurrentView() ).getMonth();

            // Set correct animations
            if( ( thisYear * 12 + thisMonth ) > ( year * 12 + month ) ) {
                switcher.setInAnimation( AnimationUtils.loadAnimation( context, AttrResIds.previousMonthIn ) );
                switcher.setOutAnimation( AnimationUtils.loadAnimation( context, AttrResIds.previousMonthOut ) );
            }
            else {
                switcher.setInAnimation( AnimationUtils.loadAnimation( context, AttrResIds.nextMonthIn ) );
                switcher.setOutAnimation( AnimationUtils.loadAnimation( context, AttrResIds.nextMonthOut ) );
            }
        }

        // Move the ViewSwitcher to the correct month
        ChartView cal = (ChartView) switcher.getNextView();
        // The switcher holds two views. The hidden one is set to the target month and then swapped
        // in, so the change is animated.
        cal.setYearAndMonth( year, month );
        switcher.showNext();

        // Focus the month chart
        cal.requestFocus();
    }

    /** Loads user's preferences and applies them. */
    private void loadPreferences() {
        SharedPreferences prefs;

        try {
            // A failure at any step is logged and keeps every value read before it. For example, a
            // default time of "7" sets the hour to 7, then the missing part after ":" throws and
            // the minute stays 59. The picker types are static, so values read here apply to every
            // instance.
            settings.loadPreferences(context);
            prefs = AppPreferences.getPreferences(context);
            timePickerViewType = Integer.parseInt(PrefUtils.readStringPref(prefs, "time_picker_view_type_pref", "1"));
            datePickerViewType = Integer.parseInt(PrefUtils.readStringPref(prefs, "date_picker_view_type_pref", "2"));
            String defaultTime = PrefUtils.readStringPref(prefs, "default_time_pref", "23:59");
            defaultHour = Integer.parseInt(defaultTime.split(":")[0]);
            defaultMinute = Integer.parseInt(defaultTime.split(":")[1]);
        }
        catch( Exception e ) {
            Log.e("TimeAndDatePickerDialog", "getPreferences: Error reading preferences: " + e);
        }

        // The compact flags are still false during construction, so the constraints only bite
        // again once onCreate has set them.
        applyViewTypeConstraints();
    }

    /**
     * Builds a date from the year, month, and day chosen. Updates selectedMillis.
     *
     * @param year
     *            the year that was set
     * @param monthOfYear
     *            the month that was set (0-11) for compatibility with
     *            {@link Calendar}.
     * @param dayOfMonth
     *            the day of the month that was set.
     */
    private void setDateFields( int year, int monthOfYear, int dayOfMonth ) {
        // Starts from the current selection in the settings time zone so the time of day is kept.
        // The calendar is lenient, so an out-of-range day rolls over; e.g. day 31 in a 30-day
        // month gives the 1st of the next month.
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(settings.getTimeZone());
        cal.setTimeInMillis(selectedMillis);
        cal.set( Calendar.YEAR, year );
        cal.set( Calendar.MONTH, monthOfYear );
        cal.set( Calendar.DATE, dayOfMonth );
        selectedMillis = cal.getTimeInMillis();
    }

    /** Grabs the selected date and updates selectedMillis accordingly. */
    private void syncDateFromPicker() {
        // Only the two DatePicker styles are read here. The chart style pushes its date into
        // selectedMillis through CalendarCallbacks as the user taps.
        View view = switcher.getCurrentView();
        if( view != null && view instanceof DatePicker ) {
            DatePicker picker = (DatePicker) view;
            setDateFields( picker.getYear(), picker.getMonth(), picker.getDayOfMonth() );
        }
    }

    /**
     * Builds a date from the hour and minute chosen. Updates selectedMillis.
     *
     * @param hourOfDay
     *            The hour of the day, in range (0-23)
     * @param minute
     *            The minute of the hour, in range (0-59)
     * @param second
     *            The second of the minute, in range (0-59)
     */
    private void setTimeFields( int hourOfDay, int minute, int second ) {
        // Keeps the date of the current selection and replaces only hour, minute and second, in
        // the settings time zone.
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(settings.getTimeZone());
        cal.setTimeInMillis(selectedMillis);
        cal.set( Calendar.HOUR_OF_DAY, hourOfDay );
        cal.set( Calendar.MINUTE, minute );
        cal.set( Calendar.SECOND, second );
        selectedMillis = cal.getTimeInMillis();
    }

    /** Grabs the selected time and updates {@link #selectedMillis} accordingly. */
    private void syncTimeFromPicker() {
        // The picker exists only after refreshTimePicker has run. Seconds are always written as 0.
        if( timePicker != null ) {
            setTimeFields( timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0 );
        }
    }

    /** Opens a dialog to choose the date picker type. */
    private void showDateViewTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(PrimaryResourceIds.pickerStyle));

        // Add the items and their onclick listeners
        builder.setItems(ArrayResIds.datePickerTypes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // The 'which' argument contains the index position of the
                // selected item
                datePickerViewType = which;

                // Stored as a string because loadPreferences parses this preference with
                // Integer.parseInt. A failed commit is only logged; the new type still applies for
                // this session.
                SharedPreferences preferences = AppPreferences.getPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("date_picker_view_type_pref", String.valueOf(datePickerViewType));
                if( !editor.commit() ) {
                    Log.e("TimeAndDatePickerDialog", "toggleDatePicker: ERROR Update failed!");
                }

                // The constraints may replace the choice in memory, e.g. type 0 becomes 1 when
                // compactDate is set, while the saved preference keeps the user's pick.
                applyViewTypeConstraints();

                // Rebuilds the switcher so the factory creates views of the new type.
                refreshDateView();
            }
        });

        builder.show();
    }

    /** Opens a dialog to choose the time picker type. */
    private void showTimeViewTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(PrimaryResourceIds.pickerStyle));

        // Add the items and their onclick listeners
        builder.setItems( ArrayResIds.timePickerTypes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // The 'which' argument contains the index position of the
                // selected item
                timePickerViewType = which;

                // Stored as a string for parsing in loadPreferences, as for the date type; a
                // failed commit is only logged.
                SharedPreferences preferences = AppPreferences.getPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("time_picker_view_type_pref", String.valueOf(timePickerViewType));
                if( !editor.commit() ) {
                    Log.e("TimeAndDatePickerDialog", "toggleTimePicker: ERROR Update failed!");
                }

                applyViewTypeConstraints();

                // Replaces the time picker with one inflated for the new type.
                refreshTimePicker();
            }
        });

        builder.show();
    }

    /** Updates the OK and Clear buttons */
    private void updateButtons() {
        // Check whether we allow the clear button to be shown
        if( showClearButton ) {
            clearButton.setVisibility( View.VISIBLE );
        }
        else {
            clearButton.setVisibility( View.GONE );
        }

        // OK needs a selection at least one minute ahead of now. Example: at 10:00:30 a choice of
        // 10:01:00 disables OK, since 10:01:30 is later. The check runs only when the views
        // refresh, not as time passes.
        if( limitToFuture && ( System.currentTimeMillis() + MINUTE_MILLIS ) > selectedMillis ) {
            okButton.setEnabled(false);
        }
        else {
            okButton.setEnabled(true);
        }
    }

    /** Updates the calendar view. */
    private void refreshDateView() {
        // Looked up again on each refresh because the switcher's children are rebuilt here.
        switcher = (ViewSwitcher) findViewById(ViewResIds.calendarSwitcher);

        if( viewType == 2 ) {
            // In time-only view the switcher is hidden but still filled, so the OK handler can
            // read its current view.
            switcher.setVisibility( View.GONE );
        }

        // setFactory fills the switcher with two new views from the factory, and a ViewSwitcher
        // holds at most two children, so the old ones are removed first.
        switcher.removeAllViews();
        switcher.setFactory( new CalendarViewFactory() );
        switcher.getCurrentView().requestFocus();

        View cal = switcher.getCurrentView();
        // The DatePicker styles take their date from selectedMillis in the factory; only the chart
        // needs its month and day set afterwards.
        if( cal != null && cal instanceof ChartView ) {
            showDate( selectedMillis, false );
        }

        View containers = findViewById(ViewResIds.dialogContent);
        containers.requestLayout();
    }

    /** Update the date, time and all buttons */
    private void refreshViews() {
        updateDateText();
        updateButtons();
    }

    /** Updates the time picker. */
    private void refreshTimePicker() {
        // Type 0 uses the first style. Every other value, including out-of-range ones from
        // preferences, uses the second.
        int timeLayout = LayoutIds.timePickerSecondStyle;

        if( timePickerViewType == 0 ) {
            timeLayout = LayoutIds.timePickerFirstStyle;
        }

        LinearLayout row = findViewById(ViewResIds.timePickerRow);
        // Each refresh replaces the picker, so the old one is removed and the timePicker field
        // always points at the one in the row.
        row.removeAllViews();

        View timeView = LayoutInflater.from( new ContextThemeWrapper(
                context, TaskManagerUtilities.getThemeLabelId(this.context) ) )
                .inflate( timeLayout, null );
        timePicker = (TimePicker) timeView;

        row.addView(timePicker);

        timePicker.setIs24HourView(settings.is24HourFormat());
        // In date-only view the picker is hidden but kept, so the OK handler's clearFocus and time
        // sync still run on it.
        if( viewType == 1 ) {
            timePicker.setVisibility( View.GONE );
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(settings.getTimeZone());
        calendar.setTimeInMillis(selectedMillis);

        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // Attached after the hour and minute are set, so initializing the picker does not fire a
        // sync and refresh.
        timePicker.setOnTimeChangedListener(new TimeChangedListener());
    }

    /** Updates the date and time text. */
    private void updateDateText() {
        TextView dateView = (TextView) findViewById(ViewResIds.dateText);
        // The date uses the platform's full style in the settings time zone; the time uses the
        // app's own time format.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        dateFormat.setTimeZone(settings.getTimeZone());
        String dateString = dateFormat.format(selectedMillis);
        DateFormat timeFormat = settings.getDateTimeFormat(TimeDateSettings.DateFormatStyle.TIME_ONLY);
        String timeString = timeFormat.format(selectedMillis);

        if( viewType == 1 ) {
            dateView.setText(dateString);
        }
        else if( viewType == 2 ) {
            dateView.setText(timeString);
        }
        else {
            timeString = dateString + " " + context.getResources().getString(PrimaryResourceIds.dateTimeSeparator)
                    + " " + timeString;
            dateView.setText(timeString);
        }
    }

    /** Runs checks to maintain consistency of showing only valid view type. */
    private void applyViewTypeConstraints() {
        // The rules: compactTime forces time type 1, compactDate maps date type 0 to 1, and
        // compactBoth maps date type 2 to 1. Only the static in-memory values change, not the
        // saved preferences.
        if( compactTime ) {
            timePickerViewType = 1;
        }
        if( compactDate && datePickerViewType == 0 ) {
            datePickerViewType = 1;
        }
        if( compactBoth && datePickerViewType == 2 ) {
            datePickerViewType = 1;
        }
    }

    /**
     * @param limitToFuture
     *            Only enable OK for a time more than a minute from now.
     */
    public void setLimitToFuture( boolean limitToFuture ) {
        // Takes effect at the next updateButtons call.
        this.limitToFuture = limitToFuture;
    }

    /**
     * @param showClearButton
     *            Whether to allow the Clear button to show.
     */
    public void setShowClearButton( boolean showClearButton ) {
        this.showClearButton = showClearButton;
    }

    /**
     * @param viewType
     *            Type of view to show. Values can be 0 (date and time),
     *            1 (date only) or 2 (time only).
     */
    public void setViewType( int viewType ) {
        // Other values are ignored.
        if( viewType == 0 || viewType == 1 || viewType == 2 ) {
            // Read in onCreate to choose the layout, so set it before the dialog is first shown.
            this.viewType = viewType;
        }
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // The base class handles its own items first; only items it leaves unhandled are checked
        // here.
        boolean option = super.onContextItemSelected( item );

        if( !option ) {
            Calendar cal = null;

            if( item.getItemId() == 262 ) {
                // Today
                cal = new GregorianCalendar();
            }
            else if( item.getItemId() == 264 ) {
                // Tomorrow
                cal = new GregorianCalendar();
                // Adds exactly 24 hours to now; only the resulting date is used below.
                cal.setTimeInMillis(System.currentTimeMillis() + DAY_MILLIS);
            }
            else if( item.getItemId() == 266 ) {
                // Next week
                cal = new GregorianCalendar();
                cal.setTimeInMillis(System.currentTimeMillis() + WEEK_MILLIS);
            }
            else if( item.getItemId() == 268 ) {
                showDateViewTypeDialog();
            }
            else if( item.getItemId() == 269 ) {
                showTimeViewTypeDialog();
            }

            if( cal != null ) {
                // Only the date of cal is taken, in the device's default time zone. The time is
                // then reset to the user's default hour and minute, with seconds at 0.
                setDateFields( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ) );
                setTimeFields( defaultHour, defaultMinute, 0 );

                // The date views and the time picker are rebuilt so they show the new day and time.
                refreshDateView();
                refreshTimePicker();
                refreshViews();
            }
        }

        return option;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        removeTitleBar();
        menuTitle = context.getString(PrimaryResourceIds.dialogMenuTitle);
        setContentView( LayoutIds.timeAndDatePickerDialog );
        setTitleAndIcon( context.getString( PrimaryResourceIds.pickDateTimeTitle ), DrawableResIds.dateTimeIcon );

        // One listener serves all buttons and tells them apart by identity.
        ButtonClickListener listener = new ButtonClickListener();

        // The buttons must exist before refreshViews at the end, since updateButtons uses them.
        okButton = setCustomButton( ViewResIds.okButton, context.getString( PrimaryResourceIds.ok ), listener );
        cancelButton = setCustomButton( ViewResIds.cancelButton, context.getString( PrimaryResourceIds.cancel ), listener );
        clearButton = setCustomButton( ViewResIds.clearButton, context.getString( PrimaryResourceIds.clear ), listener );
        contextButton = setVisibleImageButton( ViewResIds.contextButton, 0, listener );

        // The default 400 dp limits in pixels, e.g. 800 px at density 2.
        maxHeight = (int) ( 400 * density);
        maxWidth = (int) ( 400 * density);

        Configuration config = getContext().getResources().getConfiguration();
        orientation = config.orientation;

        int dialogMarginAndPaddingHeight = 30;
        int dialogMarginAndPaddingWidth = 30;

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Screen size in dp, less 30 dp of dialog margin and padding and 10 dp more. Example: 1080
        // x 2340 px at density 2.75 gives a width of 392 - 40 = 352 dp and a height of 850 - 40 =
        // 810 dp.
        int heightDp = ((int) ( height / density )) - dialogMarginAndPaddingHeight - 10;
        int widthDp = ((int) ( width / density )) - dialogMarginAndPaddingWidth - 10;

        // Only the combined view chooses a layout by screen size and may set the compact flags.
        if( this.viewType == 0 ) {
            // Use portrait layout if the screen is tall enough for it
            if( heightDp > 590) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }

            // Use portrait layout if landscape screen width will be too narrow to display dialog
            if( widthDp < 430 ) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }

            if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                // Below this width all view type restrictions apply
                int maxSinglePickerWidth = 350;
                // Below this width the time and date picker types are restricted
                int defaultDateTimeWidth = 690;
                // Below this width the time picker type is restricted
                int textDateTimeWidth = 740;

                // Landscape widths below 690 dp restrict time and date, 690 to 739 dp only time,
                // and 740 dp and over nothing.
                if( widthDp >= maxSinglePickerWidth ) {
                    if( widthDp < defaultDateTimeWidth ) {
                        this.compactTime = true;
                        this.compactDate = true;
                    }
                    else if( widthDp < textDateTimeWidth ) {
                        this.compactTime = true;
                    }
                }
                else {
                    this.compactTime = true;
                    this.compactDate = true;
                    this.compactBoth = true;
                }
            }
            else {
                // Below this height all view type restrictions apply
                int minHeight = 350;
                // Below this height the time and date picker types are restricted
                int defaultDateTimeHeight = 590;
                // Below this height the time picker type is restricted
                int textDateTimeHeight = 680;

                // Portrait heights below 350 dp set all three flags, 350 to 589 dp time and date,
                // 590 to 679 dp time only, and 680 dp and over nothing.
                if( heightDp >= minHeight ) {
                    if( heightDp < defaultDateTimeHeight ) {
                        this.compactTime = true;
                        this.compactDate = true;
                    }
                    else if( heightDp < textDateTimeHeight ) {
                        this.compactTime = true;
                    }
                }
                else {
                    this.compactTime = true;
                    this.compactDate = true;
                    this.compactBoth = true;
                }
            }
        }
        else if( this.viewType == 1 || this.viewType == 2 ) {
            // Force portrait orientation if no date or no time pickers are to be shown.
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        LinearLayout containers = (LinearLayout) findViewById(ViewResIds.pickerLayout);

        if( orientation != Configuration.ORIENTATION_LANDSCAPE ) {
            containers.setOrientation(LinearLayout.VERTICAL);

            // Stacked layout: the chart may use the full width. Its height is the screen height
            // less 65, 55 and 180 dp; e.g. 810 dp gives 510 dp, later capped to 400 dp.
            maxWidth = (int) ( widthDp * density);

            int maxHeightDp = heightDp - 65;
            int heightOffset = 30 + 25;
            maxHeight = (int) ( ( ( maxHeightDp - heightOffset ) * density) - ( density * 180 ) );
        }
        else {
            // Width kept beside the chart in landscape
            int maxLandscapeWidth = 230;

            containers.setOrientation(LinearLayout.HORIZONTAL);
            // Side by side, the chart gets the width less those 230 dp and the height less 120 dp;
            // e.g. a 700 dp wide screen leaves 470 dp, later capped to 400 dp.
            maxWidth = (int) ( (widthDp * density) - ( maxLandscapeWidth
                    * density) );
            int maxHeightDp = heightDp - 65;
            int heightOffset = 30 + 25;
            maxHeight = (int) ( ( maxHeightDp - heightOffset ) * density );

            int minLandscapeWidth = 490;

            // Under 490 dp the subtraction would leave less than 260 dp, so a fixed 250 dp is
            // used.
            if( widthDp < minLandscapeWidth ) {
                maxWidth = (int) ( 250 * density);
            }
        }

        // Both limits are capped at 400 dp, whatever the screen size.
        if( maxHeight > ( 400 * density) ) {
            maxHeight = (int) ( 400 * density);
        }
        if( maxWidth > ( 400 * density) ) {
            maxWidth = (int) ( 400 * density);
        }

        // Keep the chart no taller than wide and no more than twice as wide as tall
        if( maxHeight > maxWidth ) {
            // Example: 250 x 400 dp becomes 250 x 250 dp, and 400 x 150 dp becomes 300 x 150 dp.
            maxHeight = maxWidth;
        }
        else if( maxWidth > maxHeight * 2 ) {
            maxWidth = maxHeight * 2;
        }

        // The compact flags are now set, so the picker types are constrained before the views are
        // built. The factories read those types and the size limits above. refreshViews runs last
        // because it needs the buttons and the rebuilt time picker.
        applyViewTypeConstraints();

        refreshDateView();
        refreshTimePicker();
        refreshViews();
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo ) {
        menu.setHeaderTitle(menuTitle);

        if( v.getId() == ViewResIds.contextButton ) {
            // The style item is left out under compactTime, since the constraints would force type
            // 1 anyway.
            if( viewType != 1 && !compactTime) {
                menu.add( 0, 269, 0, context
                        .getString( PrimaryResourceIds.pickerStyle ) );
            }
            // The date items are hidden only when compactDate and compactBoth are both set, which
            // leaves date type 1 as the only style.
            if( viewType != 2 && ( ! (compactDate && compactBoth) ) ) {
                menu.add( 0, 262, 0, context.getString( PrimaryResourceIds.today ) );
                menu.add( 0, 264, 0, context.getString( PrimaryResourceIds.tomorrow ) );
                menu.add( 0, 266, 0, context.getString( PrimaryResourceIds.nextWeek ) );
                menu.add( 0, 268, 0, context.getString( PrimaryResourceIds.datePickerStyle ) );
            }

            menu.add( 0, 295, 0, context.getString( PrimaryResourceIds.helpAbout ) );
            if( !helpPage.equals("") ) {
                menu.add(0, 290, 0, context.getString(PrimaryResourceIds.helpManual));
            }
            else {
                menu.add(0, 293, 0, context.getString(PrimaryResourceIds.helpTopics));
            }
            menu.add( 0, 299, 0, context.getString( PrimaryResourceIds.helpTutorial ) );
        }
    }

    /** Listens for OK/Cancel/Clear. */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            if( v == contextButton ) {
                openContextMenu( v );
            }
            else if( v == okButton ) {
                // Clean up any selections or editing widgets
                View view = switcher.getCurrentView();
                // Clearing focus lets a picker finish a value still being typed before it is read
                // below.
                if( view != null ) {
                    view.clearFocus();
                }
                timePicker.clearFocus();

                // Both syncs start from selectedMillis, so each keeps the fields the other writes.
                syncTimeFromPicker();
                syncDateFromPicker();
                if( listener != null ) {
                    listener.onPick( selectedMillis );
                }
                dismiss();
            }
            else if( v == cancelButton ) {
                dismiss();
            }
            else if( v == clearButton ) {
                if( listener != null ) {
                    // Clear reports 0, as the OnPickListener contract states.
                    listener.onPick( 0L );
                }
                dismiss();
            }
            else {
                // Any other view using this listener resyncs both pickers and refreshes the text
                // and buttons.
                syncTimeFromPicker();
                syncDateFromPicker();
                refreshViews();
            }
        }

    }

    /** Listen for time changes. */
    private class TimeChangedListener implements TimePicker.OnTimeChangedListener {

        @Override
        public void onTimeChanged( TimePicker picker, int hour, int minute ) {
            // The hour and minute are read back from the timePicker field rather than taken from
            // the callback arguments.
            syncTimeFromPicker();
            refreshViews();
        }
    }

    /** Listens for the date being changed. */
    private class DateChangedListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged( DatePicker picker, int year, int monthOfYear, int dayOfMonth ) {
            syncDateFromPicker();
            refreshViews();
        }
    }

    /** Callbacks when the calendar view changes months. */
    private class CalendarCallbacks implements CalendarBaseView.CalendarListener {

        @Override
        public void onPreviousMonthDaySelected( int day ) {
            // The chart moves to the previous month first, so the current view below is that month
            // and supplies the year and month for the chosen day.
            onPreviousMonth();

            ChartView currentView = (ChartView) switcher.getCurrentView();
            currentView.selectDay(day);
            setDateFields( currentView.getYear(), currentView.getMonth(), day );
            refreshViews();
        }

        @Override
        public void onDateSelected( long date ) {
            // The chart reports the start of the day in the settings time zone
            Calendar cal = new GregorianCalendar(settings.getTimeZone());
            cal.setTimeInMillis(date);
            // Only year, month and day are taken, so the time of day in selectedMillis is kept.
            setDateFields( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ) );
            refreshViews();
        }

        @Override
        public void onNextMonthDaySelected( int day ) {
            onNextMonth();

            ChartView currentView = (ChartView) switcher.getCurrentView();
            currentView.selectDay(day);
            setDateFields( currentView.getYear(), currentView.getMonth(), day );
            refreshViews();
        }

        @Override
        public void onNextMonth() {
            ChartView currentView = (ChartView) switcher.getCurrentView();
            int month = currentView.getMonth();
            int year = currentView.getYear();
            // December (11) wraps to January of the next year; onPreviousMonth mirrors this.
            if( month == 11 ) {
                month = 0;
                year++;
            }
            else {
                month++;
            }
            showMonth( year, month, true );
        }

        @Override
        public void onPreviousMonth() {
            ChartView currentView = (ChartView) switcher.getCurrentView();
            int month = currentView.getMonth();
            int year = currentView.getYear();
            if( month == 0 ) {
                month = 11;
                year--;
            }
            else {
                month--;
            }
            showMonth( year, month, true );
        }

        @Override
        public void onDateChosen( long date ) {
            onDateSelected( date );
        }

    }

    /**
     * Creates the date view to be used in a {@link ViewSwitcher}.
     */
    private class CalendarViewFactory implements ViewSwitcher.ViewFactory {
        @Override
        public View makeView() {
            // Called twice on each setFactory. The DatePicker styles start at selectedMillis in
            // the settings time zone. The change listener is attached last by init, so setting the
            // initial date does not fire it.
            if( datePickerViewType == 0 ) {
                Context contextThemeWrapper = new ContextThemeWrapper(context,
                        TaskManagerUtilities.getThemeLabelId(context));
                LayoutInflater themedInflater = LayoutInflater.from(contextThemeWrapper);

                DatePicker datePicker = (DatePicker) themedInflater.inflate( LayoutIds.datePickerFirstStyle, null );

                Calendar cal = new GregorianCalendar();
                cal.setTimeZone(settings.getTimeZone());
                cal.setTimeInMillis(selectedMillis);

                datePicker.setFirstDayOfWeek(settings.getFirstDayOfWeek());
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
                        new DateChangedListener());
                return datePicker;
            }
            else if( datePickerViewType == 2 ) {
                // Uses the size limits from onCreate, which must therefore be computed before
                // refreshDateView runs.
                ChartView view = new ChartView( context );
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT );
                view.setMaximumHeight(maxHeight);
                view.setMaximumWidth(maxWidth);
                view.setLayoutParams(params);
                view.setCalendarListener( new CalendarCallbacks() );
                view.initialize();
                view.setDisplayHeading(true);
                return view;
            }
            else {
                // Type 1 and any unknown value use the second DatePicker style.
                Context contextThemeWrapper = new ContextThemeWrapper(context,
                        TaskManagerUtilities.getThemeLabelId(context));
                LayoutInflater themedInflater = LayoutInflater.from(contextThemeWrapper);

                DatePicker datePicker = (DatePicker) themedInflater.inflate( LayoutIds.datePickerSecondStyle, null );
                Calendar cal = new GregorianCalendar();
                cal.setTimeZone(settings.getTimeZone());
                cal.setTimeInMillis(selectedMillis);

                datePicker.setFirstDayOfWeek(settings.getFirstDayOfWeek());
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
                        new DateChangedListener());
                return datePicker;
            }
        }
    }

}
