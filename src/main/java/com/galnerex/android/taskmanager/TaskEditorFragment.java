/*
 * Keeps a form of text fields, a priority spinner and value buttons in step with the task held by
 * the retained data fragment, through two one-way copies: updateFields writes the task into the
 * controls, and storeFields reads the typed text back. Every picker callback runs storeFields,
 * then its own setter, then updateFields, so text typed before a picker opened survives the
 * refresh that follows. The fieldsLoaded flag orders these copies: nothing is read back until a
 * full updateFields has run, so the empty controls of a fresh view never overwrite the task.
 */
package com.galnerex.android.taskmanager;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.R;
import app.dialog.AlarmPickerDialog;
import app.dialog.RepeatTaskPickerDialog;
import app.dialog.SeekBarPickerDialog;
import app.dialog.TaskPickerDialog;
import app.dialog.TimeAndDatePickerDialog;
import app.model2.AlarmData;
import app.model2.DateRepeater;
import app.model2.TaskObject;
import app.res.DrawableResIds;
import app.res.PrimaryResourceIds;
import app.res.StringResIds;
import app.res.ViewResIds;
import app.util.TaskManagerUtilities;

/**
 * Edits one task, or fills in a new one. An editor is a TaskScreenFragment: the task comes from the
 * same retained TaskDataFragment ("taskData"), loaded in mode 0 (edit the record named by
 * TASK_RECORD_ID) or mode 1 (insert a new task built from the defaults and the arguments), and it
 * closes through the same TaskViewerCallback. Text fields are copied into the task on save and on
 * pause; the pickers write into the task as soon as a value is picked. Save stores the task with
 * saveTaskRecord (TaskObject.save) and closes; Cancel closes without saving.
 */
public class TaskEditorFragment extends TaskScreenFragment {
    /**
     * Tag for the Log calls in setWindowTitle and onClick.
     */
    private static final String TAG = "TaskEditorFragment";

    /**
     * Each text field maps to one task setter in storeFields; the status field is the only one
     * written back conditionally.
     */
    private EditText titleEdit;
    private EditText statusEdit;
    private EditText goalEdit;
    private EditText categoryEdit;
    private EditText contextEdit;
    private EditText locationEdit;
    private EditText contactEdit;
    private EditText tagsEdit;
    private EditText notesEdit;
    /**
     * The spinner position is the priority value itself: setSelection(getPriority()) fills it and
     * setPriority(position) reads it back.
     */
    private Spinner prioritySpinner;

    /**
     * The buttons only display values; each one opens a picker through onClick, and the picker's
     * callback writes the task and relabels the buttons.
     */
    private Button startDateButton;
    private Button dueDateButton;
    private Button completionDateButton;
    private Button alarmButton;
    private Button repeatButton;
    private Button percentButton;
    private Button totalWorkButton;
    private Button actualWorkButton;
    private Button parentButton;

    /**
     * Set once updateFields has filled the controls; until then storeFields leaves the task alone.
     */
    private boolean fieldsLoaded = false;

    /**
     * Opens the stored record for editing.
     */
    public static TaskEditorFragment newInstance(long recordId) {
        TaskEditorFragment fragment = new TaskEditorFragment();
        Bundle args = new Bundle();
        // The record id is the only argument, and its presence is what makes onCreate choose mode
        // 0.
        args.putLong(TASK_RECORD_ID, recordId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a new task. The values go under the keys TaskDataFragment.createTaskData reads; a
     * parent id of 0 or less, a null text, a time of 0 and an invalid widget id (0) are left out
     * there.
     */
    public static TaskEditorFragment newInstanceWithDefaults(long parentId, int appWidgetId, String subject,
                                                             String text, long startTime, long dueTime) {
        TaskEditorFragment fragment = new TaskEditorFragment();
        Bundle args = new Bundle();
        // No TASK_RECORD_ID is put here, so onCreate chooses mode 1 (insert).
        args.putLong("TASK_PARENT_ID", parentId);
        // Only the widget id is conditional; the other values are always put, even when null or 0.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }
        args.putString(Intent.EXTRA_SUBJECT, subject);
        args.putString(Intent.EXTRA_TEXT, text);
        args.putLong("START_TIME", startTime);
        args.putLong("END_TIME", dueTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A record id in the arguments means edit (0), none means insert (1).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getLong falls back to -1 when the key is missing, giving mode 1; any stored id of 0 or
        // more gives mode 0 (id 42 gives 0). Null arguments also give mode 1.
        taskDataLoadMode = ((args != null) && (args.getLong(TASK_RECORD_ID, -1) > -1)) ? 0 : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_editor, container, false);
        // rootView must be set before setWindowTitle, which looks up its views through it.
        this.rootView = view;
        // A recreated view has empty controls, so the flag drops until updateFields refills them;
        // otherwise a pause before that would copy blanks into the task.
        fieldsLoaded = false;

        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        statusEdit = (EditText) view.findViewById(R.id.status_edit);
        goalEdit = (EditText) view.findViewById(R.id.goal_edit);
        categoryEdit = (EditText) view.findViewById(R.id.category_edit);
        contextEdit = (EditText) view.findViewById(R.id.context_edit);
        locationEdit = (EditText) view.findViewById(R.id.location_edit);
        contactEdit = (EditText) view.findViewById(R.id.contact_edit);
        tagsEdit = (EditText) view.findViewById(R.id.tags_edit);
        notesEdit = (EditText) view.findViewById(R.id.notes_edit);
        prioritySpinner = (Spinner) view.findViewById(R.id.priority_spinner);

        startDateButton = (Button) view.findViewById(R.id.start_date_button);
        dueDateButton = (Button) view.findViewById(R.id.due_date_button);
        completionDateButton = (Button) view.findViewById(R.id.completion_date_button);
        alarmButton = (Button) view.findViewById(R.id.alarm_button);
        repeatButton = (Button) view.findViewById(R.id.repeat_button);
        percentButton = (Button) view.findViewById(R.id.percent_completed_button);
        totalWorkButton = (Button) view.findViewById(R.id.total_work_button);
        actualWorkButton = (Button) view.findViewById(R.id.actual_work_button);
        parentButton = (Button) view.findViewById(R.id.parent_task_button);

        // The fragment itself is the listener; onClick tells the buttons apart by view id.
        startDateButton.setOnClickListener(this);
        dueDateButton.setOnClickListener(this);
        completionDateButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        percentButton.setOnClickListener(this);
        totalWorkButton.setOnClickListener(this);
        actualWorkButton.setOnClickListener(this);
        parentButton.setOnClickListener(this);
        view.findViewById(R.id.save_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        // Reads taskDataLoadMode, which onCreate has already set by the time the view is built.
        setWindowTitle();
        setFieldLabels(view);
        return view;
    }

    @Override
    protected void setWindowTitle() {
        // Any failure here, such as a missing view or a failed cast, is logged rather than thrown,
        // so the editor still opens.
        try {
            TextView titleView = (TextView) rootView.findViewById(ViewResIds.window_title);
            // Mode 0 shows the edit title; mode 1 shows the new-task title.
            titleView.setText(getString((taskDataLoadMode == 0) ? PrimaryResourceIds.edit_task : PrimaryResourceIds.title_activity_task_new));
            ImageView windowIconView = (ImageView) rootView.findViewById(ViewResIds.window_icon);
            windowIconView.setImageResource(DrawableResIds.task_viewer_icon);
        } catch (Exception e) {
            Log.e(TAG, "setWindowTitle: Error updating title: " + e);
        }
    }

    /**
     * Fills every control from the task. The priority names depend on the priority system, which
     * getPreferences has read by the time this runs from onResume.
     */
    @Override
    protected void updateFields() {
        // Returns without effect while the task or the views are missing, so it can be called at
        // any point in the lifecycle.
        if (taskDataFragment == null || taskDataFragment.taskData == null || titleEdit == null) {
            return;
        }
        TaskObject task = taskDataFragment.taskData;

        titleEdit.setText(task.getTitle());
        statusEdit.setText(task.getStatus());
        goalEdit.setText(task.getGoal());
        categoryEdit.setText(task.getCategory());
        contextEdit.setText(task.getContext());
        locationEdit.setText(task.getLocation());
        contactEdit.setText(task.getContacts());
        tagsEdit.setText(task.getTags());
        notesEdit.setText(task.getDescription());

        // The adapter is rebuilt on every call, so the names follow the current prioritySystem.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                TaskManagerUtilities.getThemeNames(getResources(), prioritySystem));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(adapter);
        // The stored priority is used directly as the position in the names list.
        prioritySpinner.setSelection(task.getPriority());

        // Empty or missing values show the "none" text instead of a blank button.
        startDateButton.setText(valueOrNone(task.getStartDateTime()));
        dueDateButton.setText(valueOrNone(task.getDueDateTime()));
        completionDateButton.setText(valueOrNone(task.getCompletedText()));
        alarmButton.setText(valueOrNone(task.getAlarmText(getActivity())));
        repeatButton.setText(valueOrNone(task.getRepeatText(getResources())));
        // The fraction is scaled and rounded: 0.333 shows as 33%.
        percentButton.setText(Math.round(100 * task.getPercentCompleted()) + "%");
        totalWorkButton.setText(valueOrNone(workText(task.getTotalWork())));
        actualWorkButton.setText(valueOrNone(workText(task.getActualWork())));
        // A parent id of 0 or less counts as no parent.
        parentButton.setText(valueOrNone((task.getParentTaskId() > 0) ? Long.toString(task.getParentTaskId()) : ""));
        // Set last, only after every control has been filled.
        fieldsLoaded = true;
    }

    /**
     * Copies the text fields and the priority into the task. The status is set only when it was
     * changed, because setStatus also moves the percentage and the completion date.
     */
    private void storeFields() {
        // Besides the guards of updateFields, this also waits for fieldsLoaded.
        if (!fieldsLoaded || taskDataFragment == null || taskDataFragment.taskData == null || titleEdit == null) {
            return;
        }
        TaskObject task = taskDataFragment.taskData;

        // getText().toString() gives an empty string for a cleared field, so the setters receive
        // "" rather than null.
        task.setTitle(titleEdit.getText().toString());
        task.setGoal(goalEdit.getText().toString());
        task.setCategory(categoryEdit.getText().toString());
        task.setContext(contextEdit.getText().toString());
        task.setLocation(locationEdit.getText().toString());
        task.setContacts(contactEdit.getText().toString());
        task.setTags(tagsEdit.getText().toString());
        task.setDescription(notesEdit.getText().toString());
        String status = statusEdit.getText().toString();
        if (!status.equals(task.getStatus())) {
            task.setStatus(getResources(), status);
        }
        // With nothing selected the position is -1, and the stored priority is kept.
        if (prioritySpinner.getSelectedItemPosition() >= 0) {
            task.setPriority(prioritySpinner.getSelectedItemPosition());
        }
    }

    private String valueOrNone(String value) {
        // Both null and "" map to the "none" text.
        return ((value == null) || value.equals("")) ? getString(StringResIds.text_none) : value;
    }

    /**
     * Hours and minutes in the viewer's form: 5,400,000 ms gives "1 hour 30 minutes".
     */
    private String workText(long work) {
        // Integer division drops the remainders: 59,999 ms gives 59 s, 0 hours and 0 minutes, so
        // the text is empty and the button shows "none".
        long temp = work / 1000;
        long hours = temp / 3600;
        long minutes = (temp - (hours * 3600)) / 60;
        String display = "";
        if (hours > 0) {
            display += hours + " " + getString(StringResIds.text_hour) + " ";
        }
        if (minutes > 0) {
            display += minutes + " " + getString(StringResIds.text_minute);
        }
        // trim removes the trailing space when there are hours but no minutes: 3,600,000 ms gives
        // "1 hour ".
        return display.trim();
    }

    private int themeColorId() {
        // Every picker dialog opened by this editor is themed with this colour.
        return TaskManagerUtilities.getCurrentThemeColorId(getActivity());
    }

    /**
     * field: 0 start date, 1 due date, 2 completion date. Clear in the picker gives 0, which
     * removes the date.
     */
    private void openDatePicker(final int field) {
        final TaskObject task = taskDataFragment.taskData;
        // Any field value other than 0 or 1 is treated as the completion date.
        long current = (field == 0) ? task.getStartDate() : (field == 1) ? task.getDueDate() : task.getCompleted();
        TimeAndDatePickerDialog.OnPickListener listener = new TimeAndDatePickerDialog.OnPickListener() {
            @Override
            public void onPick(Long date) {
                // Typed text is stored first because the updateFields below would otherwise
                // replace it with the task's old values.
                storeFields();
                if (field == 0) {
                    task.setStartDate(date);
                } else if (field == 1) {
                    task.setDueDate(date);
                } else {
                    // The completion date goes through setCompleted, which also takes the
                    // resources, unlike the two other dates.
                    task.setCompleted(getResources(), date, false);
                }
                updateFields();
            }
        };
        // The picker starts at the stored date, or at the current time when the date is 0 or less.
        new TimeAndDatePickerDialog(getActivity(), themeColorId(), listener,
                (current > 0) ? current : System.currentTimeMillis()).show();
    }

    private void openAlarmPicker() {
        AlarmPickerDialog.OnAlarmSetListener listener = new AlarmPickerDialog.OnAlarmSetListener() {
            @Override
            public void onAlarmChanged(AlarmData alarm) {
                storeFields();
                // The picked alarm replaces the task's alarm object as a whole.
                taskDataFragment.taskData.setAlarmObject(alarm);
                updateFields();
            }
        };
        new AlarmPickerDialog(getActivity(), themeColorId(), listener, taskDataFragment.taskData.getAlarm()).show();
    }

    private void openRepeatPicker() {
        RepeatTaskPickerDialog.RepeatTaskListener listener = new RepeatTaskPickerDialog.RepeatTaskListener() {
            @Override
            public void onSettingsChanged(DateRepeater newSettings) {
                storeFields();
                taskDataFragment.taskData.setRepeat(getResources(), newSettings);
                updateFields();
            }
        };
        RepeatTaskPickerDialog dialog = new RepeatTaskPickerDialog(getActivity(), themeColorId(), listener,
                taskDataFragment.taskData.getRepeat());
        // The dialog gets the date format preferences so its dates read like the rest of the
        // screen.
        dialog.setTimeDateSettings(dateFormatPrefs);
        dialog.show();
    }

    private void openPercentPicker() {
        SeekBarPickerDialog.SeekValuesListener listener = new SeekBarPickerDialog.SeekValuesListener() {
            @Override
            public void onValuesChanged(int[] values) {
                storeFields();
                // The slider's 0 to 100 maps to a fraction: 75 gives 0.75.
                taskDataFragment.taskData.setPercentCompleted(getResources(), values[0] / 100.0D);
                updateFields();
            }
        };
        // Rounding back to the slider: a stored 0.755 opens at 76.
        int percent = (int) Math.round(100 * taskDataFragment.taskData.getPercentCompleted());
        new SeekBarPickerDialog(getActivity(), themeColorId(), listener,
                new String[]{getString(StringResIds.field_label_percent_completed)},
                new int[]{percent}, new int[]{100}).show();
    }

    /**
     * Work is picked as hours and minutes and held in milliseconds.
     */
    private void openWorkPicker(final boolean totalWork) {
        long work = totalWork ? taskDataFragment.taskData.getTotalWork() : taskDataFragment.taskData.getActualWork();
        // Milliseconds split into hours and minutes: 5,400,000 gives 1 hour and 30 minutes.
        int hours = (int) (work / 3600000L);
        int minutes = (int) ((work % 3600000L) / 60000L);
        SeekBarPickerDialog.SeekValuesListener listener = new SeekBarPickerDialog.SeekValuesListener() {
            @Override
            public void onValuesChanged(int[] values) {
                storeFields();
                // The inverse: 1 hour and 30 minutes gives (60 + 30) * 60,000 = 5,400,000 ms.
                // Seconds are dropped, so a stored 90,500 ms comes back as 60,000 ms once the
                // picker is confirmed.
                long newWork = ((values[0] * 60L) + values[1]) * 60000L;
                if (totalWork) {
                    taskDataFragment.taskData.setTotalWork(newWork);
                } else {
                    taskDataFragment.taskData.setActualWork(newWork);
                }
                updateFields();
            }
        };
        // The hour slider reaches at least 100, and further when the stored hours exceed that, so
        // a stored 150 hours still fits; minutes run up to 59.
        new SeekBarPickerDialog(getActivity(), themeColorId(), listener,
                new String[]{getString(StringResIds.text_hour), getString(StringResIds.text_minute)},
                new int[]{hours, minutes}, new int[]{Math.max(100, hours), 59}).show();
    }

    /**
     * The picker returns record ids; the parent link holds the parent's task id, as in
     * TaskActions.showChangeParentDialog.
     */
    private void openParentPicker() {
        TaskPickerDialog.TaskSelectedListener listener = new TaskPickerDialog.TaskSelectedListener() {
            @Override
            public void onTasksSelected(long[] ids) {
                // Only the first picked id is used; an empty pick or an id of 0 or less changes
                // nothing.
                if ((ids.length > 0) && (ids[0] > 0)) {
                    TaskObject parent = new TaskObject();
                    // The picked record is loaded, and the task changes only when the load returns
                    // a positive result; the parent's task id is stored, not its record id.
                    if (parent.loadById(getActivity(), (int) ids[0]) > 0) {
                        storeFields();
                        taskDataFragment.taskData.setParentTaskId(parent.getTaskId());
                        updateFields();
                    }
                }
            }
        };
        new TaskPickerDialog(getActivity(), themeColorId(), listener).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Until a task is loaded every button is ignored, Save and Cancel included.
        if (taskDataFragment == null || taskDataFragment.taskData == null) {
            Log.w(TAG, "onClick: no task loaded yet");
            return;
        }
        // Save copies the typed text first; without storeFields, anything typed since the last
        // picker callback would be lost from the stored record.
        if (id == R.id.save_button) {
            storeFields();
            saveTaskRecord();
            finishWithCurrentTask();
        } else if (id == R.id.cancel_button) {
            finishWithCurrentTask();
        } else if (id == R.id.start_date_button) {
            openDatePicker(0);
        } else if (id == R.id.due_date_button) {
            openDatePicker(1);
        } else if (id == R.id.completion_date_button) {
            openDatePicker(2);
        } else if (id == R.id.alarm_button) {
            openAlarmPicker();
        } else if (id == R.id.repeat_button) {
            openRepeatPicker();
        } else if (id == R.id.percent_completed_button) {
            openPercentPicker();
        } else if (id == R.id.total_work_button) {
            openWorkPicker(true);
        } else if (id == R.id.actual_work_button) {
            openWorkPicker(false);
        } else if (id == R.id.parent_task_button) {
            openParentPicker();
        }
    }

    /**
     * Keeps typed text in the retained task, so onResume's updateFields shows it again.
     */
    @Override
    public void onPause() {
        // Copies the text fields before the pause; the fieldsLoaded guard keeps this from writing
        // blanks when the view was never filled.
        storeFields();
        super.onPause();
    }
}
