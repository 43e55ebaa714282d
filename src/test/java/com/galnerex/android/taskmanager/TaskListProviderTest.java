package com.galnerex.android.taskmanager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import app.model2.TaskObject;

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
        int id = task.save(context);

        TaskObject read = new TaskObject();
        assertEquals(id, read.loadById(context, id));
        assertEquals("Buy milk", read.getTitle());
        assertEquals("two litres", read.getDescription());
        assertEquals(2, read.getPriority());
        assertEquals(1700000040000L, (long) read.getDueDate());

        read.setTitle("Buy bread");
        assertEquals(id, read.save(context));
        Cursor found = context.getContentResolver().query(TaskContract.TasksTable.searchTasksUri,
                TaskContract.columns, null, new String[]{"Brea"}, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Buy bread", found.getString(found.getColumnIndex("title")));
        found.close();

        assertEquals(1, TaskObject.deleteRecord(context, id));
        assertEquals(-1, new TaskObject().loadById(context, id));
    }
}
