package com.galnerex.android.taskmanager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.model2.TaskObject;
import app.model2.TimeDateSettings;
import app.R;
import app.util.PrefUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds the task being viewed or edited, built from a stored record or from arguments. It has no
 * view of its own (onCreateView returns null) and is retained across configuration changes.
 */
public class TaskDataFragment extends Fragment {

	protected TimeDateSettings taskPrefs = new TimeDateSettings();
	public TaskObject taskData = null;
	public Bundle arguments; // The saved state or the arguments of this fragment.
	private int requestCode = -1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState)  {
		super.onActivityCreated(savedInstanceState);
		ensureTaskData();
	}	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the launch arguments. The empty Bundle fallback means arguments is
		// never null after onCreate.
		if (savedInstanceState != null) {
			arguments = savedInstanceState;
		} else {
			if (getArguments() != null) {
				arguments = getArguments();

			} else {
				arguments = new Bundle();
			}
		}
		setRetainInstance(true);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Formats are reloaded on every resume so changed preferences show. This needs taskData,
		// which onActivityCreated creates before onResume. The target must be a
		// TaskScreenFragment; a failed cast is only logged.
		initTaskPrefs();
		try {
			Fragment target = getTargetFragment();
			if (target != null) {
				((TaskScreenFragment)target).updateFields();
			} else {
				Log.w("TaskDataFragment", "onResume: Warning: Target fragment is null.");
			}
		} catch (Exception e) {
			Log.e("TaskDataFragment", "onResume: Error calling updateScreen():" + e);
		}

	}
	
	
	/**
	 * Applies the layers in order: defaults, filter category, default time, then argument values.
	 * Later values override earlier ones, so a CATEGORY argument replaces the filter category.
	 */
	protected void createTaskData() {

		taskData.reset();
		taskData.setDefaultValues(getActivity());
		long parentId = arguments.getLong("TASK_PARENT_ID", -1);
		if (parentId > 0) {
			taskData.setParentTaskId(parentId);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Set the default category from the current filter or from settings.
		try {
			// The filter category is used only when the pref is explicitly false. When the pref is
			// missing, the default settings category applies.
			if (!PrefUtils.readBooleanPref(settings, "force_category_default_pref", true)) {
				// Get the current filter setting from the current appWidgetId.
				int currentId = arguments.getInt("appWidgetId", -1);
				// Each widget has its own filter key: widget 42 reads "filter_category42", and -1
				// (no widget) reads "filter_category".
				String filterPrefKey = "filter_category" + (currentId == -1 ? "" : String.valueOf(currentId));
				String filterValue = PrefUtils.readStringPref(settings, filterPrefKey, null);

				// If it looks like it can be used directly as the category value, do so.
				if (filterValue != null) {
					if (filterValue.contains(getString(R.string.none_selection))) {
						filterValue = null;
					}
					// A filter that ORs several categories names no single category, so it leaves
					// the default.
					if ((filterValue != null) && (!filterValue.contains("' or category = '"))) {
						taskData.getCategory();
						if (filterValue.startsWith("(category = '")) {
							// Strips the 13-character prefix "(category = '" and the closing "')":
							// "(category = 'Work')" becomes "Work".
							filterValue = filterValue.substring(13, filterValue.length() - 2);
						}

						taskData.setCategory(filterValue);
					}
				}
			}

		} catch (Exception e) {
			Log.e("TaskDataFragment", "createTaskData: Error setting the default category." + e);
		}

		// Extract the default time if any.
		int defaultHour, defaultMinute;
		// A value without a numeric "H:M" form falls back to 23:59.
		try {
			String timeString = PrefUtils.readStringPref(settings, "default_time_pref", "23:59");
			defaultHour = Integer.parseInt(timeString.split(":")[0]);
			defaultMinute = Integer.parseInt(timeString.split(":")[1]);
		} catch (Exception e) {
			Log.e("TaskDataFragment", "createTaskData: Error reading default time: " + e);
			defaultHour = 23;
			defaultMinute = 59;
		}

		// Extract dates from the calling activity.
		Calendar date = new GregorianCalendar();
		// getLong returns 0 when the key is absent, so 0 means no date was passed. Only the day is
		// kept; the time becomes the default time with seconds zeroed.
		long time = arguments.getLong("START_TIME");
		if (time != 0) {
			date.setTimeInMillis(time);
			date.set(Calendar.HOUR_OF_DAY, defaultHour);
			date.set(Calendar.MINUTE, defaultMinute);
			date.set(Calendar.SECOND, 0);
			taskData.setStartDate(date.getTimeInMillis());
		}

		time = arguments.getLong("END_TIME");
		if (time != 0) {
			date.setTimeInMillis(time);
			date.set(Calendar.HOUR_OF_DAY, defaultHour);
			date.set(Calendar.MINUTE, defaultMinute);
			date.set(Calendar.SECOND, 0);
			taskData.setDueDate(date.getTimeInMillis());
		}

		try {
			String tmpText;

			tmpText = arguments.getString(Intent.EXTRA_SUBJECT);
			if (tmpText != null) {
				taskData.setTitle(tmpText);
			}

			tmpText = arguments.getString(Intent.EXTRA_TEXT);
			if (tmpText != null) {
				taskData.setDescription(tmpText);
			}

			tmpText = arguments.getString("PRIORITY");
			if (tmpText != null) {
				taskData.setPriorityFromName(getActivity(), tmpText);
			}

			tmpText = arguments.getString("GOAL");
			if (tmpText != null) {
				taskData.setGoal(tmpText);
			}

			tmpText = arguments.getString("CATEGORY");
			if (tmpText != null) {
				taskData.setCategory(tmpText);
			}

			tmpText = arguments.getString("CONTEXT");
			if (tmpText != null) {
				taskData.setContext(tmpText);
			}

			tmpText = arguments.getString("TAGS");
			if (tmpText != null) {
				taskData.setTags(tmpText);
			}

			tmpText = arguments.getString("LOCATION");
			if (tmpText != null) {
				taskData.setLocation(tmpText);
			}

			tmpText = arguments.getString("CONTACT");
			if (tmpText != null) {
				taskData.setContacts(tmpText);
			}

			tmpText = arguments.getString("STATUS");
			if (tmpText != null) {
				taskData.setStatus(getActivity().getResources(), tmpText);
			}

			// Text dates run after START_TIME/END_TIME and override them when both are given.
			tmpText = arguments.getString("EXTRA_START_DATE");
			if (tmpText != null) {
				taskData.setStartDateText(tmpText);
			}

			tmpText = arguments.getString("EXTRA_DUE_DATE");
			if (tmpText != null) {
				taskData.setDueDateText(tmpText);
			}

			tmpText = arguments.getString("EXTRA_COMPLETED_DATE");
			if (tmpText != null) {
				taskData.setCompletedFromText(getActivity().getResources(), tmpText);
			}


		} catch (Exception e) {
			Log.e("TaskDataFragment", "createNewTaskData: Error reading arguments: " + e);
		}

	} // end of createTaskData() method
		
	
	protected void initTaskPrefs() {
		taskPrefs.loadPreferences(getActivity());
		taskData.setFormats(taskPrefs);
	}
	

	public int getRequestCode() {
		return requestCode;
	}
	
	
	/**
	 * Builds taskData only once. Because the instance is retained, a recreated activity reuses the
	 * existing task instead of reloading it.
	 */
	public void ensureTaskData() {
		
		// The long id is narrowed to int. The default of -1 means no stored record, so a new task
		// is created.
		int recordId = (int)arguments.getLong("TASK_RECORD_ID", -1);
		
		if (taskData == null) {
			taskData = new TaskObject();

			// Cancel the notification associated with this ID if it exists.
			int rc = -1;
			if (recordId > -1) {
				NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification for a task uses the record id as its notification id.
				notificationManager.cancel(recordId);
				rc = taskData.loadById(getActivity(), recordId);
			}
			// A negative load result or no id both fall back to a new task with defaults.
			if (rc < 0) {
				createTaskData();
			}
		}

	} // end of ensureTaskData() method	
		

	/**
	 * Records how the task window uses this task (0 edit, 1 insert, 2 view, 3 alarm) as the
	 * request code. A fragment that was only just committed has no arguments yet; its
	 * onActivityCreated builds the task then.
	 */
	public void loadData(int mode) {
		setRequestCode(mode);
		if (arguments != null) {
			ensureTaskData();
		}
	}
	

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
	
	
}
