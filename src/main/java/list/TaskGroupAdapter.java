/*
 * Feeds an expandable list of tasks grouped under parent tasks, with every cursor loaded off the
 * caller's thread. queryGroups starts the group query. When the tree adapter asks for a group's
 * children, a child query is started, keyed by column 1 of that group row. Both kinds of result
 * come back in the query handler: token 0 replaces the group cursor, and token 1 attaches a
 * children cursor to the group position passed as the cookie. Group and child rows are filled by
 * the same display helper, and the group's expand indicator forwards clicks to the listener.
 */
package list;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;

import com.galnerex.android.taskmanager.TaskContract;

import app.res.DrawableResIds;
import app.res.ViewResIds;
import app.res.LayoutIds;

import app.util.TaskListDisplayHelper;

public abstract class TaskGroupAdapter extends CursorTreeAdapter {
    public interface GroupClickListener extends TaskListDisplayHelper.OnItemClickListener {
        public void onGroupClick(int id);
    }

    private static final int groupLayoutId = LayoutIds.task_group_item;
    private static final int childLayoutId = LayoutIds.task_child_item;

    private TaskListDisplayHelper binder = new TaskListDisplayHelper();
    private LayoutInflater inflater;
    private GroupClickListener listener;
    /**
     * Used only for child queries. Group queries take their own order argument. By default
     * children sort by case-insensitive title, then priority, then due date.
     */
    private String sortOrder = "upper(title) ASC, priority ASC, due_date ASC";
    private final int columnIndex = 1;
    private AsyncQueryHandler queryHandler;

    public TaskGroupAdapter(Context context) {
        // Starts with a null group cursor, so groups appear only after the token 0 query
        // completes. The true flag asks the adapter to requery automatically.
        super(null, context, true);

        inflater = LayoutInflater.from(context);
        binder.initialize(context);

        queryHandler = new AsyncQueryHandler(context.getContentResolver()) {

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                switch (token) {
                    // Token 0 marks group queries started by queryGroups.
                    case 0:

                        changeCursor(cursor);                // Add cursor data to groups
                        break;

                    case 1:
                        // For token 1 the cookie is the group position that getChildrenCursor
                        // boxed into an Integer.
                        int position = (Integer) cookie;

                        if (cursor == null) {
                            Log.e("TaskListCursorTreeAdapt", "onQueryComplete: ERROR: Cursor is null");
                        }
                        else if (cursor.getCount() < 0) {
                            Log.e("TaskListCursorTreeAdapt", "onQueryComplete: ERROR: Cursor count=" + cursor.getCount());
                            cursor.close();
                        }
                        else if (getGroupCount() > position) {
                            setChildrenCursor(position, cursor);    // Add cursor data to children
                        }
                        else {
                            Log.e("TaskListCursorTreeAdapt", "onQueryComplete: ERROR: Group position is larger than group count.");
                            cursor.close();
                        }
                        break;
                }
            }
        };
    }

    public void attachContext(Context context) {
        binder.initialize(context);
    }

    @Override
    protected void bindChildView(View v, Context context, Cursor cursor, boolean isLastChild) {
        binder.bindView(v, context, cursor, listener);
    }

    @Override
    protected void bindGroupView(View v, Context context, Cursor cursor, boolean isExpanded) {
        binder.bindView(v, context, cursor, listener);
    }

    public void setListener(GroupClickListener p) {
        listener = p;
    }

    public void setSortOrder(String sortOrder) {
        if (sortOrder != null) this.sortOrder = sortOrder;
    }

    public void queryGroups(Uri uri, String[] columnLabels,String whereClause, String[] whereClauseValues, String sortOrder) {
        // The result arrives in onQueryComplete as token 0 with no cookie.
        queryHandler.startQuery(0, null, uri, columnLabels, whereClause, whereClauseValues, sortOrder);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        if (groupCursor != null) {
			/*
             * The task id is the column in index position = 1! if you change
			 * the query projection columns, you must change columnIndex.
			 */
            String groupId = groupCursor.getString(columnIndex).trim();

            // The group's row position is the cookie, so the finished query lands on the right
            // group. The trimmed id is bound as a string and compared with the parent id cast to
            // an integer.
            queryHandler.startQuery(1, groupCursor.getPosition(), TaskContract.TasksTable.tasksUri,
                    TaskContract.columns, "CAST(parent_task_id as INTEGER)=?", new String[]{groupId}, sortOrder);
        }
        else {
            Log.e("TaskListCursorTreeAdapt", "getChildrenCursor: ERROR: Group cursor is null!");
        }
        return null;
    }

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// The superclass creates or recycles the row and binds it through bindGroupView.
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);

		ImageView imageView = (ImageView) view.findViewById(ViewResIds.expand_indicator);

        // The expand indicator is hidden for groups without children
        if (imageView != null)
        {
            if (this.getChildrenCount(groupPosition) == 0)
            {
                imageView.setVisibility(View.GONE);
            }
            else
            {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(isExpanded ? DrawableResIds.group_expanded : DrawableResIds.group_collapsed);
            }

            // A new click handler is set on every bind, so a recycled row reports its current
            // position. setListener must be called before any click, because the listener is used
            // without a null check.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onGroupClick(groupPosition);
                }
            });
        }

		return view;
	}

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup group) {
        // Inflated without a parent, so root layout parameters from the layout file are not
        // applied.
        return inflater.inflate(childLayoutId, null);
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup group) {
        return inflater.inflate(groupLayoutId, null);
    }
}
