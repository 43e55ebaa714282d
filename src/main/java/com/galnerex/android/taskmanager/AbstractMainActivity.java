/*
 * Main screen of the task manager. It chooses a phone or tablet layout, hosts one task selector
 * fragment (flat or expandable list, calendar or search) and opens task editors and viewers. A
 * task window can appear as a split-screen pane, as a full-screen back-stack entry or as a dialog.
 * The launch intent or saved state sets selectorType and the sort/filter object; menus, the quick
 * search popup and the filter dialog then change that filter and push it into the live selector.
 * Export and import run through worker objects that post results to messageHandler. onResume
 * re-checks preferences, rebuilds the selector if needed, re-binds task window listeners and
 * checks the alarm heartbeat.
 */
package com.galnerex.android.taskmanager;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import app.R;
import app.res.ValueCallback;

import app.model2.SortAndFilterData;
import app.model2.TaskEditState;
import app.model2.TaskObject;
import app.model2.TimeDateSettings;

import app.dialog.ExportOptionsDialog;
import app.dialog.ImportPickerDialog;
import app.dialog.MessageDialog;

import app.util.AppUtilities;
import app.util.LogHelper;
import app.util.PrefUtils;
import app.util.TaskListExporter;
import app.util.TaskManagerUtilities;

import app.widget.service.TaskListWidgetProvider;

import app.prefs.AppPreferences;

import res.ListItemRes;

/**
 * The class is abstract, so it is used through a subclass. createTaskFragment and
 * createTaskFragmentById are protected so that a subclass can change how editors are built. The
 * ValueCallback methods (reset, setState, setMode, setTimeout) and onFilterSaved are the entry
 * points that other components call back into.
 */
public abstract class AbstractMainActivity extends AppCompatActivity implements View.OnClickListener, ValueCallback, SortFilterDialogFragment.SortFilterCallbacks {
    /**
     * Display metrics are captured in onCreate and kept static, so other classes in the package
     * can read them without an activity reference. They reflect the most recently created
     * instance. Example: 1080 px at density 2.625 gives a screenWidthDp of 411.
     */
    static float density;
    static int orientation;
    static int screenWidthPixels;
    static int screenWidthDp;
    static int screenHeightPixels;
    static int screenHeightDp;
    /**
     * Shared by runExport and runImport. messageHandler dismisses it on every message, so a
     * message must only be posted after one of those two methods has shown it.
     */
    protected static ProgressDialog progressDialog;

    /**
     * Theme index used until onCreate reads the theme preference. It is also passed to
     * getThemeColorId for every dialog this class builds.
     */
    protected int themeId = 2;
    /**
     * Both flags are loaded by restartIfPreferencesChanged. forceFullScreen must be known before
     * onCreate picks the layout. forceFlatTaskList chooses TaskListFragment over
     * ExpandableTaskListFragment and also sets flatList for the print export preset.
     */
    private boolean forceFullScreen = false;
    private boolean forceFlatTaskList = false;

    /**
     * selectorType is the selector that should be shown (1 list, 2 calendar, 3 search, as switched
     * in showTaskSelector). loadedSelectorType is the one last committed. It stays -1 until a
     * selector has been committed, which never equals a real type.
     */
    private int selectorType = 1;
    private int loadedSelectorType = -1;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread during activity construction. Results posted from worker threads are therefore
     * handled on the UI thread. what 1 carries an optional result text. Every message then
     * dismisses progressDialog and refreshes the selector, so imported or exported state is shown.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String message = (String) msg.obj;
                // Null or empty text means there is nothing to report, so only the progress dialog
                // is closed and the selector refreshed.
                if (message != null && !message.equals("")) {
                    final MessageDialog dialog = new MessageDialog(AbstractMainActivity.this, TaskManagerUtilities.getThemeColorId(themeId));
                    dialog.setShowHeader(false);
                    dialog.setMessage(message);
                    dialog.show();
                }
            }

            progressDialog.dismiss();
            updateTaskSelectorFragment();
        }
    };
    /**
     * Current sort and filter settings. This stays null until handleIntent or
     * validateFilterSettings sets it. Only its key suffix survives recreation, so the settings it
     * uses must already be stored in preferences.
     */
    private SortAndFilterData filter = null;
    /**
     * Time and date settings passed to every export, reloaded from preferences each time
     * restartIfPreferencesChanged runs.
     */
    private TimeDateSettings filterManager = new TimeDateSettings();

    /**
     * When alarm monitoring is on, restarts all alarms if the stored heartbeat is missing or too
     * old. When monitoring is off, it clears the stored heartbeat. A read error leaves heartbeat
     * at 0 and startMonitoring false, which takes the clearing branch.
     */
    private void checkHeartbeat() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences prefs = AppPreferences.getPreferences(this);
        long heartbeat = 0;
        boolean startMonitoring = false;

        try {
            heartbeat = PrefUtils.readLongPref(prefs, "alarm_heartbeat_pref", 0L);
            startMonitoring = PrefUtils.readBooleanPref(prefs, "alarm_monitor_pref", false);
        } catch (Exception e) {
            LogHelper.logError("AbstractMainActivity", "checkHeartbeat: Error reading heartbeat." + e);
        }

        if (startMonitoring) {
            // Zero means no heartbeat has been recorded, so alarms are restarted without telling
            // the user.
            if (heartbeat == 0) {
                LogHelper.logWarning("AbstractMainActivity", "checkHeartbeat: Restarting all alarms because hearbeat couldn't be found.");
                AlarmBroadcastReceiver.restartAllAlarms(this);
            } else {
                // 3 × 60 × 60 × 1000 = 10,800,000 ms.
                final long threeHoursInMilliseconds = 3 * 60 * 60 * 1000; //3 hours * 60 minutes * 60 seconds * 1000 milliseconds

                // Example: a heartbeat 4 hours old is 14,400,000 ms behind currentTime, beyond the
                // limit, so alarms restart and the log reports 240 minutes. At exactly 3 hours the
                // sum equals currentTime and nothing happens.
                if (heartbeat + threeHoursInMilliseconds < currentTime) {
                    LogHelper.logWarning("AbstractMainActivity", "checkHeartbeat: Restarting all alarms because hearbeat is older than allowed (" + ((currentTime - heartbeat) / (60 * 1000)) + " minutes).  Maximum allowed is 180.");
                    AlarmBroadcastReceiver.restartAllAlarms(this);

                    //Notify user
                    showErrorMessage();
                }
            }
        } else {
            //Remove the last saved heartbeat if we're no longer saving it.
            SharedPreferences.Editor editor = prefs.edit();
            // Writing 0 means that when monitoring is turned on later, the first check takes the
            // missing-heartbeat branch instead of comparing against an old timestamp.
            editor.putLong("alarm_heartbeat_pref", 0);

            boolean success = editor.commit();
            if (!success) {
                LogHelper.logError("AbstractMainActivity", "checkHeartbeat: Update failed");
            }
        }
    }

    /**
     * Pops this task's back-stack entry before removing the full-screen fragment. The
     * selector is then updated because on phones the detail had occupied the selector container.
     */
    private void closeTaskDetail() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("full_screen_task");
        if (fragment != null) {
            //Pop the task detail entry from the back stack.
            FragmentManager manager = getSupportFragmentManager();
            int entryCount = manager.getBackStackEntryCount();
            // Only the top entry is checked, and it is popped only when it carries the "Task
            // Detail:" label that showTaskDetail gives it. Other back-stack entries are left
            // alone.
            if (entryCount > 0) {
                FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(entryCount - 1);
                String tag = entry.getName();
                if (tag != null && tag.startsWith("Task Detail:")) {
                    manager.popBackStack();
                }
            }

            // The fragment is also removed explicitly, so it goes away even when no matching
            // back-stack entry was on top.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            updateTaskSelectorFragment();
        }
    }

    /**
     * Removes any task window in the split-screen pane. Single-window presentations call it first
     * so that two task windows are never open at once.
     */
    private void removeSplitScreenTask() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("split_screen_task");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Compares the version name stored under version_info_dialog with the installed one. The
     * stored default "0" means first run and shows help; a different name shows the release notes;
     * an equal name does nothing. The current name is stored only after a dialog is shown. A
     * failed commit falls through to the error log, so the same dialog appears again on the next
     * launch.
     */
    private void displayVersionInfo() {
        SharedPreferences prefs = AppPreferences.getPreferences(this);
        String oldVersion = PrefUtils.readStringPref(prefs, "version_info_dialog", "0");
        String currentVersion;

        try {
            currentVersion = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogHelper.logInfoWithException("AbstractMainActivity", "Package name not found", e);
            // "?" is stored like any other name, so a later readable version name will differ from
            // it and trigger the release notes.
            currentVersion = "?";
        }

        if (oldVersion.equals("0")) {
            showHelpDialog();

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("version_info_dialog", currentVersion);

            if (editor.commit()) {
                return;
            }
        } else {
            if (oldVersion.equals(currentVersion)) {
                return;
            } else {
                showReleaseNotes();

                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("version_info_dialog", currentVersion);

                if (editor.commit()) {
                    return;
                }
            }
        }

        LogHelper.logError("AbstractMainActivity", "displayVersionInfo: ERROR Preference save failed!");
    }

    /**
     * exportMode: 1 share, 2 file, 3 print, as set by shareFields,
     * exportFieldsToFile and exportFieldsToPrint. Any other value gets the generic progress text.
     */
    private void runExport(final TaskEditState state) {
        String message;

        if (state.exportMode == 1) {
            message = getString(R.string.export_share_progress);
        } else if (state.exportMode == 2) {
            message = getString(R.string.export_file_progress);
        } else if (state.exportMode == 3) {
            message = getString(R.string.export_print_progress);
        } else {
            message = getString(R.string.export_progress);
        }

        // Indeterminate progress dialog, closed by messageHandler when onExportFinished posts its
        // message.
        progressDialog = ProgressDialog.show(this, "", message, true);
        final TaskListExporter exportThread = new TaskListExporter(this, state, filter, filterManager) {
            @Override
            public void onExportFinished(String message) {
                // onExportFinished can run on a worker thread, so it only posts a what=1 message
                // and leaves all UI work to messageHandler on the main thread.
                final Message msg = new Message();
                msg.obj = message;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        };

        if (state.exportMode == 3) {
            //Printing runs on the calling thread.
            exportThread.export();
        } else {
            exportThread.start();
        }
    }

    /**
     * Builds the close and edit listener for a task window. closeDetailWindow is false only for
     * editors placed in the split-screen pane and for restored pane windows with a request code
     * other than 2. In those cases, a positive requestCode on close is handed to showTaskDialog,
     * which keeps the pane filled with a viewer.
     */
    private TaskScreenFragment.TaskViewerCallback createTaskDetailCallback(final TaskScreenFragment viewer, final boolean closeDetailWindow) {
        return new TaskScreenFragment.TaskViewerCallback() {
            @Override
            public void onClose(int requestCode) {
                // The viewer's data fragment is removed together with the window, so it does not
                // outlive it.
                final TaskDataFragment dataFragment = viewer.taskDataFragment;

                if (dataFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(dataFragment).commit();
                }

                //Pop the task detail entry from the back stack.
                FragmentManager manager = getSupportFragmentManager();
                // Same top-entry check as closeTaskDetail: only an entry labelled "Task Detail:"
                // is popped.
                if (manager != null) {
                    int entryCount = manager.getBackStackEntryCount();
                    if (entryCount > 0) {
                        FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(entryCount - 1);
                        String tag = entry.getName();
                        if (tag != null && tag.startsWith("Task Detail:")) {
                            manager.popBackStack();
                        }
                    }
                }

                getSupportFragmentManager().beginTransaction().remove(viewer).commit();

                if (requestCode > 0 && !closeDetailWindow) {
                    showTaskDialog(requestCode);
                }

                // On phones the closed window may have occupied the selector container, which is
                // now empty, so this refresh also rebuilds the selector there.
                updateTaskSelectorFragment();
            }

            @Override
            public void onEdit(int recordId) {
                // Editing from a viewer reopens the same record in an editor through the
                // layout-dependent showTaskDetail path.
                showTaskDetailById(recordId);
            }
        };
    }

    /**
     * Sets selectorType, loadedSelectorType and filter from the intent or from saved state, and
     * never builds fragments itself. onCreate follows it with validateFilterSettings, and
     * onResume's updateTaskSelectorFragment shows the result. getShortClassName gives the class
     * name of the component the intent was addressed to, which the branches below compare.
     */
    private void handleIntent(Intent intent, Bundle savedInstanceState) {
        ComponentName componentName = intent.getComponent();
        String className = componentName.getShortClassName();

        // Shortcut creation only returns a result intent and finishes; no selector state is set
        // for it.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            if (className != null && className.equals(".CreateCalenderShortcuts")) {
                createCalendarShortcut();
            } else {
                createTaskListShortcut();
            }

            finish();
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Search intents switch to the search selector and leave filter and the other state as
            // they were.
            selectorType = 3;
        } else if (savedInstanceState == null) {
            //Started the first time.
            if (className != null) {
                if (className.equals(".CalendarActivity")) {
                    selectorType = 2;
                } else if (className.equals(".TaskListActivity")) {
                    selectorType = 1;
                }
            }

            //Get filter settings for the widget.
            final Bundle extras = intent.getExtras();

            // Any extras bundle overrides the choice made from the class name above, and without
            // TASK_SELECTOR_TYPE it resets selectorType to 1. Example: the extras put by a
            // calendar shortcut carry TASK_SELECTOR_TYPE 2 and give the calendar.
            if (extras != null) {
                selectorType = extras.getInt("TASK_SELECTOR_TYPE", 1);

                final SharedPreferences prefs = AppPreferences.getPreferences(this);
                boolean useFilterFromWidget = PrefUtils.readBooleanPref(prefs, "open_with_widget_filter_pref", true);

                // An explicit filter key, as put by restartIfPreferencesChanged, takes precedence
                // over a widget filter. A widget's id becomes the filter key only when
                // open_with_widget_filter_pref is on, which is the default. Example: appWidgetId
                // 17 loads the filter stored under key "17".
                if (extras.containsKey("STORED_FILTER_SETTINGS_KEY")) {
                    filter = new SortAndFilterData(this, extras.getString("STORED_FILTER_SETTINGS_KEY"));
                } else {
                    if (useFilterFromWidget && extras.containsKey("appWidgetId")) {
                        int appWidgetId = extras.getInt("appWidgetId", -1);
                        filter = new SortAndFilterData(this, String.valueOf(appWidgetId));
                    }
                }
            }
        } else { //Restore saved state.
            // Saved state lacks the filter key when filter was null at save time. Any exception
            // here is logged and leaves the earlier values; validateFilterSettings later replaces
            // a null filter.
            try {
                selectorType = savedInstanceState.getInt("CURRENT_SELECTOR_TYPE", 1);
                loadedSelectorType = savedInstanceState.getInt("LOADED_SELECTOR_TYPE", -1);
                filter = new SortAndFilterData(this, savedInstanceState.getString("STORED_FILTER_SETTINGS_KEY"));
            } catch (Exception e) {
                LogHelper.logError("AbstractMainActivity", "handleIntent: Error restoring saved state: " + e);
            }
        }
    }

    /**
     * Same pattern as runExport: show the shared progress dialog, start the import thread and post
     * its result to messageHandler, which closes the dialog and refreshes the selector so imported
     * tasks appear.
     */
    private void runImport(final ImportPickerDialog.ImportSettings importSettings) {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.import_progress), true);
        final TaskImportThread importThread = new TaskImportThread(this, importSettings) {
            @Override
            public void onImportComplete(String message) {
                Message msg = new Message();
                msg.obj = message;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        };

        importThread.start();
    }

    /**
     * Record id 0 goes through createTaskFragment's defaults path. openTaskDetail passes timeOut
     * -1, so the back-stack label becomes "Task Detail:Create New Task".
     */
    private void createNewTask() {
        openTaskDetail(0L);
    }

    /**
     * Passing -1 makes showTaskDetail use the create-new label whatever recordId is.
     */
    private void openTaskDetail(long recordId) {
        final TaskEditorFragment editor = createTaskFragment(recordId);
        showTaskDetail(editor, -1L);
    }

    /**
     * Opens the sort and filter dialog on the current filter; its result comes back through
     * onFilterSaved.
     */
    private void showWidgetFilterDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final SortFilterDialogFragment sortFilterDialog = SortFilterDialogFragment.newInstance(filter);

        sortFilterDialog.show(ft, "widget_filter_dialog");
    }

    /**
     * Places an editor according to the layout: in the split-screen pane if there is one;
     * otherwise as a full-screen replacement of the phone selector container pushed on the back
     * stack; otherwise as a dialog. timeOut is used only to build the back-stack label. Example:
     * 42 gives "Task Detail:42", while zero or a negative value gives the create-new label.
     */
    private void showTaskDetail(TaskEditorFragment taskEditor, long timeOut) {
        String label;
        FragmentTransaction transaction;

        if (timeOut > 0) {
            label = "Task Detail:" + String.valueOf(timeOut);
        } else {
            label = "Task Detail:Create New Task";
        }

        // Split-screen: any full-screen detail is closed first, and the pane is not put on the
        // back stack. closeDetailWindow false lets a close that carries a request code show a
        // viewer in the pane.
        if (findViewById(R.id.split_screen_task_layout) != null) {
            closeTaskDetail();
            taskEditor.setListener(createTaskDetailCallback(taskEditor, false));
            transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.split_screen_task_layout, taskEditor, "split_screen_task");
        } else {
            final View taskSelectorFragment = findViewById(R.id.task_selector_fragment);
            // In single-window layouts, a leftover split-screen fragment (for example after
            // rotation) is removed so that only one task window exists.
            removeSplitScreenTask();

            if (taskSelectorFragment == null) {
                closeTaskDetail();
                taskEditor.setListener(createTaskDetailCallback(taskEditor, true));
                // Neither container exists, so the editor is shown as a dialog.
                // DialogFragment.show commits the transaction it is given, which is why the method
                // returns before the shared commit below.
                taskEditor.show(getSupportFragmentManager().beginTransaction(), "dialog_task");
                return;
            } else {
                taskEditor.setListener(createTaskDetailCallback(taskEditor, true));
                // The back-stack label is what closeTaskDetail and onClose look for. The
                // "full_screen_task" tag differs from "task_selector", which is how
                // updateTaskSelectorFragment sees that the container holds a task window.
                transaction = getSupportFragmentManager().beginTransaction()
                        .replace(R.id.task_selector_fragment, taskEditor, "full_screen_task")
                        .addToBackStack(label);
            }
        }

        transaction.commit();
    }

    /**
     * Shows the export options, prefilled from taskSettings when it is given. On confirmation, the
     * chosen field settings are saved under prefName (when one is given) so the same preset loads
     * them next time; then the export runs. With both arguments null, the dialog keeps its own
     * defaults and nothing is saved.
     */
    private void showExportDialog(final TaskEditState taskSettings, final String prefName) {
        ExportOptionsDialog.SettingsCallback settingsCallback = new ExportOptionsDialog.SettingsCallback() {
            @Override
            public void onSettingsChosen(final TaskEditState settings) {
                if (prefName != null) {
                    settings.fieldSettings.savePreferences(prefName, AppPreferences.getPreferences(AbstractMainActivity.this));
                }

                runExport(settings);
            }
        };

        final ExportOptionsDialog exportOptionsDialog = new ExportOptionsDialog(this, TaskManagerUtilities.getThemeColorId(themeId), settingsCallback);

        if (taskSettings != null) {
            exportOptionsDialog.setSettings(taskSettings);
        }

        exportOptionsDialog.show();
    }

    /**
     * Collects import settings in a picker dialog and hands them to runImport.
     */
    private void showImportDialog() {
        ImportPickerDialog.ImportSettingsListener importSettingsListener = new ImportPickerDialog.ImportSettingsListener() {
            @Override
            public void onSettingsChosen(final ImportPickerDialog.ImportSettings importSettings) {
                runImport(importSettings);
            }
        };

        final ImportPickerDialog importPickerDialog = new ImportPickerDialog(this, TaskManagerUtilities.getThemeColorId(themeId), importSettingsListener);

        importPickerDialog.show();
    }

    /**
     * The three presets below differ only in exportMode, filterMode, fileFormat and the preference
     * key their field choices are loaded from and saved back to. Only this print preset copies
     * forceFlatTaskList into flatList, and its exportMode 3 makes runExport run on the calling
     * thread.
     */
    private void exportFieldsToPrint() {
        final TaskEditState editState = new TaskEditState();
        editState.exportMode = 3;
        editState.filterMode = 1;
        editState.fileFormat = 5;
        editState.flatList = forceFlatTaskList;
        editState.fieldSettings.loadPreferences("prf_exp_flds_print", AppPreferences.getPreferences(this));

        showExportDialog(editState, "prf_exp_flds_print");
    }

    private void exportFieldsToFile() {
        final TaskEditState editState = new TaskEditState();
        editState.exportMode = 2;
        editState.filterMode = 2;
        editState.fileFormat = 2;
        editState.fieldSettings.loadPreferences("prf_exp_flds_to_file", AppPreferences.getPreferences(this));

        showExportDialog(editState, "prf_exp_flds_to_file");
    }

    private void shareFields() {
        final TaskEditState editState = new TaskEditState();
        editState.exportMode = 1;
        editState.filterMode = 1;
        editState.fileFormat = 1;
        editState.fieldSettings.loadPreferences("prf_exp_flds_share", AppPreferences.getPreferences(this));

        showExportDialog(editState, "prf_exp_flds_share");
    }

    /**
     * Builds the overflow popup on each call. Group 100 is the quick search submenu (id 500) with
     * fields 501–507, id 600 opens the filter dialog, and group 300 holds one item per saved
     * filter with id 700 + index. The saved filter list is read once here, and the click handler
     * uses this same list, so the indexes match the items shown.
     */
    private void showPopupMenu() {
        final View menuItemView = findViewById(R.id.show_overflow_menu);
        PopupMenu popup = new PopupMenu(this, menuItemView);
        Menu popupMenu = popup.getMenu();
        SubMenu quickSearchMenu = popupMenu.addSubMenu(100, 500, 1, R.string.quick_search);
        quickSearchMenu.setHeaderTitle(R.string.quick_search_title);
        quickSearchMenu.add(100, 501, 1, R.string.category);
        quickSearchMenu.add(100, 502, 2, R.string.contacts);
        quickSearchMenu.add(100, 503, 3, R.string.context);
        quickSearchMenu.add(100, 504, 4, R.string.goal);
        quickSearchMenu.add(100, 505, 5, R.string.location);
        quickSearchMenu.add(100, 506, 6, R.string.priority);
        quickSearchMenu.add(100, 507, 7, R.string.status);
        popupMenu.add(200, 600, 2, R.string.filter_settings);

        final TaskManagerUtilities.SavedFilterList filterNames = new TaskManagerUtilities.SavedFilterList(this);

        // Example: the third saved filter gets id 702 and menu order 4.
        for (int i = 0; i < filterNames.names.length; i++) {
            popupMenu.add(300, 700 + i, i + 2, filterNames.names[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                int groupId = item.getGroupId();

                // The check id > 500 skips the submenu item itself, which is also in group 100.
                if (groupId == 100 && id > 500) {
                    // The clicked item's localized title is passed on as the search text, along
                    // with the field key chosen below.
                    final String searchText = item.getTitle().toString();
                    String fieldId;

                    switch (id) {
                        case 501:
                            fieldId = "category";
                            break;
                        case 502:
                            fieldId = "contacts";
                            break;
                        case 503:
                            fieldId = "context";
                            break;
                        case 504:
                            fieldId = "goal";
                            break;
                        case 505:
                            fieldId = "location";
                            break;
                        case 506:
                            fieldId = "priority";
                            break;
                        case 507:
                            fieldId = "status";
                            break;
                        default:
                            fieldId = "category";
                            break;
                    }

                    String displayValue = getString(R.string.contacts_default_value);
                    String[] selectOptions;

                    // Contact options come from the contacts lookup, seeded with the default
                    // display value. Every other field builds its option list from the values of
                    // that field, with no extra defaults.
                    if (fieldId.equals("contacts")) { // pre-populate the contacts item
                        String[] searchArray = {displayValue};
                        selectOptions = TaskManagerUtilities.getContactArray(AbstractMainActivity.this, searchArray);
                    } else {
                        String[] defaultObjects = {};
                        selectOptions = TaskManagerUtilities.createStringArrayFromField(AbstractMainActivity.this, defaultObjects, fieldId);
                    }

                    ArrayAdapter<String> aa = new ArrayAdapter<>(AbstractMainActivity.this, ListItemRes.singleChoiceItem, selectOptions);

                    final String[] valueList = selectOptions;
                    final String fieldName = fieldId;
                    new AlertDialog.Builder(AbstractMainActivity.this)
                            .setTitle(getString(R.string.select_value_title)).setSingleChoiceItems(aa, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String value = valueList[which];
                            // The key suffix is reset to "" so the quick search is stored as the
                            // main filter. It is saved to preferences and then pushed into the
                            // current selector without rebuilding it.
                            filter.applyQuickSearch(fieldName, value, searchText);
                            filter.setKeySuffix("");
                            filter.saveFilterPrefs(AbstractMainActivity.this);
                            updateTaskSelectorFilter();
                        }
                    }).show();
                } else if (id == 600) { //Filter Settings
                    showWidgetFilterDialog();
                } else if (id >= 700) { //It's a custom filter
                    // Example: id 702 gives index 2. An index beyond the list changes nothing.
                    int index = id - 700;
                    if (index < filterNames.names.length) {
                        filter.setKeySuffix("");
                        // loadFilterSettings receives the current filter with its suffix cleared.
                        // Its result replaces filter and is saved before being applied to the
                        // selector.
                        filter = filterNames.loadFilterSettings(AbstractMainActivity.this, filter, index);
                        filter.saveFilterPrefs(AbstractMainActivity.this);
                        updateTaskSelectorFilter();
                    }
                }
                // Every click is reported as handled, including a saved filter id beyond the list.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Reopens a restored record by request code: 0 and 1 open the editor, 2 opens the viewer
     * through showTaskDialog, and any other code opens nothing.
     */
    private void showTaskDetailFor(int recordId, int requestCode) {
        switch (requestCode) {
            case 0:
            case 1:
                showTaskDetailById(recordId);
                break;
            case 2:
                showTaskDialog(recordId);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the launcher shortcut result. The shortcut intent starts MainActivity with
     * TASK_SELECTOR_TYPE 2, which handleIntent's extras branch turns into the calendar selector.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance.
     */
    private void createCalendarShortcut() {
        final Intent shortcutIntent = new Intent(this, MainActivity.class);
        shortcutIntent.setData(Uri.parse("StartedCalendarFromShortcut"));
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra("TASK_SELECTOR_TYPE", 2);
        shortcutIntent.putExtra("STARTED_FROM_SHORCUT", true);

        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.calendar_shortcut_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.calendar_shortcut_icon));

        setResult(RESULT_OK, intent);
    }

    /**
     * Same as createCalendarShortcut, but with TASK_SELECTOR_TYPE 1 so the shortcut opens the task
     * list.
     */
    private void createTaskListShortcut() {
        final Intent shortcutIntent = new Intent(this, MainActivity.class);
        shortcutIntent.setData(Uri.parse("StartedTaskListFromShortcut"));
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra("TASK_SELECTOR_TYPE", 1);
        shortcutIntent.putExtra("STARTED_FROM_SHORCUT", true);

        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.task_list_shortcut_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.task_list_shortcut_icon));

        setResult(RESULT_OK, intent);
    }

    /**
     * Builds the heartbeat warning from five string parts plus the shared footer. checkHeartbeat
     * shows it only when a stale heartbeat forced an alarm restart.
     */
    private void showErrorMessage() {
        String message = getString(R.string.heartbeat_error_part1);
        message += getString(R.string.heartbeat_error_part2);
        message += getString(R.string.heartbeat_error_part3);
        message += getString(R.string.heartbeat_error_part4);
        message += getString(R.string.heartbeat_error_part5);
        message += getString(R.string.message_footer);

        MessageDialog dialog = new MessageDialog(this, TaskManagerUtilities.getThemeColorId(themeId));
        dialog.setTitleText(getString(R.string.heartbeat_error_title));
        dialog.setIconResId(android.R.drawable.ic_dialog_alert);
        dialog.setMessage(message);

        dialog.show();
    }

    /**
     * Help text built from six parts plus the footer. displayVersionInfo shows it on first run,
     * and it is also reachable from the menu.
     */
    private void showHelpDialog() {
        String message = getString(R.string.help_message_part1);
        message += getString(R.string.help_message_part2);
        message += getString(R.string.help_message_part3);
        message += getString(R.string.help_message_part4);
        message += getString(R.string.help_message_part5);
        message += getString(R.string.help_message_part6);
        message += getString(R.string.message_footer);

        MessageDialog dialog = new MessageDialog(this, TaskManagerUtilities.getThemeColorId(themeId));
        dialog.setTitleText(getString(R.string.help_title));
        dialog.setMessage(message);

        dialog.show();
    }

    /**
     * Fixed notes text plus the footer. It is shown when the stored version name changes, and from
     * the release notes menu item.
     */
    private void showReleaseNotes() {
        String message = "Release 4.0.2\n" +
                "\u25CF Updated menu options.\n" +
                "\u25CF Updated snooze time options.\n" +
                "\u25CF Updated application settings options.\n" +
                "\u25CF Minor bug fixes.\n" +
                "\n\n" +
                "Release 4.0.1\n" +
                "\u25CF Minor bug fixes.\n" +
                "\n\n" +
                "Release 4.0.0\n" +
                "\u25CF Updated the calendar view user interface.\n" +
                "\u25CF Added android calendar events to the calendar view.\n" +
                "\u25CF Added more information to the calendar view pop-up window.\n" +
                "\u25CF Updated the application settings.\n" +
                "\u25CF Added the widget configuration option on newer versions of android.\n" +
                "\u25CF Fix a problem when a dialog window was opened the main window would open behind it.\n" +
                "\u25CF Minor bug fixes and improvements.\n" +
                "\n\n" +
                "Release 3.9.9\n" +
                "\u25CF Updated the user interface to work better on newer version of android.\n" +
                "\u25CF Added an option to set the color of overdue tasks that are due today.\n" +
                "\u25CF Added the option to display the creation and modification dates on the task list.\n" +
                "\u25CF Updated the menu options for sub tasks.\n" +
                "\u25CF Minor bug fixes.\n" +
                "\n\n" +
                "Release 3.9.4\n" +
                "\u25CF Updated the notifications in the notification bar to look better on all versions of android.\n" +
                "\u25CF Fixed the time in the alarm settings not displaying in the correct time zone.\n" +
                "\u25CF Minor bug fixes.\n" +
                "\n\n" +
                "Release 3.9.3\n" +
                "\u25CF Added a popup menu to the snooze button on the alarm view popup.\n" +
                "\u25CF Fixed a problem displaying the correct sort order.\n" +
                "\u25CF Changed the text displayed in the notification bar notifications.\n" +
                "\u25CF Minor bug fixes.\n" +
                "\n\n" +
                "Release 3.9.0\n" +
                "\u25CF Check for required permissions before sending pop-up alarm notification.\n" +
                "\u25CF Added shortcuts to device settings in the application settings.\n" +
                "\u25CF Added icons in the task alarm settings that can display more information about why setting are not available.\n" +
                "\u25CF Updated the user interface.\n" +
                "\n\n" +
                "Release 3.8.9\n" +
                "\u25CF Fixed a problem using the ' character for searches.\n" +
                "\u25CF Changed the repeat by month option.  When repeating on a specified day of the month it will now determine if the completed date is within about 10 days of the specified day of the month when calculating the next due date.\n" +
                "\n\n" +
                "Release 3.8.8\n" +
                "\u25CF Updated translations.\n" +
                "\u25CF Fixed a problem that could cause clicking the checkbox in the task list to mark the wrong task as completed.\n" +
                "\n\n" +
                "Release 3.8.7\n" +
                "\u25CF Updated the user interface.\n" +
                "\u25CF Task list view can now display tasks with starting dates in green.\n" +
                "\u25CF Task list view can now display tasks with expired alarms in orange.\n" +
                "\u25CF Added the option to repeat on the last day of the month.\n" +
                "\n\n" +
                "Release 3.8.6\n" +
                "\u25CF Fixed a problem with the calendar pop-up window not closing correctly.\n" +
                "\u25CF Converted to the Jetpack AndroidX support libraries.\n" +
                "\n\n" +
                "\n" +
                "\n";

        message += getString(R.string.message_footer);

        MessageDialog dialog = new MessageDialog(this, TaskManagerUtilities.getThemeColorId(themeId));
        dialog.setTitleText(getString(R.string.release_notes_title));
        dialog.setMessage(message);

        dialog.show();
    }

    /**
     * Builds a selector for the requested type, removes the old one and commits the new one,
     * tagged "task_selector", into whichever selector container the layout has. When the old
     * selector is of the same class, its saved state is passed into the new one. Any unknown type
     * falls through to the list.
     */
    private void showTaskSelector(int taskSelectorType) {
        final Fragment afOld = getSupportFragmentManager().findFragmentByTag("task_selector");
        Fragment newTaskSelector;

        switch (taskSelectorType) {
            case 2:
                // With open_calendar_without_filter on (the default), the calendar gets its own
                // filter saved under the "calendar" suffix, which leaves the main filter
                // untouched. Otherwise it shares the main filter.
                boolean showFullCalendar = PrefUtils.readBooleanPref(AppPreferences.getPreferences(this), "open_calendar_without_filter", true);

                // getClass() == matches the exact class only, so an instance of a subclass would
                // not carry its state over.
                if (afOld != null && afOld.getClass() == CalendarFragment.class) {
                    //Keep the state of the current calendar.
                    newTaskSelector = CalendarFragment.newInstance(((CalendarFragment) afOld).buildStateBundle());
                } else if (showFullCalendar) {
                    final SortAndFilterData calendarFilter = new SortAndFilterData(this);
                    calendarFilter.setKeySuffix("calendar");
                    calendarFilter.setDefaultFilterName(this);
                    calendarFilter.saveFilterPrefs(this);

                    newTaskSelector = CalendarFragment.newInstanceWithFilter(calendarFilter);
                } else {
                    newTaskSelector = CalendarFragment.newInstanceWithFilter(filter);
                }

                selectorType = 2;
                break;
            case 3:
                if (afOld != null && afOld.getClass() == SearchFragment.class) {
                    newTaskSelector = SearchFragment.newInstance(filter, ((SearchFragment) afOld).saveState());
                } else {
                    // A fresh search selector gets the current intent's extras; onNewIntent keeps
                    // that intent current through setIntent.
                    newTaskSelector = SearchFragment.newInstance(filter, getIntent().getExtras());
                }

                selectorType = 3;
                break;
            case 1:
            default:
                // forceFlatTaskList picks the flat list; otherwise the expandable list is used.
                if (forceFlatTaskList) {
                    if (afOld != null && afOld.getClass() == TaskListFragment.class) {
                        newTaskSelector = TaskListFragment.newInstance(filter, ((TaskListFragment) afOld).saveState());
                    } else {
                        newTaskSelector = TaskListFragment.newInstance(filter);
                    }
                } else {
                    if (afOld != null && afOld.getClass() == ExpandableTaskListFragment.class) {
                        newTaskSelector = ExpandableTaskListFragment.newInstanceWithArgs(filter, ((ExpandableTaskListFragment) afOld).buildStateBundle());
                    } else {
                        newTaskSelector = ExpandableTaskListFragment.newInstance(filter);
                    }
                }

                selectorType = 1;
                break;
        }

        //Remove the old task selector.
        if (afOld != null) {
            getSupportFragmentManager().beginTransaction().remove(afOld).commit();
        }

        //Add the new task selector to the appropriate view.
        FragmentTransaction transaction;

        if (findViewById(R.id.task_selector_fragment_tablet) != null) {
            //Tablet layout.
            transaction = getSupportFragmentManager().beginTransaction().replace(R.id.task_selector_fragment_tablet, newTaskSelector, "task_selector");
        } else if (findViewById(R.id.task_selector_fragment) != null) {
            //Phone layout.
            transaction = getSupportFragmentManager().beginTransaction().replace(R.id.task_selector_fragment, newTaskSelector, "task_selector");
        } else {
            // No known container: nothing is committed, and loadedSelectorType keeps its old
            // value.
            LogHelper.logError("AbstractMainActivity", "startNewTaskSelectorFragment: ERROR: Unknown layout!");
            return;
        }

        transaction.commit();
        // Recorded only after a commit, so updateTaskSelectorFragment compares selectorType
        // against what is actually shown.
        loadedSelectorType = selectorType;
    }

    /**
     * Starts whatever activity handles the sync action. startActivity throws when no activity
     * handles the intent, and that exception is turned into a toast.
     */
    private void startSyncTasks() {
        //Start Sync Activity.
        try {
            Intent i = new Intent("custom.action.taskmanager.SYNC_TASKS");
            startActivity(i);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, getString(R.string.app_missing_error), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the current selector to reload its data. Dispatch is by exact class, so a null or
     * unknown fragment is ignored.
     */
    private void refreshSelectorFragment(final Fragment currentFragment) {
        if (currentFragment != null) {
            if (currentFragment.getClass() == ExpandableTaskListFragment.class) {
                ((ExpandableTaskListFragment) currentFragment).reloadSettings();
            } else if (currentFragment.getClass() == TaskListFragment.class) {
                ((TaskListFragment) currentFragment).refreshList();
            } else if (currentFragment.getClass() == CalendarFragment.class) {
                ((CalendarFragment) currentFragment).reloadSettings();
            } else if (currentFragment.getClass() == SearchFragment.class) {
                ((SearchFragment) currentFragment).refreshResults();
            }
        }
    }

    /**
     * Refreshes the current selector, then rebuilds it through showTaskSelector only when it is
     * missing or of the wrong type. Example: after a search intent sets selectorType to 3 while
     * loadedSelectorType is 1, the list is replaced by the search selector.
     */
    private void updateTaskSelectorFragment() {
        final Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("task_selector");

        refreshSelectorFragment(currentFragment);

        // Tablet: the current selector is kept when it exists, matches selectorType and sits in
        // the tablet container; in any other case it is rebuilt.
        if (findViewById(R.id.task_selector_fragment_tablet) != null) {
            //This is a tablet layout.
            if (currentFragment != null && selectorType == loadedSelectorType && currentFragment.getId() == R.id.task_selector_fragment_tablet) {
                return;
            }
        } else if (findViewById(R.id.task_selector_fragment) != null) {
            //This is a phone layout.
            Fragment taskDetails = getSupportFragmentManager().findFragmentById(R.id.task_selector_fragment);

            // The fragment in the phone container is either the selector or a full-screen task
            // window from showTaskDetail. A task window blocks the rebuild so it is not replaced.
            // An empty container always leads to a rebuild.
            if (taskDetails != null) {
                if (!taskDetails.getTag().equals("task_selector")) {
                    LogHelper.logWarning("AbstractMainActivity", "updateTaskSelectorFragment: Selector not updated, task detail is being displayed in full screen.");
                    return;
                } else if (selectorType == loadedSelectorType) {
                    return;
                }
            }
        } else {
            LogHelper.logError("AbstractMainActivity", "updateTaskSelectorFragment: ERROR: Unknown layout!");
            return;
        }

        showTaskSelector(selectorType);
    }

    /**
     * Pushes the current filter into the live selector without rebuilding it. When no selector
     * exists yet nothing happens, because showTaskSelector reads filter when it builds one.
     */
    private void updateTaskSelectorFilter() {
        Log.d("AbstractMainActivity", "updateTaskSelectorFragmentFilter: start");
        final Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("task_selector");

        if (currentFragment == null) {
            return;
        }

        if (currentFragment.getClass() == ExpandableTaskListFragment.class) {
            ((ExpandableTaskListFragment) currentFragment).applyFilter(filter);
        } else if (currentFragment.getClass() == TaskListFragment.class) {
            ((TaskListFragment) currentFragment).applyFilter(filter);
        } else if (currentFragment.getClass() == CalendarFragment.class) {
            ((CalendarFragment) currentFragment).setFilter(filter);
        } else if (currentFragment.getClass() == SearchFragment.class) {
            ((SearchFragment) currentFragment).applyFilter(filter);
        }
    }

    /**
     * ValueCallback entry that closes task windows in both the split-screen pane and the selector
     * container.
     */
    @Override
    public void reset() {
        removeSplitScreenTask();
        closeTaskDetail();
    }

    /**
     * ValueCallback entry that shows the viewer for the given value.
     */
    @Override
    public void setState(int requestCode) {
        showTaskDialog(requestCode);
    }

    /**
     * Editor for a new task filled with defaults; recordId is passed through as the last argument.
     */
    protected TaskEditorFragment createTaskFragment(final long recordId) {
        return TaskEditorFragment.newInstanceWithDefaults(-1L, 0, null, null, 0L, recordId);
    }

    /**
     * Editor that loads an existing record by its id.
     */
    protected TaskEditorFragment createTaskFragmentById(final long recordId) {
        return TaskEditorFragment.newInstance(recordId);
    }

    /**
     * The record id doubles as the back-stack label, for example "Task Detail:15". An id of 0 or
     * below gets the create-new label.
     */
    public void showTaskDetailById(long recordId) {
        final TaskEditorFragment editor = createTaskFragmentById(recordId);
        showTaskDetail(editor, recordId);
    }

    /**
     * Opens the viewer for a record. Without a split-screen pane, it becomes a dialog tagged
     * "dialog_task" after any leftover split-screen fragment is cleared. With a pane, it replaces
     * the pane after any full-screen detail is closed. Its listener is built with
     * closeDetailWindow true.
     */
    public void showTaskDialog(long recordId) {
        final TaskScreenFragment viewer = TaskScreenFragment.newInstance(recordId);
        viewer.setListener(createTaskDetailCallback(viewer, true));

        if (findViewById(R.id.split_screen_task_layout) == null) {
            removeSplitScreenTask();

            viewer.show(getSupportFragmentManager().beginTransaction(), "dialog_task");
        } else {
            closeTaskDetail();

            getSupportFragmentManager().beginTransaction().replace(R.id.split_screen_task_layout, viewer, "split_screen_task").commit();
        }
    }

    /**
     * Rebuilds the task window after the activity is recreated, for example when rotation switches
     * between the split-screen and single-window layouts. The "taskData" fragment says which
     * record was open and how. Listeners are anonymous objects created here, so they must be set
     * again on every resume. The casts work because showTaskDetail passes a TaskEditorFragment to
     * createTaskDetailCallback, so an editor is a TaskScreenFragment.
     */
    void restoreTaskDetail() {
        // There is nothing to restore unless the "taskData" fragment survived recreation and holds
        // a task.
        final TaskDataFragment dataFragment = (TaskDataFragment) getSupportFragmentManager().findFragmentByTag("taskData");

        if (dataFragment != null) {
            final TaskObject taskData = dataFragment.taskData;

            if (taskData != null) {
                final int recordId = taskData.getRecordId();
                final int requestCode = dataFragment.getRequestCode();
                Fragment taskFragment;

                if (findViewById(R.id.split_screen_task_layout) != null) { //Split-screen layout
                    taskFragment = getSupportFragmentManager().findFragmentByTag("split_screen_task");
                    if (taskFragment != null) {
                        final TaskScreenFragment viewer = (TaskScreenFragment) taskFragment;

                        // Request code 2 means showTaskDetailFor opened the window as a viewer, so
                        // closing it ends the detail. Any other code belongs to an editor in the
                        // pane, which may reopen a viewer on close.
                        if (requestCode == 2) {
                            viewer.setListener(createTaskDetailCallback(viewer, true));
                        } else {
                            viewer.setListener(createTaskDetailCallback(viewer, false));
                        }

                        return;
                    } else {
                        // Split-screen layout, but the open window is a full-screen or dialog one
                        // from the previous layout. It falls through below to be removed and
                        // reopened in the pane.
                        taskFragment = getSupportFragmentManager().findFragmentByTag("full_screen_task");

                        if (taskFragment == null) {
                            taskFragment = getSupportFragmentManager().findFragmentByTag("dialog_task");

                            if (taskFragment == null) {
                                return;
                            }
                        }
                    }
                } else {
                    // Single-window layout: a pane fragment left over from the split layout falls
                    // through to be reopened. Otherwise the open window only needs its listener
                    // back.
                    taskFragment = getSupportFragmentManager().findFragmentByTag("split_screen_task");

                    if (taskFragment == null) {
                        //Single window layout; reattach the listener to the open task window.
                        Fragment openFragment = getSupportFragmentManager().findFragmentByTag("full_screen_task");

                        if (openFragment == null) {
                            openFragment = getSupportFragmentManager().findFragmentByTag("dialog_task");

                            if (openFragment == null) {
                                return;
                            }
                        }

                        final TaskScreenFragment viewer = (TaskScreenFragment) openFragment;
                        viewer.setListener(createTaskDetailCallback(viewer, true));
                        return;
                    }
                }

                //Reopen the task window in the current layout.
                getSupportFragmentManager().beginTransaction().remove(taskFragment).commit();
                // Reopening by request code picks the presentation that fits the current layout.
                showTaskDetailFor(recordId, requestCode);
            }
        }
    }

    /**
     * ValueCallback entry that opens the record in an editor by id.
     */
    @Override
    public void setMode(int recordId) {
        showTaskDetailById(recordId);
    }

    /**
     * Result of the sort and filter dialog. The filter is rebuilt from the dialog's bundle, stored
     * as the main filter (empty suffix) with the default name, saved, and applied to the live
     * selector.
     */
    @Override
    public void onFilterSaved(final SortAndFilterData filterSettings) {
        Log.d("AbstractMainActivity", "setCustomFilter: CustomFilterListener CallBack: Start");

        filter = new SortAndFilterData(this, filterSettings.toBundle());
        filter.setKeySuffix("");
        filter.setDefaultFilterName(this);
        filter.saveFilterPrefs(this);

        updateTaskSelectorFilter();
    }

    /**
     * Opens the editor through createTaskFragment's defaults path for the given id, labelled as a
     * new task on the back stack.
     */
    @Override
    public void setTimeout(final long recordId) {
        openTaskDetail(recordId);
    }

    /**
     * When the preferences screen has set its static settingsChanged flag, relaunches the app with
     * the current selector type and filter key, which handleIntent reads back from the extras. The
     * flag is cleared before restarting so the new instance does not restart again. It then
     * reloads the layout and list flags and filterManager. filter must be non-null here; onCreate
     * ensures this by calling validateFilterSettings first.
     */
    protected void restartIfPreferencesChanged() {
        if (TaskListPreferencesActivity.settingsChanged) {
            try {
                LogHelper.logWarning("AbstractMainActivity", "Restarting Activity!");
                final Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TASK_SELECTOR_TYPE", selectorType);
                intent.putExtra("LOADED_SELECTOR_TYPE", loadedSelectorType);
                intent.putExtra("STORED_FILTER_SETTINGS_KEY", filter.getKeySuffix());
                TaskListPreferencesActivity.settingsChanged = false;
                finish();
                startActivity(intent);
            } catch (Exception e) {
                LogHelper.logError("AbstractMainActivity", "Error restarting activity:" + e);
            }
        }

        try {
            SharedPreferences prefs = AppPreferences.getPreferences(AbstractMainActivity.this);
            // Read on every call, so a change takes effect at the next layout choice in onCreate
            // or the next showTaskSelector.
            forceFullScreen = PrefUtils.readBooleanPref(prefs, "pref_force_full_screen", false);
            forceFlatTaskList = PrefUtils.readBooleanPref(prefs, "pref_force_flat_tasklist", false);
        } catch (Exception e) {
            LogHelper.logError("AbstractMainActivity", "Error reading preferences:" + e);
        }

        filterManager.loadPreferences(this);
    }

    /**
     * The toolbar selector buttons map to type 1 list, 2 calendar and 3 search and rebuild the
     * selector directly. Any view id not listed is ignored.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();

        if (id == R.id.show_options_menu) {
            openOptionsMenu();
        } else if (id == R.id.create_task) {
            createNewTask();
        } else if (id == R.id.overflow_menu_button) {
            showPopupMenu();
        } else {
            int taskSelectorType;

            if (id == R.id.show_calendar) {
                taskSelectorType = 2;
            } else if (id == R.id.show_list) {
                taskSelectorType = 1;
            } else if (id == R.id.show_search) {
                taskSelectorType = 3;
            } else {
                return;
            }

            showTaskSelector(taskSelectorType);
        }
    }

    /**
     * Order matters here. The theme and window features are set before super.onCreate and
     * setContentView. The locale is applied before the layout loads strings. Intent handling,
     * filter validation and the preference check run before the layout choice, because
     * forceFullScreen feeds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.logInfo("AbstractMainActivity", "onCreate: Start");

        // If reading the theme fails, themeId keeps its default and the activity keeps the theme
        // declared for it.
        try {
            themeId = TaskManagerUtilities.getThemePref(this);
            int themeResource = TaskManagerUtilities.getThemeStyleId(themeId);
            setTheme(themeResource);
        } catch (Exception e) {
            LogHelper.logError("AbstractMainActivity", "onCreate: Error setting theme: " + e);
        }

        try {
            // The window title is dropped because setSupportActionBar below installs the layout's
            // Toolbar in its place.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            LogHelper.logError("AbstractMainActivity", "onCreate: Error removing title (Window.FEATURE_NO_TITLE)." + e);
        }

        super.onCreate(savedInstanceState);

        try {
            // An empty or blank language_pref keeps the system locale. Otherwise the stored value
            // becomes the default locale and the configuration for this app's resources.
            Locale locale = Resources.getSystem().getConfiguration().locale;
            String languageToLoad = PrefUtils.readStringPref(AppPreferences.getPreferences(this), "language_pref", "");

            if (!languageToLoad.trim().equals("")) {
                locale = new Locale(languageToLoad);
            }

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            Resources res = getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            LogHelper.logError("AbstractMainActivity", "onCreate: Error setting language:" + e);
        }

        density = getResources().getDisplayMetrics().density;
        orientation = getResources().getConfiguration().orientation;
        screenWidthPixels = getResources().getDisplayMetrics().widthPixels;
        // Pixels divided by density give dp, truncated. Example: 1600 px at density 2.0 gives 800
        // dp.
        screenWidthDp = (int) (screenWidthPixels / density);
        screenHeightPixels = getResources().getDisplayMetrics().heightPixels;
        screenHeightDp = (int) (screenHeightPixels / density);

        handleIntent(getIntent(), savedInstanceState);
        validateFilterSettings();
        restartIfPreferencesChanged();

        //Inflate the layout
        final int layoutToUse;

        // Below 640 dp, or with forceFullScreen on, the phone layout is used; 800 dp gets the
        // tablet layout. The choice decides which containers the later findViewById checks find.
        if (screenWidthDp < 640 || forceFullScreen) {
            layoutToUse = R.layout.main_phone;
        } else {
            layoutToUse = R.layout.main_tablet;
        }

        setContentView(layoutToUse);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar toolbar = findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.mipmap.app_icon);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The home icon is shown only when the screen is wider than 450 dp, for example shown
            // at 800 dp and hidden at 411 dp.
            if (screenWidthDp > 450) {
                actionBar.setDisplayShowHomeEnabled(true);
            } else {
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }

        // Runs last, so the help or release notes dialog opens over the finished layout.
        displayVersionInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Create the menu from the xml file.
        super.onCreateOptionsMenu(menu);
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * setIntent makes getIntent return the new intent, which showTaskSelector reads for search
     * extras. handleIntent treats the intent as a fresh start, and the onResume that follows
     * rebuilds the selector if the type changed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, null);
    }

    /**
     * Maps menu ids to actions and returns true for each one handled; ids not listed go to the
     * superclass. The export entries all end in showExportDialog, either through a preset or
     * directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.menu_create_task) { //Create a new task
            createNewTask();
            return true;
        } else if (id == R.id.menu_show_search) {
            showTaskSelector(3);
            return true;
        } else if (id == R.id.show_overflow_menu) {
            showPopupMenu();
            return true;
        } else if (id == R.id.menu_show_calendar) {
            showTaskSelector(2);
            return true;
        } else if (id == R.id.menu_show_list) {
            showTaskSelector(1);
            return true;
        } else if (id == R.id.task_list_settings) {
            //Open the Task List Preferences Activity.
            startActivity(new Intent(this, TaskListPreferencesActivity.class));
            return true;
        } else if (id == R.id.manual_task_list_ui) {
            AppUtilities.openManualPage(this, "manual_task_list_view.html");
            return true;
        } else if (id == R.id.about) {
            AppUtilities.showAboutDialog(this);
            return true;
        } else if (id == R.id.app_market) {
            AppUtilities.openProVersionOnMarket(this);
            return true;
        } else if (id == R.id.export_fields_to_file) {
            shareFields();
            return true;
        } else if (id == R.id.export_fields_to_print) {
            exportFieldsToPrint();
            return true;
        } else if (id == R.id.export_fields) {
            // Export without a preset: the dialog keeps its defaults, and nothing is saved
            // afterwards.
            showExportDialog(null, null);
            return true;
        } else if (id == R.id.import_fields_library) {
            exportFieldsToFile();
            return true;
        } else if (id == R.id.import_fields) {
            showImportDialog();
            return true;
        } else if (id == R.id.show_error) {
            showHelpDialog();
            return true;
        } else if (id == R.id.show_release_notes) {
            showReleaseNotes();
            return true;
        } else if (id == R.id.send_feedback) {
            AppUtilities.sendFeedback(this);
            return true;
        } else if (id == R.id.sync_tasks) {
            startSyncTasks();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands widget updates to TaskListWidgetProvider each time the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();

        TaskListWidgetProvider.scheduleUpdates(this, 0);
    }

    /**
     * The preference check runs first because it may relaunch the activity. Next comes the
     * selector, then the task window listeners, which are anonymous objects and must be created
     * again after recreation. The heartbeat check and backup scheduling run on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        restartIfPreferencesChanged();
        updateTaskSelectorFragment();
        restoreTaskDetail();
        checkHeartbeat();
        BackupService.scheduleAutoBackupBroadcast(this);
    }

    /**
     * Only the two selector types and the filter's key suffix are saved, and handleIntent rebuilds
     * the filter from that key. For this reason, the quick search, saved filter and onFilterSaved
     * paths save the filter to preferences before applying it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("CURRENT_SELECTOR_TYPE", selectorType);
        outState.putInt("LOADED_SELECTOR_TYPE", loadedSelectorType);

        if (filter != null) {
            outState.putString("STORED_FILTER_SETTINGS_KEY", filter.getKeySuffix());
        }
    }

    /**
     * Guarantees a non-null filter after handleIntent. When nothing has set one, a default is
     * built with the empty key suffix, the same main filter key that the quick search and the
     * filter dialog save under.
     */
    protected void validateFilterSettings() {
        if (filter == null) {
            //Something went wrong with the filter, don't want a null pointer exception here.
            LogHelper.logWarning("AbstractMainActivity", "validateFilterSettings: Sort filter is null, creating new filter!");
            filter = new SortAndFilterData(this, "");
        }
    }
}
