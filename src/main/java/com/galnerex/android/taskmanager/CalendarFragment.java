/*
 * Shows tasks on a month calendar inside a ViewSwitcher that holds two TaskCalendarView pages, and
 * passes task clicks, chosen dates and month changes from those pages to the host activity's
 * ValueCallback. onCreate reads color and behavior preferences into static fields and makes sure a
 * filter exists. onActivityCreated restores the shown month and filter from saved state or from
 * the arguments, lets makeView build the pages, and jumps to the saved month. Each month change
 * made here goes through showMonth, which loads the month into the hidden page, picks a slide
 * direction and flips. On pause and on save, the shown year, month and filter are written to a
 * Bundle, so the month survives when the fragment is recreated.
 */
package com.galnerex.android.taskmanager;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.Calendar;

import app.res.AttrResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ResourceIdGroupB;
import app.res.StringResIds;
import app.res.ValueCallback;
import app.res.ViewResIds;

import app.model2.SortAndFilterData;

import app.prefs.AppPreferences;

import res.ListItemRes;

import app.util.LogHelper;
import app.util.PermissionHelper;
import app.util.PrefUtils;
import app.util.TaskManagerUtilities;

import app.widget.TaskCalendarView;

/**
 * The fragment is the listener for every calendar page and the factory that the ViewSwitcher calls
 * to create those pages.
 */
public class CalendarFragment extends Fragment implements TaskCalendarView.TaskCalendarListener, ViewSwitcher.ViewFactory {
    /**
     * Set by onCreateView. onActivityCreated looks up the switcher inside it, so it must exist
     * before that callback runs.
     */
    protected View rootView;

    /**
     * The month stored under this key is zero-based, as from Calendar.MONTH; onNextMonth and
     * onPreviousMonth wrap it between 0 and 11.
     */
    protected static final String CALENDAR_DISPLAYED_MONTH = "CALENDAR_DISPLAYED_MONTH";
    protected static final String CALENDAR_DISPLAYED_YEAR = "CALENDAR_DISPLAYED_YEAR";
    private static final String TAG = "CalendarFragment";
    private static final String STORED_FILTER_SETTINGS = "STORED_FILTER_SETTINGS";
    /**
     * Comes from a string preference and is passed unchanged to each calendar page. The default 2
     * matches the preference default "2".
     */
    private static int popUpWindowTouchAction = 2;
    private static boolean openInEditScreen;
    /**
     * Holds the host activity between onAttach and onDetach, and the no-op callback at other
     * times, so calls made while detached do nothing.
     */
    protected ValueCallback listener = EMPTY_LISTENER;
    /**
     * The color fields are static, so all instances share them. readPreferences overwrites them,
     * and these values apply only until the first successful read.
     */
    private static int headingBackgroundColor = 0xffd8c49b; // -2571109
    private static int headingTextColor = Color.BLACK;
    private static int todayBackgroundColor = 0xffbbecfa; // -4461318
    private static int weekendTextColor = 0xdddd0000; // -572719104
    private static int otherMonthTextColor = Color.LTGRAY;
    private static int calendarBackgroundColor = 0xfffafafa; // -328966
    private static int calendarTextColor = Color.BLACK;
    private Animation nextInAnimation;
    private Animation prevInAnimation;
    private Animation nextOutAnimation;
    private Animation prevOutAnimation;
    /**
     * Null until onActivityCreated finds it. Methods that can run earlier check for null, while
     * the navigation handlers and showMonth expect it to be set.
     */
    private ViewSwitcher viewSwitcher;
    protected int weekStart = 8;
    /**
     * Null until restoreState or ensureFilter fills it. After onCreate it is always set.
     */
    private SortAndFilterData filterSettings = null;
    /**
     * -1 in either field means no month is known. A month is only shown again when the year is
     * above 1900 and the month is at least 0.
     */
    private int displayedYear = -1;
    private int displayedMonth = -1;
    /**
     * Copies the current state into the fragment's arguments. A later onActivityCreated that gets
     * no saved instance state can then restore it through getArguments. putAll replaces keys with
     * the same name and keeps other argument keys.
     */
    protected void persistState() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putAll(buildStateBundle());
        setArguments(args);
    }
    /**
     * Stands in for the host while the fragment is detached, so that listener calls have no
     * effect.
     */
    private static ValueCallback EMPTY_LISTENER = new ValueCallback() {
        @Override
        public void setMode(int mode) {
        }

        @Override
        public void setState(int state) {
        }

        @Override
        public void setTimeout(long timeout) {
        }

        @Override
        public void reset() {
        }
    };
    /**
     * Empty constructor required for fragment subclasses
     */
    public CalendarFragment() {
    }
    /**
     * The month is only read when the year key is present; buildStateBundle always writes the two
     * together. A stored filter is rebuilt from its nested bundle and replaces any filter that
     * ensureFilter created.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            Log.i(TAG, "loadSavedStateData: Bundle is null!");
        } else {
            // Restore state data
            if (bundle.containsKey(CALENDAR_DISPLAYED_YEAR)) {
                displayedMonth = bundle.getInt(CALENDAR_DISPLAYED_MONTH, -1);
                displayedYear = bundle.getInt(CALENDAR_DISPLAYED_YEAR, -1);
            }
            if (bundle.containsKey(STORED_FILTER_SETTINGS)) {
                filterSettings = new SortAndFilterData(getContext(), bundle.getBundle(STORED_FILTER_SETTINGS));
            }
        }
    }
    /**
     * The given bundle becomes the arguments as it is. restoreState reads it in onActivityCreated
     * when there is no saved instance state.
     */
    public static CalendarFragment newInstance(Bundle bundle){
        CalendarFragment calFragment = new CalendarFragment();
        calFragment.setArguments(bundle);
        return calFragment;
    }
    /**
     * With a null filter no arguments are set. ensureFilter in onCreate then supplies a default
     * filter built from an empty string.
     */
    public static CalendarFragment newInstanceWithFilter(SortAndFilterData filter){
        CalendarFragment calFragment = new CalendarFragment();
        if (filter != null) {
            Bundle data = new Bundle();
            data.putBundle(STORED_FILTER_SETTINGS, filter.toBundle());
            calFragment.setArguments(data);
        }
        return calFragment;
    }
    /*
     * Open the task for editing, through the listener or the TaskDetailActivity
     */
    private void openTaskForEdit(int itemId) {
        // Passes the task id to the host's setMode. The intent branch builds a content URI by
        // appending the id to tasksUri, so id 42 becomes tasksUri/42, and opens it for editing.
        if (listener != null) {
            listener.setMode(itemId);
        } else {
            Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            Uri taskUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, itemId);
            intent.setData(taskUri);
            startActivity(intent);
        }
    }
    private void viewTask(int itemId) {
        // Passes the task id to the host's setState. The intent branch opens the same id-appended
        // URI for viewing.
        if (listener != null) {
            listener.setState(itemId);
        } else {
            Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            Uri taskUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, itemId);
            intent.setData(taskUri);
            startActivity(intent);
        }
    }
    /**
     * Apply settings to calendar view
     */
    private void applyCalendarSettings(TaskCalendarView calendarView) {
        // The individual colors are set first and then applied together by applyColors, so the
        // setters must come before that call. The filter and popup action do not depend on the
        // colors.
        calendarView.setHeadingBackgroundColor(headingBackgroundColor);
        calendarView.setHeadingTextColor(headingTextColor);
        calendarView.setCalendarBackgroundColor(calendarBackgroundColor);
        calendarView.setCalendarTextColor(calendarTextColor);
        calendarView.setTodayBackgroundColor(todayBackgroundColor);
        calendarView.setWeekendTextColor(weekendTextColor);
        calendarView.setOtherMonthTextColor(otherMonthTextColor);
        calendarView.applyColors();
        calendarView.setTasksFilter(filterSettings);
        calendarView.setPopUpWindowTouchAction(popUpWindowTouchAction);
    }
    private void readPreferences() {
        try {
            // Each preference falls back to a default when unset. Some defaults are colors from
            // resources, and the rest are fixed constants.
            weekStart = TaskManagerUtilities.getThemePref(getActivity());
            // Read fragment settings
            SharedPreferences prefs = AppPreferences.getPreferences(getActivity());
            headingBackgroundColor = PrefUtils.readIntPref(prefs, "calendar_hdr_bg_clr_pref", ContextCompat.getColor(getActivity(), StringResIds.headingBackground));
            headingTextColor = PrefUtils.readIntPref(prefs, "calendar_hdr_txt_clr_pref", Color.WHITE);
            calendarBackgroundColor = PrefUtils.readIntPref(prefs, "calendar_bg_clr_pref", ContextCompat.getColor(getActivity(), StringResIds.calendarBackground));
            calendarTextColor = PrefUtils.readIntPref(prefs, "calendar_txt_clr_pref", Color.BLACK);
            todayBackgroundColor = PrefUtils.readIntPref(prefs, "calendar_today_bg_clr_pref", ContextCompat.getColor(getActivity(), StringResIds.todayBackground));
            weekendTextColor = PrefUtils.readIntPref(prefs, "calendar_weekend_txt_clr_pref", ContextCompat.getColor(getActivity(), StringResIds.weekendText));
            otherMonthTextColor = PrefUtils.readIntPref(prefs, "calendar_other_month_txt_clr_pref", Color.LTGRAY);
            openInEditScreen = PrefUtils.readBooleanPref(prefs, "open_in_edit_screen_pref", false);
            // A non-numeric stored value makes parseInt throw. The catch below then keeps the
            // previous popup action, while the fields read before it already hold their new
            // values.
            popUpWindowTouchAction = Integer.parseInt(PrefUtils.readStringPref(prefs, "calendar_popup_window_touch_action_pref", "2"));
        } catch (Exception e) {
            // A failure part-way through leaves the earlier fields updated and the later ones at
            // their previous values. The fragment keeps running.
            Log.e(TAG, "updateFragmentSettings: Error reading preferences: " + e);
        }
    }
    /**
     * Updates calendar title
     */
    private void updateTitle() {
        // "?" stays in place for any count whose query fails. If the unfiltered count succeeds and
        // the filtered one throws, the title shows "?" against the real total.
        String recordCount = "?";
        String totalTaskCount = "?";
        try {
            // The first query has no selection and gives the total number of tasks. The second
            // applies the filter's selection clause and sort order and gives the number that
            // match.
            Cursor cursor = getActivity().getContentResolver().query(TaskContract.TasksTable.tasksUri,
                    TaskContract.columns,
                    null,
                    null,
                    null);
            totalTaskCount = String.valueOf(cursor.getCount());
            cursor.close();
            cursor = getActivity().getContentResolver().query(TaskContract.TasksTable.tasksUri,
                    TaskContract.columns,
                    filterSettings.buildSelectionClause(getActivity()),
                    null,
                    filterSettings.getSortOrder());
            recordCount = String.valueOf(cursor.getCount());
            cursor.close();
        } catch (Exception ex) {
            Log.e(TAG, "updateTitle: Error setting the record count: " + ex);
        }
        // The title views are looked up in the activity's layout, not in rootView. Any view that
        // is absent is skipped.
        RelativeLayout titleBar = (RelativeLayout) getActivity().findViewById(ViewResIds.calendarTitleBar);
        TextView tvTaskCount = (TextView) getActivity().findViewById(ViewResIds.taskCountText);
        TextView tvFilterDescription = (TextView)  getActivity().findViewById(ViewResIds.filterDescriptionText);
        if(titleBar != null) {
            titleBar.setBackgroundColor(headingBackgroundColor);
        }
        if(tvTaskCount != null) {
            // A filter matching 5 of 12 tasks gives " 5", then the separator string, then "12 ".
            // The result is drawn in the heading text color.
            tvTaskCount.setText(" " + recordCount + getString(PrimaryResourceIds.taskCountSeparator) + totalTaskCount + " ");
            tvTaskCount.setTextColor(headingTextColor);
        }
        if((tvFilterDescription != null) && (filterSettings != null)) {
            tvFilterDescription.setText(filterSettings.getFilterName());
            tvFilterDescription.setTextColor(headingTextColor);
        }
    }
    @Override
    public void onAttach(Context context) {
        // Throws if the host does not implement ValueCallback, so once attached the listener is
        // always the real host.
        super.onAttach(context);
        // Make sure that container activities implement the callbacks
        if (!(context instanceof ValueCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        listener = (ValueCallback) context;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(ResourceIdGroupB.calendarMenu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The today item jumps to the current month. Other items go to the default handling, which
        // returns false unless overridden.
        if (item.getItemId() == ViewResIds.menuToday) {
                showToday();
                return true;
        } else {
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        LogHelper.logInfo(TAG, "onCreate: Start");
        super.onCreate(savedInstanceState);
        // Preferences are read before the pages exist, so makeView can apply them when it creates
        // each page.
        readPreferences();
        // Make sure that the filter is not null
        ensureFilter();
        // Make sure that the fragment's onCreateOptionsMenu() method will be called
        setHasOptionsMenu(true);
        /** Loading the in-out animations for transitioning from one month to another
         * that will use as parameter for ViewSwitcher later.
         */
        prevInAnimation = AnimationUtils.loadAnimation(getActivity(), AttrResIds.previousIn);
        // The four animations are loaded here because showMonth sets them on the switcher at every
        // month change.
        prevOutAnimation = AnimationUtils.loadAnimation(getActivity(), AttrResIds.previousOut);
        nextInAnimation = AnimationUtils.loadAnimation(getActivity(), AttrResIds.nextIn);
        nextOutAnimation = AnimationUtils.loadAnimation(getActivity(), AttrResIds.nextOut);
        PermissionHelper.checkReadCalendarPermission(getContext());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(LayoutIds.calendarFragment, null);
        return rootView;
    }
    @Override
    public void onDestroyView(){
        // Dismiss the popup of the current calendar view
        if(viewSwitcher != null) {
            // Only the visible page's popup is dismissed.
            TaskCalendarView calendarView = (TaskCalendarView) viewSwitcher.getCurrentView();
            calendarView.dismissPopup();
        }
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Goes back to the no-op callback so the fragment does not keep calling the detached
        // activity.
        listener = EMPTY_LISTENER;
    }
    @Override
    public void onPause() {
        // The month is read from the visible page before persistState, so the arguments hold the
        // month last shown and not an older stored value.
        if(viewSwitcher != null) {
            TaskCalendarView currentView = (TaskCalendarView) viewSwitcher.getCurrentView();
            displayedYear = currentView.getYear();
            displayedMonth = currentView.getMonth();
            TaskCalendarView calendarView = (TaskCalendarView) viewSwitcher.getCurrentView();
            calendarView.dismissPopup();
        }
        persistState();
        super.onPause();
    }
    @Override
    public void onPreviousMonthDaySelected(int day) {
        // Called when a day in the previous month's cells is clicked. The calendar first flips
        // back one month, then selects that day on the newly visible page.
        onPreviousMonth();
        // onPreviousMonth() has switched views, so the current view is now the previous month
        // and the day is selected there.
        TaskCalendarView calendar = (TaskCalendarView) viewSwitcher.getCurrentView();
        calendar.selectDay(day);
    }
    @Override
    public void onDateSelected( long date) {
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reading preferences again lets changes made elsewhere take effect. Both pages get the
        // settings, so the page shown after the next flip uses the same colors.
        readPreferences();
        if(viewSwitcher != null) {
            TaskCalendarView calendar = (TaskCalendarView) viewSwitcher.getCurrentView();
            // Apply settings
            applyCalendarSettings(calendar);
            applyCalendarSettings((TaskCalendarView) viewSwitcher.getNextView());
            // showMonth always flips the switcher, so the saved month is shown again with an
            // animation even when it is already displayed.
            if((displayedYear > 1900) && (displayedMonth >= 0)) {
                showMonth(displayedYear, displayedMonth);
            }
        }
    }
    /**
     * Prefers the visible page's month over the stored fields. The fields can lag after the
     * calendar pages have been moved by other means.
     */
    public Bundle buildStateBundle() {
        Bundle outState = new Bundle();
        if (viewSwitcher != null) {
            TaskCalendarView currentView = (TaskCalendarView) viewSwitcher.getCurrentView();
            outState.putInt(CALENDAR_DISPLAYED_MONTH, currentView.getMonth());
            outState.putInt(CALENDAR_DISPLAYED_YEAR, currentView.getYear());
        } else {
            outState.putInt(CALENDAR_DISPLAYED_MONTH, displayedMonth);
            outState.putInt(CALENDAR_DISPLAYED_YEAR, displayedYear);
        }
        if (filterSettings != null) {
            outState.putBundle(STORED_FILTER_SETTINGS, filterSettings.toBundle());
        }
        return outState;
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved instance state takes priority; the arguments written by persistState or a factory
        // method are used only when it is absent.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                restoreState(getArguments());
            }
        } else {
            restoreState(savedInstanceState);
        }
        // Sets the view factory that creates the calendar views
        viewSwitcher = rootView.findViewById(ViewResIds.calendarSwitcher);
        if(viewSwitcher != null) {
            viewSwitcher.setFactory(this);
            TaskCalendarView calendar = (TaskCalendarView) viewSwitcher.getCurrentView();
            calendar.requestFocus();
            // Navigate to saved calendar if available
            if((displayedYear > 1900) && (displayedMonth >= 0)) {
                showMonth(displayedYear, displayedMonth);
            }
        } else {
            Log.e(TAG, "onCreate: switcher is null!");
        }
        // Runs after restoreState, so the counts and filter name use the restored filter.
        updateTitle();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is added after the superclass has stored its own entries.
        outState.putAll(buildStateBundle());
    }
    @Override
    public View makeView() {
        // Each page fills the switcher, reports to this fragment and gets the current colors,
        // filter and popup action.
        TaskCalendarView calendar = new TaskCalendarView(getActivity());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        calendar.setLayoutParams(p);
        calendar.setCalendarListener(this);
        applyCalendarSettings(calendar);
        return calendar;
    }
    /**
     * Sets the stored fields to the current month, then shows it. The flip direction depends on
     * which month is currently visible.
     */
    public void showToday() {
        // Construct the current date
        Calendar now = Calendar.getInstance();
        displayedYear = now.get(Calendar.YEAR);
        displayedMonth = now.get(Calendar.MONTH);
        showMonth(displayedYear, displayedMonth);
    }
    @Override
    public void onNextMonthDaySelected(int day) {
        // Mirrors onPreviousMonthDaySelected: flips forward one month, then selects the clicked
        // day on the new page.
        this.onNextMonth();
        // Select the day in the newly shown month
        TaskCalendarView calendar = (TaskCalendarView) viewSwitcher.getCurrentView();
        calendar.selectDay(day);
    }
    /*
     * A single task has been clicked
     */
    @Override
    public void onTaskOpened(int taskId) {
        // Open the record in edit or view window
        if(openInEditScreen) {
            openTaskForEdit(taskId);
        } else {
            viewTask(taskId);
        }
    }
    /** Set the filter criteria for the fragment
     * @param filter    Filter criteria
     */
    public void setFilter(SortAndFilterData filter) {
        // Update filter criteria only if it is different from the original one
        ensureFilter();
        if(!filterSettings.isSameFilter(getContext(), filter)) {
            filterSettings.readFromBundle(getContext(), filter.toBundle());
            // Update the calendar
            if(viewSwitcher != null) {
                TaskCalendarView calendar = (TaskCalendarView) viewSwitcher.getCurrentView();
                // Only the visible page gets the new filter here. onResume applies settings to
                // both pages.
                applyCalendarSettings(calendar);
            }
            // Update the count and title
            updateTitle();
        }
        persistState();
    }
    /**
     * Compares months as year*12+month. Moving from month 0 of year Y (Y*12) to month 11 of year
     * Y-1 (Y*12-1) finds the current page later and uses the previous animations. An equal or
     * later target uses the next animations.
     */
    private void showMonth(int year, int month) {
        displayedYear = year;
        displayedMonth = month;
        TaskCalendarView currentView = (TaskCalendarView) viewSwitcher.getCurrentView();
        if (currentView.getYear() * 12 + currentView.getMonth() > year * 12 + month) {
            viewSwitcher.setInAnimation(prevInAnimation);
            viewSwitcher.setOutAnimation(prevOutAnimation);
        } else {
            viewSwitcher.setInAnimation(nextInAnimation);
            viewSwitcher.setOutAnimation(nextOutAnimation);
        }
        // The month is loaded into the hidden page before the flip, so the two pages take turns at
        // each change.
        TaskCalendarView nextView = (TaskCalendarView) viewSwitcher.getNextView();
        nextView.onDateChanged(year, month);
        nextView.setCalendarListener(this);
        viewSwitcher.showNext();
        nextView.requestFocus();
    }
    @Override
    public void onNextMonth() {
        // Starts from the visible page's month, not the stored fields. Month 11 of year Y becomes
        // month 0 of year Y+1, and any other month just goes up by one.
        TaskCalendarView currentView = (TaskCalendarView) viewSwitcher.getCurrentView();
        displayedYear = currentView.getYear();
        displayedMonth = currentView.getMonth();
        if (displayedMonth == 11) {
            displayedYear = displayedYear + 1;
            displayedMonth = 0;
        } else {
            displayedMonth = displayedMonth + 1;
        }
        showMonth(displayedYear, displayedMonth);
    }
    @Override
    public void onPreviousMonth() {
        // Month 0 of year Y becomes month 11 of year Y-1, and any other month goes down by one.
        TaskCalendarView currentView = (TaskCalendarView) viewSwitcher.getCurrentView();
        displayedYear = currentView.getYear();
        displayedMonth = currentView.getMonth();
        if (displayedMonth == 0) {
            displayedYear = displayedYear - 1;
            displayedMonth = 11;
        } else {
            displayedMonth = displayedMonth - 1;
        }
        showMonth(displayedYear, displayedMonth);
    }
    /**
     * Reload the fragment's settings
     */
    public void reloadSettings() {
        // Only the visible page is updated. The hidden page keeps its old settings until onResume
        // or makeView applies them.
        readPreferences();
        // Update calendar view(s)
        if(viewSwitcher != null) {
            TaskCalendarView currentView = (TaskCalendarView) viewSwitcher.getCurrentView();
            applyCalendarSettings(currentView);
        }
    }
    protected void ensureFilter() {
        // Builds a default filter from an empty string only when none exists, so a restored or
        // passed-in filter is kept.
        if (filterSettings == null) {
            filterSettings = new SortAndFilterData(getContext(), "");
        }
    }
    /** Show a dialog to select an option to create a new task at the selected date.
     * Task field values are set to the selected date.
     * @param dueDate     The selected due date
     */
    @Override
    public void onDateChosen(final long dueDate) {
        // Menu items content: Add task
        String[] mItems = {getString(PrimaryResourceIds.addTask)};
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), ListItemRes.singleChoiceItem, mItems);
        // Date caption
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        // java.sql.Date extends java.util.Date, so DateFormat can format it directly.
        String dateStr = df.format(new java.sql.Date(dueDate));
        // Populate the dialog box
        new AlertDialog.Builder(getActivity())
                .setTitle(dateStr)
                .setSingleChoiceItems(mAdapter, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog closes before any action is taken, so it is gone even when
                        // starting the task screen fails.
                        dialog.dismiss();
                        switch (whichButton) {
                            case 0:
                                try {
                                    if(listener != null) {
                                        // Sends the chosen date to the host. The intent branch
                                        // instead asks for a new task with the date passed as the
                                        // "dueDate" extra.
                                        listener.setTimeout(dueDate);
                                    } else {
                                        Intent mIntent = new Intent(Intent.ACTION_INSERT);
                                        mIntent.setData(TaskContract.TasksTable.tasksUri);
                                        mIntent.putExtra("dueDate", dueDate);
                                        startActivity(mIntent);
                                    }
                                }
                                catch (Exception e) {
                                    Log.e(TAG, "Error starting activity edit task: " + e);
                                }
                                break;
                        }
                    }
                }).show();
    }

}
