package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CustomButtonRow;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import java.util.Date;

import app.R;
import app.model2.AlarmData;
import app.util.AppUtilities;
import app.util.PermissionHelper;
import app.util.TaskManagerUtilities;
import androidx.preference.PreferenceManager;

/**
 * This dialog allows the user to specify the settings for alarms connected to tasks.
 */
public class AlarmPickerDialog extends CustomDialog {
	
	// VARIABLES ----------
	
	private OnAlarmSetListener listener;
	/**
	 * Working copy that every control edits. The caller only sees changes through onAlarmChanged,
	 * which receives this object.
	 */
	AlarmData alarm;
	
	private TextView summaryText;
	
	private Button timeButton;
	private Button dateButton;
	private RelativeLayout absoluteLayout;
	
	private CustomButtonRow modeButtonRow;
	private LinearLayout relativeOptionsLayout;
	private EditText relativeUnitField;
	private CustomButtonRow relativeButtonRow;
	private Spinner relativeUnitSpinner;
	
	private EditText repeatUnitField;
	private Spinner repeatModeSpinner;
	private Spinner vibrateSpinner;
	private Spinner soundSpinner;
	private Spinner lightSpinner;
	private Spinner alarmTypeSpinner;
	private Spinner ringtoneSpinner;
	
	private Button okButton;
	private Button cancelButton;
	private Button clearButton;
	private ImageButton contextMenuButton;
	
	// Permission buttons (one for overlay, four for notifications)
	private ImageButton overlayPermissionButton;
	private ImageButton notificationButton1;
	private ImageButton notificationButton2;
	private ImageButton notificationButton3;
	private ImageButton notificationButton4;
	
	// Spinner selection trackers
	private boolean relativeUnitReady = false;
	private boolean repeatModeReady = false;
	private boolean vibrateReady = false;
	private boolean soundReady = false;
	private boolean lightReady = false;
	private boolean alarmTypeReady = false;
	private boolean ringtoneReady = false;
	
	// Constants
	private static final int spinnerItemLayout = R.layout.spinner_item;
	private static final int dropdownItemLayout = androidx.appcompat.R.layout.support_simple_spinner_dropdown_item;
	private boolean combineDateButtons = false;
	
	// Ringtone tracking - used to play preview sounds
	private ArrayAdapter ringtoneAdapter = null;
	/**
	 * Created in onCreate before restoreRingtoneSelection runs, and both that method and the
	 * ringtone listener depend on it.
	 */
	private RingtoneManager ringtoneManager = null;
	private Ringtone previewRingtone = null;


	
	// PUBLIC INTERFACES ----------
	
	/**
	 * Receives the callback indicating that the settings have been modified.
	 */
	public interface OnAlarmSetListener {
		/**
		 * This method is called when the alarm settings are changed.
		 * @param alarm The modified AlarmData object.
		 */
		public void onAlarmChanged(AlarmData alarm);
	}
	
	
	// PRIVATE CLASSES ----------
	
	private class AlarmButtonListener implements View.OnClickListener {
		
		/**
		 * This method responds to any component View in the dialog that is clicked.
		 */
		public void onClick(View view) {
			if (view == contextMenuButton) {
				openContextMenu(view);
			} else if (view == okButton) {
				// OK hands the edited copy to the listener. Cancel only dismisses, with no
				// callback, so its edits are dropped.
				if (listener != null) listener.onAlarmChanged(alarm);
				dismiss();
			} else if ((view == cancelButton) || (view == clearButton)) {
				if (view == clearButton) {  // Remove all alarm settings and restore defaults
					// Clear resets the copy and still reports it, so the caller receives default
					// settings rather than no change.
					alarm.resetSettings();
					if (listener != null) listener.onAlarmChanged(alarm);
				}
				dismiss();
			} else if ((view == timeButton) || (view == dateButton)) {
				final int viewType;
				// Picker view types: 2 shows time only, 1 date only, and 0 date and time together
				// when the preference merges both into the date button.
				if (view == timeButton) viewType = 2;
				else if (combineDateButtons) viewType = 0;
				else viewType = 1;
				openDateTimePicker(viewType);
			} else if (view == overlayPermissionButton) {
				showOverlayPermissionDialog();
			} else if ((view == notificationButton1) || (view == notificationButton2)
					|| (view == notificationButton3) || (view == notificationButton4)) {
				// All four notification buttons open the same explanation dialog.
				showExactAlarmDialog();
			}
		}  // END of onClick method
	}  // END of AlarmButtonListener class
	
	
	// PUBLIC METHODS ----------
	
	/**
	 * Class constructor.
	 * @param context Context Reference to the app's Context.
	 * @param theme int The theme resource ID used by the dialog.
	 * @param listener OnAlarmSetListener The listener for callbacks when the alarm settings are changed.
	 */
	public AlarmPickerDialog(Context context, int theme, OnAlarmSetListener listener) {
		super(context, theme);
		// Starts from default settings. The four-argument constructor replaces this only when it
		// is given a non-null alarm.
		this.alarm = new AlarmData();
		this.listener = listener;
		setTitleText(context.getString(R.string.alarm_picker_title));
		setIconResId(android.R.drawable.ic_popup_reminder);
		setHelpPage("manual_alarm.html");
	}
	/**
	 * Class constructor.
	 * @param context Context Reference to the app's Context.
	 * @param theme int The theme resource ID used by the dialog.
	 * @param listener OnAlarmSetListener The listener for callbacks when the alarm settings are changed.
	 * @param alarm AlarmData The starting alarm to modify. When this class terminates, this object will remain
	 * unchanged; instead, the updated data will be returned as a new AlarmData object via onAlarmChanged().
	 */
	public AlarmPickerDialog(Context context, int theme, OnAlarmSetListener listener, AlarmData alarm) {
		this(context, theme, listener);  // Calls main constructor to set "context", "theme", "listener", and other parameters
		// A null alarm keeps the defaults created by the main constructor.
		if (alarm != null) this.alarm = alarm.copy();  // Store a copy of AlarmData for storing updated alarm data (without changing original)
	}
	
	
	// PRIVATE METHODS ----------
	
	/**
	 * This method checks whether the app is allowed to show notifications, and if not, shows a link
	 * that opens the app's notification settings page.
	 */
	private void setupNotificationSettingsLink() {
		// If the layout has no such view, nothing is shown or changed.
		LinearLayout targetLayout = findViewById(R.id.notification_settings_layout);
		if (targetLayout != null) {
			// Display a link to the notification settings if not enabled
			if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
				// Enable the text link to launch the notification settings page
				targetLayout.setVisibility(View.VISIBLE);
				Button targetButton = findViewById(R.id.notification_settings_button);
				if (targetButton != null) {
					targetButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Launch app notification settings page
							final Intent settingsIntent = new Intent();
							
							// Open notification settings for specific app
							settingsIntent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
							// These extras pass this app's package name and uid to the settings
							// screen named by the explicit component above.
							settingsIntent.putExtra("app_package", context.getPackageName());
							settingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
							context.startActivity(settingsIntent);
						}  // END onClick
					});
				}
			} else {
				// Notifications are enabled
				targetLayout.setVisibility(View.GONE);
			}
		}
	}  // END setupNotificationSettingsLink method
	
	/**
	 * Clears the values currently displayed in the date and time buttons, and removes the fixed alarm
	 * time from the current AlarmData object.
	 */
	private void clearFixedButtons() {
		
		// Use the themed color for empty date and time buttons
		TypedArray custAttr = context.obtainStyledAttributes(R.styleable.AlarmPicker);
		// The theme attribute wins, and the color resource is used only when the theme leaves it
		// unset.
		int defaultTextColor = custAttr.getColor(R.styleable.AlarmPicker_emptyTextColor, context.getResources().getColor(R.color.empty_button_text));
		custAttr.recycle();  // Deallocate the TypedArray since it's no longer needed
		
		// Clear the text of the date and time buttons and clear the alarm time
		dateButton.setText("");
		dateButton.setTextColor(defaultTextColor);
		timeButton.setText("");
		timeButton.setTextColor(defaultTextColor);
		// Clearing the buttons also clears the stored fixed time, so any caller that redisplays a
		// time must store it again afterwards.
		alarm.setFixedTime(0L);  // Remove absolute alarm from AlarmData
	}  // END clearFixedButtons
	
	/**
	 * This method launches a Date/Time picker dialog, to allow the user to select the settings in the
	 *  absolute date/time alarm mode.
	 * @param viewType int Whether to display a time (2), date (1), or combined date+time (0) picker.
	 */
	private void openDateTimePicker(final int viewType) {

		// Updates the buttons and views when a date and time is picked
		TimeAndDatePickerDialog.OnPickListener pickListener = new TimeAndDatePickerDialog.OnPickListener() {
			@Override
			public void onPick(Long dateTime) {
				updateFixedButtons(dateTime);  // Set the date and time text shown in buttons
				updateViews();  // Update date/time-based on-screen notes and visibility settings
			}
		};
		
		// Determine the default displayed time based on the alarm time or the current date/time
		// NOTE: If an expiration date is set and is in the future, that date and its time is used
		// Otherwise, the current date and time is used
		Long defaultDateTime = alarm.getFixedTime();
		Long nowTime = System.currentTimeMillis();
		// A stored fixed time always wins over the expiry. Example: with no fixed time and an
		// expiry one hour ago, the picker opens at the current time. With an expiry tomorrow, it
		// opens at that expiry.
		if (defaultDateTime == 0L) {
			defaultDateTime = alarm.getExpiryTime();
			if ((defaultDateTime == 0L) || (defaultDateTime <= nowTime)) {
				defaultDateTime = nowTime;
			}
		}
		
		// Launches the TimeAndDatePickerDialog.
		final TimeAndDatePickerDialog tadPicker = new TimeAndDatePickerDialog(context, theme, pickListener, defaultDateTime);
		tadPicker.setViewType(viewType);  // Configure which date/time fields the picker shows
		tadPicker.show();
	}  // END openDateTimePicker method
	
	/**
	 * Updates the absolute date and time buttons shown by the alarm picker using the specified value.
	 * @param dateTime A long containing the date and time to use, or 0 to clear the buttons.
	 */
	private void updateFixedButtons(Long dateTime) {
		try {
			// Themed text color for dates that have already passed
			TypedArray custAttr = context.obtainStyledAttributes(R.styleable.AlarmPicker);
			int textColor = custAttr.getColor(R.styleable.AlarmPicker_pastDateTextColor, context.getResources().getColor(R.color.past_date_text));
			custAttr.recycle();  // Deallocate the TypedArray since it's no longer needed
			
			// The argument was read before this call, so passing alarm.getFixedTime() survives
			// this clear and is written back below.
			clearFixedButtons();  // Clear all text from buttons and reset colors
			timeButton.setVisibility(combineDateButtons ? View.GONE : View.VISIBLE);  // Hide the button when the buttons are combined - all time info is in dateButton
			// Zero or a negative value leaves the buttons empty and the fixed time at 0. A null
			// value throws on unboxing after the buttons were already cleared, and only the log
			// records it.
			if (dateTime > 0) {  // A date is set
				alarm.setFixedTime(dateTime);  // Store the selected date and time in AlarmData
				
				Date fixerDate = new Date(dateTime);
				
				// Use the appropriate number of buttons for the format used
				if (combineDateButtons) {
					dateButton.setText(alarm.getFixedDateTimeText());
					timeButton.setText("");
				} else {
					dateButton.setText(alarm.getFixedDateText());
					timeButton.setText(alarm.getFixedTimeText());
				}
				
				// Highlight dates that have already passed
				Date dateOnly = new Date();
				// Compares against the current moment, time of day included, so a time earlier
				// today is highlighted too.
				if (dateOnly.after(fixerDate)) {
					timeButton.setTextColor(textColor);
					dateButton.setTextColor(textColor);
				}
			}
		} catch (Exception ex) {  // Invalid date and time
			Log.e("AlarmPickerDialog", "setFixedAlarmButton: ERROR: " + ex);
		}
	}  // END updateFixedButtons method
	
	/**
	 * This method sets the current ringtone spinner entry based on the current Task alarm ringtone setting value.
	 */
	private void restoreRingtoneSelection() {
		try {
			ringtoneSpinner.setSelection(0);  // Set to "none" as a default, in case the stored ringtone is invalid
			final String uriString = alarm.getRingtone();
			// A null ringtone means none, an empty string means the system default, and anything
			// else is a ringtone URI.
			if (uriString != null) {
				if (uriString.equals("")) ringtoneSpinner.setSelection(1);  // Default ringtone
				else {
					// Returns -1 when the URI is not among the manager's notification and alarm
					// sounds. The selection then stays on none.
					int ringtoneID = ringtoneManager.getRingtonePosition(Uri.parse(uriString));
					if (ringtoneID != -1) {
						final Ringtone alarmRingtone = ringtoneManager.getRingtone(ringtoneID);
						final String thisRingtoneName = alarmRingtone.getTitle(context);
						// Matched by title, so the first adapter entry with that name is selected.
						ringtoneSpinner.setSelection(ringtoneAdapter.getPosition(thisRingtoneName));  // Valid Ringtone
					}  // END if
				}  // END if/else
			}  // END if
		} catch (Exception ex) {
			Log.e("AlarmPickerDialog", "setInitialRingtoneSpinnerValue: Error setting ringtone:" + ex);
		}
	}  // END restoreRingtoneSelection method
	
	/**
	 * This method updates the state of all views in the alarm picker, based on the current alarm
	 * settings and dialog state.
	 */
	private void updateViews() {
		
		// Adjust the value of the spinner and text displayed when the overlay permission is not granted
		// NOTE: This only runs on Android 10+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Without overlay permission the alert style is forced back to 0 on every refresh,
			// overriding whatever the spinner held.
			if (!Settings.canDrawOverlays(context)) {
				alarm.setAlertStyleCode(0);  // Fall back to the first alert style
				alarmTypeSpinner.setSelection(alarm.getAlertStyleValue());
				alarmTypeSpinner.setEnabled(false);  // Display but prevent user from changing this setting
				overlayPermissionButton.setVisibility(View.VISIBLE);  // Allow access to settings to enable the feature
			} else {
				alarmTypeSpinner.setEnabled(true);
				overlayPermissionButton.setVisibility(View.GONE);  // Remove button once permission has been granted
			}
		}
		
		// Switch between absolute and relative alarm modes
		if (alarm.getScheduleType() == AlarmData.ScheduleType.RELATIVE_TO_DUEDATE) {

			// Display the relative mode option buttons
			modeButtonRow.setSelectedButton(2);  // Select the relative alarm mode
			absoluteLayout.setVisibility(View.GONE);  // Hide absolute mode option buttons
			relativeButtonRow.setVisibility(View.VISIBLE);  // Show direction button row
			relativeButtonRow.setSelectedButton(alarm.getOffsetDirection().getCode());  // Sync button row to the alarm direction
			// Only the before and after directions use the amount and unit fields.
			if (alarm.getOffsetDirection() != AlarmData.OffsetDirection.ON) {
				relativeOptionsLayout.setVisibility(View.VISIBLE);  // Show alert time picker for before/after modes
			} else {
				relativeOptionsLayout.setVisibility(View.GONE);  // Hide alert time picker for "on" mode
			}
		} else {

			// Display the absolute mode option buttons
			modeButtonRow.setSelectedButton(1);  // Select the absolute mode
			absoluteLayout.setVisibility(View.VISIBLE);  // Show absolute mode option buttons
			// Redisplays the stored fixed time. See updateFixedButtons for why it survives the
			// clear done there.
			updateFixedButtons(alarm.getFixedTime());
			relativeButtonRow.setVisibility(View.GONE);  // Hide direction button row
			relativeOptionsLayout.setVisibility(View.GONE);  // Hide alert time picker
		}

		if (alarm.isSnoozeEnabled()) {
			repeatUnitField.setVisibility(View.VISIBLE);  // Show the repeat interval options when snooze is enabled
		} else {
			repeatUnitField.setVisibility(View.GONE);
		}
		
		// Display the human-readable alarm schedule
		summaryText.setText(alarm.getDisplayText(context));
	}  // END updateViews method
	
	/**
	 * Shows a dialog explaining how to enable the exact alarm permission and allowing the User to
	 * open the Notification settings to access the setting.
	 */
	private void showExactAlarmDialog() {
		TwoButtonMessageDialog dialog = new TwoButtonMessageDialog(context, theme);
		dialog.setTitleText(context.getString(R.string.permission_title));
		dialog.setMessage(context.getString(R.string.notification_permission_message));
		dialog.setPositiveText(context.getString(R.string.open_settings));
		dialog.setConfirmListener(new TwoButtonMessageDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				// Open the Notification settings for this app, where the permission can be granted
				AppUtilities.openNotificationSettings(context);
			}
		});
		dialog.setNegativeText(context.getString(R.string.not_now));
		dialog.show();
	}

	/**
	 * Shows a dialog explaining how to enable the overlay permission and allowing the User to
	 * open the Overlay settings to access the setting.
	 */
	private void showOverlayPermissionDialog() {
		TwoButtonMessageDialog dialog = new TwoButtonMessageDialog(context, theme);
		dialog.setTitleText(context.getString(R.string.permission_title));
		dialog.setMessage(context.getString(R.string.overlay_permission_message));
		dialog.setPositiveText(context.getString(R.string.open_settings));
		dialog.setConfirmListener(new TwoButtonMessageDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				// Open the Overlay settings for this app, where the permission can be granted
				AppUtilities.openOverlaySettings(context);
			}
		});
		dialog.setNegativeText(context.getString(R.string.not_now));
		dialog.show();
	}
	
	
	// PROTECTED METHODS ----------
	
	/** Called when the dialog item is shown - this is used to initialize its state. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menuTitle = context.getString(R.string.options);
		AlarmButtonListener thisButtonListener = new AlarmButtonListener();  // Catches button click events
		
		removeTitleBar();
		// Every view below is looked up in this layout, so it must be set before any findViewById
		// call.
		setContentView(R.layout.alarm_picker);
		updateTitle();
		
		// Determine whether absolute date and time buttons should be combined into a single button
		combineDateButtons = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("combine_date_buttons_pref", false);


		// SET ALL DIALOG CONTENTS AND OPTIONS ----------

		// Bottom tools row buttons and text views
		okButton = setCustomButton(R.id.button_ok, context.getString(R.string.ok), thisButtonListener);
		cancelButton = setCustomButton(R.id.button_cancel, context.getString(R.string.cancel), thisButtonListener);
		clearButton = setCustomButton(R.id.button_clear, context.getString(R.string.clear), thisButtonListener);
		contextMenuButton = setVisibleImageButton(app.res.ViewResIds.moreButton, 0, thisButtonListener);
		
		// Fixed mode buttons
		timeButton = setCustomButton(R.id.button_time, null, thisButtonListener);
		dateButton = setCustomButton(R.id.button_date, null, thisButtonListener);
		absoluteLayout = findViewById(R.id.absolute_layout);  // The absolute alarm mode layout

		
		// Mode buttons and relative settings
		summaryText = (TextView) findViewById(R.id.summary_text);
		modeButtonRow = (CustomButtonRow) findViewById(R.id.mode_button_row);
		relativeOptionsLayout = (LinearLayout) findViewById(R.id.relative_options_layout);
		relativeUnitField = (EditText) findViewById(R.id.relative_unit_field);
		relativeButtonRow = (CustomButtonRow) findViewById(R.id.relative_button_row);
		relativeUnitSpinner = (Spinner) findViewById(R.id.relative_unit_spinner);

		// Permission settings buttons
		overlayPermissionButton = setCustomImageButton(R.id.overlay_permission_button, 0, View.GONE, thisButtonListener);
		notificationButton1 = setCustomImageButton(R.id.notification_permission_button_1, 0, View.GONE, thisButtonListener);
		notificationButton2 = setCustomImageButton(R.id.notification_permission_button_2, 0, View.GONE, thisButtonListener);
		notificationButton3 = setCustomImageButton(R.id.notification_permission_button_3, 0, View.GONE, thisButtonListener);
		notificationButton4 = setCustomImageButton(R.id.notification_permission_button_4, 0, View.GONE, thisButtonListener);
		
		// Alternate repeating alarm settings
		repeatUnitField = (EditText) findViewById(R.id.repeat_unit_field);
		// The stored amount is shown before the watcher is attached, so this initial text does not
		// pass through afterTextChanged.
		repeatUnitField.setText(String.valueOf(alarm.getSnoozeAmount()));
		repeatUnitField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {
					String unitNum = repeatUnitField.getText().toString();
					// Empty text counts as 0. Non-numeric or out-of-int-range text throws, is
					// logged, and leaves the previous amount in place.
					final int unitAmount = unitNum.equals("") ? 0 : Integer.parseInt(unitNum);
					alarm.setSnoozeAmount(unitAmount);
					updateViews();
				} catch (Exception ex) {
					Log.e("AlarmPickerDialog", "repeatingAlarmUnitNumberWatcher: Error getting Unit Number: " + ex);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Do nothing */ }
			public void onTextChanged(CharSequence s, int start, int before, int count) { /* Do nothing */ }
		});
		
		repeatModeSpinner = (Spinner) findViewById(R.id.repeat_mode_spinner);
		ArrayAdapter repeatModeSpinAdapter = new ArrayAdapter(context, spinnerItemLayout, context.getResources().getStringArray(R.array.SPINNER_ITEMS_REPEATING_ALARM_MODES));
		repeatModeSpinAdapter.setDropDownViewResource(dropdownItemLayout);
		repeatModeSpinner.setAdapter(repeatModeSpinAdapter);
		repeatModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A spinner reports a selection once when it is first laid out. That first call
				// restores the stored value instead of overwriting the alarm with item 0.
				if (repeatModeReady) {
					// Item 0 disables repeating, and items 1 to 3 map to snooze unit codes 0 to 2.
					if (arg2 == 1) {
						alarm.setSnoozeEnabled(true);
						alarm.setSnoozeUnitCode(0);
					} else if (arg2 == 2) {
						alarm.setSnoozeEnabled(true);
						alarm.setSnoozeUnitCode(1);
					} else if (arg2 == 3) {
						alarm.setSnoozeEnabled(true);
						alarm.setSnoozeUnitCode(2);
					} else {  // Disable repeat
						alarm.setSnoozeEnabled(false);
						alarm.setSnoozeUnitCode(0);
					}
				} else {  // Ignore just the first spinner call on load
					int position = 0;
					if (!alarm.isSnoozeEnabled()) position = 0;
					else {  // Spinner item index must be incremented by 1 to include "disabled"
						// Example: unit value 1 is shown at item 2.
						position = alarm.getSnoozeUnitValue() + 1;
					}
					repeatModeSpinner.setSelection(position);
					
					repeatModeReady = true;
				}
				updateViews();
			}
			public void onNothingSelected(AdapterView<?> arg0) { /* Do nothing */ }
		});
		
		vibrateSpinner = (Spinner) findViewById(R.id.repeat_weekday_spinner);
		ArrayAdapter vibrateAdapter = new ArrayAdapter(context, spinnerItemLayout, context.getResources().getStringArray(R.array.SPINNER_ITEMS_WEEKDAYS));
		vibrateAdapter.setDropDownViewResource(dropdownItemLayout);
		vibrateSpinner.setAdapter(vibrateAdapter);
		vibrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (vibrateReady) {
					// This spinner's item index is stored directly as the vibrate setting code.
					alarm.setVibrateSettingCode(arg2);
				} else {  // Ignore just the first spinner call on load
					vibrateSpinner.setSelection(alarm.getVibrateSettingValue());
					vibrateReady = true;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) { /* Do nothing */ }
		});

		soundSpinner = (Spinner) findViewById(R.id.repeat_monthday_spinner);
		ArrayAdapter soundAdapter = new ArrayAdapter(context, spinnerItemLayout, context.getResources().getStringArray(R.array.SPINNER_ITEMS_WEEKDAYS));
		soundAdapter.setDropDownViewResource(dropdownItemLayout);
		soundSpinner.setAdapter(soundAdapter);
		soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (soundReady) {
					// This spinner's item index is stored directly as the sound setting code.
					alarm.setSoundSettingCode(arg2);
				} else {
					soundSpinner.setSelection(alarm.getSoundSettingValue());
					soundReady = true;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) { /* Do nothing */ }
		});
		
		lightSpinner = (Spinner) findViewById(R.id.repeat_month_spinner);
		ArrayAdapter lightAdapter = new ArrayAdapter(context, spinnerItemLayout, context.getResources().getStringArray(R.array.SPINNER_ITEMS_WEEKDAYS));
		lightAdapter.setDropDownViewResource(dropdownItemLayout);
		lightSpinner.setAdapter(lightAdapter);
		lightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (lightReady) {
					// This spinner's item index is stored directly as the light setting code.
					alarm.setLightSettingCode(arg2);
				} else {
					lightSpinner.setSelection(alarm.getLightSettingValue());
					lightReady = true;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) { /* Do nothing */ }
		});


		// Alarm Type spinner view
		alarmTypeSpinner = (Spinner) findViewById(R.id.alarm_type_spinner);
		ArrayAdapter alarmTypeSpinAdapter = new ArrayAdapter(context, spinnerItemLayout, context.getResources().getStringArray(R.array.SPINNER_ITEMS_ALARM_TYPE));
		alarmTypeSpinAdapter.setDropDownViewResource(dropdownItemLayout);
		alarmTypeSpinner.setAdapter(alarmTypeSpinAdapter);
		alarmTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (alarmTypeReady) {
					alarm.setAlertStyleCode(arg2);
				} else {  // Ignore just the first spinner call on load
					alarmTypeSpinner.setSelection(alarm.getAlertStyleValue());
					alarmTypeReady = true;
				}
				// Style 2 locks the sound setting spinner at item 0 and turns the ringtone,
				// vibrate and light spinners back on.
				if (alarm.getAlertStyleValue() == 2) {
					soundSpinner.setEnabled(false);
					soundSpinner.setSelection(0);
					// ringtoneSpinner is assigned later in onCreate. This still works because
					// selection callbacks arrive only after the views are laid out.
					ringtoneSpinner.setEnabled(true);
					vibrateSpinner.setEnabled(true);
					lightSpinner.setEnabled(true);
					
					// Hide unused notification permission buttons
					notificationButton1.setVisibility(View.GONE);
					notificationButton2.setVisibility(View.GONE);
					notificationButton3.setVisibility(View.GONE);
					notificationButton4.setVisibility(View.GONE);
				} else {  // Any other alert style
					soundSpinner.setEnabled(true);
					// On Android 8+ other styles lock the ringtone and light spinners at item 0
					// and show notification buttons 1 and 3. Once the ringtone spinner is ready,
					// moving it to item 0 stores no ringtone.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // Android 8+
						ringtoneSpinner.setEnabled(false);
						ringtoneSpinner.setSelection(0);
						notificationButton1.setVisibility(View.VISIBLE);
						
						lightSpinner.setEnabled(false);
						lightSpinner.setSelection(0);
						notificationButton3.setVisibility(View.VISIBLE);
					}
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) { /* Do nothing */ }
		});


		// Build and set adapter for ring alarm spinner
		ringtoneSpinner = (Spinner) findViewById(R.id.ringtone_spinner);
		// Entries 0 and 1 are the none and default labels passed here, and the ringtone names
		// follow from index 2.
		final String[] ringtoneNames = TaskManagerUtilities.getRingtoneArray(context, new String[]{
			context.getString(R.string.ringtone_none),
			context.getString(R.string.ringtone_default)
		});
		ringtoneAdapter = new ArrayAdapter(context, spinnerItemLayout, ringtoneNames);
		ringtoneAdapter.setDropDownViewResource(dropdownItemLayout);
		ringtoneSpinner.setAdapter(ringtoneAdapter);
		ringtoneSpinner.setPrompt(context.getString(R.string.pick_alarm_sound));

		// Set up the ringtone manager for notification and alarm sounds
		ringtoneManager = new RingtoneManager(context);
		// The type must be set before the cursor is first read, because the cursor is built for
		// the chosen types. Both notification and alarm sounds are included.
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
		ringtoneManager.setIncludeDrm(true);  // Also allow DRM Ringtone usage

		// If no ringtones were found, log a warning
		if (ringtoneManager.getCursor().getCount() < 1) {
			Log.w("AlarmPickerDialog", "WARNING: No ringtones found!");
		}
		
		// Set the active ringtone entry based on the current alarm's stored setting (or None if invalid)
		restoreRingtoneSelection();

		// Create a listener to update the alarm when a new entry is selected
		ringtoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (ringtoneReady) {
					try {
						
						// Ring alarm spinner layout index: 0=None, 1=System Default, 2+=Ringtone
						if (position == 0) alarm.setRingtone(null);  // None
						else if (position == 1) alarm.setRingtone("");  // Default
						else {  // User selected a system ringtone (index -2)
							// Subtracting 2 skips the none and default entries. This relies on the
							// names from index 2 onward following the manager's cursor order.
							alarm.setRingtone(ringtoneManager.getRingtoneUri(position - 2).toString());
							// The reference is kept so onStop can silence a preview that is still
							// playing.
							previewRingtone = ringtoneManager.getRingtone(position - 2);  // Play a preview of the selected ringtone
							previewRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION);  // Play using notification volume level
							previewRingtone.play();
						}
					} catch (Exception ex) {  // Unable to store ringtone
						Log.e("AlarmPickerDialog", "onCreate: onItemSelected: Error setting selected ringtone (position=" + position + "):" + ex);
					}
				} else {  // Ignore just the first spinner call on load - restore stored setting instead of changing it
					// The first report after layout re-applies the stored ringtone rather than
					// storing the reported item.
					restoreRingtoneSelection();
					ringtoneReady = true;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { /* Do nothing */ }
		});
		
		// Relative alarm units spinner
		ArrayAdapter spinAdapter = new ArrayAdapter(context, spinnerItemLayout, context.getResources().getStringArray(R.array.STRING_ARRAY_TIME_UNITS));
		spinAdapter.setDropDownViewResource(dropdownItemLayout);
		relativeUnitSpinner.setAdapter(spinAdapter);
		final AdapterView.OnItemSelectedListener unitSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (relativeUnitReady) {
					// The item index is stored directly as the offset unit code.
					alarm.setOffsetUnitCode(arg2);
				} else {  // Ignore just the first spinner call on load
					relativeUnitSpinner.setSelection(alarm.getOffsetUnitCode());
					relativeUnitReady = true;
				}
				updateViews();  // Update graphics
			}
			public void onNothingSelected(AdapterView<?> arg0) { /* Do nothing */ }
		};
		
		// Toggle between absolute and relative alarm modes, and hide/show related UI elements
		CustomButtonRow.OnButtonSelectedListener alarmModeSelectedListener = new CustomButtonRow.OnButtonSelectedListener() {
			@Override
			public void onButtonSelected(int index) {
				// The button index is stored directly as the schedule type code. updateViews
				// selects button 2 for relative and button 1 otherwise.
				alarm.setScheduleTypeCode(index);  // Change between absolute/relative modes
				updateViews();  // Update graphics
			}
		};
		
		// Set/update the relative alarm count field when the dialog is restored
		try {
			// Zero or negative amounts are shown as "0".
			relativeUnitField.setText(alarm.getOffsetAmount() > 0 ? String.valueOf(alarm.getOffsetAmount()) : "0");
		} catch (Exception ex) {
			Log.e("AlarmPickerDialog", "onCreate: Error setting unit number: " + ex);
		}
		
		// Set the alarm direction (before, after, on) to match the current alarm field setting
		CustomButtonRow.OnButtonSelectedListener alarmDirectionSelectedListener = new CustomButtonRow.OnButtonSelectedListener() {
			@Override
			public void onButtonSelected(int index) {
				// The button index is stored as the direction code, and updateViews selects the
				// button from that same code.
				alarm.setOffsetDirectionCode(index);
				updateViews();  // Update graphics
			}
		};
		
		// Updates the relative offset amount when the number field changes
		final TextWatcher myTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {
					String unitNum = relativeUnitField.getText().toString();
					// Same parsing as the repeat field: empty text is 0, and unparsable text is
					// logged and ignored.
					final int unitAmount = unitNum.equals("") ? 0 : Integer.parseInt(unitNum);
					alarm.setOffsetAmount(unitAmount);
					updateViews();  // Update graphics
				} catch (Exception ex) {
					Log.e("AlarmPickerDialog", "myTextWatcher: Error getting Unit Number: " + ex);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Do nothing */ }
			public void onTextChanged(CharSequence s, int start, int before, int count) { /* Do nothing */ }
		};
		
		// Add the individual alarm mode change listeners
		modeButtonRow.setOnButtonSelectedListener(alarmModeSelectedListener);
		relativeButtonRow.setOnButtonSelectedListener(alarmDirectionSelectedListener);
		relativeUnitField.addTextChangedListener(myTextWatcher);
		relativeUnitSpinner.setOnItemSelectedListener(unitSpinnerItemSelectedListener);

		// Update the displayed views and visibility to match the current settings
		updateViews();
		
		// Enable the link to the notification settings screen, if the app has no notification permission
		setupNotificationSettingsLink();

		// Check the overlay permission
		PermissionHelper.checkSystemAlertWindowPermission(context);

	}  // END onCreate method

	/** Called when the dialog is about to leave view. This is used to stop any playing ringtone. */
	@Override
	public void onStop() {
		// This method is used to stop any ringtone playing when the dialog closes.
		if (previewRingtone != null) {  // A ringtone was previewed
			// Only a preview that is still playing is stopped.
			if (previewRingtone.isPlaying()) previewRingtone.stop();
		}
		// Close the ringtone cursor; onStart builds a new manager if the dialog is shown again.
		if (ringtoneManager != null) {
			ringtoneManager.getCursor().close();
			ringtoneManager = null;
		}
		super.onStop();
	}

	/** Called when the dialog becomes visible. Rebuilds the ringtone manager released in onStop. */
	@Override
	public void onStart() {
		super.onStart();
		if (ringtoneManager == null) {
			ringtoneManager = new RingtoneManager(context);
			ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
			ringtoneManager.setIncludeDrm(true);  // Also allow DRM Ringtone usage
			ringtoneManager.getCursor();  // Load the cursor used by the ringtone listener
		}
	}

	
} // END of AlarmPickerDialog class
