package app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.model2.TimeDateSettings;
import app.util.TaskQueries;

/**
 * One task in the calendar's day popup: its title and its due time, or its due date when it is
 * due on another day than the popup's, on one line. Completed tasks are struck through, overdue
 * ones red.
 */
public class TaskView extends TextView {

	private static final int OVERDUE_COLOR = 0xffd02020;

	// Width in px that the row needs to show its text on one line
	public float requiredWidth;

	/**
	 * @param textSize
	 *            text size in sp
	 * @param month
	 *            the popup's month, 0 is January
	 */
	public TaskView(Context context, TaskQueries.TaskRow task, float textSize, int year, int month, int day) {
		super(context);
		String text = (task.title == null) ? "" : task.title;
		if (task.dueDate > 0) {
			TimeDateSettings settings = new TimeDateSettings();
			Calendar calendar = new GregorianCalendar(settings.getTimeZone());
			calendar.setTimeInMillis(task.dueDate);
			boolean dueThatDay = (calendar.get(Calendar.YEAR) == year) && (calendar.get(Calendar.MONTH) == month) && (calendar.get(Calendar.DAY_OF_MONTH) == day);
			DateFormat dueFormat = settings.getDateTimeFormat(dueThatDay ? TimeDateSettings.DateFormatStyle.TIME_ONLY : TimeDateSettings.DateFormatStyle.DATE_ONLY);
			text = text + " (" + dueFormat.format(new Date(task.dueDate)) + ")";
		}
		setText(text);
		setTextSize(textSize);
		setSingleLine(true);
		if (task.completed > 0) {
			setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			setTextColor(Color.GRAY);
		} else if ((task.dueDate > 0) && (task.dueDate < System.currentTimeMillis())) {
			setTextColor(OVERDUE_COLOR);
		}
		requiredWidth = getPaint().measureText(text) + getPaddingLeft() + getPaddingRight();
	}
}
