/*
 * Covers TaskManagerUtilities.SavedFilterList, whose names list four default filters first and
 * saved filters after them. load looks a name up in that list and has loadFilterSettings fill a
 * fresh SortAndFilterData from the matching entry. One test inserts a filter row through the
 * content resolver and reads back its category and sort order. The other test builds the
 * due-in-30-days filter's selection clause and queries the tasks with it.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model2.SortAndFilterData;
import app.model2.TaskObject;
import app.res.PrimaryResourceIds;

import com.galnerex.android.taskmanager.TaskContract;
import com.galnerex.android.taskmanager.TaskFilterContract;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedFilterListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SortAndFilterData load(String name) {
        TaskManagerUtilities.SavedFilterList list = new TaskManagerUtilities.SavedFilterList(context);
        // A name absent from the list gives index -1, which is passed on as is.
        return list.loadFilterSettings(context, new SortAndFilterData(context, ""),
                Arrays.asList(list.names).indexOf(name));
    }

    @Test
    public void savedFilterIsInsertedAndListedBesideTheFourDefaults() {
        ContentValues values = new ContentValues();
        values.put("name", "Work");
        values.put("sort_by", "priority ASC");
        values.put("category_filter", "Office");
        // Only the name, sort order and category are set; the other filter columns are left to the
        // provider.
        context.getContentResolver().insert(TaskFilterContract.FilterTable.contentUri, values);

        List<String> names = Arrays.asList(new TaskManagerUtilities.SavedFilterList(context).names);
        // The saved filter is expected after the four defaults, in this order.
        assertEquals(Arrays.asList(context.getString(PrimaryResourceIds.defaultFilterByCompleted),
                context.getString(PrimaryResourceIds.defaultFilterByDueDate),
                context.getString(PrimaryResourceIds.defaultFilterDueIn3Days),
                context.getString(PrimaryResourceIds.defaultFilterDueIn30Days), "Work"), names);
        SortAndFilterData filter = load("Work");
        assertEquals("Office", filter.categoryFilter);
        assertEquals("priority ASC", filter.getSortOrder());
    }

    @Test
    public void dueIn30DaysDefaultFilterListsATaskDueIn10Days() {
        TaskObject task = new TaskObject();
        task.setTitle("Report");
        // Ten days ahead, 864,000,000 ms, lies inside the 30-day window.
        task.setDueDate(System.currentTimeMillis() + 10 * 86400000L);
        task.save(context);

        SortAndFilterData filter = load(context.getString(PrimaryResourceIds.defaultFilterDueIn30Days));
        Cursor cursor = context.getContentResolver().query(TaskContract.TasksTable.tasksUri,
                TaskContract.columns, filter.buildSelectionClause(context), null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
