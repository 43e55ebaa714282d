/*
 * Exercises the task content provider and TaskObject on a Robolectric database. It covers a full
 * save, load, update, search and delete cycle, search suggestions with the distinct-value list of
 * a column, and opening a database left at version 3. Results are read through the content
 * resolver or TaskObject, so the provider's URIs are what is tested.
 */
package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.model2.TaskObject;
import app.util.TaskManagerUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskListProviderTest {

    @Test
    public void taskIsStoredReadUpdatedFoundBySearchAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        TaskObject task = new TaskObject();
        task.setTitle("Buy milk");
        task.setDescription("two litres");
        task.setPriority(2);
        task.setDueDate(1700000040000L);
        // save returns the record id, and saving the loaded object again returns the same id, so
        // it updates in place.
        int id = task.save(context);

        TaskObject read = new TaskObject();
        // loadById returns the id it found.
        assertEquals(id, read.loadById(context, id));
        assertEquals("Buy milk", read.getTitle());
        assertEquals("two litres", read.getDescription());
        assertEquals(2, read.getPriority());
        // getDueDate returns a boxed value, unboxed here for the compare.
        assertEquals(1700000040000L, (long) read.getDueDate());

        read.setTitle("Buy bread");
        assertEquals(id, read.save(context));
        // The search URI takes the term as the first selection argument. "Brea" matches the
        // updated title, so the update reached the searchable data.
        Cursor found = context.getContentResolver().query(TaskContract.TasksTable.searchTasksUri,
                TaskContract.columns, null, new String[]{"Brea"}, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Buy bread", found.getString(found.getColumnIndex("title")));
        found.close();

        // deleteRecord returns the count of rows removed. Loading a missing id returns -1.
        assertEquals(1, TaskObject.deleteRecord(context, id));
        assertEquals(-1, new TaskObject().loadById(context, id));
    }

    @Test
    public void searchSuggestionsShowTitlesAndDistinctValuesAreListedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Both tasks share one category, so the distinct list must hold it once.
        for (String title : new String[]{"Call Ann", "Call Bob"}) {
            TaskObject task = new TaskObject();
            task.setTitle(title);
            task.setCategory("Phone");
            task.save(context);
        }

        // The typed text, in lower case, goes in as a selection argument and only "Call Bob"
        // matches.
        Cursor suggestions = context.getContentResolver().query(
                Uri.parse("content://com.exampledev.provider.tasklist/search_suggest_query"),
                null, null, new String[]{"bob"}, null);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Call Bob", suggestions.getString(
                suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        suggestions.close();
        // The given leading "All" stays first, followed by each distinct category once.
        assertArrayEquals(new String[]{"All", "Phone"},
                TaskManagerUtilities.createStringArrayFromField(context, new String[]{"All"}, "category"));
    }

    @Test
    public void tasksOfAVersion3DatabaseAreKeptByTheUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the database file directly before the provider opens it, laid out as an FTS3
        // virtual table whose rowid is the task id.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath("task_list.db"), null);
        old.execSQL("CREATE VIRTUAL TABLE tasks USING fts3 (title, category, description, due_date,"
                + " priority, completed, repeat, alarm, tags, start_date, location, status,"
                + " percent_completed, contacts, total_work, actual_work, created, modified)");
        // due_date holds the text "none" instead of a number, and the upgrade still keeps the row.
        old.execSQL("INSERT INTO tasks (rowid, title, due_date) VALUES (7, 'Old task', 'none')");
        // Version 3 makes the provider's open helper upgrade the file on first use.
        old.setVersion(3);
        old.close();

        TaskObject task = new TaskObject();
        // Row 7 keeps its id and title through the upgrade.
        assertEquals(7, task.loadById(context, 7));
        assertEquals("Old task", task.getTitle());
    }
}
