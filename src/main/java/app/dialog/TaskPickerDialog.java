/*
 * Lets the user pick one task from those that are not completed and have no parent, ordered by
 * title. onCreate queries the task content provider, feeds the cursor to a SimpleCursorAdapter on
 * a single-choice ListView, and wires OK, cancel and the menu button. OK passes the checked row
 * ids to TaskSelectedListener when at least one row is checked, then closes. The cursor is closed
 * in onStop and queried again in onStart when the dialog is shown again.
 */
package app.dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;
import app.res.DrawableResIds;
import com.galnerex.android.taskmanager.TaskContract;

/**
 * Dialog for selecting a task or tasks.
 **/
public class TaskPickerDialog
	extends CustomDialog
{

	private final String TAG = "TaskPickerDialog";

	/**
	 * Custom 'onTasksSelected' method for listening to results of this dialog.
	 * 
	 **/
	public interface TaskSelectedListener
	{

		public void onTasksSelected (long[] tasksSelected);

	}


	//
	// Private data members:
	//

	private Cursor taskCursor;

	private ListView taskList;

	private TaskSelectedListener selectionListener;


	public TaskPickerDialog (Context cont, int thm)
	{
		super (cont, thm);

		defaultLabel = context.getString (PrimaryResourceIds.okLabel);
		cancelLabel = context.getString (PrimaryResourceIds.cancelLabel);
		layoutResId = LayoutIds.taskPicker;

	}


	/**
	 * With the two-argument constructor alone no listener is set, and OK just closes the dialog.
	 */
	public TaskPickerDialog (Context cont, int thm, TaskSelectedListener selListener)
	{
		this (cont, thm);
		selectionListener = selListener;
	}


	// Private inner class(es):
	private class TaskPickerClickListener
		implements View.OnClickListener
	{

		@Override
		public void onClick (final View v)
		{
			Log.d (TAG, "onClick");
			int buttonID = v.getId ();

			// Buttons are told apart by view id rather than by stored references, since onCreate
			// keeps no button fields.
			if (buttonID == ViewResIds.menuButton)
			{
				openContextMenu (v);
				return;
			}
			else if (buttonID == ViewResIds.positiveButton)
			{ // OK Button selected
				if (taskList != null)
				{
					// The ids are the _id values from the cursor. In single-choice mode the array
					// holds at most one id, and with nothing checked it is empty, so OK closes
					// without calling the listener.
					long[] selectedTasks = taskList.getCheckedItemIds ();
					if ((selectedTasks.length > 0) && (selectionListener != null))
					{
						selectionListener.onTasksSelected (selectedTasks);
					}
				}
				dismiss ();
				return;
			}
			else if (buttonID == ViewResIds.negativeButton)
			{ // Cancel Button selected
				dismiss ();
				return;
			}
			Log.w (TAG, "onClick: WARNING: Unknown view clicked.");
		}

	}

	@Override
	public void onCreate (Bundle savedInst)
	{

		super.onCreate (savedInst);

		if ((this.title == null) || (this.title.equals ("")))
		{
			this.title = context.getString (PrimaryResourceIds.taskPickerDialogTitle);
		}

		TaskPickerClickListener clickListener = new TaskPickerClickListener ();

		removeTitleBar ();
		setContentView (layoutResId);
		setTitleAndIcon (null, DrawableResIds.dialogIcon);

		setCustomButton (ViewResIds.positiveButton, defaultLabel, clickListener);
		setCustomButton (ViewResIds.negativeButton, cancelLabel, clickListener);
		setVisibleImageButton (ViewResIds.menuButton, 0, clickListener);

		// The cursor adapter requires the _id column, which also supplies the row ids; title is
		// the only column shown.
		taskCursor = context.getContentResolver ().query (TaskContract.TasksTable.tasksUri, new String[] { "_id", "title" },
				"(completed<1) and (parent_task_id<1)", null, "title ASC");
		SimpleCursorAdapter taskListAdapter = new SimpleCursorAdapter (//
				context, // current context
				LayoutIds.taskListItem, // layout for each row
				taskCursor, // gets the task names from the db
				new String[] { "title" }, // the name of the database field
				new int[] { android.R.id.text1 }, // the layout ids to set the values;
				0);

		taskList = (ListView) this.findViewById (ViewResIds.taskList);
		taskList.setAdapter (taskListAdapter);
		taskList.setChoiceMode (ListView.CHOICE_MODE_SINGLE);

	}


	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{

		if (v.getId () == ViewResIds.menuButton)
		{
			menu.setHeaderTitle (menuTitle);
			menu.add (0, 295, 0, context.getString (PrimaryResourceIds.menuItem295Label));
			int helpID = 293;
			String helpLabel = context.getString (PrimaryResourceIds.menuItem293Label);
			// When a help page is set, the help item with id 290 takes the place of item 293.
			if (!helpPage.equals (""))
			{
				helpID = 290;
				helpLabel = context.getString (PrimaryResourceIds.menuHelpLabel);
			}
			menu.add (0, helpID, 0, helpLabel);
			menu.add (0, 299, 0, context.getString (PrimaryResourceIds.menuItem299Label));
		}

	}


	//
	// Public method(s)
	//

	@Override
	public void onStart ( )
	{

		super.onStart ( );
		// When the same dialog is shown again, onCreate does not run, so reopen the cursor closed in onStop.
		if ((taskCursor != null) && taskCursor.isClosed () && (taskList != null))
		{
			taskCursor = context.getContentResolver ().query (TaskContract.TasksTable.tasksUri, new String[] { "_id", "title" },
					"(completed<1) and (parent_task_id<1)", null, "title ASC");
			((SimpleCursorAdapter) taskList.getAdapter ()).swapCursor (taskCursor);
		}

	}


	@Override
	public void onStop ( )
	{

		if (taskCursor != null)
		{
			// The cursor is closed before super.onStop, and onStart checks isClosed to know that
			// it must query again.
			taskCursor.close ( );
		}
		super.onStop ( );

	}


}
