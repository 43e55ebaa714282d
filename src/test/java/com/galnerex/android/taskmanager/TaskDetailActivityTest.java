/*
 * Drives TaskDetailActivity under Robolectric with each intent it can receive and checks what
 * reaches the task provider. The intents are insert from a widget's add icon, shared text,
 * shortcut creation, and edit or view of a task URI. start() builds the activity and drains the
 * main looper. The tests then find the editor or viewer fragment by its fragment-manager tag and
 * click its buttons as a user would. saved() stores a task through TaskObject, and load() finds
 * one by exact title and reloads it by id, so the assertions see the stored row.
 */
package com.galnerex.android.taskmanager;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.R;
import app.model2.TaskObject;
import app.res.ViewResIds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * TaskDetailActivity: the task window started by intents from widgets, other apps, shortcuts and
 * the window's own "add sub-task".
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {
    /**
     * The same application context that the activity and provider use; every save and query goes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addTaskFromWidgetPlus() {
        // The shadow creates a TaskWidget4x4 instance with the given layout and returns its
        // inflated view, playing the part of a home screen.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(TaskWidget4x4.class, R.layout.task_list_widget);
        // The click fires the widget's intent, which shows up as the next started activity on the
        // application shadow; the test then starts TaskDetailActivity with that intent itself.
        widgets.getViewFor(widgetId).findViewById(ViewResIds.addTaskIcon).performClick();
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());

        FragmentActivity activity = start(insert);
        View editor = editor(activity).getView();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Water plants");
        editor.findViewById(R.id.save_button).performClick();

        // Saving finishes the window, and the task can then be found by its exact title.
        assertTrue(activity.isFinishing());
        assertNotNull(load("Water plants"));
    }

    @Test
    public void addTaskFromSharedText() {
        // The subject becomes the title and the text becomes the description unchanged; its
        // "Priority:" and "Category:" lines are also read into fields, giving priority 4 and
        // category Travel.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Book flights")
                .putExtra(Intent.EXTRA_TEXT, "Priority: 4\nTrip to Rome\nCategory: Travel\n");
        View editor = editor(start(send)).getView();
        assertEquals("Book flights", ((EditText) editor.findViewById(R.id.title_edit)).getText().toString());
        editor.findViewById(R.id.save_button).performClick();

        TaskObject task = load("Book flights");
        assertEquals("Priority: 4\nTrip to Rome\nCategory: Travel\n", task.getDescription());
        assertEquals(4, task.getPriority());
        assertEquals("Travel", task.getCategory());
    }

    @Test
    public void addTaskFromLauncherShortcut() {
        // ACTION_CREATE_SHORTCUT finishes the activity at once with RESULT_OK and a result intent
        // that holds the shortcut's name and the intent it launches.
        Activity shortcut = start(new Intent(Intent.ACTION_CREATE_SHORTCUT));
        assertTrue(shortcut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals("New task", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // Starting the activity with the shortcut's own intent checks that the shortcut opens an
        // editor titled "New task".
        TaskScreenFragment editor = editor(start(result.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
        assertEquals("New task", ((TextView) editor.getView().findViewById(ViewResIds.window_title)).getText().toString());
    }

    @Test
    public void editTaskByIntent() {
        TaskObject task = saved("Move house");
        FragmentActivity activity = start(new Intent(Intent.ACTION_EDIT, uri(task)));
        View editor = editor(activity).getView();
        EditText title = editor.findViewById(R.id.title_edit);
        assertEquals("Move house", title.getText().toString());
        title.setText("Move flat");
        // The percent button opens a dialog with a seek bar; progress 7, confirmed by the positive
        // button, shows as "7%" on the button before saving.
        editor.findViewById(R.id.percent_completed_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.seekBar1)).setProgress(7);
        picker.findViewById(R.id.positiveButton).performClick();
        assertEquals("7%", ((TextView) editor.findViewById(R.id.percent_completed_button)).getText().toString());
        editor.findViewById(R.id.save_button).performClick();

        assertTrue(activity.isFinishing());
        // The same record id under the new title shows that the edit updated the existing row and
        // did not insert a second one.
        assertEquals(task.getRecordId(), load("Move flat").getRecordId());
    }

    @Test
    public void viewTaskByIntent() {
        TaskObject task = saved("Move house");
        FragmentActivity activity = start(new Intent(Intent.ACTION_VIEW, uri(task)));
        // ACTION_VIEW shows the task under the "dialog_task" tag, not the "full_screen_task" tag
        // the editor uses.
        Fragment viewer = activity.getSupportFragmentManager().findFragmentByTag("dialog_task");
        assertEquals(TaskScreenFragment.class, viewer.getClass());
        assertEquals("Move house", ((TextView) viewer.getView().findViewById(ViewResIds.title_text)).getText().toString());

        // Edit in the viewer does not edit in place: it starts a new ACTION_EDIT with the same
        // task URI and finishes this activity.
        viewer.getView().findViewById(ViewResIds.edit_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(uri(task), edit.getData());
        assertTrue(activity.isFinishing());
    }

    /**
     * The editor keeps no rule on the title: an empty one is saved as it is.
     */
    @Test
    public void emptyTitleIsSavedAsEmpty() {
        FragmentActivity activity = start(new Intent(Intent.ACTION_INSERT));
        editor(activity).getView().findViewById(R.id.save_button).performClick();

        assertTrue(activity.isFinishing());
        assertNotNull(load(""));
    }

    @Test
    public void typedTextSurvivesRotation() {
        // The controller is kept so that recreate() can destroy and rebuild the activity as a
        // configuration change does; the typed text must come back through saved state.
        ActivityController<TaskDetailActivity> controller =
                Robolectric.buildActivity(TaskDetailActivity.class, new Intent(Intent.ACTION_INSERT)).setup();
        ((EditText) editor(controller.get()).getView().findViewById(R.id.title_edit)).setText("Typed");
        // After recreate, controller.get() returns the new activity instance, so the editor is
        // looked up again.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        assertEquals("Typed", ((EditText) editor(controller.get()).getView().findViewById(R.id.title_edit)).getText().toString());
    }

    /**
     * setup() runs create, start, postCreate, resume and visible; idling the looper then runs
     * posted fragment transactions, so fragments are attached before the tests look them up.
     */
    private static FragmentActivity start(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The assert message prints what the tag lookup found, null included, when the check fails.
     */
    private static TaskScreenFragment editor(FragmentActivity activity) {
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("full_screen_task");
        assertTrue(String.valueOf(editor), editor instanceof TaskEditorFragment);
        return (TaskScreenFragment) editor;
    }

    /**
     * Builds the tasks table URI with the record id appended, the form that ACTION_EDIT and
     * ACTION_VIEW carry.
     */
    private static android.net.Uri uri(TaskObject task) {
        return ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, task.getRecordId());
    }

    /**
     * Defaults are set first, so every field other than the title and due date holds the app's
     * default values.
     */
    private TaskObject saved(String title) {
        TaskObject task = new TaskObject();
        task.setDefaultValues(context);
        task.setTitle(title);
        task.setDueDate(new GregorianCalendar(2027, Calendar.JANUARY, 15, 8, 0).getTimeInMillis());
        task.save(context);
        return task;
    }

    /**
     * Matches the exact title through a bound argument and fails with the title as the message if
     * no row matches. Only the first match is used, and it is reloaded by _id so every field comes
     * from storage.
     */
    private TaskObject load(String title) {
        Cursor cursor = context.getContentResolver().query(TaskContract.TasksTable.tasksUri, TaskContract.columns,
                "title=?", new String[]{title}, null);
        assertTrue(title, cursor.moveToFirst());
        TaskObject task = new TaskObject();
        task.loadById(context, cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
        return task;
    }
}
