package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.R;

/** This dialog allows the user to specify the time to delay between repeating notifications. */
public class SnoozePickerDialog extends CustomDialog {

	// VARIABLES ----------
	
	private long snoozeMillis;  // Retain snooze length in milliseconds for easier calculations
	private EditText snoozeValueField;
	private Spinner snoozeUnitSpinner;
	private OnSnoozeSetListener listener;
	/**
	 * 60,000 ms per minute, 3,600,000 per hour and 86,400,000 per day.
	 */
	private final long minuteMillis = 60 * 1000;
	private final long hourMillis = minuteMillis * 60;
	private final long dayMillis = hourMillis * 24;
	
	
	// INTERFACES ----------
	
	/** Receives callback indicating that the new snooze duration has been set. */
	public interface OnSnoozeSetListener {
		void onSnoozeSet(long snooze);
	}
	
	
	// PRIVATE CLASSES ----------
	
	/** Receives all of the button activation for the dialog. */
	private class SnoozeButtonListener implements View.OnClickListener {
		public void onClick(View view) {
			final int viewId = view.getId();
			// OK reads the fields and reports the result, and cancel only closes. Any other id is
			// logged and keeps the dialog open.
			if (viewId == R.id.snooze_ok_button) {
				readFieldValues();  // Read the new values from the dialog
				// If the amount field was empty or unreadable, the value kept from the constructor
				// is reported unchanged.
				if (listener != null) listener.onSnoozeSet(snoozeMillis);
			} else if (viewId != R.id.snooze_cancel_button) {
				Log.w("AlarmSnoozePicker", "WARNING: Unknown button pressed!");
				return;  // Do not close the dialog
			}
			dismiss();
		}  // END onClick method
	}  // END SnoozeButtonListener class
	
	
	// PUBLIC METHODS ----------
	
	/**
	 * Class constructor.
	 * @param context Context Reference to the app's Context.
	 * @param theme int The theme resource ID used by the dialog.
	 * @param listener OnSnoozeSetListener The listener for callbacks tracking when the picker is closed.
	 * @param snoozeMillis long The default snooze duration time in milliseconds.
	 */
	public SnoozePickerDialog(Context context, int theme, OnSnoozeSetListener listener, long snoozeMillis) {
		super(context, theme);
		this.listener = listener;
		this.snoozeMillis = snoozeMillis;
		// Anything under one minute, including 0 and negatives, becomes 5 minutes (300,000 ms).
		if (snoozeMillis < minuteMillis) this.snoozeMillis = minuteMillis * 5;
	}
	
	
	// PRIVATE METHODS ----------
	
	private void populateFields() {

		// Calculate the alarm's snooze value in minutes, hours, or days
		int snoozeUnitType = 0;  // Minutes
		// Shows the largest unit that divides the total exactly. 5,400,000 ms stays as 90 minutes,
		// 7,200,000 ms shows 2 hours, and 172,800,000 ms shows 2 days. Leftover seconds are
		// dropped, so 90,000 ms shows 1 minute.
		int snoozeValue = (int) (snoozeMillis / minuteMillis);  // Value in minutes by default
		if (snoozeMillis % hourMillis == 0) {  // Total time is a whole number of hours
			snoozeUnitType = 1;  // Hours
			snoozeValue = (int) (snoozeMillis / hourMillis);
			// Nested because every whole number of days is also a whole number of hours.
			if (snoozeMillis % dayMillis == 0) {  // Total time is exactly 1 or more days
				snoozeUnitType = 2;  // Days
				snoozeValue = (int) (snoozeMillis / dayMillis);
			}
		}

		// Set the spinner and input values to match the current settings
		snoozeUnitSpinner = (Spinner) findViewById(R.id.snooze_unit_spinner);
		// Items 0, 1 and 2 are minutes, hours and days, the same order readFieldValues uses.
		snoozeUnitSpinner.setSelection(snoozeUnitType);
		snoozeValueField = (EditText) findViewById(R.id.snooze_value_field);
		snoozeValueField.setText(String.valueOf(snoozeValue));
	}  // END populateFields method
	
	
	/**
	 * This method gets the values entered into the fields for the delay amount and units, and then
	 * uses them to determine the total snooze duration. It then sets snoozeMillis to the appropriate
	 * number of milliseconds. If the amount field is empty or cannot be read, snoozeMillis is left
	 * unchanged.
	 */
	private void readFieldValues() {
		try {
			
			// Read the input values
			String valueString = snoozeValueField.getText().toString();
			if (!valueString.equals("")) {
				int snoozeValue = Integer.parseInt(valueString);
				
				// Convert values quantity to milliseconds
				switch (snoozeUnitSpinner.getSelectedItemPosition()) {
					case 1:  // Hours
						// An int times a long is computed as a long, so large amounts do not
						// overflow int arithmetic.
						snoozeMillis = snoozeValue * hourMillis;
						break;
					case 2:  // Days
						snoozeMillis  = snoozeValue * dayMillis;
						break;
					default:  // Minutes (or invalid value)
						snoozeMillis = snoozeValue * minuteMillis;
				}  // END switch
			}  // END if not empty
		} catch (Exception ex) {  // Error converting values
			Log.e("AlarmSnoozePicker", "getFieldValues: Error getting values: " + ex);
		}
	}  // END readFieldValues method
		
	
	// PROTECTED METHODS ----------
		
	/** Called when the dialog item is shown - this is used to initialize its state. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		removeTitleBar();
		setContentView(R.layout.snooze_picker);
		
		setTitleAndIcon(context.getString(R.string.snooze_picker_title), R.drawable.ic_snooze);
		
		SnoozeButtonListener thisButtonListener = new SnoozeButtonListener();  // Catches button click events
		setCustomButton(R.id.snooze_ok_button, defaultLabel, thisButtonListener);
		setCustomButton(R.id.snooze_cancel_button, cancelLabel, thisButtonListener);
		
		// This looks up both fields, so readFieldValues only works after onCreate has run.
		populateFields();  // Add the current values to the input fields

	}  // END onCreate method


}  // END SnoozePickerDialog class
