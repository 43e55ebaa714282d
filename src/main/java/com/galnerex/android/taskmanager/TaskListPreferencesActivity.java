/*
 * Builds the app's settings screen from an XML preference resource and attaches a change listener
 * or a click handler to each entry. Most click handlers follow one pattern: read the current value
 * from the app's SharedPreferences (falling back to a default), open a picker dialog with it, and
 * have the dialog's callback write the chosen value back with a synchronous commit. The general
 * theme and the two color-reset lists go through setTaskListViewColors and setCalendarViewColors,
 * which each rewrite a whole group of color keys at once. The public static settingsChanged flag
 * is raised by many of these paths, and nothing here clears it. onCreate switches the locale
 * before inflating the preferences, so their titles resolve against the updated configuration.
 */
package com.galnerex.android.taskmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import app.dialog.AlarmPickerDialog;
import app.dialog.ColorPickerDialog;
import app.dialog.FontPickerDialog;
import app.dialog.PromptDialog;
import app.dialog.ReorderListDialog;
import app.dialog.RepeatTaskPickerDialog;
import app.dialog.SnoozePickerDialog;
import app.model2.AlarmData;
import app.model2.DateRepeater;
import app.model2.SortAndFilterData;
import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.DrawableResIds;
import app.res.ImportExportPreferences;
import app.res.PrimaryResourceIds;
import app.res.SecondaryResourceIds;
import app.res.StringResIds;
import app.res.TertiaryResourceIds;
import app.util.AppUtilities;
import app.util.PermissionHelper;
import app.util.PrefUtils;

/**
 * Every key passed to findPreference below must exist in the inflated resource, because each
 * result is used at once without a null check and a missing key would throw during onCreate.
 */
public class TaskListPreferencesActivity extends PreferenceActivity {
	/**
	 * Set to true by the language, time zone, layout and theme listeners, by both color-reset
	 * lists, by a committed full reset and by each committed write in the two theme-color helpers;
	 * it is never set back to false in this class. Being static, it is shared by all instances and
	 * stays set after the activity finishes.
	 */
	public static boolean settingsChanged;
	private final String TAG = "TaskListPrefActivity";
	
	/**
	 * Style handed to each prompt and picker dialog this class creates, and to the
	 * change-directory dialog, so they all open with the same look.
	 */
	private final int themeId = SecondaryResourceIds.dialog_theme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the window and its views are created
		// with it rather than with the manifest's default.
		setTheme(SecondaryResourceIds.preferences_theme);
		
		super.onCreate(savedInstanceState);
		// Only Error subclasses are caught here; when one occurs it is logged and the screen goes
		// on loading with whatever configuration is already in place.
		try {
			// Change application locale to match user preference
			Locale locale = null;
			Configuration config = null;
			
			// Starts from the system-wide locale rather than this app's current one, so an empty
			// or blank language setting leaves the device language in effect.
			locale = Resources.getSystem().getConfiguration().locale;
			
			// A blank value keeps the system locale; any other text is used as a language code,
			// e.g. a stored "de" gives new Locale("de").
			String language = AppPreferences.getPreferences(this).getString("language_pref", "");
			if (!language.trim().equals(""))
				locale = new Locale(language);
			// Locale.setDefault changes the default for the whole process, so later calls that
			// rely on Locale.getDefault, not only this screen, see the chosen language.
			Locale.setDefault(locale);

			// The new Configuration carries the chosen locale and is applied to this activity's
			// Resources before the preference XML is inflated, which is why the inflation step
			// comes after this block.
			config = new Configuration();
			config.locale = locale;
			Resources res = getResources();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} 
		catch (Error ex) {
			Log.e(TAG, "onCreate: Error setting language:" + ex);
		}
		
		// Load the preferences from an XML resource
		addPreferencesFromResource(TertiaryResourceIds.preferences);
		
		// Setup reset app button
		Preference prefButton = (Preference)findPreference("ResetPreferenceButton");
		// Clicking the reset entry only opens a confirmation prompt; the preferences are cleared
		// later, from the prompt's callback.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
				PromptDialog.PromptCallback callback = 
					new PromptDialog.PromptCallback() {
					public void onTextEntered(String text) {
						// The prompt's input is preset to "TRUE" and hidden, and the callback acts
						// only when the text it receives is exactly "TRUE"; any other text leaves
						// everything as it was and the screen open.
						if (text.equals("TRUE")) {
							// Set up our preferences manager
							SharedPreferences.Editor editor = AppPreferences.getPreferences(TaskListPreferencesActivity.this).edit();
							// Clear all preferences
							editor.clear();
							// commit() writes synchronously and returns false when the write
							// fails; clear() removes every key in the app's preferences, including
							// colors, fonts, the language and the time zone.
							if (!editor.commit()) {
								Log.e(TAG, "onCreate: ERROR clearing all preferences!");
							}
							else {
								Toast.makeText(TaskListPreferencesActivity.this, TaskListPreferencesActivity.this.getString(PrimaryResourceIds.preferences_reset_message), Toast.LENGTH_LONG).show();
								// The flag is raised only when the clear was committed, while the
								// toast confirms the reset to the user.
								settingsChanged = true;
							}
							// finish() runs whether or not the commit succeeded, closing this
							// screen, whose entries still show the values from before the reset.
							finish();
						}
					}
				};
				
				// Same prompt setup as resetAlarms: the footer is hidden, the input is hidden with
				// "TRUE" preset, and the OK and Cancel labels come from string resources.
				PromptDialog prompt = new PromptDialog(TaskListPreferencesActivity.this, themeId, callback);
				prompt.setFooterVisible(false);
				prompt.setMessage(TaskListPreferencesActivity.this.getString(PrimaryResourceIds.reset_preferences_prompt));
				prompt.setInputText("TRUE");
				prompt.setInputVisible(false);
				prompt.setOkLabel(TaskListPreferencesActivity.this.getString(PrimaryResourceIds.ok_label));
				prompt.setCancelLabel(TaskListPreferencesActivity.this.getString(PrimaryResourceIds.cancel_label));
				prompt.show();
				
				// Returning true tells the framework the click was handled.
				return true;
		    }
		});
		
		// Setup reset alarms button
		prefButton = (Preference)findPreference("ResetAlarmsButton");
		// This button and alarm_clock_alarms_pref further down both lead to the same confirmation
		// prompt in resetAlarms.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	resetAlarms();
		    	
		    	return true;
		    }
		});
		
		// Setup OpenDeviceNotificationSettings button
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Preference cat = findPreference("cat_not_bar_def_settings");
			cat.setEnabled(false);
			
			prefButton = (Preference)findPreference("OpenDeviceNotificationSettings");
			prefButton.setEnabled(true);
			prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			    	// AppUtilities opens the system notification settings for this app from this
			    	// activity's context.
			    	AppUtilities.openNotificationSettings(TaskListPreferencesActivity.this);
			    	
			    	return true;
			    }
			});

			// Setup OpenOverlayWindowSettings button
			prefButton = (Preference)findPreference("OpenOverlayWindowSettings");
			prefButton.setEnabled(true);
			prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			    	// AppUtilities opens the system overlay permission settings from this
			    	// activity's context.
			    	AppUtilities.openOverlaySettings(TaskListPreferencesActivity.this);
			    	
			    	return true;
			    }
			});
		}
		
		// Check for microphone feature, disable preference if it does not exist
		final PackageManager packageManager = getPackageManager();
		// Without a microphone feature the microphone button option is disabled and its stored
		// value is forced to false, so a true stored earlier cannot stay in effect on this device.
		final boolean hasSystemFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
		if (!hasSystemFeature) {
			Preference activityPref = findPreference("display_microphone_button_pref");
			activityPref.setEnabled(false);
			
			SharedPreferences.Editor editor = AppPreferences.getPreferences(TaskListPreferencesActivity.this).edit();
			editor.putBoolean("display_microphone_button_pref", false);
			// A failed commit is only logged; the entry stays disabled either way.
			if (!editor.commit()) {
				Log.e(TAG, "onCreate: Error, preference (display_microphone_button_pref) update failed!");
			}
		}
		
		// Setup language preference
		Preference langPref = findPreference("language_pref");
		// Accepts every value and only raises settingsChanged; the new locale takes effect in this
		// activity when onCreate runs again and reads language_pref.
		langPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				settingsChanged = true;
		        return true;
		    }
		});
		
		// Setup time zone preference list
		ListPreference tzPref = (ListPreference)findPreference("pref_time_zone");
		// Time zone changes are accepted as they are and only raise settingsChanged.
		tzPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				settingsChanged = true;
		        return true;
		    }
		});
		// The choices are the JVM's time zone IDs shifted one place down, with a system-default
		// entry at index 0. With N IDs both arrays hold N+1 items: entry 0 shows the localized
		// default label and stores "", entry k shows and stores ID number k-1.
		CharSequence[] entries = new CharSequence[TimeZone.getAvailableIDs().length + 1];
		System.arraycopy(TimeZone.getAvailableIDs(), 0, entries, 1, TimeZone.getAvailableIDs().length);
		entries[0] = getString(PrimaryResourceIds.tz_sys_default_entry);
		tzPref.setEntries(entries);
		CharSequence[] entryValues = new CharSequence[TimeZone.getAvailableIDs().length + 1];
		System.arraycopy(TimeZone.getAvailableIDs(), 0, entryValues, 1, TimeZone.getAvailableIDs().length);
		// Index 0 of the values array is the empty string, matching the system-default label set
		// at index 0 of the entries.
		entryValues[0] = "";
		tzPref.setEntryValues(entryValues);
		
		// Setup default GUI preferences 

		// Force use of flat GUI preference
		prefButton = (Preference)findPreference("pref_force_flat_tasklist");
		// This and the next two layout switches (full screen, task checkbox) only raise
		// settingsChanged and let the framework store the new value.
		prefButton.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				settingsChanged = true;
				
		        return true;
		    }
		});
		// Force use of full screen preference
		prefButton = (Preference)findPreference("pref_force_full_screen");
		prefButton.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				settingsChanged = true;
		        return true;
		    }
		});
		// Show task checkbox preference
		prefButton = (Preference)findPreference("tasklist_checkbox_pref");
		prefButton.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				settingsChanged = true;
		        return true;
		    }
		});
		
		// Setup use phones contact list preference
		prefButton = (Preference)findPreference("use_phoes_contact_list_pref");
		// The new value's text is compared with "true": turning the option on calls the contacts
		// permission check, turning it off does nothing more, and returning true stores the change
		// in both cases.
		prefButton.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		        boolean newSetting = newValue.toString().equals("true");
				if (newSetting) {
					// Attempt to get READ_CONTACTS permission, if needed
					PermissionHelper.checkReadContactsPermission(TaskListPreferencesActivity.this);
				}
		        return true;
		    }
		});
		

		// Setup auto-backup preference
		prefButton = (Preference)findPreference("auto_backup_pref");
		// Same pattern as the contacts option: enabling auto-backup calls the external storage
		// permission check, and the new value is stored whatever that call does.
		prefButton.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		        boolean autoBackupEnabled = newValue.toString().equals("true");
				if (autoBackupEnabled) {
					// Attempt to get WRITE_EXTERNAL_STORAGE permission, if needed
					PermissionHelper.checkWriteExternalStoragePermission(TaskListPreferencesActivity.this);
				}
		        return true;
		    }
		});
		
		// Setup ExportSettingsButton button
		prefButton = (Preference)findPreference("ExportSettingsButton");
		// Settings export and import go through ImportExportPreferences, filter export and import
		// through FilterImportExport; only the two export handlers call the storage permission
		// check, and they call it before the export.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	// Attempt to get WRITE_EXTERNAL_STORAGE permission, if needed
					PermissionHelper.checkWriteExternalStoragePermission(TaskListPreferencesActivity.this);
					// Export the application settings
		    	ImportExportPreferences.exportApplicationSettings(TaskListPreferencesActivity.this);

		    	return true;
		    }
		});
		// Setup ImportSettingsButton button
		prefButton = (Preference)findPreference("ImportSettingsButton");
		// Import does not call the permission check; ImportExportPreferences is given this
		// activity as its context.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
				// Import the application settings
		    	ImportExportPreferences.importApplicationSettings(TaskListPreferencesActivity.this);
		    	
		    	return true;
		    }
		});

		// Setup ExportFiltersButton button
		prefButton = (Preference)findPreference("ExportFiltersButton");
		// Filter export calls the storage permission check and then opens the export dialog from
		// FilterImportExport.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	// Attempt to get WRITE_EXTERNAL_STORAGE permission, if needed
					PermissionHelper.checkWriteExternalStoragePermission(TaskListPreferencesActivity.this);
					// Export the filter definitions
					FilterImportExport.showExportDialog(TaskListPreferencesActivity.this);

		    	return true;
		    }
		});
		// Setup ImportFiltersButton button
		prefButton = (Preference)findPreference("ImportFiltersButton");
		// Filter import opens the import dialog directly, with no permission check first.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
    			// Import the filter definitions
    			FilterImportExport.showImportDialog(TaskListPreferencesActivity.this);
		    	
		    	return true;
		    }
		});
		
		
		// Setup default alarm button
		prefButton = (Preference)findPreference("AlarmPreferenceButton");
		// Opens the default alarm picker, which reads and writes default_alarm_pref.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showDefaultAlarmDialog();
		    	
		    	return true;
		    }
		});
		
		// Setup default snooze time
		prefButton = (Preference)findPreference("DefaultSnoozeTimeButton");
		// Opens the snooze picker, which reads and writes snooze_time_pref.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showSnoozeDialog();
		    	
		    	return true;
		    }
		});
		
		
		// Setup alarm clock alarm settings button
		prefButton = (Preference)findPreference("alarm_clock_alarms_pref");
		// Enabled explicitly here, whatever the XML declares; its click runs the same resetAlarms
		// prompt as ResetAlarmsButton.
		prefButton.setEnabled(true);
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	resetAlarms();
		    	
		    	return true;
		    }
		});
		
		// Setup default repeat
		prefButton = (Preference)findPreference("RepeatPreferenceButton");
		// Opens the repeat picker for default_repeating_task_pref, seeded with the current time.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showDefaultRepeatDialog();
		    	
		    	return true;
		    }
		});
		
		// Setup backup frequency preference
		prefButton = (Preference)findPreference("BackupIntervalButton");
		// The storage permission check runs before the backup interval picker opens, in the same
		// click.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
				// Attempt to get WRITE_EXTERNAL_STORAGE permission, if needed
				PermissionHelper.checkWriteExternalStoragePermission(TaskListPreferencesActivity.this);
		    	showBackupIntervalDialog();
		    	
		    	return true;
		    }
		});
		
		// Setup the color picker preferences
		Preference colorPrefButton = (Preference)findPreference("TaskListBackgroudButton");
		// Each color button passes a preference key, the default used when nothing is stored under
		// it, and a title; the task list keys are the same ones setTaskListViewColors rewrites in
		// bulk.
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	// The background default is a literal int passed as defColor, while the other task
		    	// list buttons take their defaults from color resources.
		    	showColorPicker("tasklist_background_color_pref",
		    			-168430091, 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.tasklist_background_color_title));
		    	
		    	return true;
		    }
		});

		// Resources.getColor(int) is the single-argument lookup; the calendar buttons below get
		// their colors through ContextCompat.getColor with this activity as context.
		colorPrefButton = (Preference)findPreference("TaskListTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("tasklist_text_color_pref",
		    			getResources().getColor(StringResIds.calendar_text_color_id), 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.tasklist_text_color_title));
		    	
		    	return true;
		    }
		});

		// Completed task text color, stored under tasklist_completed_task_text_color_pref.
		colorPrefButton = (Preference)findPreference("CompletedTaskTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("tasklist_completed_task_text_color_pref",
		    			getResources().getColor(StringResIds.completed_task_text_color), 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.completed_task_text_color_title));
		    	
		    	return true;
		    }
		});

		// Past due text color; the theme helper writes colorTasklistPastDue to the same key.
		colorPrefButton = (Preference)findPreference("PastDueTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("tasklist_pastdue_text_color_pref",
		    			getResources().getColor(StringResIds.tasklist_past_due_task_text_color_id), 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.past_due_text_color_title));
		    	
		    	return true;
		    }
		});

		// Overdue-today text color; no theme branch changes this key, so a theme change always
		// resets it to its resource color.
		colorPrefButton = (Preference)findPreference("OverdueTodayTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("tasklist_pastdue_today_text_color_pref",
		    			getResources().getColor(StringResIds.tasklist_tasks_overdue_today_text_color_id), 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.overdue_today_text_color_title));
		    	
		    	return true;
		    }
		});

		// Due-today text color; the theme helper fills this key from colorTasklistCurrent.
		colorPrefButton = (Preference)findPreference("DueTodayTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("tasklist_today_text_color_pref",
		    			getResources().getColor(StringResIds.tasklist_tasks_due_today_text_color_id), 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.due_today_text_color_title));
		    	
		    	return true;
		    }
		});

		// Started task text color; the theme helper fills this key from colorTasklistStarted.
		colorPrefButton = (Preference)findPreference("TaskStartedTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("tasklist_started_text_color_pref",
		    			getResources().getColor(StringResIds.tasklist_started_text_color_id), 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.started_text_color_title));

		    	return true;
		    }
		});

		// Alarm-past text color; themes 0 and 5 replace its resource default in
		// setTaskListViewColors.
		colorPrefButton = (Preference)findPreference("AlarmPastTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("tasklist_alarm_past_text_color_pref",
		    			getResources().getColor(StringResIds.tasklist_alarm_past_text_color_id), 
		    			TaskListPreferencesActivity.this.getString(PrimaryResourceIds.alarm_past_text_color_title));
		    	
		    	return true;
		    }
		});

		// Setup number of days until completed tasks are to be hidden preference
		EditTextPreference daysPref = (EditTextPreference)findPreference("pref_expiration_days_comp_task");
		// Keeps the number of days in the range 1 to 999, replacing a value that is out of range
		// or not a number before it is stored.
		daysPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	int iDays = -1;
		    	try {
		    		// Input that does not parse, including an empty field, leaves iDays at -1,
		    		// which the range check below treats as invalid.
		    		iDays = Integer.parseInt(newValue.toString());
		    	}
		    	catch (Exception ex2) {
		    		Log.w("TaskListPrefActivity", "Error getting 'pref_expiration_days_comp_task' preference value.");
		    	}

		    	// Worked cases: "abc" stays -1 and becomes 7, "0" becomes 7, "1500" becomes 999,
		    	// and "30" passes the check and the method returns true so the framework stores it
		    	// unchanged.
		    	if (iDays < 1 || iDays > 999) {
			    	if (iDays > 999)
			    		// Too large, use the maximum
			    		iDays = 999;
			    	else
			    		// Invalid or too small, use the default
			    		iDays = 7;
			    	
			    	((EditTextPreference)preference).setText(String.valueOf(iDays));

					// The corrected value goes into the field's text and is committed under the
					// same key, then false is returned so the framework does not store the
					// rejected input over it.
					SharedPreferences.Editor editor = preference.getEditor();
					editor.putString("pref_expiration_days_comp_task", String.valueOf(iDays));
				    if (!editor.commit()) {
						Log.e(TAG, "Error editing 'pref_expiration_days_comp_task' preference.");
					}
		    		
			    	// Don't return the edited value to the preference since it will be overridden 
					return false;
		    	}
		    	
		    	return true;
		    }
		});

		// Setup general theme preference
		Preference themePref = findPreference("general_theme_pref");
		// Called before the list stores its new value: the value is parsed as a theme number and
		// both the task list and calendar color keys are rewritten with that theme's palette,
		// replacing any colors picked one by one earlier.
		themePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				settingsChanged = true;
				
				int tableColorsTheme = Integer.parseInt(newValue.toString());
				// The task list colors are rewritten first, then the calendar colors; each helper
				// commits on its own, so one can succeed while the other fails.
				setTaskListViewColors(tableColorsTheme);
				setCalendarViewColors(tableColorsTheme);
				
				// Allow the ListPreference to be set by returning true
				return true;
			}
		});
		
		// Setup calendar color picker callbacks
		colorPrefButton = (Preference)findPreference("CalendarHeadingBackgroudButton");
		// The calendar buttons pass a null title, so showColorPicker leaves the dialog's title as
		// the dialog sets it.
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("calendar_hdr_bg_clr_pref",
		    			ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_background_color_id), 
		    			null);

		    	return true;
		    }
		});

		colorPrefButton = (Preference)findPreference("CalendarHeadingTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	// The header text and calendar text buttons use the platform constants Color.WHITE
		    	// and Color.BLACK as defaults rather than resource colors.
		    	showColorPicker("calendar_hdr_txt_clr_pref",
		    			Color.WHITE,
		    			null);

		    	return true;
		    }
		});

		// Calendar background; themes 0 and 5 replace this key's value in setCalendarViewColors.
		colorPrefButton = (Preference)findPreference("CalendarBackgroudButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("calendar_bg_clr_pref",
		    			ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_background_color_id), 
		    			null);

		    	return true;
		    }
		});

		colorPrefButton = (Preference)findPreference("CalendarTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("calendar_txt_clr_pref",
		    			Color.BLACK, 
		    			null);

		    	return true;
		    }
		});

		// Today background; no theme branch changes it, so a theme change resets it to its
		// resource color.
		colorPrefButton = (Preference)findPreference("CalendarTodayBackgroundColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("calendar_today_bg_clr_pref",
		    			ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_today_background_color_id), 
		    			null);

		    	return true;
		    }
		});

		// Weekend text; also unchanged by every theme branch.
		colorPrefButton = (Preference)findPreference("CalendarWeekendTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("calendar_weekend_txt_clr_pref",
		    			ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_weekend_text_color_id), 
		    			null);

		    	return true;
		    }
		});

		// Other-month text; themes 0 and 5 replace it.
		colorPrefButton = (Preference)findPreference("CalendarOtherMonthTextColorButton");
		colorPrefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showColorPicker("calendar_other_month_txt_clr_pref",
		    			ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_other_month_text_color_id), 
		    			null);

		    	return true;
		    }
		});
		
		// Setup color preference reset to default and set reset color preference to match theme colors
		String sTheme = AppPreferences.getPreferences(this).getString("general_theme_pref", "2");// "Default" theme
		int theme = Integer.parseInt(sTheme);
		
		ListPreference resetColorPref = (ListPreference)findPreference("ResetCalendarColorButton");
		// setValueIndex runs on every onCreate, so each list shows the current general theme
		// rather than the last palette picked from it.
		resetColorPref.setValueIndex(theme);
		// Picking an entry applies that theme's calendar palette only; returning false keeps the
		// framework from storing the picked value in the list.
		resetColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.d(TAG, "Resetting calender colors");
				
				// The value is parsed again here; this local theme is the picked entry, not the
				// stored general theme read above.
				int theme = Integer.parseInt(newValue.toString());
				setCalendarViewColors(theme);

				settingsChanged = true;
				// Set to false to prevent changes being saved to the preference
				return false;
			}
		});

		// Setup color preference reset to default and set reset color preference to match theme colors
		resetColorPref = (ListPreference)findPreference("ResetTaskListColorButton");
		// Same as the calendar list, but for the task list palette.
		resetColorPref.setValueIndex(theme);
		resetColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.d(TAG, "Resetting task list colors");

				// As above, out-of-range theme numbers fall back to theme 2 inside the helper.
				int theme = Integer.parseInt(newValue.toString());
				setTaskListViewColors(theme);

				settingsChanged = true;
				// Set to false to prevent changes being saved to the preference
				return false;
			}
		});
		
		
		// Setup font pref font selections
		Preference fontPickerPref = (Preference)findPreference("pref_task_list_title_font");
		fontPickerPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	// Arguments are the font, size and style keys followed by their defaults: the
		    	// title font defaults to size 15, the due date font to 13 and the additional text
		    	// font to 11, each with font 0 and style 0.
		    	showFontPicker(TaskListPreferencesActivity.this, TaskListPreferencesActivity.this.themeId, "title_font", 
		    			"title_font_size", "pref_listview_title_style", 
		    			0, 15, 0);
		    	
		    	return true;
		    }
		});

		fontPickerPref = (Preference)findPreference("pref_task_list_date_font");
		fontPickerPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showFontPicker(TaskListPreferencesActivity.this, TaskListPreferencesActivity.this.themeId, "duedate_font", 
		    			"duedate_font_size", "pref_listview_duedate_style", 
		    			0, 13, 0);

		    	return true;
		    }
		});

		fontPickerPref = (Preference)findPreference("pref_task_list_addition_text_font");
		fontPickerPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showFontPicker(TaskListPreferencesActivity.this, TaskListPreferencesActivity.this.themeId, "addition_text_font", 
		    			"addition_text_font_size", "pref_listview_addition_text_style", 
		    			0, 11, 0);

		    	return true;
		    }
		});
		
		
		// Setup default directory button
		prefButton = (Preference)findPreference("defaultDirectoryButton");
		// The change-directory dialog is opened by AppUtilities with this activity and the shared
		// dialog theme.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Open Directory change dialog
				AppUtilities.openChangeDirectoryDialog(TaskListPreferencesActivity.this, themeId);

				return true;
			}
		});
		
		
		// Setup sub-task sort order button
		prefButton = (Preference)findPreference("taskViewSubSortOrderButton");
		// Opens the reorder dialog that builds the sub-task sort order string.
		prefButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	showSubTasksSortOrderDialog();

		    	return true;
		    }
		});
		
	}
	
	/*
	 * Open font picker dialog for the given font, font size and style preference keys
	 */
	public void showFontPicker(Context context, int theme, final String fontKey, final String fontSizeKey, final String styleKey, int defaultFont, int defaultFontSize, int defaultStyle) {
		// The font number and size are stored as strings and the style as an int; the reads below
		// and the callback keep those types, since reading a key with a type other than the one it
		// was written with makes getString or getInt throw ClassCastException.
		final SharedPreferences prefs = AppPreferences.getPreferences(context);
		
		FontPickerDialog.FontCallback callback = new FontPickerDialog.FontCallback() {
			// The callback writes all three values through one editor and commits once.
			public void onFontSelected(int fontSize, int fontListNum, int fontStyle) {
				// Save new font selection in the preferences
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(fontSizeKey, String.valueOf(fontSize));
				editor.putString(fontKey, String.valueOf(fontListNum));
				editor.putInt(styleKey, fontStyle);
				
				if (!editor.commit()) {
					Log.e(TAG, "openFontPickerDialog: Error saving preference!");
				}
			}
		};
		
		// With nothing stored, the default is turned into text and parsed back, e.g.
		// defaultFontSize 15 gives "15" and then 15.
		int fontSize = Integer.parseInt(prefs.getString(fontSizeKey, String.valueOf(defaultFontSize)));
		
		// Load font's number value from preferences
		int fontNumber = Integer.parseInt(prefs.getString(fontKey, String.valueOf(defaultFont)));
		
		int style = prefs.getInt(styleKey, defaultStyle);
		
		// The dialog opens with the current size, font number and style, and reports a choice
		// through the callback above.
		FontPickerDialog dialog = new FontPickerDialog(context, theme, callback, fontSize, fontNumber, style);
		dialog.show();
	}
	
	
	
	
	/**
	 * Opens the color dialog preloaded with the color stored under colorPrefKey, and commits the
	 * chosen color back under the same key.
	 */
	private void showColorPicker(final String colorPrefKey, final int defColor, String pickerWindowTitle) {
		final SharedPreferences prefs = AppPreferences.getPreferences(this);
		
		int color = 0;
		// getInt is inside the try because a value stored under this key with another type throws
		// ClassCastException; the default color is then shown instead.
		try {
			color = prefs.getInt(colorPrefKey, defColor);
		} 
		catch (Exception ex) {
			Log.e(TAG, "callSelectColorPref: ERROR reading preference: " + ex);
			color = defColor;
		}
		
		ColorPickerDialog.ColorSelectedListener listener = new ColorPickerDialog.ColorSelectedListener() {
			// The callback receives the chosen color as an int and commits it straight away.
			public void onColorSelected(int color) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(colorPrefKey, color);
			    if (!editor.commit()) {
					Log.e(TAG, "callSelectColorPref: ERROR Preference update failed!");
				}
			}
		};
		
		ColorPickerDialog dialog = new ColorPickerDialog(this, themeId, listener);
		dialog.setColor(color);
		// The stored color and the default are given to the dialog separately; a null title leaves
		// the dialog's own title in place.
		dialog.setDefaultColor(defColor);
		if (pickerWindowTitle != null)
			dialog.setTitleText(pickerWindowTitle);

		dialog.show();
	}
	

	
	
	/*
	 * Open a reorder list dialog to create a custom sort order for sub-tasks.
	 */
	private void showSubTasksSortOrderDialog() {
		// The sort order round trip is: stored string to display names with sortOrderToNames,
		// reorder in the dialog, names back to a string with namesToSortOrder in the callback,
		// both using this activity's Resources.
		final SharedPreferences prefs = AppPreferences.getPreferences(this);
		
		// Used when nothing is stored: a comma-separated list of sort terms, each with its
		// direction.
		String sortOrderStr = PrefUtils.readStringPref(prefs, "task_view_sub_order_pref", "upper(title) ASC, priority ASC, due_date ASC");

		// Callback method to handle the OK button press
		ReorderListDialog.ItemsCallback itemsCallback = 
			new ReorderListDialog.ItemsCallback() {
			// The dialog hands back a raw ArrayList of display names in their new order; the cast
			// assumes namesToSortOrder returns a String.
			public void onItemsChosen(ArrayList optionNames) {
				// Get the ordered sort items from the dialog
				String sortOrder = (String) SortAndFilterData.namesToSortOrder(getResources(), optionNames);

				// Save new sort order as preference
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("task_view_sub_order_pref", sortOrder);
			    if (!editor.commit()) {
					Log.e(TAG, "callSubTasksSortOrderWindow: ERROR Preference update failed!");
				}
			}
		};
		
		// Create a list of sort item names from the sort order string from the preference
		ArrayList sortOptions = SortAndFilterData.sortOrderToNames(getResources(), sortOrderStr);
        
        // Create the dialog
		ReorderListDialog dialog = new ReorderListDialog(TaskListPreferencesActivity.this, themeId, itemsCallback, sortOptions);
		// The title, icon and OK label come from resources; the initial order is the list built
		// from the stored or default string.
		dialog.setTitleText(getString(PrimaryResourceIds.sub_task_sort_order_title));
		dialog.setIconResId(DrawableResIds.sort_order_icon);
		dialog.setOkText(getString(PrimaryResourceIds.reorder_ok_text));

		dialog.show();
	}

	
	
	/*
	 * Set the calendar view colors based on the theme number passed in.
	 */
	private void setCalendarViewColors(int theme) {
		// The whole body is in a try, so a missing color resource or a failed write is logged and
		// ends the method without raising settingsChanged.
		try {
			// All seven calendar colors start from their resource defaults; the theme branches
			// below replace only some of them.
			int colorCalendarHeaderBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_background_color_id);
			int colorCalendarHeaderText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_text_color_id);
			
			int colorCalendarBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_background_color_id);
			int colorCalendarText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_text_color_id);
			int colorCalendarToday = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_today_background_color_id);
			int colorCalendarWeekend = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_weekend_text_color_id);
			int colorCalendarOtherMonth = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_other_month_text_color_id);

			int themeValuesArrayIndex = theme;
			
			// Values outside 0 to 5, e.g. 9 or -1, fall back to theme 2, so the default branch of
			// the switch is never reached.
			if (theme < 0 || theme > 5) {
				// Use default preference theme
				themeValuesArrayIndex = 2;
			}
			
			switch (themeValuesArrayIndex) {
			// Themes 0 and 5 change four colors: the header background and text, the calendar
			// background and the other-month text. Themes 1 to 4 change only the header pair, and
			// theme 2 sets it to the same resources it started with. Text, today and weekend
			// colors keep their resource defaults in every theme.
			case 0:
				colorCalendarHeaderBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_color);
				colorCalendarHeaderText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_text_color_id);

				colorCalendarBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_other_month_text_color_id);
				colorCalendarOtherMonth = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.completed_task_text_color);
				break;
			case 1:
				colorCalendarHeaderBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.holo_blue_dark);
				colorCalendarHeaderText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_text_color_id);
				break;
			case 2:
				// Default theme
				colorCalendarHeaderBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_background_color_id);
				colorCalendarHeaderText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_text_color_id);
				break;
			case 3:
				colorCalendarHeaderBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.light_color);
				colorCalendarHeaderText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_text_color_id);
				break;
			case 4:
				colorCalendarHeaderBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.material2_color);
				colorCalendarHeaderText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_text_color_id);
				break;
				
			case 5:
				colorCalendarHeaderBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_color);
				colorCalendarHeaderText = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.theme5_text_color);

				colorCalendarBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_other_month_text_color_id);
				colorCalendarOtherMonth = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.completed_task_text_color);
				break;
			
			default:
				break;
			}

			// All seven keys go through one editor and one commit; settingsChanged is raised only
			// when that commit reports success.
			SharedPreferences.Editor editor = AppPreferences.getPreferences(TaskListPreferencesActivity.this).edit();
			editor.putInt("calendar_hdr_bg_clr_pref", colorCalendarHeaderBackground);
			editor.putInt("calendar_hdr_txt_clr_pref", colorCalendarHeaderText);

			editor.putInt("calendar_bg_clr_pref", colorCalendarBackground);
			editor.putInt("calendar_txt_clr_pref", colorCalendarText);
			editor.putInt("calendar_today_bg_clr_pref", colorCalendarToday);

			editor.putInt("calendar_weekend_txt_clr_pref", colorCalendarWeekend);
			editor.putInt("calendar_other_month_txt_clr_pref", colorCalendarOtherMonth);
			

			
		    if (!editor.commit()) {
				Log.e(TAG, "setCalendarViewColors: ERROR Preference update failed!");
			}
		    else {
		    	// Indicate that a settings have been changed (theme colors)
				settingsChanged = true;
		    }
		}
		catch (Exception ex) {
			// Any exception is logged with the theme number; one thrown before the editor is built
			// means no calendar key is written.
			Log.e(TAG, "setCalendarViewColors: Error setting calendar colors using theme (" + theme + "): " + ex);
		}
	}
	
	
	/*
	 * Set the task list view colors based on the theme number. If the given theme is not available,
	 * then the default preference theme is used.
	 */
	private void setTaskListViewColors(int theme) {
		try {
			Log.d(TAG, "setTaskListViewColors: Setting task list colors to theme (" + theme + ")");

			// The eight task list colors start from resource defaults and each theme branch
			// replaces a subset; colorTasklistPastDueToday is not changed by any branch, so its
			// key always gets the resource color.
			int colorTasklistBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_background_color_id);
			int colorTasklistTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_text_color_id);
			int colorTasklistStartedTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.completed_task_text_color);
			int colorTasklistPastDue = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_past_due_task_text_color_id);
			int colorTasklistCurrent = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_tasks_due_today_text_color_id);
			int colorTasklistPastDueToday = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_tasks_overdue_today_text_color_id);
			int colorTasklistStarted = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_started_text_color_id);
			int colorTasklistAlarmPast = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_alarm_past_text_color_id);

			// Same fallback as the calendar helper: a theme of 6 or -1 is handled as theme 2.
			int themeValuesArrayIndex = theme;
			
			if (theme < 0 || theme > 5) {
				// Use default preference theme
				themeValuesArrayIndex = 2;
			}
			
			// Themes 1 and 2 share a branch that changes only the background, and theme 4 does the
			// same with its own resource; themes 0, 3 and 5 also replace text colors, with 0 and 5
			// changing the started and alarm-past colors as well.
			switch (themeValuesArrayIndex) {
			case 0:
				colorTasklistBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.theme0_tasklist_background);
				colorTasklistTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_text_color_id);
				colorTasklistStartedTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.completed_task_text_color);
				colorTasklistPastDue = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_orange);
				colorTasklistCurrent = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_light);
				colorTasklistStarted = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.alt_started_text_color);
				colorTasklistAlarmPast = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_alarm_past_text_color_id_dark2);
				break;
			case 1:
			case 2:
				colorTasklistBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.theme1_tasklist_background);
				break;
			case 3:
				colorTasklistBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.theme3_tasklist_background);
				colorTasklistTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_header_text_color_id);
				colorTasklistStartedTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.calendar_text_color_id);
				colorTasklistPastDue = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_orange);
				colorTasklistCurrent = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_light);
				break;
				
			case 4:
				colorTasklistBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.theme4_tasklist_background);
				break;
				
			case 5:
				colorTasklistBackground = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_color);
				colorTasklistTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.theme5_text_color);
				colorTasklistStartedTasks = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.completed_task_text_color);
				colorTasklistPastDue = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_orange);
				colorTasklistCurrent = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.dark_light);
				colorTasklistStarted = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.alt_started_text_color);

				colorTasklistAlarmPast = ContextCompat.getColor(TaskListPreferencesActivity.this, StringResIds.tasklist_alarm_past_text_color_id_dark2);
				break;
			
			default:
				break;
			}

			// colorTasklistStartedTasks is written to tasklist_completed_task_text_color_pref,
			// colorTasklistStarted to tasklist_started_text_color_pref and colorTasklistCurrent to
			// tasklist_today_text_color_pref, matching the keys of the color buttons in onCreate.
			SharedPreferences.Editor editor = AppPreferences.getPreferences(TaskListPreferencesActivity.this).edit();
			editor.putInt("tasklist_background_color_pref", colorTasklistBackground);
			editor.putInt("tasklist_text_color_pref", colorTasklistTasks);
			editor.putInt("tasklist_completed_task_text_color_pref", colorTasklistStartedTasks);
			editor.putInt("tasklist_pastdue_text_color_pref", colorTasklistPastDue);
			editor.putInt("tasklist_today_text_color_pref", colorTasklistCurrent);
			editor.putInt("tasklist_pastdue_today_text_color_pref", colorTasklistPastDueToday);
			editor.putInt("tasklist_started_text_color_pref", colorTasklistStarted);
			
			editor.putInt("tasklist_alarm_past_text_color_pref", colorTasklistAlarmPast);
			
		    // One commit for all eight keys; settingsChanged is raised only when it succeeds.
		    if (!editor.commit()) {
				Log.e(TAG, "setTaskListViewColors: ERROR Preference update failed!");
			}
		    else {
		    	// Indicate that a settings have been changed (theme colors)
				settingsChanged = true;
		    }
		}
		catch (Exception ex) {
			// Logged with the theme number; the screen stays open and its other settings are
			// untouched.
			Log.e(TAG, "setTaskListViewColors: Error setting task list colors using theme (" + theme + "): " + ex);
		}
	}
	
	
	
	
	/**
	 * Opens the snooze picker seeded with the stored snooze time and commits the new time as a
	 * long under snooze_time_pref.
	 */
	private void showSnoozeDialog() {
		final SharedPreferences prefs = AppPreferences.getPreferences(this);
		
		SnoozePickerDialog.OnSnoozeSetListener listener = new SnoozePickerDialog.OnSnoozeSetListener() {
			public void onSnoozeSet(long snoozeTime) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("snooze_time_pref", snoozeTime);
			    if (!editor.commit()) {
					Log.e(TAG, "callGetSnoozeAlarmSettingsPref: Error saving preference!");
				}
			}
		};
		
		// 1200000L is the value used when no snooze time is stored; it is passed to the dialog as
		// is.
		long snoozeTime = prefs.getLong("snooze_time_pref", 1200000L);

		SnoozePickerDialog dialog = new SnoozePickerDialog(this, themeId, listener, snoozeTime);
		dialog.show();
	}
	
	 
	/**
	 * Opens the alarm picker for the default alarm, read from and written to default_alarm_pref as
	 * a single string.
	 */
	private void showDefaultAlarmDialog() {
		String sAlarmData = "";
		
		final SharedPreferences prefs = AppPreferences.getPreferences(this);
		
		try {
			// getString is inside the try because a value stored with another type throws
			// ClassCastException; on that failure sAlarmData keeps its initial value.
			sAlarmData = prefs.getString("default_alarm_pref", "");
		}
		catch (Exception ex) {
			// Error reading pref, ignore
		}

		AlarmPickerDialog.OnAlarmSetListener listener = new AlarmPickerDialog.OnAlarmSetListener() {
			public void onAlarmChanged(AlarmData alarmData) {
				SharedPreferences.Editor editor = prefs.edit();
				// getSavedValues produces the string form that parseSavedValues reads back the
				// next time this dialog opens.
				editor.putString("default_alarm_pref", alarmData.getSavedValues());
			    if (!editor.commit()) {
					Log.e(TAG, "callGetAlarmSettingsPref: ERROR Preference update failed!");
				}
			}
		};
        
        AlarmData alarmData = new AlarmData();
        // The AlarmData is filled from the stored string before the dialog is created, so the
        // picker opens on the saved settings.
        alarmData.parseSavedValues(sAlarmData);

        AlarmPickerDialog dialog = new AlarmPickerDialog(this, themeId, listener, alarmData);
		dialog.setTitleText(getString(PrimaryResourceIds.default_alarm_title));
		
		dialog.show();
	}
	
	
	/**
	 * Opens the repeat picker for the default repeat and commits the serialized DateRepeater under
	 * default_repeating_task_pref.
	 */
	private void showDefaultRepeatDialog() {
		String sRepeatData = "";
		// TimeDateSettings is loaded from this activity's preferences and handed to the picker
		// before it is shown.
		final TimeDateSettings timeDateSettings = new TimeDateSettings();
		timeDateSettings.loadPreferences(this);
		
		final SharedPreferences prefs = AppPreferences.getPreferences(this);
		// Get the current time for the repeat picker initial value.
		long dueTime = System.currentTimeMillis();
		
		try {
			// A read failure is ignored and sRepeatData keeps its initial value.
			sRepeatData = prefs.getString("default_repeating_task_pref", "");
		}
		catch (Exception ex) {
			// Error reading pref, just use as if no repeat is set
		}

		RepeatTaskPickerDialog.RepeatTaskListener listener = new RepeatTaskPickerDialog.RepeatTaskListener() {
			public void onSettingsChanged(DateRepeater dateRepeater) {
				SharedPreferences.Editor editor = prefs.edit();
				// serialize() gives the string that setSavedValues reads back the next time the
				// dialog opens.
				editor.putString("default_repeating_task_pref", dateRepeater.serialize());
			    if (!editor.commit()) {
					Log.e(TAG, "callGetRepeatingTaskPref: ERROR Preference update failed!");
				}
			}
		};
        
		DateRepeater dateRepeater = new DateRepeater();
		// The due date is set before the saved values, which derive their default weekday and
		// month fields from it.
		dateRepeater.setDueDate(dueTime);
		dateRepeater.setSavedValues(sRepeatData);

		RepeatTaskPickerDialog dialog = new RepeatTaskPickerDialog(this, themeId, listener, dateRepeater);
		dialog.setTimeDateSettings(timeDateSettings);
		dialog.setTitleText(getString(PrimaryResourceIds.default_repeat_title));
		
		dialog.show();
	}
	

	/**
	 * Works like showDefaultRepeatDialog but reads and writes backup_interval_pref and seeds the
	 * repeater from the last backup time instead of the current time.
	 */
	private void showBackupIntervalDialog() {
		String sRepeatData = "";
		final TimeDateSettings timeDateSettings = new TimeDateSettings();
		timeDateSettings.loadPreferences(this);
		
		final SharedPreferences prefs = AppPreferences.getPreferences(this);

		try {
			// "3,2,2,0" is the serialized repeat used when no interval is stored.
			sRepeatData = prefs.getString("backup_interval_pref", "3,2,2,0");
		}
		catch (Exception ex) {
			// Error reading pref, ignore
		}

		long completedTime = 0;
		try {
			// last_backup defaults to 0 when no backup time is stored.
			completedTime = prefs.getLong("last_backup", 0);
		}
		catch (Exception ex) {
			// Error reading pref, ignore
		}

		RepeatTaskPickerDialog.RepeatTaskListener listener = new RepeatTaskPickerDialog.RepeatTaskListener() {
			public void onSettingsChanged(DateRepeater dateRepeater) {
				SharedPreferences.Editor editor = prefs.edit();
				// The chosen interval is committed in serialized form under backup_interval_pref.
				editor.putString("backup_interval_pref", dateRepeater.serialize());
			    if (!editor.commit()) {
					Log.e(TAG, "callGetRepeatingTaskPref: ERROR Preference update failed!");
				}
			}
		};

		DateRepeater dateRepeater = new DateRepeater();
		// The completed date is the last backup time, set before the saved values so the picker
		// measures from it.
		dateRepeater.setCompletedDate(completedTime);
		dateRepeater.setSavedValues(sRepeatData);

		RepeatTaskPickerDialog dialog = new RepeatTaskPickerDialog(this, themeId, listener, dateRepeater);
		dialog.setTimeDateSettings(timeDateSettings);
		dialog.setTitleText(getString(PrimaryResourceIds.backup_interval_title));

		dialog.show();
	}


	/**
	 * Public and shared by two buttons: shows the same hidden-input confirmation prompt, and on
	 * "TRUE" calls AlarmBroadcastReceiver.restartAllAlarms and shows a toast; no preference is
	 * written and settingsChanged is not touched.
	 */
	public void resetAlarms() {
		PromptDialog.PromptCallback callback = 
			new PromptDialog.PromptCallback() {
			public void onTextEntered(String text) {
				if (text.equals("TRUE")) {
					// Re-set all alarms
					AlarmBroadcastReceiver.restartAllAlarms(TaskListPreferencesActivity.this);
					Toast.makeText(TaskListPreferencesActivity.this, TaskListPreferencesActivity.this.getString(PrimaryResourceIds.alarms_reset_message), Toast.LENGTH_LONG).show();
				}
			}
		};
		
		// The prompt's input is preset to "TRUE" and hidden, so the callback's check depends only
		// on which text the dialog hands it.
		PromptDialog prompt = new PromptDialog(this, themeId, callback);
		prompt.setFooterVisible(false);
		prompt.setMessage(this.getString(PrimaryResourceIds.reset_alarms_prompt));
		prompt.setInputText("TRUE");
		prompt.setInputVisible(false);
		prompt.setOkLabel(this.getString(PrimaryResourceIds.ok_label));
		prompt.setCancelLabel(this.getString(PrimaryResourceIds.cancel_label));
		prompt.show();
		
	}

}
