/*
 * Shows one task's fields read-only, either as its own dialog or window or embedded in a split
 * layout, and offers complete, edit, delete, share and subtask actions on it. The task itself
 * lives in a separate TaskDataFragment kept under the tag "taskData". onActivityCreated finds,
 * replaces or creates that fragment and asks it to load, and every display or action method then
 * reads taskDataFragment.taskData. onCreateView inflates the layout and wires views, buttons,
 * toolbar and labels; onResume reloads preferences and calls updateFields, which fills the text
 * views and then drives row visibility, the subtask list, the bottom buttons and the toolbar menu.
 * Completing, deleting and closing end in close, which hands the record id to the
 * TaskViewerCallback if one is set, or else removes the data fragment and dismisses this one.
 */
package com.galnerex.android.taskmanager;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.dialog.PromptDialog;
import app.model2.TaskObject;
import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import res.MenuResIds;
import app.res.StringResIds;
import res.StyleResIds;
import app.res.ViewResIds;
import app.util.AppUtilities;
import app.util.ContactsUtilities;
import app.util.LogHelper;
import app.util.PrefUtils;
import app.util.TaskActions;
import app.util.TaskManagerUtilities;

public class TaskScreenFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Argument key for the record id. onActivityCreated hands the same arguments Bundle to the data fragment, so
	 * both read the id under this key.
	 */
	protected static final String TASK_RECORD_ID = "TASK_RECORD_ID";
	private static final String TAG = "TaskViewerFragment";

	/**
	 * Kept from onCreateView for later lookups by setWindowTitle, updateBottomButtonRow,
	 * setContactButtonPlaceholder and openActionMenu.
	 */
	protected View rootView;
    protected Toolbar toolbar;

    /**
     * Receives close and edit requests. When it is null, close dismisses this fragment itself and
     * openInEditView starts an edit activity instead. onDetach clears it so a detached fragment
     * does not call back into the host it left.
     */
    private TaskViewerCallback listener = null;
	/**
	 * Passed unchanged to TaskDataFragment.loadData in onActivityCreated.
	 */
	protected int taskDataLoadMode = 2;
	/**
	 * Set by onCreateView before initViews runs. It is 1 when the full viewer layout is inflated
	 * (no container, or the activity's content view) and 3 when the split layout is inflated into
	 * another container. initButtons, toggleBottomButtonRow and updateBottomButtonRow test for 3.
	 */
	protected int layoutMode = 1;

	// preferences
	protected int prioritySystem = 0;
	/**
	 * When true, saveTaskRecord moves a completed repeating task forward in place instead of
	 * saving a new copy for the next occurrence.
	 */
	protected boolean reuseRepeatingTask = false;
    /**
     * Acted on only in the split layout. toggleBottomButtonRow flips it and writes it back under
     * the same key that getPreferences reads, so the choice survives the next load.
     */
    private boolean hideBottomButtons = true;
	/**
	 * Loaded by getPreferences and handed to the task data so its date and time texts use the
	 * chosen format.
	 */
	protected TimeDateSettings dateFormatPrefs = new TimeDateSettings();

	// UI references
	protected TextView titleText;
	protected TextView statusText;

	protected TextView startDateText;
	protected TextView dueDateText;
	protected TextView completionDateText;
	protected TextView priorityText;
	protected TextView goalText;
	protected TextView categoryText;
	protected TextView contextText;
	protected TextView locationText;
	protected TextView contactText;
	protected TextView alarmText;
	protected TextView repeatText;
	protected TextView percentText;
	protected TextView totalWorkText;
	protected TextView actualWorkText;
	protected TextView notesText;
	protected TextView tagsText;
	protected TextView modifiedDateText;
	protected TextView createdDateText;
	private TextView taskIdText;
	private TextView parentTaskIdText;

    protected Button secondaryButton;
    protected Button primaryButton;
    protected Button tertiaryButton;
    protected ImageButton menuButton;
    protected ImageButton navButton;

	/**
	 * Each row and layout below is hidden by updateFieldVisibility whenever the text view it holds
	 * is empty.
	 */
	private TableRow goalRow;
	private TableRow categoryRow;
	private TableRow contextRow;
	private TableRow percentRow;
	private TableRow startDateRow;
	private TableRow dueDateRow;
	private TableRow completionDateRow;
	private TableRow alarmRow;
	private TableRow repeatRow;
	private TableRow locationRow;
	private TableRow contactRow;
	private RelativeLayout notesLayout;
	private TableRow totalWorkRow;
	private TableRow actualWorkRow;
	private TableRow tagsRow;
	private TableRow modifiedRow;
	private TableRow createdRow;
	private TableRow taskIdRow;
	private TableRow parentTaskIdRow;
    /**
     * subtaskContainer is the whole subtask section that displayChildren shows or hides;
     * childrenContainer inside it holds one TextView per child task.
     */
    private LinearLayout subtaskContainer;
    private LinearLayout childrenContainer;

	// data
	TaskDataFragment taskDataFragment;

    /**
     * Static, so a toggle made by long-pressing the created or modified row carries over to every
     * later viewer instance in the same process. When true, updateFields shows full timestamps
     * plus the task and parent ids. When false, it shows the short created/modified text and blank
     * ids, which hides the id rows.
     */
    private static boolean showTimestamps = false;

    /**
     * Stores the record id as a long under TASK_RECORD_ID. onActivityCreated narrows it to int and
     * passes the same Bundle on to the data fragment.
     */
    public static TaskScreenFragment newInstance(long recordId) {
        TaskScreenFragment fragment = new TaskScreenFragment();
        Bundle args = new Bundle();
        args.putLong(TASK_RECORD_ID, recordId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the preferences this screen depends on. On the call from onActivityCreated, taskDataFragment has
     * not been looked up yet, so the date formats can only reach the task data on the later call
     * from onResume.
     */
    protected void getPreferences() {
        SharedPreferences prefs = AppPreferences.getDefault(getActivity());

        reuseRepeatingTask = PrefUtils.readBooleanPref(prefs, "reuse_repeating_task", false);
        // Defaults to true, so the split layout starts with its bottom button row hidden until the
        // user toggles it.
        hideBottomButtons = PrefUtils.readBooleanPref(prefs,"taskviewer_splitscreen_hide_bottom_buttons",true);

        try {
            // The priority system is stored as a string. A value that does not parse, such as "x",
            // makes parseInt throw and falls back to 0. The result later selects which name array
            // updateFields indexes by priority.
            prioritySystem = Integer.parseInt(PrefUtils.readStringPref(prefs,
                    "priority_system_pref",
                    "0"));
        } catch (Exception e) {
            Log.e(TAG, "getPreferences: Error reading priority_system_pref: " + e);
            prioritySystem = 0;
        }

        // set up the preferred date time format
        dateFormatPrefs.loadPreferences(getActivity());
        try
        {
            // Failures here are only logged, so the screen still shows with whatever formats the
            // task data already had.
            if (taskDataFragment != null )
            {
                if (taskDataFragment.taskData != null) {
                    taskDataFragment.taskData.setFormats(dateFormatPrefs);
                } else {
                    Log.w(TAG, "getPreferences: WARNING: taskData.myTaskObject is null.");
                }
            } else {
                Log.w(TAG, "getPreferences: WARNING: taskData fragment is null.");
            }
        } catch (Exception e)
        {
            Log.e(TAG, "getPreferences: Error setting the prefered date format: " + e);
        }
    }

    /**
     * Connects this screen to its data fragment in one of three ways. If none is found under
     * "taskData", or the one found holds no task, a new one is added built from this fragment's
     * arguments. If one is found for a different record id, it is removed and replaced. If one is
     * found for the same id, it is kept and only retargeted here. loadData runs afterwards on
     * every path. Preferences are read first so the fields they control are ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // this screen is dependant on preferences, make sure they are loaded
        // at this point
        getPreferences();

		// The argument is a long, but record ids are compared as int here; a missing argument
		// gives -1.
		int recordId = (int) getArguments().getLong(TASK_RECORD_ID, -1);
        // Looked up in the parent fragment manager, which is also where this screen adds it, so a
        // later viewer instance can find the same one by tag.
        taskDataFragment = (TaskDataFragment) getParentFragmentManager().findFragmentByTag("taskData");

		// A data fragment that exists but holds no task is treated like a missing one: it is
		// removed before a new one is added under the same tag.
		if (taskDataFragment == null || taskDataFragment.taskData == null) {
			if (taskDataFragment != null) {
				getParentFragmentManager().beginTransaction()
						.remove(taskDataFragment)
						.commit();
			}
			taskDataFragment = new TaskDataFragment();

			taskDataFragment.setArguments(getArguments());
            // setTargetFragment links the data fragment back to this screen; onDestroy clears the
            // link again.
            taskDataFragment.setTargetFragment(this, 0);

            // Add the fragment to this activity and tag it, so I can find it again
            getParentFragmentManager().beginTransaction()
                    .add(taskDataFragment, "taskData")
                    .commit();
        } else
        {
            // check if it is the same one
            if (taskDataFragment.taskData.getRecordId() != recordId)
            {
                // not the same, need to reload
                getParentFragmentManager().beginTransaction()
                        .remove(taskDataFragment)
                        .commit();

                taskDataFragment = new TaskDataFragment();
                taskDataFragment.setArguments(getArguments());
                taskDataFragment.setTargetFragment(this, 0);

                // Add the fragment to this activity and tag it, so I can find it again
                getParentFragmentManager().beginTransaction()
                        .add(taskDataFragment, "taskData")
                        .commit();
            } else {
                // Same record: the loaded data is kept and only the target is pointed at this
                // screen instance.
                taskDataFragment.setTargetFragment(this, 0);
            }
        }
		// Called on every path, so even a kept fragment is asked to load again, with the mode from
		// taskDataLoadMode.
		taskDataFragment.loadData(taskDataLoadMode);
	}

	/**
	 * Copies each task field into its TextView and then decides what is visible. It does nothing
	 * while taskData is null, so a call made before the data fragment has loaded leaves the views
	 * as they were. The order matters: updateFieldVisibility reads the text set here to decide
	 * which rows to hide.
	 */
	protected void updateFields() {
        if (taskDataFragment.taskData != null) {
            titleText.setText(taskDataFragment.taskData.getTitle());

            goalText.setText(taskDataFragment.taskData.getGoal());
            categoryText.setText(taskDataFragment.taskData.getCategory());
            contextText.setText(taskDataFragment.taskData.getContext());
            notesText.setText(taskDataFragment.taskData.getDescription());
            locationText.setText(taskDataFragment.taskData.getLocation());
            contactText.setText(taskDataFragment.taskData.getContacts());
            actualWorkText.setText(String.valueOf(((double) taskDataFragment.taskData.getActualWork()) / 3600000.0));
            totalWorkText.setText(String.valueOf(((double) taskDataFragment.taskData.getTotalWork()) / 3600000.0));

            // Runs after contactText is set, because it reads the contact name from that view.
            setContactButtonPlaceholder();

            // Work is held in milliseconds. Dividing by 1000 gives seconds, which split into whole
            // hours and leftover whole minutes. For example, 5,400,000 ms gives 5400 s, which is 1
            // hour and 30 minutes, so the text shows both parts with their labels. Leftover
            // seconds are dropped, and anything under one minute gives an empty string, which
            // makes updateFieldVisibility hide the row. This text replaces the value set above.
            long temp = taskDataFragment.taskData.getActualWork() / 1000;
            Long hours = temp / 3600;
            Long minutes = (temp - (hours * 3600)) / 60;
            String display = "";
            if (hours > 0) {
                display += hours.toString() + " " + getString(StringResIds.text_hour) + " ";
            }
            if (minutes > 0) {
                display += minutes.toString() + " " + getString(StringResIds.text_minute);
            }
            actualWorkText.setText(display);

            // Same hour/minute breakdown for the total work estimate, e.g. 1,800,000 ms gives 0
            // hours and 30 minutes, so only the minute part is shown.
            temp = taskDataFragment.taskData.getTotalWork() / 1000;
            hours = temp / 3600;
            minutes = (temp - (hours * 3600)) / 60;
            display = "";
            if (hours > 0) {
                display += hours.toString() + " " + getString(StringResIds.text_hour) + " ";
            }
            if (minutes > 0) {
                display += minutes.toString() + " " + getString(StringResIds.text_minute);
            }
            totalWorkText.setText(display);

            statusText.setText(taskDataFragment.taskData.getStatus());
            startDateText.setText(taskDataFragment.taskData.getStartDateTime());
            dueDateText.setText(taskDataFragment.taskData.getDueDateTime());
            completionDateText.setText(taskDataFragment.taskData.getCompletedText());

            alarmText.setText(taskDataFragment.taskData.getAlarmText(getActivity()));
            repeatText.setText(taskDataFragment.taskData.getRepeatText(getResources()));
            // The percentage is scaled by 100 and printed as a double, e.g. 0.25 becomes "25.0%".
            // A value of 0 gives "0.0%", which updateFieldVisibility treats as empty.
            String percentStr = Double.valueOf(100 * taskDataFragment.taskData.getPercentCompleted()).toString() + "%";
            percentText.setText(percentStr);
            // The priority value is used directly as an index into the name array for the chosen
            // priority system, so it must fall within that array.
            priorityText.setText(TaskManagerUtilities.getThemeNames(getActivity().getResources(), prioritySystem)[taskDataFragment.taskData.getPriority()]);
            tagsText.setText(taskDataFragment.taskData.getTags());

            if (showTimestamps) {
                // Full mode uses a fixed pattern: day name, year-month-day, time down to
                // milliseconds, and time zone in the default locale. Filling the two id texts here
                // is what makes their rows visible.
                Format formatter = new SimpleDateFormat("EEE, yyyy-MM-dd HH:mm:ss.SSS z", Locale.getDefault());

                createdDateText.setText(formatter.format(taskDataFragment.taskData.getCreated()));
                modifiedDateText.setText(formatter.format(taskDataFragment.taskData.getModified()));
                taskIdText.setText(Long.toString(taskDataFragment.taskData.getTaskId()));
                parentTaskIdText.setText(Long.toString(taskDataFragment.taskData.getParentTaskId()));
            } else {
                createdDateText.setText(taskDataFragment.taskData.getCreatedText());
                modifiedDateText.setText(taskDataFragment.taskData.getModifiedText());
                // Empty id text is what hides the task id and parent id rows.
                taskIdText.setText("");
                parentTaskIdText.setText("");
            }

            // make sure fields with no value are not displayed
            updateFieldVisibility();
            // The bottom buttons and the toolbar depend on the same task state, so they are
            // refreshed after every field update.
            updateBottomButtonRow();
            updateTaskViewToolbar();
        }
    }

    /**
     * Adds nothing of its own. The Dialog built in onCreateDialog forwards options-panel
     * selections here, and they end in the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    /**
     * Handles the items that onCreateContextMenu adds to the actions menu; each case id matches
     * the id given there. The Dialog from onCreateDialog forwards context-menu selections here.
     * Complete asks first only when pref_prompt_comp_task is true. Edit sends the request and then
     * closes this viewer. Ids not listed go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int myId = item.getItemId();
        switch (myId) {
            case 240:
                if (PrefUtils.readBooleanPref(AppPreferences.getDefault(getActivity()), "pref_prompt_comp_task", false)) {
                    toggleCompletedStatusPrompt();
                } else {
                    completeTask();
                }
                return true;
            case 220:
                // The viewer closes right after the edit request, with the same record id.
                openInEditView(taskDataFragment.taskData.getRecordId());
                finishWithCurrentTask();
                return true;
            case 810:
                finishWithCurrentTask();
                return true;
            case 230:
                confirmDelete();
                return true;
            case 227:
                TaskActions.shareTask(getActivity(), taskDataFragment.taskData);
                return true;
            case 290:
                AppUtilities.openManualPage(getActivity(), "manual_task_detail_view.html");
                return true;
            case 293:
                AppUtilities.openManualPage(getActivity(), null);
                return true;
            case 295:
                AppUtilities.sendFeedback(getActivity());
                return true;
            case 70895:
                // The five-digit ids here are the bottom-row toggle and subtask items that
                // onCreateContextMenu adds only in some cases.
                toggleBottomButtonRow();
                return true;
            case 299:
                AppUtilities.showAboutDialog(getActivity());
                return true;
            case 70930:
                TaskActions.changeParent(getActivity(), taskDataFragment.taskData.getRecordId());
                return true;
            case 70920:
                TaskActions.showChangeParentDialog(getActivity(), taskDataFragment.taskData.getRecordId());
                return true;
            case 70910:
                TaskActions.detachTask(getActivity(), taskDataFragment.taskData.getRecordId());
                return true;
            case 70900:
                TaskActions.startAddSubTaskActivity(getActivity(), taskDataFragment.taskData);
                return true;
        }

        return super.onContextItemSelected(item);
    }
    
	/**
	 * The host sets this to get close and edit callbacks. Without it, the fragment dismisses
	 * itself and starts an edit activity on its own.
	 */
	public void setListener(TaskViewerCallback listener) {
		this.listener = listener;
	}

    /**
     * Applies the current theme with no title bar before any dialog is built. A theme lookup
     * failure is only logged, which leaves the default style. setHasOptionsMenu lets the fragment
     * take part in the host's options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logInfo(TAG, "onCreate: Start");
        super.onCreate(savedInstanceState);

		try {
			int themeId = TaskManagerUtilities.getCurrentThemeColorId(getActivity());
			setStyle(DialogFragment.STYLE_NO_TITLE, themeId);
		} catch (Exception e) {
			Log.e(TAG, "onCreate: Error setting theme: " + e);
		}
		setHasOptionsMenu(true);
	}

    /**
     * Overrides a label with a user-chosen name. It finds the TextView under view, reads prefKey
     * with defaultValue as the fallback, and sets the result. Nothing happens if the view, the
     * TextView, the key or the default is null. Any exception is logged rather than thrown, so a
     * missing label does not stop setup.
     */
    protected void setTextViewText(View view, int resourceId, String prefKey,
			String defaultValue) {
		if (view != null) {
			try {
				TextView tView = (TextView) view.findViewById(resourceId);
				if (tView != null && prefKey != null && defaultValue != null) {
					SharedPreferences sharedPref = AppPreferences.getDefault(getActivity());
					String value = PrefUtils.readStringPref(sharedPref, prefKey, defaultValue);
					tView.setText(value);
				}
			} catch (Exception e) {
				Log.e(TAG, "setTextViewText: Error: " + e);
			}
		}
	}

    /**
	 * set or replace the title at the top of the window and update the icon 
	 */    
	protected void setWindowTitle() {
		// A missing title or icon view is logged rather than thrown, so setup goes on.
		try {
			TextView titleView = (TextView) rootView.findViewById(ViewResIds.window_title);
			titleView.setText(getString(StringResIds.title_task_viewer_activity));
			ImageView windowIconView = (ImageView) rootView.findViewById(ViewResIds.window_icon);
			windowIconView.setImageResource(DrawableResIds.task_viewer_icon);
		} catch (Exception e)
		{
			Log.e(TAG, "setWindowTitle: Error updating icon: " + e);
		}
	}

    /**
     * Caches every field, row and container from the inflated layout, then sets up long-press
     * menus, the toolbar, the buttons, the window title and the labels. It must run after
     * layoutMode is set, because initButtons reads it, and before updateFields, which uses every
     * cached view.
     */
    protected void initViews(View view) {
		titleText = (TextView) view.findViewById(ViewResIds.title_text);
		statusText = (TextView) view.findViewById(ViewResIds.status_text);

        startDateText = (TextView) view.findViewById(ViewResIds.start_date_text);
        dueDateText = (TextView) view.findViewById(ViewResIds.due_date_text);
        completionDateText = (TextView) view.findViewById(ViewResIds.completion_date_text);
        priorityText = (TextView) view.findViewById(ViewResIds.priority_text);
        goalText = (TextView) view.findViewById(ViewResIds.goal_text);
        categoryText = (TextView) view.findViewById(ViewResIds.category_text);
        contextText = (TextView) view.findViewById(ViewResIds.context_text);
        locationText = (TextView) view.findViewById(ViewResIds.location_text);
        contactText = (TextView) view.findViewById(ViewResIds.contact_text);
        alarmText = (TextView) view.findViewById(ViewResIds.alarm_text);
        repeatText = (TextView) view.findViewById(ViewResIds.repeat_text);
        percentText = (TextView) view.findViewById(ViewResIds.percent_completed_text);
        totalWorkText = (TextView) view.findViewById(ViewResIds.total_work_text);
        actualWorkText = (TextView) view.findViewById(ViewResIds.actual_work_text);
        notesText = (TextView) view.findViewById(ViewResIds.notes_text);
        tagsText = (TextView) view.findViewById(ViewResIds.tags_text);
        modifiedDateText = (TextView) view.findViewById(ViewResIds.modified_text);
        createdDateText = (TextView) view.findViewById(ViewResIds.created_text);
        taskIdText = (TextView) view.findViewById(ViewResIds.task_id_text);
        parentTaskIdText = (TextView) view.findViewById(ViewResIds.parent_task_id_text);

		notesLayout = (RelativeLayout) view.findViewById(ViewResIds.notes_layout);
		goalRow = (TableRow) view.findViewById(ViewResIds.goal_row);
		categoryRow = (TableRow) view.findViewById(ViewResIds.category_row);
		contextRow = (TableRow) view.findViewById(ViewResIds.context_row);
		percentRow = (TableRow) view.findViewById(ViewResIds.percent_completed_row);
        totalWorkRow = (TableRow) view.findViewById(ViewResIds.total_work_row);
        actualWorkRow = (TableRow) view.findViewById(ViewResIds.actual_work_row);
		startDateRow = (TableRow) view.findViewById(ViewResIds.start_date_row);
		dueDateRow = (TableRow) view.findViewById(ViewResIds.due_date_row);
        completionDateRow = (TableRow) view.findViewById(ViewResIds.completion_date_row);
        alarmRow = (TableRow) view.findViewById(ViewResIds.alarm_row);
        repeatRow = (TableRow) view.findViewById(ViewResIds.repeat_row);
        locationRow = (TableRow) view.findViewById(ViewResIds.location_row);
        contactRow = (TableRow) view.findViewById(ViewResIds.contact_row);
		tagsRow = (TableRow) view.findViewById(ViewResIds.tags_row);
		modifiedRow = (TableRow) view.findViewById(ViewResIds.modified_row);
		createdRow = (TableRow) view.findViewById(ViewResIds.created_row);
		taskIdRow = (TableRow) view.findViewById(ViewResIds.task_id_row);
		parentTaskIdRow = (TableRow) view.findViewById(ViewResIds.parent_task_id_row);
        subtaskContainer = (LinearLayout) view.findViewById(ViewResIds.subtask_section);
        childrenContainer = (LinearLayout) view.findViewById(ViewResIds.subtask_list);

		// Long-pressing the created or modified row opens a context menu. onCreateContextMenu uses
		// that press to flip showTimestamps and redraw the fields, and adds no items.
		registerForContextMenu(modifiedRow);
		registerForContextMenu(createdRow);

        // find toolbar if it exists
        setupToolbar(view);
        initButtons(view);

		setWindowTitle();

        setFieldLabels(view);
	}

    /**
     * In the full layout (layoutMode not 3), the actions button opens the context menu and the
     * close, complete and edit image buttons are wired. The split layout skips them, which leaves
     * menuButton and navButton null. Text buttons are wired in both layouts when present. The
     * complete buttons start hidden, and updateFieldVisibility shows them for an uncompleted task.
     * All clicks go to onClick.
     */
    protected void initButtons(View mView)
    {
        if (layoutMode != 3) {
            menuButton = (ImageButton) mView.findViewById(ViewResIds.actions_button);
            menuButton.setOnClickListener(this);
            registerForContextMenu(menuButton);
            View view;

            view = mView.findViewById(ViewResIds.close_image_button);
            if (view != null) {
                view.setOnClickListener(this);
            }
            navButton = (ImageButton) mView.findViewById(ViewResIds.complete_image_button);
            if (navButton != null)
            {
                navButton.setVisibility(View.GONE);
                navButton.setOnClickListener(this);
            }
            view = mView.findViewById(ViewResIds.edit_image_button);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        View editButton = mView.findViewById(ViewResIds.edit_button);
        if (editButton != null) {
            editButton.setOnClickListener(this);
        }
        primaryButton = (Button) mView.findViewById(ViewResIds.close_button);
        if (primaryButton != null) {
            primaryButton.setOnClickListener(this);
        }
        tertiaryButton = (Button) mView.findViewById(ViewResIds.complete_button);
        if (tertiaryButton != null) {
            tertiaryButton.setVisibility(View.GONE);
            tertiaryButton.setOnClickListener(this);
        }
        secondaryButton = (Button) mView.findViewById(ViewResIds.secondary_button);
        if (secondaryButton != null) {
            secondaryButton.setVisibility(View.GONE);
            secondaryButton.setOnClickListener(this);
        }
    }

    /**
     * Chooses the layout from the container. No container, which is the case when shown as a
     * dialog, or the activity's content view gives the full layout and layoutMode 1. Any other
     * container gives the split layout and layoutMode 3.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layout;
		if (container == null || container.getId() == android.R.id.content) {
			layoutMode = 1;
			layout = LayoutIds.fragment_task_viewer;
		} else {
			layoutMode = 3;
			layout = LayoutIds.fragment_task_viewer_split;
		}

		View view = inflater.inflate(layout, container, false);
		this.rootView = view;

		initViews(view);
		return view;
	}

    /**
     * Initialize toolbar
     * @param view The parent view
     */
    private void setupToolbar(View view) {

        // Layouts without a toolbar leave it null and skip the menu setup; actions then come only
        // from buttons and the context menu.
        toolbar = (Toolbar) view.findViewById(ViewResIds.toolbar);
        if (toolbar != null){
            updateTaskViewToolbar();
            toolbar.inflateMenu(MenuResIds.task_viewer_toolbar);
            // Toolbar items mirror the context-menu actions but match on menu resource ids instead
            // of the numeric ids. Returning false leaves an item to the default options handling.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == ViewResIds.menu_edit) {
                        openInEditView(taskDataFragment.taskData.getRecordId());
                        finishWithCurrentTask();
                        return true;
                    }
                    if (itemId == ViewResIds.menu_complete) {
                        if (PrefUtils.readBooleanPref(
                                AppPreferences.getDefault(getActivity()),
                                "pref_prompt_comp_task", false)) {
                            toggleCompletedStatusPrompt();
                        } else {
                            completeTask();
                        }
                        return true;
                    }
                    if (itemId == ViewResIds.menu_close) {
                        // Any open toolbar popup is dismissed before the viewer closes.
                        toolbar.dismissPopupMenus();
                        finishWithCurrentTask();
                        return true;
                    }
                    if (itemId == ViewResIds.menu_share) {
                        TaskActions.shareTask(getActivity(), taskDataFragment.taskData);
                        return true;
                    }
                    if (itemId == ViewResIds.menu_delete) {
                        confirmDelete();
                        return true;
                    }
                    if (itemId == ViewResIds.menu_toggle_bottom_toolbar) {
                        toggleBottomButtonRow();
                        return true;
                    }
                    if (itemId == ViewResIds.menu_add_subtask) {
                        // onAddClick will start a sub link activity
                        TaskActions.startAddSubTaskActivity(getActivity(), taskDataFragment.taskData);
                        return true;
                    }
                    if (itemId == ViewResIds.menu_make_subtask) {
                        TaskActions.changeParent(getActivity(), taskDataFragment.taskData.getRecordId());
                        return true;
                    }
                    if (itemId == ViewResIds.menu_change_parent) {
                        TaskActions.showChangeParentDialog(getActivity(), taskDataFragment.taskData.getRecordId());
                        return true;
                    }
                    if (itemId == ViewResIds.menu_detach_subtask) {
                        TaskActions.detachTask(getActivity(), taskDataFragment.taskData.getRecordId());
                        return true;
                    }
                    if (itemId == ViewResIds.menu_manual) {
                        AppUtilities.openManualPage(getActivity(), "manual_task_detail_view.html");
                        return  true;
                    }
                    if (itemId == ViewResIds.menu_about) {
                        AppUtilities.showAboutDialog(getActivity());
                        return true;
                    }
                    if (itemId == ViewResIds.menu_send_feedback) {
                        AppUtilities.sendFeedback(getActivity());
                        return true;
                    }
                    // none of the above, pass to onOptionsItemSelected.
                    return false;
                }
            });
        }
    }

    /**
     * Clears the data fragment's target only if it still points here. A newer viewer instance may
     * already have made itself the target in onActivityCreated, and that link must survive this
     * one's destruction.
     */
    @Override
	public void onDestroy() {
		// clean up the data fragment's reference to this window
        if (taskDataFragment != null && taskDataFragment.getTargetFragment() == this)
        {
            taskDataFragment.setTargetFragment(null, 0);
        }
		super.onDestroy();
	}

    /**
     * Drops the host callback; any later close falls back to removing the data fragment and
     * dismissing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

	/**
	 * Asks a yes/no question through PromptDialog with its input hidden and preset to "TRUE". The
	 * callback completes the task only when it receives "TRUE"; any other text leaves the task as
	 * it was. Errors while building the dialog are logged, and the task stays unchanged.
	 */
	protected void toggleCompletedStatusPrompt() {
        try {
            PromptDialog.PromptCallback callback = new PromptDialog.PromptCallback() {
                @Override
                public void onTextEntered(String mValue) {
                    if (mValue.equals("TRUE")) {
                        // complete the task
                        completeTask();
                    }
                }

            };

            PromptDialog myDialog = new PromptDialog(getContext(), TaskManagerUtilities.getCurrentThemeColorId(getContext()), callback);
            myDialog.setFooterVisible(false);
            myDialog.setMessage(getString(StringResIds.question_prompt_comp_task));
            myDialog.setInputText("TRUE");
            myDialog.setInputVisible(false);
            myDialog.setOkLabel(getString(StringResIds.text_yes));
            myDialog.setCancelLabel(getString(StringResIds.text_no));
            myDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "toggleCompletedStatusPrompt: Error: " + e);
        }
		
	}

	/**
	 * Uses the same hidden-"TRUE" prompt as toggleCompletedStatusPrompt, but its callback deletes
	 * the task. Unlike that method, it does not catch errors while building the dialog.
	 */
	protected void confirmDelete() {
        PromptDialog.PromptCallback callback = new PromptDialog.PromptCallback() {
			@Override
            public void onTextEntered(String mValue) {
                if (mValue.equals("TRUE")) {
                    deleteTask();
                }
			}
			
		};

        PromptDialog myDialog = new PromptDialog(getActivity(), TaskManagerUtilities.getCurrentThemeColorId(getActivity()), callback);
        myDialog.setFooterVisible(false);
        myDialog.setMessage(getString(StringResIds.question_delete_task_confirmation));
        myDialog.setInputText("TRUE");
        myDialog.setInputVisible(false);
        myDialog.setOkLabel(getString(StringResIds.text_yes));
        myDialog.setCancelLabel(getString(StringResIds.text_no));
        myDialog.show();
	}

    /**
     * Only the split layout flips and stores the flag. commit writes synchronously and returns
     * false on failure, which is only logged. updateBottomButtonRow runs in every layout but
     * itself acts only on the split one.
     */
    private void toggleBottomButtonRow() {
        if (layoutMode == 3)
        {
            hideBottomButtons = !hideBottomButtons;

            SharedPreferences.Editor editor = AppPreferences.getDefault(getActivity()).edit();
            editor.putBoolean("taskviewer_splitscreen_hide_bottom_buttons", hideBottomButtons);
            if (!editor.commit()) {
                Log.e(TAG, "toggleBottomButtonRow: Error, update failed!");
            }
        }
        updateBottomButtonRow();
    }

	/**
	 * Toggles completion, saves and closes, in that order. The save reads the completed state set
	 * by the toggle, which is how a repeating task gets moved forward.
	 */
	protected void completeTask() {
        taskDataFragment.taskData.toggleCompleted(getResources());
		saveTaskRecord();
		finishWithCurrentTask();
	}
	
	/**
	 * A record id below 0 means the task was never saved, so there is nothing to delete and close
	 * gets -1. Otherwise the id is captured before deleteSelf, the data fragment is removed, and
	 * close reports the deleted id.
	 */
	private void deleteTask() {

        if (taskDataFragment.taskData.getRecordId() > -1) {
            int recordId = taskDataFragment.taskData.getRecordId();
            taskDataFragment.taskData.deleteSelf(getActivity());

            // don't need to keep the fragment around
            getParentFragmentManager().beginTransaction().remove(taskDataFragment).commit();
			Toast.makeText(getActivity(), getString(StringResIds.task_deleted), Toast.LENGTH_SHORT).show();
			close(recordId);			
		} else {
			Toast.makeText(getActivity(), getString(StringResIds.task_delete_failed), Toast.LENGTH_SHORT).show();
			close(-1);
		}
	}

	/**
	 * Closes with the current record id, or with -1 when there is no data fragment or no task yet,
	 * so close gets a value even before loading has finished.
	 */
	protected void finishWithCurrentTask() {
		int recordId = -1;
		if (taskDataFragment != null)
		{
			if (taskDataFragment.taskData != null)
			{
				recordId = taskDataFragment.taskData.getRecordId();
			}
		}
		close(recordId);
	}
	
	/**
	 * Prefers the host callback. Without one, it starts TaskDetailActivity with ACTION_EDIT on the
	 * task's content URI; for example, record 42 gives the tasks URI with 42 appended as its id.
	 */
	protected void openInEditView(int recordId) {

        if (listener != null) {
            listener.onEdit(recordId);
        } else {
            // replacing fragment with a sub activity
            Log.w(TAG, "openInEditView: Warning: callback is null, using intent, id = " + recordId);
            Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.setData(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, recordId));
            startActivity(intent);
        }
	}

    /**
     * With a listener, the host decides what to do with recordId. Without one, the data fragment
     * is removed and this fragment dismisses itself.
     */
    protected void close(int recordId) {
        if (listener != null) {
            listener.onClose(recordId);
		} else {
            Log.w(TAG, "close: No fragment listener found.");
            // don't need the fragment anymore
            getParentFragmentManager().beginTransaction().remove(taskDataFragment).commit();
            dismiss();
		}
	}
	
	/**
	 * Saves the task and, for a completed task with a repeat date, sets up the next occurrence.
	 * The next occurrence keeps the original start-to-due span: start 1000, due 5000 and repeat
	 * date 9000 give due 9000 and start 5000. With reuseRepeatingTask, the same record is moved
	 * forward and reset to not started. Otherwise a copy is saved as the next occurrence, and once
	 * that save succeeds the completed record loses its repeat rule.
	 */
	protected void saveTaskRecord() {
        long originalId = taskDataFragment.taskData.getRecordId();
        long completed = taskDataFragment.taskData.getCompleted();
        if (completed > 0) {
			// check if needs duplicating
            Long dueDate = taskDataFragment.taskData.getRepeatDate();
			long duration = 0;
			// check if there is a duration
            if (taskDataFragment.taskData.getStartDate() > 0 && taskDataFragment.taskData.getDueDate() > 0) {
                duration = taskDataFragment.taskData.getDueDate() - taskDataFragment.taskData.getStartDate();
                // A due date before the start date would give a negative span. It is clamped to 0,
                // so the new start then equals the new due date.
                duration = Math.max(duration, 0);

            }
			// A repeat date of 0 or less means there is no next occurrence, and the task is simply
			// saved as completed.
			if (dueDate > 0) {
				if (reuseRepeatingTask) {
                    taskDataFragment.taskData.setDueDate(dueDate);
                    if (taskDataFragment.taskData.getStartDate() > 0) {
                        taskDataFragment.taskData.setStartDate(dueDate
                                - duration);
                    }

                    // Clearing the completed time and setting the status back to not started turns
                    // the finished record into an open task at its new dates.
                    taskDataFragment.taskData.setCompleted(getResources(), 0L, false);
                    taskDataFragment.taskData.setStatus(getResources(), getString(StringResIds.task_status_not_started));
                } else {
                    TaskObject newTask = taskDataFragment.taskData.copy(getResources());
                    newTask.setDueDate(dueDate);
                    if (newTask.getStartDate() > 0)
                    {
                        newTask.setStartDate(dueDate - duration);
                    }

					// reset the completed date
					newTask.setCompleted(getResources(), 0L, false);
					newTask.setStatus(getResources(), getString(StringResIds.task_status_not_started));

                    // The copy keeps the alarm text only when getAlarmType on the completed task
                    // is 2 or more.
                    if (taskDataFragment.taskData.getAlarmType() < 2) {
                        newTask.setAlarm("");
                    }

					long newId = newTask.save(getActivity());
					// A result of -1 marks a failed save. In that case the completed record keeps
					// its repeat rule.
					if (newId == -1) {
                        Log.e(TAG, "saveTaskRecord: Error: Failed to create new repeating task record.");
                    } else {
						// clear the repeat rule on the completed instance
                        taskDataFragment.taskData.setRepeatString("");
					}
				}
			}
		}

        // The current record, whether completed or moved forward, is saved on every path. A -1
        // result is logged and no toast is shown. Otherwise the toast says added when the id was
        // -1 before saving, and updated when it was not.
        if (taskDataFragment.taskData.save(getActivity()) == -1) {
            Log.e(TAG, "saveTaskRecord: Error: Failed to save task record.");
        } else {
			// task saved successfully.
			String task_saved = null;
            if (originalId == -1) {
                task_saved = getString(StringResIds.task_add_successful_dialog) + " ( "
                        + taskDataFragment.taskData.getTitle() + " )";
            } else {
                task_saved = getString(StringResIds.task_update_successful_dialog) + " ( "
                        + taskDataFragment.taskData.getTitle() + " )";
            }
			Toast.makeText(getActivity(), task_saved, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * In dialog mode the context menu is opened on the Dialog, which owns the actions button. When
	 * embedded, the activity opens it, after closing any context menu already showing.
	 */
	private void openActionMenu() {
        Dialog thisDialog = getDialog();
        if (thisDialog != null) {
            thisDialog.openContextMenu(rootView.findViewById(ViewResIds.actions_button));
        } else {
            // not shown as a dialog, open the menu through the activity
            getActivity().closeContextMenu();
            getActivity().openContextMenu(rootView.findViewById(ViewResIds.actions_button));
        }
	}

    /**
     * Sends the actions button to the context menu, and the other buttons to edit, complete or
     * close. Edit opens the editor and then closes. Complete on an uncompleted task either
     * prompts, leaving the viewer open until the user confirms, or completes at once, which closes
     * by itself, so the final close is skipped. Complete on a task whose completed time is already
     * nonzero just closes. Unknown ids are logged and ignored.
     */
    @Override
    public void onClick(View v) {
        boolean finishWithTaskAlreadyHandled = false;
        int id = v.getId();

        if (id == ViewResIds.actions_button)
        {
            openActionMenu();
        } else
        {
            if (id == ViewResIds.edit_image_button || id == ViewResIds.edit_button) {
                openInEditView(taskDataFragment.taskData.getRecordId());
            } else if (id == ViewResIds.complete_image_button || id == ViewResIds.complete_button) {
                // complete the current task
                if (taskDataFragment.taskData.getCompleted() == 0) {
                    if (PrefUtils.readBooleanPref(AppPreferences.getDefault(getActivity()), "pref_prompt_comp_task", false)) {
                        toggleCompletedStatusPrompt();
                        // prevent finish from closing task view
                        finishWithTaskAlreadyHandled = true;
                    } else {
                        // complete the task and update it accordingly
                        completeTask();
                        // finishWithCurrentTask is called when task is completed
                        finishWithTaskAlreadyHandled = true;
                    }
                }
            } else if (id != ViewResIds.close_image_button && id != ViewResIds.close_button)
            {
                Log.e(TAG, "Unknown button pressed (" + getClass().toString() + ")!");
                return;
            }
            if (!finishWithTaskAlreadyHandled) {
                finishWithCurrentTask();
            }
        }
    }

    /**
     * For the actions button, builds the menu with ids that onContextItemSelected handles. The
     * subtask items depend on the task. A task with a parent id above 0 gets change-parent and
     * detach. A top-level task gets add-subtask once its task id is above 0, and make-subtask only
     * while it has no children. For the created or modified row, no items are added.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

        taskDataFragment.taskData.setNoChildren(0); // assume on error that there are no children
		
		int id = v.getId();

		if (id == ViewResIds.modified_row || id == ViewResIds.created_row) {
			// Flipping the static flag and redrawing gives the long-press its effect; the empty
			// menu that results is what the framework receives.
			showTimestamps = !showTimestamps;

			updateFields();
		} else if (id == ViewResIds.actions_button) {
			menu.setHeaderTitle(getString(StringResIds.context_menu_title)
                    + " (" + taskDataFragment.taskData.getTitle() + ")");
			menu.add(Menu.NONE, 240, Menu.NONE,
					getString(StringResIds.context_menu_complete));
			menu.add(Menu.NONE, 227, Menu.NONE,
					getString(StringResIds.context_menu_share));
			menu.add(Menu.NONE, 220, Menu.NONE,
					getString(StringResIds.context_menu_edit));
			menu.add(Menu.NONE, 230, Menu.NONE,
					getString(StringResIds.context_menu_delete));

            menu.add(0, 70895, 0, getString(StringResIds.context_menu_toggle_bottom_toolbar));
            if (taskDataFragment != null)
            {
                if (taskDataFragment.taskData != null)
                {
                    if (taskDataFragment.taskData.getParentTaskId() > 0) {
                        // is a subtask
                        menu.add(0, 70920, 0, getString(StringResIds.context_menu_change_parent));

                        menu.add(0, 70910, 0, getString(StringResIds.context_menu_detach_subtask));
                    } else {
                        // is a parent, check if the record ID is saved
                        if (taskDataFragment.taskData.getTaskId() > 0) {
                            // can't be a subtask until it is saved.
                            menu.add(0, 70900, 0, getString(StringResIds.context_menu_add_subtask));
                        }
                        if (!taskDataFragment.taskData.hasChildren(getActivity())) {
                            menu.add(0, 70930, 0, getString(StringResIds.context_menu_make_subtask));
                        }
                    }
                }
            }

            menu.add(Menu.NONE, 295, Menu.NONE, getString(StringResIds.context_menu_send_feedback));
            menu.add(Menu.NONE, 290, Menu.NONE, getString(StringResIds.context_menu_open_manual));
            menu.add(Menu.NONE, 299, Menu.NONE, getString(StringResIds.context_menu_about));
			menu.add(Menu.NONE, 810, Menu.NONE,
					getString(StringResIds.context_menu_close));
		}

	}

    /**
     * Builds the window used when shown as a dialog, with the current theme. The menu key opens
     * the actions context menu instead of an options panel. Menu selections the Dialog does not
     * consume go to this fragment's options or context handler, chosen by feature id; any other
     * feature returns false.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), TaskManagerUtilities.getCurrentThemeColorId(getActivity())) {
            @Override
            public boolean onCreateOptionsMenu(Menu menu) {
                openContextMenu(findViewById(ViewResIds.actions_button));
                return true;
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                if (!super.onMenuItemSelected(featureId, item)) {
                    switch (featureId) {
                        case Window.FEATURE_OPTIONS_PANEL:
                            return TaskScreenFragment.this.onOptionsItemSelected(item);

                        case Window.FEATURE_CONTEXT_MENU:
                            return TaskScreenFragment.this.onContextItemSelected(item);
                    }
                } else {
                    return true;
                }

                return false;
            }

        };
        return dialog;
    }

    /**
     * Hides the four subtask items, then shows the ones that apply, using the same parent, task-id
     * and children rules as onCreateContextMenu. Any exception is logged, and items keep whatever
     * visibility they had reached.
     */
    private void updateTaskViewToolbar()
	{
		// update toolbar menu, hide or show menu items based on the task's parent and children
		try
		{
            toolbar.getMenu().findItem(ViewResIds.menu_add_subtask).setVisible(false);
			toolbar.getMenu().findItem(ViewResIds.menu_make_subtask).setVisible(false);
            toolbar.getMenu().findItem(ViewResIds.menu_change_parent).setVisible(false);
			toolbar.getMenu().findItem(ViewResIds.menu_detach_subtask).setVisible(false);
			// show based on context
			if (taskDataFragment != null)
			{
				if (taskDataFragment.taskData != null) {

					if (taskDataFragment.taskData.getParentTaskId() > 0L) {
                        // is a subtask
						toolbar.getMenu().findItem(ViewResIds.menu_change_parent).setVisible(true);
						toolbar.getMenu().findItem(ViewResIds.menu_detach_subtask).setVisible(true);
                    } else
                    {
                        // is a parent, check if the record ID is saved
                        if (taskDataFragment.taskData.getTaskId() > 0) {
                            // can't be a subtask until it is saved.
                            toolbar.getMenu().findItem(ViewResIds.menu_add_subtask).setVisible(true);
                        }
                        if (!taskDataFragment.taskData.hasChildren(getActivity())) {
                            toolbar.getMenu().findItem(ViewResIds.menu_make_subtask).setVisible(true);
                        }
					}
				}
			}
		} catch (Exception e)
		{
			Log.e(TAG, "updateTaskViewToolbar: Error updating toolbar menu:" + e);
		}
	}
	
    /**
     * Hides each row whose text is empty, plus a few rows with zero-like text, and shows the rest,
     * so visibility follows the text updateFields has just set. Completion then drives the
     * complete buttons: shown while the completed time is 0, hidden after. The close button is
     * hidden when the secondary button is not GONE.
     */
    private void updateFieldVisibility() {
        // only show fields with values and hide the others.
        if (goalText.getText().equals("")) {
            goalRow.setVisibility(View.GONE);
        } else {
            goalRow.setVisibility(View.VISIBLE);
        }
        if (categoryText.getText().equals("")) {
            categoryRow.setVisibility(View.GONE);
        } else {
            categoryRow.setVisibility(View.VISIBLE);
        }
        if (contextText.getText().equals("")) {
            contextRow.setVisibility(View.GONE);
        } else {
            contextRow.setVisibility(View.VISIBLE);
        }
        // "0.0%" counts as empty; a completion fraction of exactly 0 produces that string.
        if (percentText.getText().equals("0.0%") || percentText.getText().equals("")) {
            percentRow.setVisibility(View.GONE);
        } else {
            percentRow.setVisibility(View.VISIBLE);
        }
        if (totalWorkText.getText().equals("0.0") || totalWorkText.getText().equals("")) {
            totalWorkRow.setVisibility(View.GONE);
        } else {
            totalWorkRow.setVisibility(View.VISIBLE);
        }
        if (actualWorkText.getText().equals("0.0") || actualWorkText.getText().equals("")) {
            actualWorkRow.setVisibility(View.GONE);
        } else {
            actualWorkRow.setVisibility(View.VISIBLE);
        }
        if (startDateText.getText().equals("")) {
            startDateRow.setVisibility(View.GONE);
        } else {
            startDateRow.setVisibility(View.VISIBLE);
        }
        if (dueDateText.getText().equals("")) {
            dueDateRow.setVisibility(View.GONE);
        } else {
            dueDateRow.setVisibility(View.VISIBLE);
        }
        if (completionDateText.getText().equals("")) {
            completionDateRow.setVisibility(View.GONE);
        } else {
            completionDateRow.setVisibility(View.VISIBLE);
        }
        if (alarmText.getText().equals("")) {
            alarmRow.setVisibility(View.GONE);
        } else {
            alarmRow.setVisibility(View.VISIBLE);
        }
        // A repeat text equal to the localized "none" string is treated as no repeat and hides the
        // row.
        if (repeatText.getText().equals("") || repeatText.getText().equals(getString(StringResIds.text_none))) {
            repeatRow.setVisibility(View.GONE);
        } else {
            repeatRow.setVisibility(View.VISIBLE);
        }
        if (locationText.getText().equals("")) {
            locationRow.setVisibility(View.GONE);
        } else {
            locationRow.setVisibility(View.VISIBLE);
        }
        if (contactText.getText().equals("")) {
            contactRow.setVisibility(View.GONE);
        } else {
            contactRow.setVisibility(View.VISIBLE);
        }
        if (notesText.getText().equals("")) {
            notesLayout.setVisibility(View.GONE);
        } else {
            notesLayout.setVisibility(View.VISIBLE);
        }
        if (tagsText.getText().equals("")) {
            tagsRow.setVisibility(View.GONE);
        } else {
            tagsRow.setVisibility(View.VISIBLE);
        }
        if (createdDateText.getText().equals("")) {
            createdRow.setVisibility(View.GONE);
        } else {
            createdRow.setVisibility(View.VISIBLE);
        }
        if (modifiedDateText.getText().equals("")) {
            modifiedRow.setVisibility(View.GONE);
        } else {
            modifiedRow.setVisibility(View.VISIBLE);
        }
        if (taskIdText.getText().equals("")) {
            taskIdRow.setVisibility(View.GONE);
        } else {
            taskIdRow.setVisibility(View.VISIBLE);
        }
        if (parentTaskIdText.getText().equals("")) {
            parentTaskIdRow.setVisibility(View.GONE);
        } else {
            parentTaskIdRow.setVisibility(View.VISIBLE);
        }
        // update the bottom menu
        if (taskDataFragment.taskData.getCompleted() == 0) {
            if (tertiaryButton != null) {
                tertiaryButton.setVisibility(View.VISIBLE);
            }
            if (navButton != null) {
                navButton.setVisibility(View.VISIBLE);
            }
            if (secondaryButton != null && secondaryButton.getVisibility() != View.GONE)
            {
                if (primaryButton != null) {
                    primaryButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (navButton != null) {
                navButton.setVisibility(View.GONE);
            }
            if (tertiaryButton != null) {
                tertiaryButton.setVisibility(View.GONE);
            }
        }

        displayChildren();
    }

    /**
     * Lists the subtasks of a saved top-level task, meaning parent id 0 and task id nonzero. For
     * any other task, or when there are no children, the section stays hidden. Each call clears
     * the old list first, so repeated updates do not add duplicate entries.
     */
    protected void displayChildren()
    {
        // hide by default
        subtaskContainer.setVisibility(View.GONE);

        if (taskDataFragment.taskData != null) {
            if (taskDataFragment.taskData.getParentTaskId() == 0 && taskDataFragment.taskData.getTaskId() != 0) {
                // this is a parent, so should check for children
                String[] params = new String[1];
                params[0] = String.valueOf(taskDataFragment.taskData.getTaskId());

                // get sort order from preferences
                SharedPreferences sharedPref = AppPreferences.getDefault(getActivity());
                // The sort order is a raw ORDER BY clause from preferences. The default sorts by
                // upper-cased title, then priority, then due date.
                String sortOption = PrefUtils.readStringPref(sharedPref,
                        "task_view_sub_order_pref",
                        "upper(title) ASC, priority ASC, due_date ASC");

                try {
                    // remove previously listed children
                    childrenContainer.removeAllViews();

                    // The query below casts parent_task_id to INTEGER so the stored parent id
                    // compares as a number against the task id passed as the single parameter.
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // run a query to get the children
                    Cursor cursor = getActivity().getContentResolver().query(TaskContract.TasksTable.tasksUri,
                            TaskContract.columns, "CAST(parent_task_id as INTEGER)=?", params, sortOption);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            // one or more child records found, show the section
                            subtaskContainer.setVisibility(View.VISIBLE);

                            // add one line per child task
                            do {
                                // load the child task from the cursor
                                TaskObject taskClone = new TaskObject();
                                taskClone.loadFromCursor(getActivity().getResources(), cursor);

                                TextView textView;

                                textView = new TextView(getActivity());
                                // Each child is shown as one line: a bullet, then the child's
                                // title.
                                textView.setText("\u2022 " + taskClone.getTitle());
                                textView.setTextAppearance(getActivity(), StyleResIds.subtask_text);
                                // Completed children get a strikethrough over the whole line,
                                // bullet included. The text is set again as SPANNABLE first so it
                                // can be cast to Spannable.
                                if (taskClone.getCompleted() > 0)
                                {
                                    // strike thru
                                    textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
                                    Spannable spannable = (Spannable)textView.getText();
                                    spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                childrenContainer.addView(textView, layoutParams);

                            } while (cursor.moveToNext());

                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "displayChildren: Error displaying children: " + e);
                }

            }
        }
    }

    /**
     * Only the split layout shows or hides its bottom button row from hideBottomButtons. In the
     * full layout the row stays as inflated.
     */
    private void updateBottomButtonRow()
    {
        if (layoutMode == 3)
        {
            View aView = rootView.findViewById(ViewResIds.bottom_button_row);
            if (aView != null)
            {
                aView.setVisibility(hideBottomButtons?View.GONE:View.VISIBLE);
            }
        }
    }

    /**
     * Shows the contact button only when the trimmed contact text names a contact that
     * ContactsUtilities resolves to an id other than -1. Tapping the button opens that contact
     * through ACTION_VIEW. The button is hidden again at the start of each call, so clearing the
     * contact hides it. A failure to start the viewer is logged.
     */
    private void setContactButtonPlaceholder() {
        View button = rootView.findViewById(ViewResIds.contact_button);
        if (button != null) {
            button.setVisibility(View.GONE);

            if (contactText != null) {
                String name = contactText.getText().toString().trim();
                if (!name.equals("")) {
                    final long contactId = ContactsUtilities.getContactIdByName(getActivity(), name);
                    if (contactId != -1)
                    {
                        // include a visible button for the user to open the contact
                        button.setVisibility(View.VISIBLE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "updateContactButton:onClick: Error opening intenet: " + e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Lets each field label be renamed through a pref_fld_name_ preference, falling back to the
     * built-in string. The created, modified and id labels are not set here.
     */
    protected void setFieldLabels(final View view)
    {
        setTextViewText(view, ViewResIds.title_label, "pref_fld_name_title", getString(StringResIds.field_label_title));
        setTextViewText(view, ViewResIds.status_label, "pref_fld_name_status", getString(StringResIds.field_label_completed));
        setTextViewText(view, ViewResIds.start_date_label, "pref_fld_name_start_date", getString(StringResIds.field_label_start_date));
        setTextViewText(view, ViewResIds.due_date_label, "pref_fld_name_due_date", getString(StringResIds.field_label_due_date));
        setTextViewText(view, ViewResIds.completion_date_label, "pref_fld_name_completion_date", getString(StringResIds.field_label_completion_date));
        setTextViewText(view, ViewResIds.priority_label, "pref_fld_name_priority", getString(StringResIds.field_label_priority));

        setTextViewText(view, ViewResIds.goal_label, "pref_fld_name_goal", getString(StringResIds.field_label_goal));
        setTextViewText(view, ViewResIds.category_label, "pref_fld_name_category", getString(StringResIds.field_label_category));
        setTextViewText(view, ViewResIds.context_label, "pref_fld_name_context", getString(StringResIds.field_label_context));
        setTextViewText(view, ViewResIds.tags_label, "pref_fld_name_tags", getString(StringResIds.field_label_tags));

        setTextViewText(view, ViewResIds.location_label, "pref_fld_name_location", getString(StringResIds.field_label_location));
        setTextViewText(view, ViewResIds.contact_label, "pref_fld_name_contact", getString(StringResIds.field_label_contact));
        setTextViewText(view, ViewResIds.alarm_label, "pref_fld_name_alarm", getString(StringResIds.field_label_alarm));
        setTextViewText(view, ViewResIds.repeat_label, "pref_fld_name_repeat", getString(StringResIds.field_label_repeat));

        setTextViewText(view, ViewResIds.percent_completed_label, "pref_fld_name_per_comp", getString(StringResIds.field_label_percent_completed));
        setTextViewText(view, ViewResIds.total_work_label, "pref_fld_name_total_wrk", getString(StringResIds.field_label_work_minutes));
        setTextViewText(view, ViewResIds.actual_work_label, "pref_fld_name_actual_wrk", getString(StringResIds.field_label_actual_work_minutes));

        setTextViewText(view, ViewResIds.notes_label, "pref_fld_name_note", getString(StringResIds.field_label_notes));
    }

    /**
     * Runs on every return to the screen. Preferences come first, so the date formats now reach
     * the task data, since taskDataFragment is set by this point. updateFields then redraws from
     * the current data.
     */
    @Override
	public void onResume() {
        super.onResume();
		
		getPreferences();
        updateFields();
	}
	
	// Receives close and edit requests from this fragment
	public interface TaskViewerCallback {
		/**
		 * recordId is the task's id, or -1 when no task was loaded or the delete had nothing to
		 * remove.
		 */
		void onClose(int recordId);
        /**
         * Called with the record id of the task to open in the editor, before this viewer closes.
         */
        void onEdit(int recordId);
    }

}
