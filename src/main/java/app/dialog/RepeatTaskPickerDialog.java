/*
 * Edits a DateRepeater kept in repeatSettings and reports it through RepeatTaskListener. The
 * constructors set up the date and time formats, the title and, if given, a copy of existing
 * settings. onCreate binds the views, fills unset fields with defaults and wires listeners that
 * write each change straight into repeatSettings and then call refreshViews. refreshViews shows or
 * hides the sections for the chosen frequency and redraws the texts and buttons. The end-date,
 * end-time and additional-settings buttons open child dialogs whose callbacks also write into
 * repeatSettings and refresh; save and reset hand repeatSettings itself to the listener and close
 * the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CustomButtonRow;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.model2.DateRepeater;
import app.model2.DateRepeater.Frequency;
import app.model2.DateRepeater.RepeatBy;
import app.model2.TimeDateSettings;
import app.model2.TimeDateSettings.DateFormatStyle;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.StringResIds;
import app.res.StyleableRes;
import app.res.ViewResIds;

/**
 * Dialog for choosing how a task repeats.
 **/
public class RepeatTaskPickerDialog
	extends CustomDialog
{

	/**
	 * Custom 'onSettingsChanged()' method for listening to results of this TaskRepeat dialog.
	 * 
	 **/
	public interface RepeatTaskListener
	{

		/**
		 * Receives the dialog's own repeatSettings object, not a copy, after save or after reset.
		 */
		public void onSettingsChanged (DateRepeater newSettings);

	}


	//
	// Private inner class(es):
	//

	/**
	 * Custom onClickListener for this dialog's widgets.
	 * 
	 **/
	private class RepeatPickerClickListener
		implements View.OnClickListener
	{

		/**
		 * Save, cancel and reset fall through to the dismiss at the end. The menu and picker
		 * buttons return early, so the dialog stays open under the child dialog, and any other
		 * view is ignored without closing.
		 */
		@Override
		public void onClick (View v)
		{

			if (v == menuButton)
			{
				openContextMenu (v);
				return;
			}

			if (v == saveButton)
			{
				if (resultListener != null)
				{
					resultListener.onSettingsChanged (repeatSettings);
				}
			}
			else if (v == cancelButton)
			{
				// Do nothing.
			}
			else if (v == resetButton)
			{
				// Reset clears the recurrence and then reports the cleared settings, so the
				// listener gets the change without a separate save.
				repeatSettings.resetRecurrence ();
				if (resultListener != null)
				{
					resultListener.onSettingsChanged (repeatSettings);
				}
			}
			else if (v == endDateButton)
			{
				showEndDatePicker ();
				return;
			}
			else if (v == endTimeButton)
			{
				showEndTimePicker ();
				return;
			}
			else if (v == additionalSettingsButton)
			{
				showDatePicker ();
				return;
			}
			else return;

			// Reached only for save, cancel and reset.
			dismiss ();
		}

	}


	//
	// Private data members
	//

	private Button saveButton;

	private Button cancelButton;

	private Button resetButton;

	private Button endDateButton;

	private Button endTimeButton;

	private Button additionalSettingsButton;

	private TextView detailsText;

	private TextView summaryText;

	private EditText intervalEdit;

	private LinearLayout unitLayout;

	private RelativeLayout timeLayout;

	private RelativeLayout dayLayout;

	private RelativeLayout weekLayout;

	private CustomButtonRow unitRow;

	private CustomButtonRow modeRow;

	private CheckBox withParentCheck;

	private ImageButton menuButton;

	/**
	 * Working settings, edited in place by every listener. They start as a fresh DateRepeater and
	 * are overwritten from the caller's object by the four-argument constructor.
	 */
	private DateRepeater repeatSettings	= new DateRepeater ();

	/**
	 * The end buttons use the date and time formats taken from this object. setTimeDateSettings
	 * replaces it, and onCreate passes it on to repeatSettings.
	 */
	private TimeDateSettings formatter;

	private SimpleDateFormat dateFormat;

	private SimpleDateFormat timeFormat;

	private RepeatTaskListener resultListener;


	//
	// Constructor(s):
	//

	public RepeatTaskPickerDialog (Context cont, int thm, RepeatTaskListener taskListener)
	{
		// The formats start from a default TimeDateSettings, so the end buttons can be drawn even
		// if setTimeDateSettings is never called.
		super (cont, thm);

		formatter = new TimeDateSettings ();
		dateFormat = formatter.getDateTimeFormat (DateFormatStyle.DATE_ONLY);
		timeFormat = formatter.getDateTimeFormat (DateFormatStyle.TIME_ONLY);

		resultListener = taskListener;

		setTitleText (cont.getString (PrimaryResourceIds.repeatTaskDialogTitle));
		setIconResId (DrawableResIds.repeatIcon);
		setHelpPage ("manual_repeating_tasks.html");

	}


	public RepeatTaskPickerDialog (Context cont, int thm, RepeatTaskListener taskListener, DateRepeater repTask)
	{
		this (cont, thm, taskListener);

		// A null repTask keeps the fresh default settings; onCreate then fills any unset fields.
		if (repTask != null)
		{
			repeatSettings.copyFrom (context.getResources (), repTask);
		}
	}


	//
	// Private method(s)
	//

	private void showDatePicker ( )
	{

		// Copies back only the fields that belong to the frequency already held in repeatSettings,
		// not the one in taskNew. The repeating flag is always copied; WEEK also takes the day
		// string, and MONTH takes the repeat-by code plus either the day of month or the week and
		// weekday. For HOUR, DAY or YEAR, or when repeating is off, only the flag changes.
		RepeatDialog.OnTaskChangedListener repListener = new RepeatDialog.OnTaskChangedListener ()
		{

			@Override
			public void onTaskChanged (DateRepeater taskNew)
			{
				repeatSettings.setRepeating (taskNew.isRepeating ());
				if (repeatSettings.isRepeating ())
				{
					if (repeatSettings.getFrequency () == Frequency.WEEK)
					{
						repeatSettings.setDays (taskNew.getDaysString ());
					}
					else if (repeatSettings.getFrequency () == Frequency.MONTH)
					{
						repeatSettings.setRepeatBy (taskNew.getRepeatByCode ());
						// The branch is chosen by the repeat-by code just copied from taskNew.
						// BY_DATE takes the day of month, and BY_DAY takes the week of month and
						// the day of week.
						if (repeatSettings.getRepeatByCode () == RepeatBy.BY_DATE.getCode ())
						{
							repeatSettings.setDayOfMonth (taskNew.getDayOfMonth ());
						}
						else if (repeatSettings.getRepeatByCode () == RepeatBy.BY_DAY.getCode ())
						{
							repeatSettings.setWeekOfMonth (taskNew.getWeekOfMonth ());
							repeatSettings.setDayOfWeek (taskNew.getDayOfWeek ());
						}
					}
				}
				refreshViews ();

			}

		};

		// The child dialog starts from repeatSettings, so it opens showing the current choices.
		RepeatDialog repeatDialog = new RepeatDialog (context, theme, repListener, repeatSettings);
		repeatDialog.setWeekSettings (formatter);
		repeatDialog.show ();

	}


	private void showEndDatePicker ()
	{
		TimeAndDatePickerDialog.OnPickListener dateListener = new TimeAndDatePickerDialog.OnPickListener ()
		{

			@Override
			public void onPick (Long newDate)
			{
				repeatSettings.setEndDate (newDate);
				refreshViews ();
			}

		};

		// The picker opens at the current end date. A picked value goes straight into
		// repeatSettings and the views are refreshed.
		TimeAndDatePickerDialog datePicker = new TimeAndDatePickerDialog (context, theme, dateListener, repeatSettings.getEndDate ());
		datePicker.setViewType (1);
		datePicker.show ();

	}


	private void showEndTimePicker ()
	{
		TimeAndDatePickerDialog.OnPickListener timeListener = new TimeAndDatePickerDialog.OnPickListener ()
		{

			@Override
			public void onPick (Long newTime)
			{
				repeatSettings.setTimeOfDay (newTime);
				refreshViews ();
			}

		};

		// Same flow as the end-date picker but with view type 2, writing the picked value as the
		// time of day.
		TimeAndDatePickerDialog timePicker = new TimeAndDatePickerDialog (context, theme, timeListener, repeatSettings.getTimeOfDay ());
		timePicker.setViewType (2);
		timePicker.show ();

	}


	private void updateAdditionalSettingsButton ()
	{

		try
		{
			// A failure while building the summary is logged and leaves the button text as it was.
			additionalSettingsButton.setText (repeatSettings.describeSummary (context.getResources ()));
		}
		catch (Exception myExc)
		{
			Log.e ("RepeatTaskPickerDialog", "setAdditionalSettingsButton: ERROR: " + myExc);
		}

	}


	private void updateEndDateButton ()
	{

		try
		{
			// Both colors come from the theme's dateButtonColors attributes, falling back to
			// resource colors when the theme does not define them. The TypedArray is recycled as
			// soon as both colors are read.
			TypedArray a = context.obtainStyledAttributes (StyleableRes.dateButtonColors);
			int myTxtClrExpired = a.getColor (StyleableRes.dateButtonColorsExpired, context.getResources ().getColor (StringResIds.expiredDateColor));		// dateText color for expired dates
			int myTxtClrOK = a.getColor (StyleableRes.dateButtonColorsNormal, context.getResources ().getColor (StringResIds.normalDateColor));		// normal dateText color
			a.recycle ();

			final long endDate = repeatSettings.getEndDate ();
			// Text and color are reset on every call, so a cleared end date (0) shows a blank
			// button in the normal color instead of the previous date.
			endDateButton.setText ("");
			endDateButton.setTextColor (myTxtClrOK);
			if (endDate > 0)
			{
				Date endDateDate = new Date ();
				endDateDate.setTime (endDate);
				endDateButton.setText (dateFormat.format (endDateDate));
				// An end date earlier than now, such as yesterday, is drawn in the expired color;
				// a future date keeps the normal color.
				if (new Date ().after (endDateDate))
				{
					endDateButton.setTextColor (myTxtClrExpired);				// endDate in the past? Set color
				}
			}
		}
		catch (Exception myExc)
		{
			Log.e ("RepeatTaskPickerDialog", "setEndDateButton: ERROR: " + myExc);
		}

	}


	private void refreshViews ()
	{

		// Shows the sections for the frequency and selects the matching unitRow button. Buttons 1
		// to 6 stand for NONE, HOUR, DAY, WEEK, MONTH and YEAR, the same mapping repeatByListener
		// reads. HOUR shows no day or week section, DAY adds the day section, WEEK and MONTH add
		// the week section, and YEAR shows the day section without the week section.
		switch (repeatSettings.getFrequency ())
		{

			case HOUR:
				modeRow.setVisibility (View.VISIBLE);
				unitLayout.setVisibility (View.VISIBLE);
				timeLayout.setVisibility (View.VISIBLE);
				dayLayout.setVisibility (View.INVISIBLE);
				weekLayout.setVisibility (View.INVISIBLE);
				withParentCheck.setVisibility (View.GONE);
				unitRow.setSelectedButton (2);
				break;

			case DAY:
				modeRow.setVisibility (View.VISIBLE);
				unitLayout.setVisibility (View.VISIBLE);
				timeLayout.setVisibility (View.VISIBLE);
				dayLayout.setVisibility (View.VISIBLE);
				weekLayout.setVisibility (View.INVISIBLE);
				withParentCheck.setVisibility (View.GONE);
				unitRow.setSelectedButton (3);
				break;

			case WEEK:
				modeRow.setVisibility (View.VISIBLE);
				unitLayout.setVisibility (View.VISIBLE);
				timeLayout.setVisibility (View.VISIBLE);
				dayLayout.setVisibility (View.VISIBLE);
				weekLayout.setVisibility (View.VISIBLE);
				withParentCheck.setVisibility (View.GONE);
				unitRow.setSelectedButton (4);
				break;

			case MONTH:
				modeRow.setVisibility (View.VISIBLE);
				unitLayout.setVisibility (View.VISIBLE);
				timeLayout.setVisibility (View.VISIBLE);
				dayLayout.setVisibility (View.VISIBLE);
				weekLayout.setVisibility (View.VISIBLE);
				withParentCheck.setVisibility (View.GONE);
				unitRow.setSelectedButton (5);
				break;

			case YEAR:
				modeRow.setVisibility (View.VISIBLE);
				unitLayout.setVisibility (View.VISIBLE);
				timeLayout.setVisibility (View.VISIBLE);
				dayLayout.setVisibility (View.VISIBLE);
				weekLayout.setVisibility (View.INVISIBLE);
				withParentCheck.setVisibility (View.GONE);
				unitRow.setSelectedButton (6);
				break;

			// Every other frequency, NONE and WITH_PARENT included, hides all sections and selects
			// button 1. For inherited settings the mode row is removed and the with-parent
			// checkbox is shown instead.
			default:
				modeRow.setVisibility (View.INVISIBLE);
				unitLayout.setVisibility (View.INVISIBLE);
				timeLayout.setVisibility (View.INVISIBLE);
				dayLayout.setVisibility (View.INVISIBLE);
				weekLayout.setVisibility (View.INVISIBLE);
				withParentCheck.setVisibility (View.GONE);
				unitRow.setSelectedButton (1);
				// If the repeat settings are of a child task, display the With Parent checkbox
				if (repeatSettings.isInherited ())
				{
					modeRow.setVisibility (View.GONE);
					withParentCheck.setVisibility (View.VISIBLE);
				}
		}

		// The label takes its plural form when the interval is above 1. For example, interval 3
		// gives the plural and interval 1 the singular.
		summaryText.setText (repeatSettings.getFrequency ().getLabel (context.getResources (), repeatSettings.getInterval () > 1));
		// This runs after the switch, so with no due date the mode row stays hidden whatever the
		// case above made visible. Repeat-from is forced to code 2 before modeRow selects its
		// button below.
		if (repeatSettings.getDueDate () == 0L)
		{
			repeatSettings.setRepeatFrom (2);		// No due date set for the task?
			modeRow.setVisibility (View.GONE);
		}

		// The checkbox is set from the frequency on every refresh, so it follows choices made
		// through unitRow.
		withParentCheck.setChecked (repeatSettings.getFrequency () == Frequency.WITH_PARENT);
		modeRow.setSelectedButton (repeatSettings.getRepeatFromCode ());
		detailsText.setText (repeatSettings.describeShort (context.getResources ()));

		// The three buttons are redrawn last, after every field above has been written.
		updateEndDateButton ();
		updateEndTimeButton ();
		updateAdditionalSettingsButton ();

	}


	private void updateEndTimeButton ()
	{

		try
		{
			// A time of 0 or below leaves the button blank; any other value is formatted with
			// timeFormat.
			final long endTime = repeatSettings.getTimeOfDay ();
			endTimeButton.setText ("");
			if (endTime > 0)
			{
				Date endDateTime = new Date ();
				endDateTime.setTime (endTime);
				endTimeButton.setText (timeFormat.format (endDateTime));
			}
		}
		catch (Exception myExc)
		{
			Log.e ("RepeatTaskPickerDialog", "setEndDateButton: ERROR: " + myExc);
		}

	}

	//
	// Public methods:
	//

	public void setTimeDateSettings (TimeDateSettings newSettings)
	{
		// Call this before the dialog is shown. onCreate passes formatter to repeatSettings, and
		// the end buttons format with these fields.
		formatter = newSettings;
		dateFormat = newSettings.getDateTimeFormat (DateFormatStyle.DATE_ONLY);
		timeFormat = formatter.getDateTimeFormat (DateFormatStyle.TIME_ONLY);
		repeatSettings.setDateFormats (formatter);
	}


	@Override
	public void onCreate (Bundle savedInst)
	{
		super.onCreate (savedInst);

		menuTitle = context.getString (PrimaryResourceIds.repeatTaskMenuTitle);

		// One listener instance serves all the custom buttons and the menu button, telling them
		// apart by view identity.
		RepeatPickerClickListener clickListener = new RepeatPickerClickListener ();
		removeTitleBar ();

		setContentView (LayoutIds.repeatTaskPicker);
		updateTitle ();

		saveButton = setCustomButton (ViewResIds.saveButton, context.getString (PrimaryResourceIds.saveLabel), clickListener);
		cancelButton = setCustomButton (ViewResIds.cancelButton, context.getString (PrimaryResourceIds.cancelLabel), clickListener);
		resetButton = setCustomButton (ViewResIds.resetButton, context.getString (PrimaryResourceIds.resetLabel), clickListener);
		endDateButton = setCustomButton (ViewResIds.endDateButton, null, clickListener);
		endTimeButton = setCustomButton (ViewResIds.endTimeButton, null, clickListener);
		additionalSettingsButton = setCustomButton (ViewResIds.additionalSettingsButton, null, clickListener);
		menuButton = setVisibleImageButton (ViewResIds.menuButton, 0, clickListener);

		detailsText = (TextView) findViewById (ViewResIds.detailsText);
		summaryText = (TextView) findViewById (ViewResIds.summaryText);

		intervalEdit = (EditText) findViewById (ViewResIds.intervalEdit);
		unitLayout = (LinearLayout) findViewById (ViewResIds.unitLayout);
		timeLayout = (RelativeLayout) findViewById (ViewResIds.timeLayout);
		dayLayout = (RelativeLayout) findViewById (ViewResIds.dayLayout);
		weekLayout = (RelativeLayout) findViewById (ViewResIds.weekLayout);

		unitRow = (CustomButtonRow) findViewById (ViewResIds.unitRow);
		modeRow = (CustomButtonRow) findViewById (ViewResIds.modeRow);
		withParentCheck = (CheckBox) findViewById (ViewResIds.withParentCheck);

		// Make sure none of the basic data is missing.
		if (repeatSettings.getFrequency ().getCode () < 1)
		{
			// A frequency code below 1 becomes code 1. In the same way, repeat-from below 1
			// becomes 2, an interval below 1 becomes 1 and repeat-by below 1 becomes 1, so
			// refreshViews and the button rows get usable values.
			repeatSettings.setFrequency (1);
		}

		if (repeatSettings.getRepeatFromCode () < 1)
		{
			repeatSettings.setRepeatFrom (2);
		}

		if (repeatSettings.getInterval () < 1)
		{
			repeatSettings.setInterval (1);
		}

		if (repeatSettings.getRepeatByCode () < 1)
		{
			repeatSettings.setRepeatBy (1);
		}

		// Done here as well as in setTimeDateSettings, so repeatSettings gets the formatter even
		// when that setter was never called.
		repeatSettings.setDateFormats (formatter);

		// Set initial values in views.
		try
		{
			if (repeatSettings.getInterval () > 0)
			{
				// The field is filled before addTextChangedListener is attached below, so this
				// initial text does not trigger the watcher.
				intervalEdit.setText (String.valueOf (repeatSettings.getInterval ()));
			}
		}
		catch (Exception myExc)
		{
			Log.e ("RepeatTaskPickerDialog", "onCreate: Error setting unit number: " + myExc);
		}

		// Create event listeners:
		CustomButtonRow.OnButtonSelectedListener repeatByListener = new CustomButtonRow.OnButtonSelectedListener ()
		{
			@Override
			public void onButtonSelected (int id)
			{
				// Maps unitRow button ids 1 to 6 onto frequencies; any other id falls back to
				// NONE.
				switch (id)
				{
					case 1:
						repeatSettings.setFrequency (Frequency.NONE.getCode ());
						break;
					case 2:
						repeatSettings.setFrequency (Frequency.HOUR.getCode ());
						break;
					case 3:
						repeatSettings.setFrequency (Frequency.DAY.getCode ());
						break;
					case 4:
						repeatSettings.setFrequency (Frequency.WEEK.getCode ());
						break;
					case 5:
						repeatSettings.setFrequency (Frequency.MONTH.getCode ());
						break;
					case 6:
						repeatSettings.setFrequency (Frequency.YEAR.getCode ());
						break;
					default:
						repeatSettings.setFrequency (Frequency.NONE.getCode ());
				}
				refreshViews ();

			}
		};

		CustomButtonRow.OnButtonSelectedListener repeatFromListener = new CustomButtonRow.OnButtonSelectedListener ()
		{
			@Override
			public void onButtonSelected (int id)
			{
				// The button id is stored directly as the repeat-from code, so modeRow's button
				// ids must equal those codes.
				repeatSettings.setRepeatFrom (id);
				refreshViews ();

			}

		};

		TextWatcher unitNumberListener = new TextWatcher ()
		{

			@Override
			public void onTextChanged (CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}


			@Override
			public void beforeTextChanged (CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}


			@Override
			public void afterTextChanged (Editable arg0)
			{
				try
				{
					String newNumberStr = intervalEdit.getText ().toString ();
					// Empty text stores interval 0. Non-numeric text, or a number too large for an
					// int, makes parseInt throw; that is logged and the interval keeps its old
					// value. For example, "12" stores 12 and refreshes with the plural label.
					int newInterval = 0;

					if (!newNumberStr.equals (""))
					{ // Just making sure the new String is not empty before converting.
						newInterval = Integer.parseInt (newNumberStr);
					}

					repeatSettings.setInterval (newInterval);
					refreshViews ();
				}
				catch (Exception myExc)
				{
					Log.e ("RepeatTaskPickerDialog", "myTextWatcher: Error getting Unit Number: " + myExc);
				}

			}

		};

		View.OnClickListener withParentListener = new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				CheckBox checkBox = (CheckBox) v;
				// A checked box sets WITH_PARENT and an unchecked box sets NONE.
				repeatSettings.setFrequency (checkBox.isChecked () ? Frequency.WITH_PARENT.getCode () : Frequency.NONE.getCode ());
			}

		};

		// Listeners are attached only after the views and defaults are in place, and refreshViews
		// then draws the initial state.
		unitRow.setOnButtonSelectedListener (repeatByListener);
		modeRow.setOnButtonSelectedListener (repeatFromListener);
		intervalEdit.addTextChangedListener (unitNumberListener);
		withParentCheck.setOnClickListener (withParentListener);
		refreshViews ();

	}

}
