/*
 * Shows a filtered, sorted task list backed by a cursor loader with ID 1. Users can toggle
 * completion on a row, or bulk-delete tasks from the options menu after confirming. onCreate reads
 * settings and the filter, and onActivityCreated restores the position and filter from saved state
 * or arguments. It then builds the adapter and starts the loader, whose query comes from
 * filterSettings. Each finished load swaps the cursor, restores the position and refreshes the
 * "shown of total" title. Deletions run on a worker thread, which posts a what=1 message to
 * messageHandler; the handler then reports the count, dismisses the progress dialog and reloads.
 */
package com.galnerex.android.taskmanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import app.dialog.MessageDialog;
import app.dialog.PromptDialog;
import list.TaskCursorAdapter;
import app.model2.SortAndFilterData;
import app.R;
import app.util.LogHelper;
import app.util.PrefUtils;
import app.util.TaskActions;
import app.util.TaskManagerUtilities;

// This class implements the fragment shown in the TaskList app.
@SuppressLint("ValidFragment")
public class TaskListFragment extends AbstractTaskListFragment {

    /**
     * Age in days after completion before a task qualifies for the "delete old" menu action. The
     * default is 28, and updateFragmentSettings replaces it from a string preference. A value that
     * fails to parse leaves the previous value in place.
     */
    private int expirationDays = 28;
    /**
     * Assigned in onCreateView. updateTitle looks up both title views inside it, and any failure
     * there is caught and logged.
     */
    protected View rootView = null;
    /**
     * Set only by showProgress. dismissProgress dereferences it without a check, so it must follow
     * a showProgress call.
     */
    protected ProgressDialog progressDialog = null;


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. The
     * worker's result is therefore handled on that thread, where dialogs and the loader can be
     * used.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only code 1 is sent, by promptToDeleteTasks. isAdded skips the message if the
            // fragment was detached while the deletion ran, when getContext would no longer give a
            // usable context.
            if (message.what == 1 && isAdded()) {
                String errorMessage = (String) message.obj;
                // Messages from promptToDeleteTasks are never empty because the count is always
                // appended, for example label + "3" + label. An empty message would skip the
                // dialog dismissal and the reload.
                if ((errorMessage != null) && (!errorMessage.equals(""))) {
                    MessageDialog messageDialog = new MessageDialog(getContext(), TaskManagerUtilities.getThemeColorId(viewStyle));
                    messageDialog.setShowHeader(false);
                    messageDialog.setMessage(errorMessage);
                    messageDialog.show();
                    dismissProgress();
                    // Restarts the loader so that deleted rows leave the list.
                    reloadData();
                }
            }
        }
    };


    /**
     * Accepts either the saved-instance bundle or the fragment arguments, which use the same keys.
     * Each field is overwritten only when its key is present, so a missing key keeps the current
     * value.
     */
    private void loadSavedStateData(Bundle savedState) {

        if (savedState == null) {
            Log.i("TaskListFragment", "loadSavedStateData: Bundle is null!");

        } else {
            if (savedState.containsKey("STORED_POSITION")) {
                storedPosition = savedState.getInt("STORED_POSITION", -1);
            }

            if (savedState.containsKey("STORED_FILTER_SETTINGS")) {
                // Rebuilds the filter from the nested bundle that newInstance stores via toBundle.
                filterSettings = new SortAndFilterData(getContext(), savedState.getBundle("STORED_FILTER_SETTINGS"));
            }
        }

    } // end of loadSavedStateData() method


    public static TaskListFragment newInstance(SortAndFilterData filterSettings) {
        return newInstance(filterSettings, null);
    }


    /**
     * When filterSettings is null, no arguments are set at all, even if some were passed.
     * Otherwise the caller's bundle is copied first, so the filter key is added to the copy and
     * not to the caller's bundle.
     */
    public static TaskListFragment newInstance(SortAndFilterData filterSettings, Bundle arguments) {
        TaskListFragment fragment = new TaskListFragment();

        if (filterSettings != null) {
            if (arguments == null) {
                arguments = new Bundle();
            } else {
                Bundle temp = new Bundle();
                temp.putAll(arguments);
                arguments = temp;
            }
            arguments.putBundle("STORED_FILTER_SETTINGS", filterSettings.toBundle());
            fragment.setArguments(arguments);
        }

        return fragment;
    }


    /**
     * Builds a confirmation dialog whose hidden input is preset to "TRUE". Deletion runs only when
     * the callback receives exactly that text.
     */
    private void promptToDeleteTasks(final String message, final String where) {

        PromptDialog.PromptCallback callback = new PromptDialog.PromptCallback() {
            @Override
            public void onTextEntered(String enteredText) {
                if (enteredText.equals("TRUE")) {
                    // The context and strings are read here on the calling thread, before the
                    // worker starts. getString needs the fragment to be attached, and the worker
                    // may outlive the attachment.
                    showProgress(getString(R.string.expunging_tasks));
                    final Context context = getContext();
                    final String deletedLabel = getString(R.string.deleted_task_count);
                    final String tasksLabel = getString(R.string.tasks_lc);

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // Deletes every row matching the where clause and returns how many
                            // were removed. The result goes back to messageHandler as a what=1
                            // message.
                            int count = TaskActions.deleteTasks(context, where);
                            Message finalMessage = new Message();
                            finalMessage.obj = deletedLabel + count + tasksLabel;
                            finalMessage.what = 1;
                            messageHandler.sendMessage(finalMessage);
                        }
                    };
                    thread.start();
                }
            }
        };

        PromptDialog promptDialog = new PromptDialog(getContext(), TaskManagerUtilities.getThemeColorId(viewStyle), callback);
        promptDialog.setFooterVisible(false);
        promptDialog.setMessage(message);
        promptDialog.setInputText("TRUE");
        promptDialog.setInputVisible(false);

        // Show the message.
        promptDialog.setOkLabel(getString(R.string.ok_prompt_label));
        promptDialog.setCancelLabel(getString(R.string.cancel_label));
        promptDialog.show();

    }


    /**
     * The adapter starts with a null cursor. onTasksLoaded supplies the real cursor once loader 1
     * finishes.
     */
    private void setUpCursorAdapter() {

        cursorAdapter = new TaskCursorAdapter(getContext(), null);
        cursorAdapter.setListener(new TaskCursorAdapter.BindListener() {
            @Override
            public void onItemClick(int position) {
                // The scroll position is saved before toggling, so that the reload triggered below
                // can restore it in onTasksLoaded.
                storePosition();
                // toggle completed status of item
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // When the preference is on, the prompting variant of the toggle is used. When it
                // is off or missing, completion is toggled directly.
                boolean isPromptRequired = PrefUtils.readBooleanPref(prefs, "pref_prompt_comp_task", false);
                if (isPromptRequired) {
                    TaskActions.toggleCompletedStatusPrompt(getContext(), position);
                } else {
                    TaskActions.toggleCompletedStatus(getContext(), position);
                }

                // reload list (refresh checkboxes)
                reloadData();
                notifyCallbacksChanged();
            }
        });
        // Any change to the adapter's data, including a cursor swap, refreshes the title counts.
        cursorAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateTitle();
            }

        });
        setListAdapter(cursorAdapter);

    }


    /**
     * Writes " shown<notation>total " into the data title, for example 5 visible of 12 stored
     * gives " 5" + notation + "12 ". Total comes from an unfiltered query, and shown comes from
     * the adapter count. Either value stays "?" when its lookup fails.
     */
    private void updateTitle() {

        if (isAdded()) {
            // Update the title for the window to reflect subset of tasks that is being viewed.
            String total = "?";

            try {
                // No selection is passed, so this counts every task regardless of the filter. The
                // query runs synchronously on the calling thread.
                Cursor c = getActivity().getContentResolver().query(TaskContract.TasksTable.tasksUri, TaskContract.columns, null, null, null);
                if (c != null) {
                    total = String.valueOf(c.getCount());
                    c.close();
                } else {
                    total = "?";
                }
            } catch (Exception e) {
                Log.e("TaskListFragment", "updateTitle: Error getting total record count: " + e);
            }

            String shown = "?";
            try {
                if (cursorAdapter != null) {
                    shown = String.valueOf(cursorAdapter.getCount());
                }
            } catch (Exception e) {
                Log.e("TaskListFragment", "updateTitle: Error getting current record count: " + e);
            }

            try {

                // Set the data title that is displayed in this fragment.
                TextView titleView = (TextView)rootView.findViewById(R.id.dataTitleField);
                if (titleView != null) {
                    titleView.setText(" " + shown + getString(R.string.of_subtitle_notation) + total + " ");
                }

                // Set the activity title that is displayed in this fragment.
                TextView activityTitleView = (TextView)rootView.findViewById(R.id.activityTitleField);
                if (activityTitleView != null) {
                    // Falls back to the "all" label when no filter is set.
                    activityTitleView.setText((filterSettings != null) ? filterSettings.getFilterName() : getString(R.string.all_category));
                }

            } catch (Exception e) {
                Log.e("TaskListFragment", "updateTitle: Error updating title: " + e);
            }
        }

    } // end of updateTitle() method


    protected void dismissProgress() {
        progressDialog.dismiss();
    }


    /**
     * Only loader 1 feeds the adapter and restores the position. The title is refreshed for any
     * loader ID.
     */
    public void onTasksLoaded(Loader loader, Cursor cursor) {
        // When the loader is finishes loading the tasks list, swap it with the task list cursor.
        if (loader.getId() == 1) {
            cursorAdapter.swapCursor(cursor);
            restorePosition();
        }

        updateTitle();

    } // end of onTasksLoaded method


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The filter is ensured first, so a filter found in saved state or arguments then replaces
        // it.
        ensureFilter(); // Ensure the filter is set before going further.

        if (savedInstanceState != null) {
            Log.v("TaskListFragment", "onActivityCreated: using savedInstanceState");
            loadSavedStateData(savedInstanceState);
        } else if (getArguments() != null) {
            Log.v("TaskListFragment", "onActivityCreated: using getArguments");
            // Arguments are read as if they were saved state, because newInstance writes the same
            // STORED_FILTER_SETTINGS key.
            savedInstanceState = getArguments();
            loadSavedStateData(savedInstanceState);
        }

        registerForContextMenu(getListView());
        setUpCursorAdapter();
        // loaderCallbacks must be assigned before initLoader. reloadData later passes the same
        // field to restartLoader.
        loaderCallbacks = this;
        // initLoader reuses an existing loader with ID 1 if there is one. Otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(1, null, loaderCallbacks);

    } // end of onActivityCreated


    protected void showProgress(String prompt) {
        // The dialog is indeterminate and has an empty title.
        progressDialog = ProgressDialog.show(getContext(), "", prompt, true);
    }


    /**
     * Settings are always re-read. The reload happens only once setUpCursorAdapter has created the
     * adapter.
     */
    public void refreshList() {
        // Update the selection criteria using the new filter settings.
        updateFragmentSettings();

        if (cursorAdapter != null) {
            cursorAdapter.attachContext(getContext());
            reloadData();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logInfo("TaskListFragment", "onCreate: Start");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // This call is necessary to ensure that the onCreateOptionsMenu() is called.

        updateFragmentSettings();
        ensureFilter();

    } // end of onCreate() method


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.task_list_menu, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with a null parent, so layout parameters on the layout's root
        // element are not applied.
        rootView = inflater.inflate(R.layout.task_list, null);
        return rootView;

    } // end of onCreateView() method


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onTasksLoaded(loader, (Cursor)data);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        String prompt;
        String where;

        // Targets tasks whose completed time is positive and older than the cutoff. For 28 days
        // the cutoff is now minus 28 × 86,400,000 = 2,419,200,000 ms. The 1000L makes the product
        // long, so large day counts do not overflow an int.
        if (itemId == R.id.menuDeleteAllTasks) {
            prompt = String.format(getString(R.string.expunge_tasks_older_prompt), expirationDays);
            long expirationTime = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * expirationDays;
            where = "((completed>0) and (completed<" + expirationTime + "))";

        } else if (itemId == R.id.menuDeleteCompletedTasks) {
            prompt = getString(R.string.expunge_completed_tasks_prompt);
            where = "completed > 0";

        } else if (itemId == R.id.menuDeleteDisplayedTasks) {
            // Uses the same selection as the loader, so it deletes exactly the tasks listed under
            // the current filter.
            prompt = getString(R.string.expunge_displayed_tasks_prompt);
            where = filterSettings.buildSelectionClause(getContext());

        } else {
            return super.onOptionsItemSelected(item);
        }

        // Create the dialog that prompts the user for confirmation.
        promptToDeleteTasks(prompt, where);

        return true;

    } // end of onOptionsItemSelected() method


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Falls back to "?" when the version cannot be read. "?" does not contain "P", so the
        // import item is then left as the menu resource defines it.
        String versionName;
        try {
            Context context = getActivity();
            versionName = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("TaskListFragment", "Error getting package name: " + e);
            versionName = "?";
        }

        if (versionName.contains("P")) {
            MenuItem importTasksMenuItem = menu.findItem(R.id.menuImportTasksLite);
            try {
                // getPackageInfo throws NameNotFoundException when that package is not installed,
                // which hides the import option.
                getActivity().getPackageManager().getPackageInfo("com.exampletaskapps.android.tasklist", 0);
                importTasksMenuItem.setVisible(true);
            } catch (PackageManager.NameNotFoundException e) {
                importTasksMenuItem.setVisible(false);
            } catch (Exception e) {
                Log.e("TaskListFragment", "onCreateOptionsMenu: ERROR setting import from lite menu option: " + e);
                importTasksMenuItem.setVisible(false);
            }
        }

        // The item with ID task_list_settings is made visible unconditionally on every prepare.
        MenuItem refreshMenuItem = menu.findItem(R.id.task_list_settings);
        refreshMenuItem.setVisible(true);

    } // end of onPrepareOptionsMenu() method


    /**
     * The selection and sort order are read from filterSettings when the loader is created. This
     * is why a filter change needs restartLoader, as in reloadData, to take effect.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created. This
        // fragment only has one Loader, so the ID is not checked.
        return new CursorLoader(getContext(), TaskContract.TasksTable.tasksUri, TaskContract.columns, filterSettings.buildSelectionClause(getContext()), null, filterSettings.getSortOrder());
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        cursorAdapter.swapCursor(null);
    }


    /**
     * restartLoader discards the current loader with ID 1 and calls onCreateLoader again. The new
     * query therefore picks up the current filter and sort order.
     */
    @Override
    protected void reloadData() {

        // This code updates the list with the tasks based on the current settings (filter, etc);
        // The id below is used to differentiate the request type.
        getLoaderManager().restartLoader(1, null, loaderCallbacks);

    } // end of reloadData method


    @Override
    protected void updateFragmentSettings() {
        // The parent's settings are refreshed first. The expiration preference is stored as a
        // string and parsed to an int, defaulting to "28".
        super.updateFragmentSettings();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Check for preference changes and set up defaults if necessary.
            expirationDays = Integer.parseInt(PrefUtils.readStringPref(prefs, "pref_expiration_days_comp_task", "28"));
        } catch (Exception e) {
            Log.e("TaskListFragment", "updateFragmentSettings: Error getting preferences: " + e);
        }
    } // end of updateFragmentSettings method


}
