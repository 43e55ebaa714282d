/*
 * Each test starts the main activity with startMain, acts through real views and dialogs, then
 * reads results back from the content provider with load or from the laid-out view tree with
 * texts. Tests that need an existing task create it with saved before the activity starts, so the
 * first list load already contains it. idle must follow every action that changes fragments or
 * data: it runs the main looper, waits for the background list load and lays out the window so
 * list rows exist. window finds whichever task window is showing by fragment tag.
 */
package com.galnerex.android.taskmanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.locks.LockSupport;

import app.R;
import app.model2.TaskObject;
import app.prefs.AppPreferences;
import app.res.ViewResIds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task window opened from the main screen: add, view read-only, edit, complete and delete.
 * The flat task list is used, so the list's rows can be read and tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskWindowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive lifecycle steps such as pause and resume; both fields stay null
     * until startMain runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void flatList() {
        // commit writes synchronously, so the flat-list preference is stored before any test
        // builds the activity.
        AppPreferences.getPreferences(context).edit().putBoolean("pref_force_flat_tasklist", true).commit();
    }

    @Test
    public void addTaskFromMenu() {
        startMain();
        // Calls the menu handler directly with a fake item, so no options menu has to be inflated.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_task));
        View editor = openEditor().getView();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Buy milk");
        ((EditText) editor.findViewById(R.id.notes_edit)).setText("Two litres");
        ((Spinner) editor.findViewById(R.id.priority_spinner)).setSelection(4);
        editor.findViewById(R.id.due_date_button).performClick();
        // Accepting the date picker unchanged is enough to give the task a due date above zero.
        ShadowDialog.getLatestDialog().findViewById(ViewResIds.okButton).performClick();
        editor.findViewById(R.id.save_button).performClick();
        idle();

        TaskObject task = load("Buy milk");
        assertEquals("Two litres", task.getDescription());
        assertEquals(4, task.getPriority());
        assertTrue(task.getDueDate() > 0);
        assertEquals("New task added ( Buy milk )", ShadowToast.getTextOfLatestToast());
        // After a save no task window remains under any of the three tags.
        assertNull(window());
        // Bars around each text make this a whole-text match, so a row whose text only contains
        // the title would not count.
        assertTrue(texts(main.getWindow().getDecorView()).contains("|Buy milk|"));
    }

    @Test
    public void addTaskFromButton() {
        startMain();
        main.findViewById(R.id.create_task).performClick();
        // A task opened from the button starts with an empty title.
        assertEquals("", ((EditText) openEditor().getView().findViewById(R.id.title_edit)).getText().toString());
    }

    @Test
    public void addTaskOnCalendarDay() {
        startMain();
        main.findViewById(R.id.show_calendar).performClick();
        idle();
        // After the toggle, the fragment under the selector tag is the calendar.
        CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag("task_selector");
        long day = new GregorianCalendar(2027, Calendar.MARCH, 10, 9, 0).getTimeInMillis();
        calendar.onDateChosen(day);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping item 0 of the day's dialog opens the editor for a new task on that day.
        dialog.getListView().performItemClick(null, 0, 0);
        View editor = openEditor().getView();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Dentist");
        editor.findViewById(R.id.save_button).performClick();

        // The chosen moment is 09:00, yet the stored due date is expected at 23:59 of the same
        // day.
        assertEquals(new GregorianCalendar(2027, Calendar.MARCH, 10, 23, 59).getTimeInMillis(), (long) load("Dentist").getDueDate());
    }

    @Test
    public void viewTaskReadOnly() {
        TaskObject task = saved("Call Anna");
        startMain();
        tapRow("Call Anna");
        TaskScreenFragment viewer = (TaskScreenFragment) window();
        // Exact class check, since an editor would also pass the cast in window; this proves the
        // read-only viewer is shown.
        assertEquals(TaskScreenFragment.class, viewer.getClass());
        // A non-null dialog means the viewer shows as a dialog on this default screen, not in a
        // pane.
        assertNotNull(viewer.getDialog());
        View view = viewer.getView();
        assertEquals("Call Anna", text(view, ViewResIds.title_text));
        assertEquals("About the trip", text(view, ViewResIds.notes_text));
        assertEquals(task.getDueDateTime(), text(view, ViewResIds.due_date_text));
        assertEquals("5", text(view, ViewResIds.priority_text));
        // Read-only is checked as no EditText anywhere in the viewer's tree.
        assertEquals(0, editTexts(view));
    }

    @Test
    public void editTaskFromWindow() {
        TaskObject task = saved("Call Anna");
        startMain();
        tapRow("Call Anna");
        window().getView().findViewById(ViewResIds.edit_button).performClick();
        idle();
        View editor = openEditor().getView();
        EditText title = editor.findViewById(R.id.title_edit);
        assertEquals("Call Anna", title.getText().toString());
        title.setText("Call Anna back");
        editor.findViewById(R.id.save_button).performClick();
        idle();

        // The same record id proves the edit updated the existing row instead of inserting a new
        // one.
        assertEquals(task.getRecordId(), load("Call Anna back").getRecordId());
        assertEquals("Task updated ( Call Anna back )", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(main.getWindow().getDecorView()).contains("|Call Anna back|"));
    }

    @Test
    public void completeTaskFromWindow() {
        saved("Call Anna");
        startMain();
        tapRow("Call Anna");
        window().getView().findViewById(ViewResIds.complete_button).performClick();
        idle();

        // Completion is stored as a positive value, and the window closes afterwards.
        assertTrue(load("Call Anna").getCompleted() > 0);
        assertNull(window());
    }

    @Test
    public void deleteTaskFromWindow() {
        TaskObject task = saved("Call Anna");
        startMain();
        tapRow("Call Anna");
        pickAction(window(), "Delete");
        ShadowDialog.getLatestDialog().findViewById(ViewResIds.positive_button).performClick();
        idle();

        // loadById returning zero or less means no row with that id remains.
        assertFalse(new TaskObject().loadById(context, task.getRecordId()) > 0);
        assertEquals("Task deleted", ShadowToast.getTextOfLatestToast());
        assertNull(window());
    }

    @Test
    public void addSubtaskFromWindow() {
        TaskObject parent = saved("Move house");
        startMain();
        tapRow("Move house");
        pickAction(window(), "Add sub-task");
        // Adding a sub-task leaves the main activity through an intent rather than a window
        // fragment, so it is taken from the started-activity queue.
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), context.getPackageManager().resolveActivity(insert, 0).activityInfo.name);

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, insert).setup().get();
        ShadowLooper.idleMainLooper();
        View editor = detail.getSupportFragmentManager().findFragmentByTag("full_screen_task").getView();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Pack books");
        editor.findViewById(R.id.save_button).performClick();

        TaskObject child = load("Pack books");
        // The child is linked by the parent's task id, and its due date is expected at 23:59 on
        // the parent's due day, though the parent was saved at 08:00.
        assertEquals(parent.getTaskId(), child.getParentTaskId());
        assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 15, 23, 59).getTimeInMillis(), (long) child.getDueDate());
    }

    /**
     * On a wide screen the window sits in the split pane; closing an edit there reopens the viewer,
     * and closing that viewer (also after the screen was left and resumed) leaves the pane empty.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void editInSplitPaneReopensViewer() {
        saved("Call Anna");
        startMain();
        tapRow("Call Anna");
        // On this wide landscape configuration the viewer opens under the split-pane tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("split_screen_task"));
        window().getView().findViewById(ViewResIds.edit_button).performClick();
        idle();
        View editor = openEditor().getView();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Call Anna back");
        editor.findViewById(R.id.save_button).performClick();
        idle();

        // Fetched again because saving replaced the editor with a new viewer fragment.
        Fragment viewer = main.getSupportFragmentManager().findFragmentByTag("split_screen_task");
        assertEquals(TaskScreenFragment.class, viewer.getClass());
        assertEquals("Call Anna back", text(viewer.getView(), ViewResIds.title_text));
        // Leaving and resuming the screen checks that closing still clears the pane afterwards.
        controller.pause().resume();
        idle();
        viewer.getView().findViewById(ViewResIds.close_button).performClick();
        idle();
        assertNull(window());
    }

    /**
     * Opens the window's action menu and taps the item with this title.
     */
    private static void pickAction(Fragment window, String title) {
        window.getView().findViewById(ViewResIds.actions_button).performClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared as strings, so an item matches when its string form equals the
            // title.
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, 0);
                // Idles so the chosen action's dialog, window or intent exists before the caller
                // checks for it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail(title + " not in the action menu");
    }

    private void startMain() {
        // setup runs create, start and resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
        // The flat list loads on the loader's own thread: wait until the load is delivered.
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("task_selector");
        // Without a list fragment there is no loader to wait for and the loop is skipped.
        Object loader = list == null ? null : LoaderManager.getInstance(list).getLoader(1);
        // Polls while the loader still holds a running task, at most 500 rounds of 10 ms, about
        // five seconds, idling the looper each round so the result can be delivered.
        for (int i = 0; i < 500 && loader != null && ReflectionHelpers.getField(loader, "mTask") != null; i++) {
            LockSupport.parkNanos(10_000_000L);
            ShadowLooper.idleMainLooper();
        }
        View root = main.getWindow().getDecorView();
        // Measuring and laying out at 1080 by 1920 pixels makes the ListView create its row views,
        // which tapRow and texts read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private TaskScreenFragment window() {
        // Tags are tried in this order and the first found is returned; null means no task window
        // is showing.
        for (String tag : new String[]{"full_screen_task", "dialog_task", "split_screen_task"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null) {
                return (TaskScreenFragment) f;
            }
        }
        return null;
    }

    private TaskScreenFragment openEditor() {
        idle();
        TaskScreenFragment editor = window();
        // The message is the found fragment or "null", so a failure shows what was open instead.
        assertTrue(String.valueOf(editor), editor instanceof TaskEditorFragment);
        return editor;
    }

    private void tapRow(String title) {
        ListView list = ((TaskListFragment) main.getSupportFragmentManager().findFragmentByTag("task_selector")).getListView();
        // Scans only rows that exist as child views after layout, so the title must be among the
        // laid-out rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("|" + title + "|")) {
                // Passes the row view, index and adapter id as a real tap would.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail(title + " not in the list");
    }

    private TaskObject saved(String title) {
        TaskObject task = new TaskObject();
        // Defaults are filled first, then overwritten with what the tests check: notes text,
        // priority 5 and a due time of 08:00.
        task.setDefaultValues(context);
        task.setTitle(title);
        task.setDescription("About the trip");
        task.setPriority(5);
        task.setDueDate(new GregorianCalendar(2027, Calendar.JANUARY, 15, 8, 0).getTimeInMillis());
        // Called before startMain in each test, so the first list load includes this row.
        task.save(context);
        return task;
    }

    private TaskObject load(String title) {
        // Matches the exact title; the first row's id is then reloaded through TaskObject so all
        // fields are filled.
        Cursor cursor = context.getContentResolver().query(TaskContract.TasksTable.tasksUri, TaskContract.columns,
                "title=?", new String[]{title}, null);
        // Fails with the title as message when no row matches.
        assertTrue(title, cursor.moveToFirst());
        TaskObject task = new TaskObject();
        task.loadById(context, cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
        return task;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int editTexts(View view) {
        // Counts this view plus every EditText below it, depth first.
        int n = (view instanceof EditText) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += editTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    private static String texts(View view) {
        // Each TextView's text is wrapped in bars and all are joined in tree order, so two views
        // reading A and B give "|A||B|".
        String s = (view instanceof TextView) ? "|" + ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return s;
    }
}
