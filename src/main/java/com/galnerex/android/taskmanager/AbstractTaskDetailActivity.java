package com.galnerex.android.taskmanager;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import app.prefs.AppPreferences;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ResourceIdGroupC;
import app.res.ViewResIds;
import app.util.LogHelper;
import app.util.TaskManagerUtilities;
import app.widget.service.TaskListWidgetProvider;

/**
 * Base class for task detail activity.
 */
public abstract class AbstractTaskDetailActivity extends AppCompatActivity 
{
	private static final String TAG = "TaskDetailActivity";

	/**
	 * Activity modes derived from the intent action by getState. openForState switches on these
	 * values, and any other value, including -1, falls through to view mode.
	 */
	private static final int DEFAULT_STATE_EDIT = 0;
	private static final int DEFAULT_STATE_INSERT = 1;
	private static final int DEFAULT_STATE_VIEW = 2;
	private static final int DEFAULT_STATE_ALARM = 3;
	private static final int DEFAULT_STATE_SHORTCUT = 4;

	/**
	 * Custom action string that getState maps to the alarm mode.
	 */
	private static final String ALARM_VIEW = "custom.action.tasklist.ALARM_VIEW";
	
	/**
	 * Current mode (VIEW, EDIT, INSERT, etc.)
	 */
	protected int mState = DEFAULT_STATE_VIEW;
	
	
	//==================================================
	// Private methods

	/**
	 * Get the value of the specified parameter from the source, which is expected to be in the standard string format:
	 * <pre><code>
	 * 	  Param1: blah1
	 *    Param2: Blah2
	 *    Param3: blah3
	 * </code></pre>
	 *    
	 *    
	 * @param source The entire text string containing all the parameters 
	 * @param paramName The name of the parameter to search for
	 * @return The value corresponding to the parameter name, empty string if not found
	 */
	private String getArgValue(String source, String paramName)
	{
		// An empty string is the not-found result. Callers skip empty values, so a parameter given
		// with an empty value is treated as absent.
		String value = "";
		
		// A null source throws here. The exception is logged and the method returns an empty
		// string.
		try
		{
			// The key must start at the beginning of the text or after a line break and have
			// exactly one space after the colon. A parameter on the last line needs a trailing
			// newline. Example: in "Status: Open\n" with paramName "Status", the key "\nStatus: "
			// is found at 0 of the line-break-prefixed text, so the value is "Open".
			source = "\n".concat(source);
			String key = "\n" + paramName + ": ";
			// Get the position of the indicated parameter
			int keyPos = source.indexOf(key);
			if (keyPos > -1)
			{
				// Get the end cr/lf
				int valueEndPos = source.indexOf("\n", keyPos + key.length());
				if (valueEndPos > -1)
				{
					value = source.substring(keyPos + key.length(), valueEndPos);
				}
			}
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "getArgValue: Error" + e);
		}
		
		return value;
		
	}
	
	
	/**
	 * Gather the fragment arguments from the intent that started this activity
	 * 
	 * @return The arguments bundle
	 */
	protected Bundle gatherArguments()
	{
		Log.d(TAG, "gatherArguments");

        // Get the Intent that started this activity
    	Intent intent = getIntent();
        // Get the requested task
    	Uri uri = intent.getData();
    	
    	// Create the empty bundle
    	Bundle args = new Bundle();    
		
    	
    	try
    	{
    		// Only a URI whose path is exactly "tasks" followed by one segment yields a record ID.
    		// A non-numeric segment makes parseLong throw, which is logged, and the bundle then
    		// has no ID.
    		if ((uri != null) && (uri.getPathSegments().size() == 2) && (uri.getPathSegments().get(0).equals("tasks")))
    		{
            	// Get the task ID 
            	long taskId = Long.parseLong(uri.getPathSegments().get(1));
            	// Set the task ID in the bundle arguments 
            	args.putLong("TASK_RECORD_ID", taskId);
    		}
    		else
    		{
    			Log.w(TAG, "gatherArguments: Warning unknown task ID, invalid URI: " + uri);
    		}
    		
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "gatherArguments: Error getting the task ID: " + e);
    	}
    	
		
		// Extras are read after the URI, so a TASK_RECORD_ID extra overrides the ID parsed from
		// the URI.
		if (intent.getExtras() != null)
		{
			if (intent.hasExtra("TASK_RECORD_ID"))
			{
			    args.putLong("TASK_RECORD_ID", intent.getLongExtra("TASK_RECORD_ID", -1));
			}
			
	        // Add the parent ID if it exists as an extra
			if (intent.hasExtra("TASK_PARENT_ID"))
			{
			    args.putLong("TASK_PARENT_ID", intent.getLongExtra("TASK_PARENT_ID", -1));
			}

	        // Custom extra for this app: check for the app widget ID, so we can know if
			// the item was started from an app widget
			if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
			{
			    args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			}

	        // Custom extra for this app: alarm
			if (intent.hasExtra("ALARM_POPUP"))
			{
			    args.putBoolean("ALARM_POPUP", intent.getBooleanExtra("ALARM_POPUP", false));
			}

	        // Custom extra for this app: alarm mute
			if (intent.hasExtra("ALARM_MUTE_POPUP"))
			{
			    args.putBoolean("ALARM_MUTE_POPUP", intent.getBooleanExtra("ALARM_MUTE_POPUP", false));
			}
			
	        // Subject
			if (intent.hasExtra(Intent.EXTRA_SUBJECT))
			{
			    args.putString(Intent.EXTRA_SUBJECT, intent.getStringExtra(Intent.EXTRA_SUBJECT));
			}

	        // Title, also used as the subject
			if (intent.hasExtra("title"))
			{
			    // Read after EXTRA_SUBJECT, so a "title" extra replaces any subject already
			    // stored.
			    args.putString(Intent.EXTRA_SUBJECT, intent.getStringExtra("title"));
			}

	        // Body text, also parsed for status, dates, priority, etc.
			if (intent.hasExtra(Intent.EXTRA_TEXT))
			{
				// Read the entire body text
				String sourceText = intent.getStringExtra(Intent.EXTRA_TEXT);
			    // getStringExtra returns null when the extra is not a String. In that case nothing
			    // from the body is copied or parsed.
			    if (sourceText != null)
			    {
			    	// Add the whole thing as is
			    	args.putString(Intent.EXTRA_TEXT, sourceText);

			    	// Now check for specific parameters

			    	String value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_status));
					// The labels come from string resources, so a body written with labels in
					// another language matches nothing. Empty values are never stored.
					if ((value != null) && !value.equals(""))
				    	args.putString("STATUS", value);

			    	value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_date_start));
					if ((value != null) && !value.equals(""))
				    	args.putString("EXTRA_START_DATE", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_date_due));
					if ((value != null) && !value.equals(""))
				    	args.putString("EXTRA_DUE_DATE", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_date_completed));
					if ((value != null) && !value.equals(""))
				    	args.putString("EXTRA_COMPLETED_DATE", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_priority));
					if ((value != null) && !value.equals(""))
				    	args.putString("PRIORITY", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_goal));
					if ((value != null) && !value.equals(""))
				    	args.putString("GOAL", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_category));
					if ((value != null) && !value.equals(""))
				    	args.putString("CATEGORY", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_context));
					if ((value != null) && !value.equals(""))
				    	args.putString("CONTEXT", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_tags));
					if ((value != null) && !value.equals(""))
				    	args.putString("TAGS", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_location));
					if ((value != null) && !value.equals(""))
				    	args.putString("LOCATION", value);

					value = getArgValue(sourceText, getString(PrimaryResourceIds.lc_contact));
					if ((value != null) && !value.equals(""))
				    	args.putString("CONTACT", value);

			    }
			        
			}
			

	        // Start time
			if (intent.hasExtra("beginTime"))
			{
			    // START_TIME is checked after beginTime. When both are present, the START_TIME
			    // value wins.
			    args.putLong("START_TIME", intent.getLongExtra("beginTime", 0));
			}
	        // Start time
			if (intent.hasExtra("START_TIME"))
			{
			    args.putLong("START_TIME", intent.getLongExtra("START_TIME", 0));
			}

	        // End time
			if (intent.hasExtra("endTime"))
			{
			    // END_TIME precedence: endTime, then dueDate, then END_TIME. Each later key
			    // overwrites the earlier one.
			    args.putLong("END_TIME", intent.getLongExtra("endTime", 0));
			}
	        // End time
			if (intent.hasExtra("dueDate"))
			{
			    args.putLong("END_TIME", intent.getLongExtra("dueDate", 0));
			}
	        // End time
			if (intent.hasExtra("END_TIME"))
			{
			    args.putLong("END_TIME", intent.getLongExtra("END_TIME", 0));
			}

		}

		return args;
	}
	
	
	/**
	 * Get a listener to pass to the fragment. It opens the task for editing
	 * or closes this activity.
	 * 
	 * @return A listener to invoke
	 */
	protected TaskScreenFragment.TaskViewerCallback getFragmentListener()
	{
		Log.d(TAG, "getFragmentListener");
		return new TaskScreenFragment.TaskViewerCallback()
		{
			@Override
			public void onEdit(int taskId) 
			{
				// Starts a separate detail activity in edit mode for the same task. This activity
				// is not finished here.
				Intent intent = new Intent(AbstractTaskDetailActivity.this, TaskDetailActivity.class);
	            intent.setAction(Intent.ACTION_EDIT);
	            intent.setData(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, taskId));
	            startActivity(intent);
				
			}

			@Override
			public void onClose(int taskId) 
			{
				finish();
				
			}
		};
	}
	
		
	/**
	 * Get the state to put the activity into.
	 * 
	 * @param action The action passed into the activity
	 * @return The specific state to put the activity in
	 */
	protected int getState(String action)
	{
		Log.i(TAG, "getState: Action=" + action);
		
		// Stays -1 for a null or unrecognised action, and openForState then opens view mode.
		int newState = -1;
		if (Intent.ACTION_EDIT.equals(action))
		{
			newState = DEFAULT_STATE_EDIT;
		}
		else
		if (Intent.ACTION_INSERT.equals(action))
		{
			newState = DEFAULT_STATE_INSERT;
		}
		else
		if (Intent.ACTION_SEND.equals(action))
		{
			// ACTION_SEND creates a new task. Its subject and text extras are turned into field
			// values by gatherArguments.
			newState = DEFAULT_STATE_INSERT;
		}
		else
		if (Intent.ACTION_VIEW.equals(action))
		{
			newState = DEFAULT_STATE_VIEW;
		}
		else
		if (ALARM_VIEW.equals(action))
		{
			newState = DEFAULT_STATE_ALARM;
		}
		else
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action))
		{
			newState = DEFAULT_STATE_SHORTCUT;
		}

		return newState;
		
	}
	
	
	/**
	 * Open the content (editor, viewer or alarm) depending on the current state,
	 * or return the shortcut result.
	 */
	protected void openForState()
	{
		switch (mState)
		{
		case DEFAULT_STATE_EDIT:
		case DEFAULT_STATE_INSERT:
			openInEditMode();
			break;
			
		case DEFAULT_STATE_VIEW:
			openInViewMode();
			break;
			
		case DEFAULT_STATE_ALARM:
			openInAlarmMode();
			break;
			
		case DEFAULT_STATE_SHORTCUT:
			// The result must be set before finish so that the caller receives the shortcut.
			setShortcutResult();
			finish();
			break;

		default:
			// Invalid mode, so we will open in view mode
			openInViewMode();
		}
	}


	/**
	 * Open the alarm view in a dialog.
	 */
	protected void openInAlarmMode()
	{
		Log.d(TAG, "openInAlarmMode");

        AlarmTaskFragment viewerFragment;				
        viewerFragment = new AlarmTaskFragment();				
        viewerFragment.setArguments(gatherArguments());
        viewerFragment.setListener(getFragmentListener());
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	transaction.replace(android.R.id.content, viewerFragment, "dialog_task");
    	transaction.commit();
        
	}
	
	
	/**
	 * Open the editor either full screen, if the layout has a container for it, or in a dialog.
	 */
	protected void openInEditMode()
	{
		Log.d(TAG, "openInEditMode");
        TaskEditorFragment detailFragment;				
        detailFragment = new TaskEditorFragment();				
        detailFragment.setArguments(gatherArguments());
        detailFragment.setListener(getFragmentListener());
		
		final FragmentTransaction transaction;
		final int containerId;
		final String dialogTag;

		// This check depends on the content view present at this point. Only insert and edit modes
		// call setContentView in onCreate before openForState runs.
		if (findViewById(ViewResIds.full_screen_container) != null) 
		{
			Log.d(TAG, "openInEditMode: opening as full screen fragment");
			transaction = getSupportFragmentManager().beginTransaction();
			containerId = ViewResIds.full_screen_container;
			dialogTag = "full_screen_task";
		} 
		else 
		{
			Log.d(TAG, "openInEditMode: opening as dialog");
			transaction = getSupportFragmentManager().beginTransaction();
			containerId = android.R.id.content;
			dialogTag = "dialog_task";
		}
		transaction.replace(containerId, detailFragment, dialogTag);
    	transaction.commit();
		
	}


	/**
	 * Open the content (viewer) in a dialog.
	 */
	protected void openInViewMode()
	{
		Log.d(TAG, "openInViewMode");
        TaskScreenFragment viewerFragment;				
        viewerFragment = new TaskScreenFragment();				
        viewerFragment.setArguments(gatherArguments());
        viewerFragment.setListener(getFragmentListener());
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	transaction.replace(android.R.id.content, viewerFragment, "dialog_task");
    	transaction.commit();
	}
	
	
	/**
	 * Prepare an intent that is used to add a shortcut to this activity. The intent is
	 * invoked to create a new task
	 */
	protected void setShortcutResult()
	{
		// Define the target of the shortcut as "insert task" action
        Intent shortcutIntent = new Intent(this, TaskDetailActivity.class);
        shortcutIntent.setAction(Intent.ACTION_INSERT);
        shortcutIntent.setData(TaskContract.TasksTable.tasksUri);
        
        // Flag that the activity was started from the shortcut
        shortcutIntent.putExtra("STARTED_FROM_SHORTCUT", true);

        Intent intent = new Intent(); 
        // This launches the activity to create a new entry
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // This defines the name to show on the shortcut
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(PrimaryResourceIds.title_activity_task_new));
        // This sets the icon for the shortcut
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, DrawableResIds.shortcut_icon));

        // The returned intent carries the launch intent, name and icon. The launch intent always
        // inserts a new task and sets STARTED_FROM_SHORTCUT.
        setResult(RESULT_OK, intent);

	}

	
	//=============================================================
	// Overridden methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	   
        // Get the Intent that started this activity
    	Intent intent = getIntent();
    	LogHelper.logInfo(TAG, "onCreate: getAction=" + intent.getAction());
    	LogHelper.logInfo(TAG, "onCreate: getType=" + intent.getType());
    	LogHelper.logInfo(TAG, "onCreate: getExtras=" + intent.getExtras());
    	LogHelper.logInfo(TAG, "onCreate: getData=" + intent.getData());

    	// The state is needed before super.onCreate because it selects the theme, and the theme
    	// must be set before the window and views are created.
    	mState = getState(intent.getAction());

        // Set the theme: either the main theme or the dialog theme 
		try
		{
			// View and alarm modes get the dialog-style theme, all other states the main theme. A
			// failure is only logged, leaving the default theme.
			if ((mState == DEFAULT_STATE_VIEW) || (mState == DEFAULT_STATE_ALARM))
			{
				setTheme(TaskManagerUtilities.getCurrentThemeColorId(this));
				Log.d(TAG, "onCreate: setting dialog theme");
			}
			else
			{
				// Set the current theme
				setTheme(TaskManagerUtilities.getCurrentThemeStyleId(this));
				Log.d(TAG, "onCreate: setting main theme");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "onCreate: Error setting theme: " + e);
		}

		// Window features must be requested before any content is added, so this runs before
		// super.onCreate and setContentView. A failure is only logged.
		try
		{
	        // Make the title window invisible
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception e)
		{
			Log.e(TAG, "onCreate: Error removing title (Window.FEATURE_NO_TITLE)." + e);
		}

        // Call the superclass
        super.onCreate(savedInstanceState);
        
		// Set the language
		try
		{
			// Get the default android locale
			android.content.res.Configuration localConfig = null;
			// Starts from the system locale, and a non-blank language_pref overrides it. The
			// process-wide default locale is changed as well, not just this activity's resources.
			Locale myLocale = Resources.getSystem().getConfiguration().locale;
			// Get the app preferences
			SharedPreferences settings = AppPreferences.getPreferences(this);
			// If we have a locale (language) set, use that
			String lang = settings.getString("language_pref", "");
			if ((lang != null) && !lang.trim().equals(""))
			{
				myLocale = new Locale(lang);
			}
			// Set the locale
			Locale.setDefault(myLocale);
			// Create a configuration from locale
			localConfig = new Configuration();
			localConfig.locale = myLocale;
			// Apply
			getResources().updateConfiguration(localConfig, getResources().getDisplayMetrics());

		}
		catch (Error e)
		{
			Log.e(TAG, "onCreate: Error setting language:" + e);
		}

		// Swap the state depending on the action again
    	mState = getState(intent.getAction());
		
        // Width in dp = widthPixels / density. Example: 1080 px at density 2.625 gives 411 dp,
        // which does not pass the 450 dp test below.
        float displayDensity = getResources().getDisplayMetrics().density;
        // Get the width in dp
        int screenWidthDp =  (int) (getResources().getDisplayMetrics().widthPixels/displayDensity);

        // If we are adding or editing, show as full screen dialog
		if ((mState == DEFAULT_STATE_INSERT) || (mState == DEFAULT_STATE_EDIT))
		{
	        // Set the main layout
			setContentView(LayoutIds.main_layout);
	        // Set the input to prevent a keyboard from opening automatically
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        Toolbar myToolbar = (Toolbar) findViewById(ViewResIds.toolbar);
	        this.setSupportActionBar(myToolbar);

            // Set up the action bar; the last setting depends on the screen width being more than 450 dp
	        final ActionBar ab = getSupportActionBar();
	        ab.setIcon(ResourceIdGroupC.appTitle);
	        ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(screenWidthDp > 450);

		}
	    
		openForState();

	}
	
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		Log.i(TAG, "onNewIntent: getAction=" + intent.getAction());
		Log.i(TAG, "onNewIntent: getType=" + intent.getType());
		Log.i(TAG, "onNewIntent: getExtras=" + intent.getExtras());
		Log.i(TAG, "onNewIntent: getData=" + intent.getData());

		// The state comes from the new intent, not the one that created the activity.
		mState = getState(intent.getAction());
		super.onNewIntent(intent);

		// Important! Calling getIntent() in the class after calling onNewIntent() will get the original intent, not the new one!
		setIntent(intent);

		// Must follow setIntent, because gatherArguments reads the intent through getIntent().
		openForState();
		
	}

		
	@Override
	public void onPause() 
	{
	    super.onPause();
        // Runs on every pause, so changes made in this screen are followed by widget update
        // scheduling. INVALID_APPWIDGET_ID is passed rather than a particular widget ID.
        TaskListWidgetProvider.scheduleUpdates(this, AppWidgetManager.INVALID_APPWIDGET_ID);
	}
	
	
}
