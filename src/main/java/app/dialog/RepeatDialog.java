/*
 * Edits a DateRepeater in a dialog, either as a weekly set of weekdays or as a monthly rule by
 * date or by weekday position. The dialog works on its own DateRepeater, copied from the caller's
 * one if given. Spinners and two button rows write into it, and updateViews then redraws the
 * visible sections and the summary from it. OK marks it repeating, Clear marks it not repeating;
 * both pass it to OnTaskChangedListener and close the dialog, while Cancel closes without calling
 * the listener. setWeekSettings must come before onCreate, because onCreate reads the
 * first-day-of-week preference once to label the weekday buttons.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CustomButtonRow;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.model2.DateRepeater;
import app.model2.TimeDateSettings;

public class RepeatDialog extends CustomDialog {

	/**
	 * Row layouts shared by the three spinner adapters, for the closed spinner and for its
	 * drop-down list.
	 */
	private static final int SPINNER_ITEM = app.res.LayoutIds.layoutIdX;
	private static final int DROPDOWN_ITEM = res.ListItemRes.listItemT;

	private LinearLayout weekLayout;
	private LinearLayout monthLayout;
	private LinearLayout byDayLayout;
	private LinearLayout byDateLayout;
	private TextView summaryText;
	private CustomButtonRow weekdayRow;
	private CustomButtonRow monthModeRow;
	private Button okButton;
	private Button cancelButton;
	private Button clearButton;
	private ImageButton menuButton;
	private Spinner ordinalSpinner;
	private Spinner weekdaySpinner;
	private Spinner dayOfMonthSpinner;

	private OnTaskChangedListener listener;
	/**
	 * The object being edited. onCreate, its listeners and updateViews read and write it, and it
	 * is the instance handed to the listener.
	 */
	DateRepeater task;

	/**
	 * Each flag marks whether its spinner's first selection callback has run; see the listeners in
	 * onCreate.
	 */
	private boolean ordinalInitialized = false;
	private boolean weekdayInitialized = false;
	private boolean dayOfMonthInitialized = false;

	/**
	 * Defaults until setWeekSettings replaces them. The same preference must be used to label,
	 * read and write the weekday buttons.
	 */
	private TimeDateSettings settings = new TimeDateSettings();

	public RepeatDialog(Context context, int theme, OnTaskChangedListener listener) {
		super(context, theme);

		// A fresh DateRepeater; the other constructor replaces its fields when it is given a task.
		task = new DateRepeater();
		this.listener = listener;

		setTitleText(context.getString(app.res.PrimaryResourceIds.resIdA7));
		setIconResId(app.res.DrawableResIds.drawableIdB);

		setHelpPage("manual_repeating_tasks.html");
	}

	/**
	 * A null task leaves the fresh default object from the three-argument constructor.
	 */
	public RepeatDialog(Context context, int theme, OnTaskChangedListener listener, DateRepeater task) {
		this(context, theme, listener);

		if (task != null) {
			this.task.copyFrom(this.context.getResources(), task);
			this.task.setRepeating(true);
		}
	}

	/**
	 * Needs the views found in onCreate, so it must not run before onCreate. A frequency other
	 * than WEEK or MONTH, or a monthly repeat-by code matching neither mode, leaves the section
	 * visibility as it was. The button rows and summary are refreshed in every case.
	 */
	private void updateViews() {
		if (task.getFrequency() == DateRepeater.Frequency.WEEK) {
			weekLayout.setVisibility(View.VISIBLE);
			monthLayout.setVisibility(View.GONE);
			byDayLayout.setVisibility(View.GONE);
			byDateLayout.setVisibility(View.GONE);
		} else if (task.getFrequency() == DateRepeater.Frequency.MONTH) {
			weekLayout.setVisibility(View.GONE);
			monthLayout.setVisibility(View.VISIBLE);
			if (task.getRepeatByCode() == DateRepeater.RepeatBy.BY_DATE.getCode()) {
				byDayLayout.setVisibility(View.GONE);
				byDateLayout.setVisibility(View.VISIBLE);
			} else if (task.getRepeatByCode() == DateRepeater.RepeatBy.BY_DAY.getCode()) {
				byDayLayout.setVisibility(View.VISIBLE);
				byDateLayout.setVisibility(View.GONE);
			}
		}
		weekdayRow.setSelectedToggleButtons(task.buildDaysString(settings.isFirstDayOfWeekPref()));
		monthModeRow.setSelectedButton(task.getRepeatByCode());
		summaryText.setText(task.describeShort(this.context.getResources()));
	}

	/**
	 * Also applies the date formats to the task, so the summary text uses them.
	 */
	public void setWeekSettings(TimeDateSettings settings) {
		this.settings = settings;
		task.setDateFormats(settings);
	}


	// Activity Override Methods

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menuTitle = context.getString(app.res.PrimaryResourceIds.resIdD);
		boolean selectMultiple;

		ButtonClickListener buttonClickListener = new ButtonClickListener();

		removeTitleBar();
		setContentView(app.res.LayoutIds.layoutIdB);
		updateTitle();

		okButton = setCustomButton(app.res.ViewResIds.viewIdUpperZ, context.getString(app.res.PrimaryResourceIds.resIdV), buttonClickListener);
		cancelButton = setCustomButton(app.res.ViewResIds.viewIdUpperM, context.getString(app.res.PrimaryResourceIds.resIdE), buttonClickListener);
		clearButton = setCustomButton(app.res.ViewResIds.viewIdUpperU, context.getString(app.res.PrimaryResourceIds.resIdL), buttonClickListener);
		menuButton = setVisibleImageButton(app.res.ViewResIds.viewIdV0, 0, buttonClickListener);

		// Retrieve views
		weekLayout = (LinearLayout) findViewById(app.res.ViewResIds.viewIdUpperK2);
		monthLayout = (LinearLayout) findViewById(app.res.ViewResIds.viewIdUpperR2);
		byDayLayout = (LinearLayout) findViewById(app.res.ViewResIds.viewIdUpperJ2);
		byDateLayout = (LinearLayout) findViewById(app.res.ViewResIds.viewIdUpperI2);
		summaryText = (TextView) findViewById(app.res.ViewResIds.viewIdUpperD);
		weekdayRow = (CustomButtonRow) findViewById(app.res.ViewResIds.viewIdM1);
		monthModeRow = (CustomButtonRow) findViewById(app.res.ViewResIds.viewIdQ1);
		ordinalSpinner = (Spinner) findViewById(app.res.ViewResIds.viewIdUpperU5);
		weekdaySpinner = (Spinner) findViewById(app.res.ViewResIds.viewIdUpperN5);
		dayOfMonthSpinner = (Spinner) findViewById(app.res.ViewResIds.viewIdUpperM5);

		//Set the ordinal spinner
		String[] ordinalSelections = new String[5];
		// Position x holds week position code x + 1, so codes 1 to 5 map to positions 0 to 4.
		for (int x = 0; x < 5; x++) {
			DateRepeater.WeekPosition weekPos = DateRepeater.WeekPosition.fromCode(x + 1);
			ordinalSelections[x] = weekPos.getLabel(context.getResources());
		}
		ArrayAdapter<String> ordinalSpinnerAdapter = new ArrayAdapter<String>(context, SPINNER_ITEM, ordinalSelections);
		ordinalSpinnerAdapter.setDropDownViewResource(DROPDOWN_ITEM);
		ordinalSpinner.setAdapter(ordinalSpinnerAdapter);

		AdapterView.OnItemSelectedListener ordinalListener = new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Spinners report a selection once right after setup, at position 0. The first
				// call therefore moves the spinner to the stored value instead of saving 1. For a
				// stored week 3 it selects position 2, and the next callback for that position
				// writes 3 back unchanged.
				if (ordinalInitialized) {
					task.setWeekOfMonth(pos + 1);
				} else {
					// first callback: show the stored value instead of overwriting it
					ordinalSpinner.setSelection(task.getWeekOfMonth() - 1);
					ordinalInitialized = true;
				}
				updateViews();
			}

			@Override
            public void onNothingSelected(AdapterView<?> parent) {
				//do nothing
			}

		};

		//Set the weekday spinner
		String[] weekdaySelections = new String[]{
				context.getString(app.res.PrimaryResourceIds.resIdY9),
				context.getString(app.res.PrimaryResourceIds.resIdZ9),
				context.getString(app.res.PrimaryResourceIds.resIdaa),
				context.getString(app.res.PrimaryResourceIds.resIdba),
				context.getString(app.res.PrimaryResourceIds.resIdca),
				context.getString(app.res.PrimaryResourceIds.resIdda),
				context.getString(app.res.PrimaryResourceIds.resIdea)
		};

		ArrayAdapter<String> weekdaySpinnerAdapter = new ArrayAdapter<String>(context, SPINNER_ITEM, weekdaySelections);
		weekdaySpinnerAdapter.setDropDownViewResource(DROPDOWN_ITEM);
		weekdaySpinner.setAdapter(weekdaySpinnerAdapter);

		AdapterView.OnItemSelectedListener weekdayListener = new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Same first-callback rule as the ordinal spinner. Positions 0 to 6 map to
				// day-of-week values 1 to 7.
				if (weekdayInitialized) {
					task.setDayOfWeek(pos + 1);
				} else {
					// first callback: show the stored value instead of overwriting it
					weekdaySpinner.setSelection(task.getDayOfWeek() - 1);
					weekdayInitialized = true;
				}
				updateViews();
			}

			@Override
            public void onNothingSelected(AdapterView<?> parent) {
				//do nothing
			}

		};

		//Set the day of month spinner
		String[] dayOfMonthSelections = new String[]{
				"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
				"11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
				"21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
				"31",
				context.getString(app.res.PrimaryResourceIds.resIdqa)
		};
		ArrayAdapter<String> dayOfMonthSpinnerAdapter = new ArrayAdapter<String>(context, SPINNER_ITEM, dayOfMonthSelections);
		dayOfMonthSpinnerAdapter.setDropDownViewResource(DROPDOWN_ITEM);
		dayOfMonthSpinner.setAdapter(dayOfMonthSpinnerAdapter);
		dayOfMonthSpinner.setPrompt("Select a date");

		AdapterView.OnItemSelectedListener dayOfMonthListener = new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Same first-callback rule: the stored day is shown first and only later choices
				// are saved.
				if (dayOfMonthInitialized) {
					task.setDayOfMonth(pos + 1);
				} else {
					// first callback: show the stored value instead of overwriting it
					dayOfMonthSpinner.setSelection(task.getDayOfMonth() - 1);
					dayOfMonthInitialized = true;
				}
				updateViews();
			}

			@Override
            public void onNothingSelected(AdapterView<?> parent) {
				//do nothing
			}

		};

		ordinalSpinner.setOnItemSelectedListener(ordinalListener);
		weekdaySpinner.setOnItemSelectedListener(weekdayListener);
		dayOfMonthSpinner.setOnItemSelectedListener(dayOfMonthListener);

		//Configure the CustomButtonRow for days of the week (weekly repeat) and custom repeat
		if (settings.isFirstDayOfWeekPref()) {
			weekdayRow.setButtonText(1, context.getString(app.res.PrimaryResourceIds.resIdK9));
			weekdayRow.setButtonText(2, context.getString(app.res.PrimaryResourceIds.resIdL9));
			weekdayRow.setButtonText(3, context.getString(app.res.PrimaryResourceIds.resIdM9));
			weekdayRow.setButtonText(4, context.getString(app.res.PrimaryResourceIds.resIdN9));
			weekdayRow.setButtonText(5, context.getString(app.res.PrimaryResourceIds.resIdO9));
			weekdayRow.setButtonText(6, context.getString(app.res.PrimaryResourceIds.resIdP9));
			weekdayRow.setButtonText(7, context.getString(app.res.PrimaryResourceIds.resIdQ9));
		} else {
			weekdayRow.setButtonText(1, context.getString(app.res.PrimaryResourceIds.resIdL9));
			weekdayRow.setButtonText(2, context.getString(app.res.PrimaryResourceIds.resIdM9));
			weekdayRow.setButtonText(3, context.getString(app.res.PrimaryResourceIds.resIdN9));
			weekdayRow.setButtonText(4, context.getString(app.res.PrimaryResourceIds.resIdO9));
			weekdayRow.setButtonText(5, context.getString(app.res.PrimaryResourceIds.resIdP9));
			weekdayRow.setButtonText(6, context.getString(app.res.PrimaryResourceIds.resIdQ9));
			weekdayRow.setButtonText(7, context.getString(app.res.PrimaryResourceIds.resIdK9));
		}

		CustomButtonRow.OnButtonSelectedListener weekdaySelectedListener = new CustomButtonRow.OnButtonSelectedListener() {
			@Override
            public void onButtonSelected(int button) {
				if (weekdayRow != null) {
					// Reads the whole row, not just the clicked button, and converts it with the
					// same preference as the labels.
					task.setDaysFromString(weekdayRow.getAllSelectedButtons(), settings.isFirstDayOfWeekPref());
					updateViews();
				}
			}
		};

		CustomButtonRow.OnButtonSelectedListener monthModeSelectedListener = new CustomButtonRow.OnButtonSelectedListener() {
			@Override
            public void onButtonSelected(int button) {
				// The button index is stored as the repeat-by code, and updateViews selects the
				// button from that code, so the row's button order must match the RepeatBy codes.
				task.setRepeatBy(button);
				updateViews();
			}
		};

		weekdayRow.setOnButtonSelectedListener(weekdaySelectedListener);
		// Several weekdays may be chosen unless the repeat-from code is 2 and the interval exceeds
		// 1. For code 2 with interval 3 only one weekday can be selected; with interval 1, several
		// can.
		selectMultiple = (task.getRepeatFromCode() != 2) || (task.getInterval() <= 1);
		weekdayRow.setSelectMultipleButtons(selectMultiple);

		monthModeRow.setOnButtonSelectedListener(monthModeSelectedListener);

		// Draws the initial state before any spinner callback has run.
		updateViews();
	}

	public interface OnTaskChangedListener {
		/**
		 * Receives the dialog's own DateRepeater when OK or Clear is pressed.
		 */
		public void onTaskChanged(DateRepeater task);
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The menu button opens the context menu and keeps the dialog open.
			if (v == menuButton) {
				openContextMenu(v);
			} else {
				if (v == okButton) {
					task.setRepeating(true);
					if (listener != null) listener.onTaskChanged(task);
				} else if (v == cancelButton) {
					//Do nothing
				} else if (v == clearButton) {
					task.setRepeating(false);
					if (listener != null) listener.onTaskChanged(task);
				} else {
					// Clicks from any other view return here, so the dialog stays open.
					return;
				}
				// Reached only for OK, Cancel and Clear; Cancel closes without calling the
				// listener.
				dismiss();
			}
		}

	}
}
