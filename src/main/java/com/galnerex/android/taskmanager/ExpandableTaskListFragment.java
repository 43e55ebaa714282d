/*
 * Shows tasks as an expandable list of top-level groups with their subtasks, querying a
 * TaskGroupAdapter through a sort-and-filter object and showing a count and the filter name above
 * the list. The filter and the selected group position travel in one state bundle. That bundle is
 * written into the fragment arguments on pause and into the saved instance state, then read back
 * in onActivityCreated before the adapter is built and first queried. Clicks and menu items open,
 * toggle, copy or delete tasks through TaskActions or the attached activity's ValueCallback, then
 * refresh the list and call reset on that callback. Bulk deletes run on a worker thread and post
 * their result count back through a Handler on the main thread.
 */
package com.galnerex.android.taskmanager;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.MessageDialog;
import app.dialog.PromptDialog;
import app.model2.SortAndFilterData;
import app.model2.TaskObject;
import app.res.ExpandableListFragment;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ResourceIdGroupB;
import app.res.ValueCallback;
import app.res.ViewResIds;
import app.util.LogHelper;
import app.util.PrefUtils;
import app.util.TaskActions;
import app.util.TaskManagerUtilities;
import list.TaskGroupAdapter;
import androidx.preference.PreferenceManager;

public class ExpandableTaskListFragment extends ExpandableListFragment {
    private static final String LOG_TAG = "ExpandableTaskListFrag";

    /**
     * Key under which buildStateBundle and newInstanceWithArgs store the filter's own bundle;
     * loadSavedStateData reads it from either source.
     */
    private static final String STORED_FILTER_SETTINGS = "STORED_FILTER_SETTINGS";
    /**
     * Key for the stored group position; buildStateBundle always writes it, even when it is
     * INVALID_POSITION.
     */
    private static final String STORED_GROUP_POSITION = "STORED_GROUP_POSITION";

    protected View rootView;
    protected ProgressDialog progressDialog = null;
    /**
     * Receives the worker thread's result from showCompleteConfirm so the dialog, progress
     * dismissal and list refresh all run on the thread that owns the views.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Results that arrive after the fragment has been detached are dropped, because
            // getContext and the list would no longer be usable.
            if (message.what == 1 && isAdded()) {
                // display  results in a message dialog
                String messageResult = (String) message.obj;
                // Only a non-empty result text dismisses the progress dialog and refreshes the
                // list.
                if (messageResult != null && !messageResult.equals("")) {
                    MessageDialog dialog = new MessageDialog(getContext(),
                            TaskManagerUtilities.getThemeColorId(themeIndex));
                    dialog.setShowHeader(false);
                    dialog.setMessage(messageResult);
                    dialog.show();
                    dismissProgress();
                    refreshList();
                }
            }
        }
    };

    /**
     * No-op callback used before attach and after onDetach, so calls such as notifyCallbackChanged
     * do nothing instead of reaching a departed activity.
     */
    private static ValueCallback DEFAULT_CALLBACK = new ValueCallback() {
        @Override
        public void setState( int recordId ) {}
        @Override
        public void setMode( int recordId ) {}
        @Override
        public void setTimeout( long milliseconds ) {}
        @Override
        public void reset() {}
    };

    protected ValueCallback callback = DEFAULT_CALLBACK;

    /**
     * Theme index handed to getThemeColorId for dialogs; overwritten from preferences in
     * updateFragmentSettings.
     */
    protected int themeIndex = 8;
    protected boolean openInEditScreen = false;
    /**
     * Day count for the delete-expired option, parsed from a string preference; this value is kept
     * when parsing fails.
     */
    private int expirationDays = 28;

    protected TaskGroupAdapter taskAdapter = null;
    private SortAndFilterData filter = null;

    /**
     * Group position to reselect after the adapter's cursor changes or on resume; INVALID_POSITION
     * (-1) means nothing to restore.
     */
    private int storedGroupPosition = ListView.INVALID_POSITION;

    public static ExpandableTaskListFragment newInstance( SortAndFilterData filter ) {
        return newInstanceWithArgs(filter, null);
    }

    /**
     * Arguments are set only when a filter is given; with a null filter any extra args are dropped
     * and the fragment falls back to ensureFilter's default.
     */
    public static ExpandableTaskListFragment newInstanceWithArgs( SortAndFilterData filter, Bundle args) {
        ExpandableTaskListFragment frag = new ExpandableTaskListFragment();
        if (filter != null) {
            // store the filter in the arguments together with any given arguments
            Bundle argList = new Bundle();
            if (args != null) {
                argList.putAll(args);
            }
            argList.putBundle(STORED_FILTER_SETTINGS, filter.toBundle());
            frag.setArguments(argList);
        }
        return frag;
    }

    /**
     * Asks for confirmation, then deletes every task matching the SQL selection on a background
     * thread and shows the count through messageHandler. The prompt's input is preset to TRUE and
     * hidden, so confirming hands back exactly that value and the callback acts only on it.
     */
    private void showCompleteConfirm( String message , final String selection) {
        PromptDialog.PromptCallback promptCallback = new PromptDialog.PromptCallback() {
            @Override
            public void onTextEntered(String input) {
                if (input.equals("TRUE")) {
                    // delete the matching tasks in the background
                    showProgress(getString(PrimaryResourceIds.deletingProgress));
                    // The application context and the count strings are read here on the main
                    // thread, so the worker thread needs no access to the fragment, which may
                    // detach while the delete runs.
                    final Context appContext = getContext().getApplicationContext();
                    final String countPrefix = getString(PrimaryResourceIds.deletedCountPrefix);
                    final String countSuffix = getString(PrimaryResourceIds.deletedCountSuffix);
                    Thread thread = new Thread()
                    {
                        @Override
                        public void run() {
                            // call method to do the work
                            int count = TaskActions.deleteTasks( appContext, selection);

                            // prepare a message for the message handler that will be updated
                            Message resultMessage = new Message();
                            // A count of 3 yields prefix + "3" + suffix; what = 1 is the only code
                            // the handler acts on.
                            resultMessage.obj = countPrefix +
                                    String.valueOf(count) + countSuffix;
                            resultMessage.what = 1;
                            messageHandler.sendMessage(resultMessage);
                        }
                    };
                    thread.start();
                }
            }
        };
        PromptDialog dialog = new PromptDialog(getContext(),
                TaskManagerUtilities.getThemeColorId(themeIndex),
                promptCallback);
        dialog.setFooterVisible(false);
        dialog.setMessage(message);
        dialog.setInputText("TRUE");
        dialog.setInputVisible(false);
        dialog.setOkLabel( getString(PrimaryResourceIds.okLabel) );
        dialog.setCancelLabel( getString(PrimaryResourceIds.cancelLabel) );
        dialog.show();
    }

    /**
     * Reselects the stored group; negative values, including INVALID_POSITION, are skipped, and
     * any exception from the list is logged rather than thrown.
     */
    private void restoreStoredPosition() {
        Log.v(LOG_TAG, "setToStoredPosition: setting position to " + this.storedGroupPosition);
        try {
            if (storedGroupPosition >= 0) {
                setSelectedGroup(storedGroupPosition);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "setToStoredPosition: ERROR: Position not set: " + e);
        }
    }

    /**
     * Builds the adapter with hooks that keep the stored position and the title in step with the
     * data, then installs it as the list adapter.
     */
    private void setupAdapter() {
        // setup our expandable adapter
        taskAdapter = new TaskGroupAdapter(getContext()) {
            // specifically, watch for changes to underlying data and handle them
            @Override
            public void changeCursor(Cursor cursor) {
                // Each new cursor rebuilds the groups, so the saved selection is reapplied and the
                // counts redrawn right after the swap.
                super.changeCursor(cursor);
                restoreStoredPosition();
                updateTitle();
            }
        };
        // the adapter reports clicks on the completed control and on groups to this listener
        taskAdapter.setListener(new TaskGroupAdapter.GroupClickListener() {
            @Override
            public void onItemClick( int taskId ) {
                // mark the task as complete (or incomplete)  
                saveGroupPosition();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Whether toggling asks the user first is read fresh from preferences on every
                // click, defaulting to no prompt.
                boolean usePrompt = PrefUtils.readBooleanPref(prefs,
                        "pref_prompt_comp_task", false);
                if (usePrompt) {
                    TaskActions.toggleCompletedStatusPrompt(getContext(), taskId);
                } else {
                    TaskActions.toggleCompletedStatus(getContext(), taskId);
                }
                refreshList();
                notifyCallbackChanged();
            }

            @Override
            public void onGroupClick(int groupPosition) {
                // if this group is already expanded, then collapse it. otherwise
                // expand it
                ExpandableListView list = getListView();
                if (list.isGroupExpanded(groupPosition)) {
                    list.collapseGroup(groupPosition);
                } else {
                    list.expandGroup(groupPosition);
                }
            }
        });
        // Also redraws the title when the adapter reports a data change without a cursor swap.
        taskAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateTitle();
            }
        });
        setListAdapter(taskAdapter);
    }

    /**
     * Save the currently selected list position.
     */
    private void saveGroupPosition() {
        // save the current list position so we can restore it later
        this.storedGroupPosition = getSelectedItemPosition();
    }

    /**
     * Refresh preferences that affect operation of this fragment
     */
    private void updateFragmentSettings() {
        // A single try covers all three preferences, so a non-numeric expiration value skips only
        // the expirationDays assignment; the edit-screen flag and theme set before it keep their
        // new values.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            openInEditScreen = PrefUtils.readBooleanPref(prefs,
                    "open_in_edit_screen_pref", false );
            themeIndex = TaskManagerUtilities.getThemePref(getContext());
            String expDays = PrefUtils.readStringPref(prefs,
                    "pref_expiration_days_comp_task", "28");
            expirationDays = Integer.parseInt(expDays);
        } catch (Exception e) {
            Log.e(LOG_TAG, "updateFragmentSettings: Error getting the preferences: "
                    + e );
        }
    }

    /**
     * Update displayed text with current record count. Only update if fragment
     * is still attached.
     */
    private void updateTitle() {

        // Both labels start as "?" and keep it if their step fails. The first number is the
        // adapter's current group count, the second is a separate query of all tasks with
        // parent_task_id below 1, ignoring the filter. For example 5 groups out of 12 top-level
        // tasks prints " 5" + separator + "12 ".
        if (isAdded()) {
        String topCountString = "?";
        String showingCountString = "?";
        try {
            if (taskAdapter != null) {
                topCountString = String.valueOf(taskAdapter.getGroupCount());
            }
            // count all top-level tasks
            Uri tasksUri = TaskContract.TasksTable.tasksUri;
            ContentResolver cr = getContext().getContentResolver();
            Cursor cursor = cr.query( tasksUri, TaskContract.columns,
                    "(parent_task_id<1)",
                    null,
                    null );
            // The cursor is only needed for its count and is closed at once.
            if (cursor != null) {
                showingCountString = String.valueOf(cursor.getCount());
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "updateTitle: Error getting the record count: " + e );
        }

        try {

            TextView titleView = (TextView) rootView.findViewById(ViewResIds.taskCountText);
            if (titleView != null) {
                titleView.setText( " " + topCountString + getString(PrimaryResourceIds.countSeparator) +
                        showingCountString + " " );
            }

            TextView viewSelected = (TextView) rootView.findViewById(ViewResIds.filterNameText);
            if (viewSelected != null) {
                String viewName;
                if (filter != null) {
                    viewName = filter.getFilterName();
                } else {
                    viewName = getString(PrimaryResourceIds.defaultFilterName);
                }
                viewSelected.setText(viewName);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG,"updateTitle: Error updating title: " + e );
        }
        }
    }

    /**
     * Restores the group position and filter from either the saved instance state or the
     * arguments; keys that are absent leave the current fields unchanged.
     */
    private void loadSavedStateData( Bundle loadStates ) {
        if (loadStates == null) {
            Log.w(LOG_TAG, "loadSavedStateData: Bundle is null!");
        } else {
            // now, load the information from that bundle
            if (loadStates.containsKey(STORED_GROUP_POSITION)) {
                storedGroupPosition = loadStates.getInt(STORED_GROUP_POSITION, ListView.INVALID_POSITION);
            }
            if (loadStates.containsKey(STORED_FILTER_SETTINGS)) {
                Bundle sortFilterBundle = loadStates.getBundle(STORED_FILTER_SETTINGS);
                // A new filter object is rebuilt from the stored bundle, replacing the default
                // made by ensureFilter.
                filter = new SortAndFilterData(getContext(), sortFilterBundle);
            }
        }
    }

    /**
     * Asks the activity's callback to open the task for editing via setMode; the intent branch
     * opens the task URI built from the tasks URI plus the record id with ACTION_EDIT.
     */
    protected void openEditTask( final int recordId ) {
        if (callback != null) {
            // user supplied a callback, so call that with the requested task id
            callback.setMode(recordId);
        } else {
            Log.w(LOG_TAG, "openEditTask: WARNING: callback is null! (id=" + String.valueOf(recordId) + ")");

            // fall back to original default action - call intent
            Intent intent = new Intent(getContext(), TaskDetailActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            // open this specific task
            Uri taskUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId);
            intent.setData(taskUri);
            startActivity(intent);
        }
    }

    /**
     * The preference read in updateFragmentSettings picks between the edit path (setMode) and the
     * view path (setState).
     */
    protected void openTask( int recordId ) {

        if (openInEditScreen) {
            openEditTask(recordId);
        } else {
            openViewTask(recordId);
        }
    }

    /**
     * Same as openEditTask but routes through setState, and the intent branch uses ACTION_VIEW.
     */
    protected void openViewTask( final int recordId ) {
        if (callback != null) {
            // user supplied a callback, so call that with the requested task id
            callback.setState(recordId);
        } else {
            Log.w(LOG_TAG, "openViewTask: WARNING: callback is null! (id=" + String.valueOf(recordId) + ")");

            // fall back to original default action - call intent
            Intent intent = new Intent(getContext(), TaskDetailActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // open this specific task
            Uri taskUri = ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId);
            intent.setData(taskUri);
            startActivity(intent);
        }
    }

    /**
     * Replaces the filter only when it differs from the current one, then requeries; the state is
     * saved to the arguments in both cases.
     */
    public void applyFilter( SortAndFilterData refreshedFilter ) {

        // Guarantees filter is non-null before isSameFilter is called on it.
        ensureFilter();
        if (!filter.isSameFilter( getContext(), refreshedFilter )) {
            // create a fresh copy of the refreshedFilter
            filter = new SortAndFilterData(getContext(), refreshedFilter.toBundle());
            // An old group index has no meaning in a differently filtered list, so it is cleared
            // rather than reapplied.
            storedGroupPosition = ListView.INVALID_POSITION; // reset the position whenever filter is changed
            // refresh the list content
            refreshList();
        }
        saveFilterState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ensureFilter();

        // restore the saved position and filter from the saved state, or else from the arguments
        if (savedInstanceState != null) {
            // there is data saved - load it
            Log.v(LOG_TAG, "onActivityCreated: using savedInstanceState");
            loadSavedStateData(savedInstanceState);
        } else {
            // check for preset filter in the arguments
            Bundle savedArgs = getArguments();
            if (savedArgs != null) {
                Log.v(LOG_TAG, "onActivityCreated: using getArguments");
                loadSavedStateData(savedArgs);
            }
        }

        // Long-presses on the list build menus in onCreateContextMenu and are handled in
        // onContextItemSelected.
        registerForContextMenu(getListView());


        // make sure we have the adapter set up
        setupAdapter();

        // update the list
        refreshList();
    }

    protected void showProgress(String message) {
        progressDialog = ProgressDialog.show( getContext(), "", message, true );
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Attaching to a context that does not implement ValueCallback fails immediately with
        // IllegalStateException.
        if (activity instanceof ValueCallback) {
            callback = (ValueCallback) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    /**
     * Requery the list groups using the current filter settings.
     */
    protected void refreshList() {
        // Relies on filter having been set by onCreate; the subtask sort order is set on the
        // adapter before the group query that drives it.
        if (taskAdapter != null) {
            taskAdapter.setSortOrder( filter.getSubtasksSortOrder() );
            // reset the complete list
            taskAdapter.queryGroups(TaskContract.TasksTable.tasksUri,
                    TaskContract.columns,
                    filter.getTopLevelSelection(getContext()),
                    null,
                    filter.getSortOrder());
        }
    }

    /**
     * Merges the current state into any existing arguments instead of replacing them, so extra
     * arguments passed to newInstanceWithArgs survive.
     */
    protected void saveFilterState() {

        // Save any active filter we have and the list position
        // Always save the current state with the argument list so that it is up to date
        Bundle saveState = getArguments();
        if (saveState == null) {
            saveState = new Bundle();
        }
        saveState.putAll( buildStateBundle() );
        setArguments(saveState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Group id 111 marks items added by onCreateContextMenu; every other item goes to the
        // superclass.
        if (item.getGroupId() == 111) {
            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            // find the record id of the selected group or child
            if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
                ExpandableListView.ExpandableListContextMenuInfo info =
                        (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                // For a group row getPackedPositionChild returns -1, so the group's id is used; if
                // the group cannot be resolved recordId stays -1 and is still passed to the chosen
                // action.
                long packedPos = info.packedPosition;
                int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
                int childPos = ExpandableListView.getPackedPositionChild(packedPos);
                int recordId = -1;
                if (groupPos != -1) {
                    if (childPos != -1) {
                        recordId = (int) taskAdapter.getChildId(groupPos, childPos);
                    } else {
                        recordId = (int) taskAdapter.getGroupId(groupPos);
                    }
                }
                switch (item.getItemId()) {
                    case 210:
                        TaskActions.copyTaskById( getContext(), recordId );
                        return true;
                    case 220:
                        openEditTask( recordId );
                        return true;
                    case 225:
                        openViewTask( recordId );
                        return true;
                    case 227:
                        TaskActions.shareTaskById( getContext(), recordId );
                        return true;
                    case 230:
                        // delete this item
                        {
                            // load the task and get the name for display
                            TaskObject dTask = new TaskObject();
                            // The task is loaded only to show its title in the confirmation text.
                            dTask.loadById(getContext(), recordId);
                            String title = dTask.getTitle();
                            final int selectedTaskId = recordId;
                            PromptDialog.PromptCallback promptCallback = new PromptDialog.PromptCallback( ) {

                                @Override
                                public void onTextEntered(String input) {
                                    // The input was preset to TRUE and hidden, so only a
                                    // confirmation reaches the delete.
                                    if (input.equals("TRUE")) {
                                        // go ahead and delete the task
                                        TaskObject.deleteRecord(getContext(), selectedTaskId);
                                        // refresh the view
                                        refreshList();
                                        notifyCallbackChanged();
                                    }
                                }
                            };
                            PromptDialog dialog = new PromptDialog(getContext(),
                                    TaskManagerUtilities.getThemeColorId(themeIndex),
                                    promptCallback);
                            dialog.setFooterVisible(false);
                            dialog.setMessage(getString(PrimaryResourceIds.deleteTaskPrompt) + " (" + title + ")?");
                            dialog.setInputText("TRUE");
                            dialog.setInputVisible(false);
                            dialog.setOkLabel( getString(PrimaryResourceIds.okLabel) );
                            dialog.setCancelLabel( getString(PrimaryResourceIds.cancelLabel) );
                            dialog.show();
                            notifyCallbackChanged();
                        }
                        return true;
                    case 240:
                        // Same completion toggle as a click on the completed control, including
                        // the preference that decides whether to prompt.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        boolean usePrompt = PrefUtils.readBooleanPref(prefs,
                                "pref_prompt_comp_task", false);
                        if (usePrompt) {
                            TaskActions.toggleCompletedStatusPrompt(getContext(), recordId);
                        } else {
                            TaskActions.toggleCompletedStatus(getContext(), recordId);
                        }
                        // refresh the view as we may be filtering completed tasks
                        refreshList();
                        notifyCallbackChanged();
                        return true;
                    case 250:
                        TaskActions.addToCalendar( getContext(), recordId );
                        return true;
                    case 70900:
                        TaskActions.addSubTask( getContext(), recordId );
                        return true;
                    case 70910:
                        TaskActions.detachTask( getContext(), recordId );
                        return true;
                    case 70920:
                        TaskActions.showChangeParentDialog( getContext(), recordId );
                        return true;
                    case 70930:
                        TaskActions.changeParent( getContext(), recordId );
                        return true;
                    default:
                        break;
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded here and again in onResume; ensureFilter runs last so refreshList
        // always has a filter.
        LogHelper.logInfo( LOG_TAG, "onCreate: Start");
        super.onCreate(savedInstanceState);
        // this fragment adds its own options menu items
        setHasOptionsMenu(true);
        // load prefs. NOTE that this will happen again on resume
        updateFragmentSettings();
        // check if the filter is set, and if not then set a default one
        ensureFilter();
    }

    /**
     * Rereads the preferences and lets the adapter pick up changes through attachContext; the list
     * is not requeried here.
     */
    public void reloadSettings() {
        updateFragmentSettings();
        if (taskAdapter != null) {
            // make sure the adapter knows about any changes to preferences
            taskAdapter.attachContext( getContext() );
        }
    }

    /**
     * Creates a default filter only when none exists, so a filter loaded from state or arguments
     * is never replaced.
     */
    protected void ensureFilter() {
        if (filter == null) {
            // create default filter
            filter = new SortAndFilterData( getContext(), "" );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(ResourceIdGroupB.taskListMenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent; rootView is kept because updateTitle looks up the
        // count and filter labels in it.
        rootView = inflater.inflate(LayoutIds.expandableTaskList, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes an open progress dialog so it does not outlive the view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // release the current cursor for the list so that we don't leak them!
        if (taskAdapter != null) {
            // Passing null releases the adapter's cursor; clearing the field then turns
            // refreshList into a no-op until setupAdapter runs again.
            taskAdapter.changeCursor(null);
            taskAdapter = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swaps back to the no-op callback so nothing is sent to the departed activity.
        callback = DEFAULT_CALLBACK;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three delete items builds a prompt and an SQL selection for
        // showCompleteConfirm; other ids go to the superclass.
        int id = item.getItemId();
        final String message;
        final String selection;
        if (id == ViewResIds.deleteExpiredItem) {
            message = String.format( getString(PrimaryResourceIds.deleteExpiredPrompt), expirationDays );
            // The long cast keeps the product from overflowing int: 28 days is 28 * 24 * 3600 *
            // 1000 = 2,419,200,000 ms, above the int maximum of 2,147,483,647. Tasks completed
            // before now minus that span match.
            long expired = System.currentTimeMillis() - (((long) expirationDays) * 24L * 3600L * 1000L);
            selection = "((completed>0) and (completed<" + expired + "))";
        } else if (id == ViewResIds.deleteCompletedItem) {
            message = getString(PrimaryResourceIds.deleteCompletedPrompt);
            selection = "completed > 0";
        } else if (id == ViewResIds.deleteShownItem) {
            message = getString(PrimaryResourceIds.deleteShownPrompt);
            // Uses the same selection the list uses for its top-level groups.
            selection = filter.getTopLevelSelection(getContext());
        } else {
            return super.onOptionsItemSelected(item);
        }
        showCompleteConfirm( message,  selection );
        return true;
    }

    @Override
    public void onPause() {
        // Position is stored first so the state bundle written next carries it.
        saveGroupPosition();
        saveFilterState();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In the paid version, only show the import item if the lite app is installed.
        String versionName = "?";
        // A failed lookup leaves versionName as "?", which skips the import-item block.
        try {
            versionName = this.getActivity().getPackageManager().getPackageInfo(
                    this.getActivity().getApplicationContext().getPackageName(), 0 ).versionName;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error getting package name: " + e);
        }
        if( versionName.contains("P")) {
            MenuItem myMenuItem = menu.findItem(ViewResIds.importFromLiteItem);
            // The import item is shown only when the named package is installed;
            // NameNotFoundException or any other error hides it.
            try {
                this.getActivity().getPackageManager()
                        .getPackageInfo("com.example.android.tasklist", 0);
                // package exists!
                myMenuItem.setVisible(true);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                myMenuItem.setVisible(false);
            } catch (Exception err) {
                Log.e(LOG_TAG, "onCreateOptionsMenu: ERROR setting import from lite menu option: " + err);
                myMenuItem.setVisible(false);
            }
        }

        // set it to visible always in the prepare, because it may have
        // been previously hidden
        MenuItem myMenuItem = menu.findItem(ViewResIds.alwaysVisibleItem);
        myMenuItem.setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences may have changed while paused; the stored position is then reapplied to the
        // list.
        updateFragmentSettings();

        // restore the previously saved position
        restoreStoredPosition();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        // Writes the same bundle as saveFilterState, which loadSavedStateData reads back.
        outState.putAll(buildStateBundle());
    }

    @Override
    @SuppressWarnings("UnusedParameters")
    public boolean onChildClick2(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // The row id is narrowed to int as a task record id; returning true marks the click as
        // handled.
        openTask((int) id);

        return true;
    }

    @Override
    @SuppressWarnings("UnusedParameters")
    public boolean onGroupClick2(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        openTask((int) id);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only long-presses on this fragment's list get the task menu.
        if (v == getListView()) {
            // fill the menu

            // placeholder object and values to be filled in below by the selection
            TaskObject selectedInfo = new TaskObject();
            // Records whether the pressed group has subtasks; it gates the assign-parent item
            // below.
            boolean hasAChild = false;
            // set the title based on the item selected
            if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
                ExpandableListView.ExpandableListContextMenuInfo eInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                long packedPos = eInfo.packedPosition;
                if (ExpandableListView.getPackedPositionType(packedPos) ==
                        ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // it is a group
                    int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
                    if (groupPos != -1) {
                        // The adapter's group item is a cursor positioned on that task, which
                        // loadFromCursor reads into selectedInfo.
                        Cursor groupCursor = (Cursor) taskAdapter.getGroup(groupPos);
                        Resources res = getResources();
                        selectedInfo.loadFromCursor(res, groupCursor);
                        menu.setHeaderTitle(getString(PrimaryResourceIds.taskMenuTitle) +
                                " (" + selectedInfo.getTitle() + ")");
                        // we also need to know if there are any children of this group
                        hasAChild = (taskAdapter.getChildrenCount(groupPos) > 0);
                    }
                } else if (ExpandableListView.getPackedPositionType(packedPos) ==
                        ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // it is a child
                    int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
                    int childPos = ExpandableListView.getPackedPositionChild(packedPos);
                    if ( (groupPos != -1) &&
                            (childPos != -1) ) {
                        Object curObject = taskAdapter.getChild(groupPos, childPos);
                        Cursor curCursor = (Cursor) curObject;
                        Resources res = getResources();
                        selectedInfo.loadFromCursor(res, curCursor);
                        menu.setHeaderTitle(getString(PrimaryResourceIds.taskMenuTitle) +
                                " (" + selectedInfo.getTitle() + ")");
                    }
                    // child items leave hasAChild false
                }
            }
            // add the menu items
            menu.add(111, 225, 0, getString(PrimaryResourceIds.viewTaskLabel));
            menu.add(111, 220, 0, getString(PrimaryResourceIds.editTaskLabel));
            menu.add(111, 210, 0, getString(PrimaryResourceIds.copyTaskLabel));
            menu.add(111, 227, 0, getString(PrimaryResourceIds.shareTaskLabel));
            menu.add(111, 230, 0, getString(PrimaryResourceIds.deleteTaskLabel));
            // Subtask items need a loaded record. A top-level task gets add-subtask when its task
            // id is positive and assign-parent only when it has no children; a task with a parent
            // gets change-parent and detach.
            if (selectedInfo.getRecordId() > 0) {
                if (selectedInfo.getParentTaskId() <= 0) {
                    if (selectedInfo.getTaskId() > 0) {
                        menu.add(111, 70900, 0,
                                getString(PrimaryResourceIds.addSubtaskLabel));
                    }
                    if (!hasAChild) {
                        menu.add(111, 70930, 0,
                                getString(PrimaryResourceIds.assignParentLabel));
                    }
                } else {
                    menu.add(111, 70920, 0,
                            getString(PrimaryResourceIds.changeParentLabel));
                    menu.add(111, 70910, 0,
                            getString(PrimaryResourceIds.detachLabel));
                }
            }
            menu.add(111, 250, 0, getString(PrimaryResourceIds.addToCalendarLabel));
            menu.add(111, 240, 0, getString(PrimaryResourceIds.toggleCompletedLabel));
        }
    }

    @Override
    public void onListItemClick(ExpandableListView parent, View v, int position, long id) {
        openTask((int) id);
    }

    /**
     * Closes the dialog opened by showProgress.
     */
    protected void dismissProgress() {
        progressDialog.dismiss();
    }


    /**
     * Calls reset on the attached activity after any change to the task data, so it can refresh
     * its own views.
     */
    protected void notifyCallbackChanged() {
        if (callback != null) {
            callback.reset();
        }
    }

    /**
     * Position is always written; the filter only when one exists.
     */
    protected Bundle buildStateBundle() {
        Bundle state = new Bundle();
        state.putInt(STORED_GROUP_POSITION, storedGroupPosition);
        // save the filter with the archive state
        if (filter != null) {
            state.putBundle(STORED_FILTER_SETTINGS, filter.toBundle());
        }
        return state;
    }
}
