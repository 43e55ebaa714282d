package app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.model2.TimeDateSettings;

/**
 * Base of the month views. It draws a heading and a grid of 6 x 7 day cells for the month held in
 * monthHelper, and turns taps, long presses and flings on the grid into CalendarListener calls.
 */
public class CalendarBaseView extends View {

	protected Context context;
	protected float density;
	protected float scale;
	// Cell colours in use; applyColors() copies them from the calendar colour settings.
	protected int backgroundColor = Color.WHITE;
	protected int textColor = Color.BLACK;
	// View size in px, set in onSizeChanged
	protected int width = 0;
	protected int height = 0;
	// Base text size in px. The day numbers stay between minSize and maxSize; minSize is also the
	// weekday name size and maxSize the month title size.
	protected int cellSize = 0;
	protected float minSize = 0;
	protected float maxSize = 0;
	// Gap between the cells in px
	protected int spacing = 1;
	protected TimeDateSettings settings;
	protected MonthDisplayHelper monthHelper;
	protected SelectedCell selectedCell;
	protected GestureDetector gestureDetector;

	private CalendarListener calendarListener = null;
	private boolean displayHeading = true;
	private int maximumWidth = 0;
	private int maximumHeight = 0;
	private int headingBackgroundColor = Color.DKGRAY;
	private int headingTextColor = Color.WHITE;
	private int calendarBackgroundColor = Color.WHITE;
	private int calendarTextColor = Color.BLACK;
	private int todayBackgroundColor = 0xffbbecfa;
	private int weekendTextColor = 0xffdd0000;
	private int otherMonthTextColor = Color.LTGRAY;
	// Where the current gesture went down, so that a fling can tell its direction
	private float downX = 0;
	private float downY = 0;

	public CalendarBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		density = getResources().getDisplayMetrics().density;
		scale = density;
		settings = new TimeDateSettings();
		settings.loadPreferences(context);
		setup();
	}

	/**
	 * Reloads the date settings and starts over at the current month.
	 */
	public void initialize() {
		settings.loadPreferences(context);
		setup();
		requestLayout();
		invalidate();
	}

	/**
	 * Shows the current month with nothing selected, and resets the selection and gesture state.
	 */
	public void setup() {
		Calendar today = new GregorianCalendar(settings.getTimeZone());
		monthHelper = new MonthDisplayHelper(today.get(Calendar.YEAR), today.get(Calendar.MONTH), settings.getFirstDayOfWeek());
		initState();
	}

	public void initState() {
		selectedCell = new SelectedCell();
		gestureDetector = new GestureDetector(getContext(), new GestureHandler());
	}

	protected void computeSizes() {
		cellSize = Math.min(width / 7, height / 8) / 3;
		minSize = cellSize * 0.8f;
		maxSize = cellSize * 1.2f;
		spacing = Math.max(1, (int)density);
	}

	public void setCalendarListener(CalendarListener calendarListener) {
		this.calendarListener = calendarListener;
	}

	public int getYear() {
		return monthHelper.getYear();
	}

	public int getMonth() {
		return monthHelper.getMonth();
	}

	public void setYearAndMonth(int year, int month) {
		onDateChanged(year, month);
	}

	/**
	 * Shows the given month (0 is January) with nothing selected.
	 */
	public void onDateChanged(int year, int month) {
		monthHelper = new MonthDisplayHelper(year, month, settings.getFirstDayOfWeek());
		selectedCell.selected = false;
		invalidate();
	}

	/**
	 * Selects a day of the shown month without telling the listener.
	 */
	public void selectDay(int day) {
		if (day < 1 || day > monthHelper.getNumberOfDaysInMonth()) return;
		selectedCell.selected = true;
		selectedCell.row = monthHelper.getRowOf(day);
		selectedCell.column = monthHelper.getColumnOf(day);
		invalidate();
	}

	public void setDisplayHeading(boolean displayHeading) {
		this.displayHeading = displayHeading;
		invalidate();
	}

	public void setMaximumWidth(int maximumWidth) {
		this.maximumWidth = maximumWidth;
		requestLayout();
	}

	public void setMaximumHeight(int maximumHeight) {
		this.maximumHeight = maximumHeight;
		requestLayout();
	}

	protected int getSuggestedMaximumWidth() {
		return (maximumWidth > 0) ? maximumWidth : getSuggestedMinimumWidth();
	}

	protected int getSuggestedMaximumHeight() {
		return (maximumHeight > 0) ? maximumHeight : getSuggestedMinimumHeight();
	}

	public void setHeadingBackgroundColor(int color) {
		headingBackgroundColor = color;
	}

	public void setHeadingTextColor(int color) {
		headingTextColor = color;
	}

	public void setCalendarBackgroundColor(int color) {
		calendarBackgroundColor = color;
	}

	public void setCalendarTextColor(int color) {
		calendarTextColor = color;
	}

	public void setTodayBackgroundColor(int color) {
		todayBackgroundColor = color;
	}

	public void setWeekendTextColor(int color) {
		weekendTextColor = color;
	}

	public void setOtherMonthTextColor(int color) {
		otherMonthTextColor = color;
	}

	/**
	 * The colour setters only store their values; this makes them take effect. The gaps between
	 * the cells show the heading colour.
	 */
	public void applyColors() {
		backgroundColor = calendarBackgroundColor;
		textColor = calendarTextColor;
		setBackgroundColor(headingBackgroundColor);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if (maximumWidth > 0) w = Math.min(w, maximumWidth);
		if (maximumHeight > 0) h = Math.min(h, maximumHeight);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		computeSizes();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (width <= 0 || height <= 0) return;
		int titleHeight = getTitleHeight();
		int weekdayHeight = getWeekdayHeight();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(headingBackgroundColor);
		canvas.drawRect(0, 0, width, titleHeight + weekdayHeight, paint);
		paint.setColor(headingTextColor);
		paint.setTextAlign(Paint.Align.CENTER);
		if (displayHeading) {
			// Month and year, e.g. "March 2024"
			Calendar calendar = new GregorianCalendar(settings.getTimeZone());
			calendar.set(monthHelper.getYear(), monthHelper.getMonth(), 1);
			SimpleDateFormat titleFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
			titleFormat.setTimeZone(settings.getTimeZone());
			paint.setTextSize(maxSize);
			paint.setFakeBoldText(true);
			canvas.drawText(titleFormat.format(calendar.getTime()), width / 2f, (titleHeight + maxSize * 0.7f) / 2, paint);
			paint.setFakeBoldText(false);
		}
		// Short weekday names, starting with the first day of the week
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int cellWidth = (width - spacing) / 7;
		paint.setTextSize(minSize);
		for (int column = 0; column < 7; column++) {
			canvas.drawText(weekdays[getDayOfWeek(column)], spacing + column * cellWidth + cellWidth / 2f,
					titleHeight + (weekdayHeight + minSize * 0.7f) / 2, paint);
		}
		for (int row = 0; row < 6; row++) {
			for (int column = 0; column < 7; column++) {
				CounterLabel label = new CounterLabel(context);
				bind(label, row, column);
				label.draw(canvas);
			}
		}
	}

	/**
	 * Prepares a label for the cell at row and column: bounds, day number, colours, and a border
	 * in the heading colour when the cell is selected.
	 */
	protected void bind(CounterLabel counter, int row, int col) {
		Rect bounds = getCellBounds(row, col);
		int day = monthHelper.getDayAt(row, col);
		boolean inMonth = monthHelper.isWithinCurrentMonth(row, col);
		int dayOfWeek = getDayOfWeek(col);
		counter.setBounds(bounds);
		counter.setValue(day);
		counter.setTextSize(Math.max(minSize, Math.min(maxSize, bounds.height() / 3f)));
		int fillColor = backgroundColor;
		if (inMonth && isToday(day)) fillColor = todayBackgroundColor;
		if (!inMonth) {
			counter.setTextColor(otherMonthTextColor);
		} else if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
			counter.setTextColor(weekendTextColor);
		} else {
			counter.setTextColor(textColor);
		}
		counter.setForegroundColor(fillColor);
		if (selectedCell.selected && selectedCell.row == row && selectedCell.column == col) {
			int border = (int)(2 * density);
			counter.setBackgroundColor(headingBackgroundColor);
			counter.setPadding(border, border, border, border);
		} else {
			counter.setBackgroundColor(fillColor);
			counter.setPadding(0, 0, 0, 0);
		}
	}

	protected void initCell(DayCell cell, int row, int col) {
		bind(cell, row, col);
	}

	private int getTitleHeight() {
		return displayHeading ? (int)(maxSize * 1.8f) : 0;
	}

	private int getWeekdayHeight() {
		return (int)(minSize * 1.6f);
	}

	private Rect getCellBounds(int row, int column) {
		int top = getTitleHeight() + getWeekdayHeight();
		int cellWidth = (width - spacing) / 7;
		int cellHeight = (height - top - spacing) / 6;
		int left = spacing + column * cellWidth;
		int cellTop = top + spacing + row * cellHeight;
		return new Rect(left, cellTop, left + cellWidth - spacing, cellTop + cellHeight - spacing);
	}

	/**
	 * Finds the cell under x, y. Returns false for the heading and outside the grid.
	 */
	private boolean findCell(float x, float y, int[] cell) {
		int top = getTitleHeight() + getWeekdayHeight();
		int cellWidth = (width - spacing) / 7;
		int cellHeight = (height - top - spacing) / 6;
		if (cellWidth <= 0 || cellHeight <= 0 || x < spacing || y < top + spacing) return false;
		int column = (int)((x - spacing) / cellWidth);
		int row = (int)((y - top - spacing) / cellHeight);
		if (row > 5 || column > 6) return false;
		cell[0] = row;
		cell[1] = column;
		return true;
	}

	private int getDayOfWeek(int column) {
		return (monthHelper.getWeekStartDay() - 1 + column) % 7 + 1;
	}

	private boolean isToday(int day) {
		Calendar today = new GregorianCalendar(settings.getTimeZone());
		return today.get(Calendar.YEAR) == monthHelper.getYear() && today.get(Calendar.MONTH) == monthHelper.getMonth()
				&& today.get(Calendar.DAY_OF_MONTH) == day;
	}

	/**
	 * Start of the given day of the shown month, in the settings time zone.
	 */
	private long getDateOf(int day) {
		Calendar calendar = new GregorianCalendar(settings.getTimeZone());
		calendar.clear();
		calendar.set(monthHelper.getYear(), monthHelper.getMonth(), day, 0, 0, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Receives the user's actions on the month grid. Dates are the start of the day in
	 * milliseconds; days of adjacent months are reported by their day number.
	 */
	public interface CalendarListener {
		void onPreviousMonthDaySelected(int day);
		void onDateSelected(long date);
		void onNextMonthDaySelected(int day);
		void onNextMonth();
		void onPreviousMonth();
		// A long press on a day
		void onDateChosen(long date);
	}

	/**
	 * The selected cell, and what long presses and flings do to it.
	 */
	public class SelectedCell {
		public boolean selected = false;
		public int row = 0;
		public int column = 0;

		public SelectedCell() {
		}

		/**
		 * A long press on a day of the shown month selects it and reports it as chosen. Anywhere
		 * else it clears the selection.
		 */
		public void onCellLongPress(int row, int column, boolean dayFrame) {
			if (dayFrame && monthHelper.isWithinCurrentMonth(row, column)) {
				selected = true;
				this.row = row;
				this.column = column;
				invalidate();
				if (calendarListener != null) {
					calendarListener.onDateChosen(getDateOf(monthHelper.getDayAt(row, column)));
				}
			} else {
				selected = false;
				invalidate();
			}
		}

		/**
		 * A fling clears the selection and changes the month: left or up shows the next month,
		 * right or down the previous one.
		 */
		public void onCellFling(MotionEvent e2, boolean vertical) {
			float distance = vertical ? (e2.getY() - downY) : (e2.getX() - downX);
			selected = false;
			invalidate();
			if (calendarListener != null) {
				if (distance < 0) {
					calendarListener.onNextMonth();
				} else {
					calendarListener.onPreviousMonth();
				}
			}
		}
	}

	public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		public GestureHandler() {
			super();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			downX = e.getX();
			downY = e.getY();
			return true;
		}

		/**
		 * A tap on a day of the shown month selects it. A tap on a greyed day of the previous or
		 * next month reports that day, so the listener can move there.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int[] cell = new int[2];
			if (!findCell(e.getX(), e.getY(), cell)) return false;
			int day = monthHelper.getDayAt(cell[0], cell[1]);
			if (monthHelper.isWithinCurrentMonth(cell[0], cell[1])) {
				selectedCell.selected = true;
				selectedCell.row = cell[0];
				selectedCell.column = cell[1];
				invalidate();
				if (calendarListener != null) calendarListener.onDateSelected(getDateOf(day));
			} else {
				selectedCell.selected = false;
				invalidate();
				if (calendarListener != null) {
					// Days of the previous month fill the first row, those of the next month the
					// last rows.
					if (cell[0] == 0) {
						calendarListener.onPreviousMonthDaySelected(day);
					} else {
						calendarListener.onNextMonthDaySelected(day);
					}
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int[] cell = new int[2];
			boolean dayFrame = findCell(e.getX(), e.getY(), cell);
			selectedCell.onCellLongPress(cell[0], cell[1], dayFrame);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			selectedCell.onCellFling(e2, Math.abs(velocityY) > Math.abs(velocityX));
			return true;
		}
	}
}
