package app.view;

import android.content.Context;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import app.model2.TimeDateSettings;
import app.util.EventProvider;

/**
 * One event in the calendar's day popup: its start and end time and its title, on one line.
 */
public class EventView extends TextView {

	// Width in px that the row needs to show its text on one line
	public float requiredWidth;

	/**
	 * @param textSize
	 *            text size in sp
	 */
	public EventView(Context context, EventProvider.EventInfo event, float textSize) {
		super(context);
		String text = (event.title == null) ? "" : event.title;
		// All-day events show the title only
		if (event.allDay != 1) {
			DateFormat timeFormat = new TimeDateSettings().getDateTimeFormat(TimeDateSettings.DateFormatStyle.TIME_ONLY);
			text = timeFormat.format(new Date(event.startTime)) + " - " + timeFormat.format(new Date(event.endTime)) + "  " + text;
		}
		setText(text);
		setTextSize(textSize);
		setSingleLine(true);
		requiredWidth = getPaint().measureText(text) + getPaddingLeft() + getPaddingRight();
	}
}
