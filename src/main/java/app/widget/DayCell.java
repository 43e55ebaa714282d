package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.model2.TimeDateSettings;
import app.util.EventProvider;
import app.util.TaskQueries;

/**
 * One day of TaskCalendarView's month grid. Each event or task drawn into it takes a line under the
 * day number, with a mark in the colour of its kind. When the lines run out, the last one counts
 * the items that did not fit ("+3").
 */
public class DayCell extends CounterLabel {

	private static final int EVENT_COLOR = 0xff3f7fbf;
	private static final int STARTING_COLOR = 0xff2e9e3e;
	private static final int DUE_COLOR = 0xffe08000;
	private static final int OVERDUE_COLOR = 0xffd02020;
	private static final int COMPLETED_COLOR = Color.GRAY;

	// Number of events and tasks drawn into this cell
	public int itemCount = 0;

	private TimeDateSettings settings = new TimeDateSettings();
	// Copies of the label's day number size and colours, which LabelBox keeps private
	private float labelSize = 26;
	private int fillColor = 0xfffafafa;
	private int itemTextColor = Color.BLACK;

	public DayCell(Context context) {
		super(context);
	}

	public void setSettings(TimeDateSettings settings) {
		this.settings = settings;
	}

	@Override
	public void setTextSize(float textSize) {
		super.setTextSize(textSize);
		labelSize = textSize;
	}

	@Override
	public void setForegroundColor(int foregroundColor) {
		super.setForegroundColor(foregroundColor);
		fillColor = foregroundColor;
	}

	@Override
	public void setTextColor(int textColor) {
		super.setTextColor(textColor);
		itemTextColor = textColor;
	}

	/**
	 * A timed event shows its start time on the day it starts; later days of the event and
	 * all-day events show the title only.
	 */
	public void drawEvent(Canvas canvas, EventProvider.EventInfo event, int year, int month) {
		String text = (event.title == null) ? "" : event.title;
		if (event.allDay != 1) {
			Calendar calendar = new GregorianCalendar(settings.getTimeZone());
			calendar.setTimeInMillis(event.startTime);
			if ((calendar.get(Calendar.YEAR) == year) && (calendar.get(Calendar.MONTH) == month) && (calendar.get(Calendar.DAY_OF_MONTH) == getValue())) {
				text = settings.getDateTimeFormat(TimeDateSettings.DateFormatStyle.TIME_ONLY).format(new Date(event.startTime)) + " " + text;
			}
		}
		drawItem(canvas, EVENT_COLOR, text);
	}

	public void drawStartingTask(Canvas canvas, TaskQueries.TaskRow task) {
		drawItem(canvas, STARTING_COLOR, task.title);
	}

	/**
	 * Due tasks are marked grey when completed and red when past due.
	 */
	public void drawDueTask(Canvas canvas, TaskQueries.TaskRow task) {
		int color = DUE_COLOR;
		if (task.completed > 0) {
			color = COMPLETED_COLOR;
		} else if (task.dueDate < System.currentTimeMillis()) {
			color = OVERDUE_COLOR;
		}
		drawItem(canvas, color, task.title);
	}

	private void drawItem(Canvas canvas, int markColor, String text) {
		itemCount++;
		if (bounds == null) return;
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		float itemSize = labelSize * 0.7f;
		float lineHeight = itemSize * 1.25f;
		paint.setTextSize(itemSize);
		// The lines start under the day number, which LabelBox draws with a 4 dp margin
		float top = bounds.top + labelSize + 8 * density;
		int lines = (int)((bounds.bottom - top) / lineHeight);
		if (lines < 1) {
			// No room for a line: the count of items goes to the top right corner
			String count = String.valueOf(itemCount);
			float countLeft = bounds.right - paint.measureText(count) - 2 * density;
			paint.setColor(fillColor);
			canvas.drawRect(countLeft - 2 * density, bounds.top, bounds.right, bounds.top + lineHeight, paint);
			paint.setColor(markColor);
			canvas.drawText(count, countLeft, bounds.top + itemSize, paint);
			return;
		}
		float lineTop = top + (Math.min(itemCount, lines) - 1) * lineHeight;
		paint.setColor(fillColor);
		canvas.drawRect(bounds.left, lineTop, bounds.right, lineTop + lineHeight, paint);
		float markWidth = 3 * density;
		float textLeft = bounds.left + density + markWidth + 2 * density;
		if (itemCount > lines) {
			// The last line counts the items it cannot show, the one it showed before included
			text = "+" + (itemCount - lines + 1);
		} else {
			paint.setColor(markColor);
			canvas.drawRect(bounds.left + density, lineTop + density, bounds.left + density + markWidth, lineTop + lineHeight - density, paint);
		}
		paint.setColor(itemTextColor);
		CharSequence shown = TextUtils.ellipsize((text == null) ? "" : text, paint, bounds.right - textLeft, TextUtils.TruncateAt.END);
		canvas.drawText(shown, 0, shown.length(), textLeft, lineTop + itemSize, paint);
	}
}
