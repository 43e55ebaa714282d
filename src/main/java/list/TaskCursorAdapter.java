/*
 * Binds cursor rows to task list item views. newView inflates one fixed layout, and bindView hands
 * all field filling to a shared display helper together with the current listener. The helper
 * needs a context: it gets one in the constructor and can be given another through attachContext.
 */
package list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import app.res.LayoutIds;

import app.model2.TaskListDisplaySettings;

import app.util.TaskListDisplayHelper;

public class TaskCursorAdapter extends CursorAdapter {
    LayoutInflater inflater;

    public TaskCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);

        inflater = LayoutInflater.from(context);

        // Field initializers run before this constructor body, so the helper declared further down
        // already exists here.
        binder.initialize(context);
    }

    public void attachContext(Context context) {
        binder.initialize(context);
    }

    private TaskListDisplaySettings stateHelper = new TaskListDisplaySettings();
    private int layoutId = LayoutIds.task_list_item;
    private TaskListDisplayHelper binder = new TaskListDisplayHelper();

    /**
     * Null until setListener is called; bindView passes it through unchanged in either case.
     */
    private BindListener listener;

    public void setListener(BindListener p) {
        listener = p;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        binder.bindView(view, context, cursor, listener);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        View view = inflater.inflate(layoutId, null);

        return view;
    }

    public interface BindListener extends TaskListDisplayHelper.OnItemClickListener {
    }
}
