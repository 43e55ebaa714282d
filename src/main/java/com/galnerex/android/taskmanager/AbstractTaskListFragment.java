package com.galnerex.android.taskmanager;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import app.dialog.PromptDialog;
import list.TaskCursorAdapter;
import app.model2.SortAndFilterData;
import app.model2.TaskObject;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;
import app.res.ValueCallback;
import app.util.PrefUtils;
import app.util.TaskActions;
import app.util.TaskManagerUtilities;

/**
 * Base class for the task list fragments.
 */
abstract class AbstractTaskListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String TAG = "AbstractTaskListFrag";

	/**
	 * Initial viewStyle, used until updateFragmentSettings reads the theme preference.
	 */
	private static final int DEFAULT_THEME = 8;

	// Context menu group and commands
	private static final int MENU_GROUP = 111;
	/**
	 * All context items share MENU_GROUP, and onContextItemSelected handles only that group, passing the rest to
	 * super. These IDs must stay distinct within the group.
	 */
	private static final int CMD_COPY = 210;
	private static final int CMD_EDIT = 220;
	private static final int CMD_OPEN = 225;
	private static final int CMD_SHARE = 227;
	private static final int CMD_DELETE = 230;
	private static final int CMD_COMPLETED = 240;
	private static final int CMD_ADD_TO_CALENDAR = 250;
	private static final int CMD_ADD_SUBTASK = 70900;
	private static final int CMD_DETACH_FROM_PARENT = 70910;
	private static final int CMD_UPDATE_PARENT = 70920;
	private static final int CMD_SHOW_MOVE_DIALOG = 70930;

	//=====================================================
	// Settings and overrides
	
	/**
	 * Get a local handle on the master loader manager for this activity
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

	/**
	 * Style for text color and background drawable
	 */
	protected int viewStyle = DEFAULT_THEME;

	/**
	 * If true, entries open in full edit mode. If false, entries open in read only (view) mode
	 */
	protected boolean openInEditScreen = false;
	
	/**
	 * Null until ensureFilter or a caller sets it. saveState leaves the filter out while it is
	 * null.
	 */
	protected SortAndFilterData filterSettings = null;

	/**
	 * The position to restore to when returning from the details screen or changing filter.
	 */
	protected int storedPosition = ListView.INVALID_POSITION;

	/**
	 * The wrapper around the list cursor so we can manipulate the data
	 */
	protected TaskCursorAdapter cursorAdapter = null;

	/**
	 * Container for the list.
	 */
	protected View listContainer;

	
	//=======================================================
	// Callbacks methods and interface
	
	/**
	 * The required callback activity interface
	 */
	protected ValueCallback callbacks = null;

	@Override
	public void onAttach(Context activity) 
	{
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
		if (!(activity instanceof ValueCallback)) 
		{
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		callbacks = (ValueCallback) activity;
	}
	

	@Override
	public void onDetach() 
	{
		super.onDetach();
		// With callbacks null, notifyCallbacksChanged does nothing, and the open methods start
		// TaskDetailActivity directly.
		callbacks = null;
	}
	
	
	/**
	 * Notify all listeners that this activity has had a change.
	 */
	protected void notifyCallbacksChanged()
	{
		// Read into a local once, so the null check and the call use the same reference.
		final ValueCallback callbackFinal = callbacks;
		if (callbackFinal != null) 
		{
			callbackFinal.reset();
		}
	}


	//===========================================================
	// Lifecycle overrides
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		if (v == getListView()) 
		{
			final TaskObject task = new TaskObject();
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) 
            {
				// Get the selected position
				int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				Cursor cursor = (Cursor) cursorAdapter.getItem(position);
				task.loadFromCursor(getResources(), cursor);
				menu.setHeaderTitle(getString(PrimaryResourceIds.menu_context_item_header) + " (" + task.getTitle() + ")");
			}
			// Add menu items
			menu.add(MENU_GROUP, CMD_OPEN, 0, getString(PrimaryResourceIds.menu_context_view));
			menu.add(MENU_GROUP, CMD_EDIT, 0, getString(PrimaryResourceIds.menu_context_edit));
			menu.add(MENU_GROUP, CMD_COPY, 0, getString(PrimaryResourceIds.menu_context_copy));
			menu.add(MENU_GROUP, CMD_SHARE, 0, getString(PrimaryResourceIds.menu_context_share));
			menu.add(MENU_GROUP, CMD_DELETE, 0, getString(PrimaryResourceIds.menu_context_delete));
			
			// Add item for moves if there is a parent
			if (task.getParentTaskId() > 0L) 
			{
				// Shown only for a subtask, meaning one with a positive parent ID.
				menu.add(MENU_GROUP, CMD_UPDATE_PARENT, 0, getString(PrimaryResourceIds.menu_context_update_parent));
				menu.add(MENU_GROUP, CMD_DETACH_FROM_PARENT, 0, getString(PrimaryResourceIds.menu_context_detach_parent));
			}
			else
			{
				// A top-level task can get a subtask or be assigned a parent.
				menu.add(MENU_GROUP, CMD_ADD_SUBTASK, 0, getString(PrimaryResourceIds.addSubtaskLabel));
				menu.add(MENU_GROUP, CMD_SHOW_MOVE_DIALOG, 0, getString(PrimaryResourceIds.assignParentLabel));
			}
			
			menu.add(MENU_GROUP, CMD_ADD_TO_CALENDAR, 0, getString(PrimaryResourceIds.menu_context_addtocalendar));
			
			menu.add(MENU_GROUP, CMD_COMPLETED, 0, getString(PrimaryResourceIds.menu_context_mark_completed));
		}
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		if (item.getGroupId() == MENU_GROUP) 
		{
			// The cast assumes the menu came from an adapter view. Row IDs are narrowed from long
			// to int here and in onListItemClick, since all task actions take int IDs.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final int position = info.position;
			final int taskId = (int) cursorAdapter.getItemId(position);
            
			switch (item.getItemId()) 
			{
            // View current
  			case CMD_OPEN:
  				openViewTask(taskId);
				return true;
            // Edit current
  			case CMD_EDIT:
  				openEditTask(taskId);
				return true;
            // Share current
  			case CMD_SHARE:
  				TaskActions.shareTaskById(getActivity(), taskId);
				return true;
            // Copy current
  			case CMD_COPY:
  				TaskActions.copyTaskById(getActivity(), taskId);
				return true;
			// Add current to calendar
  			case CMD_ADD_TO_CALENDAR:
  				TaskActions.addToCalendar(getActivity(), taskId);
				return true;
			// Add subtask to current
			case CMD_ADD_SUBTASK:
				TaskActions.addSubTask(getContext(), taskId);
				return true;
			// Update current parent 
			case CMD_UPDATE_PARENT:
				TaskActions.changeParent(getContext(), taskId);
				return true;
			// Detach current from parent
  			case CMD_DETACH_FROM_PARENT:
  				TaskActions.detachTask(getContext(), taskId);
				return true;
            // Delete current
  			case CMD_DELETE:
				final TaskObject taskObj = new TaskObject();
				taskObj.loadById(getActivity(), taskId);
				String title = taskObj.getTitle();
                PromptDialog.PromptCallback promptDeleteHandler = new PromptDialog.PromptCallback()
				{
					@Override
					public void onTextEntered(String message)
					{
						// The hidden input is preset to "TRUE", so deletion happens only when that
						// text comes back.
						if (message.equals("TRUE"))
						{
							// Delete the current task
							TaskObject.deleteRecord(getActivity(), taskId);
							// Force a refresh in case of changes
							reloadData();
							notifyCallbacksChanged();
						}
					}
				};
				
				PromptDialog promptDlg = new PromptDialog(getActivity(), TaskManagerUtilities.getThemeColorId(viewStyle), promptDeleteHandler);
				promptDlg.setFooterVisible(false);
				promptDlg.setMessage(getString(PrimaryResourceIds.delete_task) + " (" + title + ")?");
				promptDlg.setInputText("TRUE");
				promptDlg.setInputVisible(false);
				promptDlg.setOkLabel(getString(PrimaryResourceIds.ok));
				promptDlg.setCancelLabel(getString(PrimaryResourceIds.button_cancel));
				promptDlg.show();
				// Force a refresh in case of changes
				notifyCallbacksChanged();
				return true;
			// Toggle the completed status of current
  			case CMD_COMPLETED:
				SharedPreferences settings = AppPreferences.getPreferences(getActivity());
				// Check if the prompt is enabled
				boolean isPromptEnabled = PrefUtils.readBooleanPref(settings, "pref_prompt_comp_task", false);
				// If prompt is enabled
				if (isPromptEnabled)
				{
					TaskActions.toggleCompletedStatusPrompt(getActivity(), taskId);
				}
				else
				{
					TaskActions.toggleCompletedStatus(getActivity(), taskId);
				}
				// Reload data
				reloadData();
				notifyCallbacksChanged();
				return true;
			// Change parent by searching for a new one
			case CMD_SHOW_MOVE_DIALOG:
				TaskActions.showChangeParentDialog(getContext(), taskId);
				return true;
			}
		}
		return super.onContextItemSelected(item);
		
	}


	@Override
	public void onResume() 
	{
		super.onResume();
		// Now set the display properties in case we toggled settings
		updateFragmentSettings();
		// Set the ListView to the stored position
		restorePosition();
	}
	
	
	/**
	 * Order matters: storePosition runs before updateArguments because saveState copies
	 * storedPosition into the arguments.
	 */
	@Override
	public void onPause() 
	{
		// Store the list position
		storePosition();
		// Add it to the args so it will be restored on rebuild
		updateArguments();

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Adds STORED_POSITION and, when a filter exists, STORED_FILTER_SETTINGS to the outgoing
		// state.
		outState.putAll(saveState());		
		
	}


	
	//====================================================
	// List overrides


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		openTask((int) id);		
	}


	//========================================
	// Protected methods

	
	
	/**
	 * Called when the "edit task" menu item has been tapped. Invoke the callback so the activity can
	 * react as desired
	 * 
	 * @param taskId The task to open
	 */
	protected void openEditTask(int taskId) 
	{
		final ValueCallback callbackFinal = callbacks;
		if (callbackFinal != null) 
		{
			// Let the callback handle it
			callbackFinal.setMode(taskId);
		}
		else
		{
			// Explicitly trigger the activity here
			Log.w(TAG, "openEditTask: WARNING: callback is null! (id=" + taskId + ")");
			// Fallback used only when no host callback is attached, for example after onDetach has
			// cleared it.
			Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
			intent.setAction(Intent.ACTION_EDIT);
			intent.setData(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, taskId));
			startActivity(intent);
		}
	}

	
	/**
	 * Open the task with the specified ID, in edit or view mode depending on the settings.
	 * 
	 * @param taskId The task to open
	 */
	protected void openTask(int taskId) 
	{
		if (openInEditScreen) 
		{
			openEditTask(taskId);
		} 
		else 
		{
			openViewTask(taskId);
		}
	}

	
    /**
     * Called when the "view task" menu item has been tapped. Invoke the callback so the activity can
     * react as desired
     * 
     * @param taskId The task to view
     */
	protected void openViewTask(int taskId) 
	{
		final ValueCallback callbackFinal = callbacks;
		if (callbackFinal != null) 
		{
			// Let the callback handle it
			callbackFinal.setState(taskId);
		}
		else
		{
			// Explicitly trigger the activity here
			Log.w(TAG, "openViewTask: WARNING: callback is null! (id=" + taskId + ")");
			Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, taskId));
			startActivity(intent);
		}
	}


	/**
	 * Force a reload if the new filter settings are different.
	 * 
	 * @param newSettings The new filter data
	 */
	public void applyFilter(SortAndFilterData newSettings) 
	{
		// Ensure we have a filter handy
	    ensureFilter();
		// When the settings are equal, nothing is reloaded and the stored position is kept. Only
		// the arguments are refreshed.
		boolean isEqual = filterSettings.isSameFilter(getContext(), newSettings);
		// If they are different
		if (!isEqual) 
		{
			// Set the new settings
		    filterSettings.readFromBundle(getContext(), newSettings.toBundle());
			// Reset to -1 so it does not try to reload the previous position at the initial load time
			storedPosition = AbsListView.INVALID_POSITION;
			// Clear the list and restart the loader
			reloadData();
		}

		// Runs whether or not the filter changed, so the arguments always reflect the current
		// filter and position.
		updateArguments();
	}

    
	/**
	 * Clear the list, reset properties, and restart the loader (via the abstract method).
	 */
	protected abstract void reloadData();
	
	
	/**
	 * Restore the stored list view position, if one has been set.
	 */
	protected void restorePosition() 
	{
		try 
		{
			// A negative value means nothing is stored, since INVALID_POSITION is -1.
			if (storedPosition >= 0) 
			{
				
				final ListView lv = getListView();
				if (lv != null) 
				{
					lv.setSelection(storedPosition);
				} 
				else 
				{
					Log.e(TAG, "setToStoredPosition: ERROR: ListView is null!");
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "setToStoredPosition: ERROR: Position not set: " + e);
		}
	}


	/**
	 * Gets the current list view position so that it can be restored later.
	 */
	protected void storePosition() 
	{
		// Set the position to invalid as I don't know for sure what the original was on pause
		storedPosition = AbsListView.INVALID_POSITION;
		AbsListView listView = getListView();

		if (listView != null) 
		{
			// Only the first visible row is kept. The pixel offset within that row is lost, so the
			// list restores to the top of that row.
			storedPosition = listView.getFirstVisiblePosition();
		}
	}


    /**
     * Save the current list position and filter settings. Return the bundle that was saved
     */
    protected Bundle saveState() 
    {
        Bundle bundle = new Bundle();
        // Store the scroll position
        bundle.putInt("STORED_POSITION", storedPosition);
        
        // Store the filter settings
        if (filterSettings != null)
        {
        	bundle.putBundle("STORED_FILTER_SETTINGS", filterSettings.toBundle());
        }

        return bundle;
    }


	/**
	 * Update the fragment's bundle arguments to include the current settings.
	 * This is required so that state can be persisted on redraws as well as
	 * dialog restarts.
	 */
	protected void updateArguments() 
	{
		// putAll merges into any existing arguments, so keys other than the saved state are kept.
		Bundle args = getArguments();
		// Create a new one if none exists
		if (args == null) {
			args = new Bundle();
		}
		// Update the bundle
		args.putAll(saveState());
		// Update the arguments
		setArguments(args);
	}

	
	/**
	 * Update settings etc.
	 */
	protected void updateFragmentSettings() 
	{
		// On failure, the previous openInEditScreen and viewStyle values stay in effect.
		try 
		{
			
			// Get the app preferences
			SharedPreferences settings = AppPreferences.getPreferences(getContext());

			// Set the open option
			openInEditScreen = PrefUtils.readBooleanPref(settings, "open_in_edit_screen_pref",
					false);

			// Set the view style
			viewStyle = TaskManagerUtilities.getThemePref(getActivity());
			
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "updateFragmentSettings: Error getting the preferences: " + e);
		}
	}

	
	/**
	 * Create the filter if it does not already exist
	 */
	protected void ensureFilter()
	{
	    // Ensure we have a filter handy
	    if (filterSettings == null)
	    {
	    	// Created lazily. applyFilter calls this before comparing, so filterSettings is
	    	// non-null from then on.
	    	filterSettings = new SortAndFilterData(getContext(), "");
	    }
	}


}
