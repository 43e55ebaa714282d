/*
 * Draws a month grid of day cells marked with calendar events and tasks, and on a confirmed single
 * tap shows a popup that lists one day's events and task sections. Each onDraw rebuilds a 6×7 cell
 * array, then drawEvents queries the month's events plus the tasks that start or are due in it,
 * and marks the matching cells. The tap handler calls showDayPopup, which builds the content
 * through buildDayPopup and buildTaskSection and sizes a PopupWindow from the width each section
 * stores in a view tag. Once layout has measured the content, the popup is moved under the tapped
 * cell. popUpTouchAction decides whether entries open on touch, a section opens a chooser dialog,
 * or the popup only scrolls.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import res.ListItemRes;
import app.model2.SortAndFilterData;
import app.res.DrawableResIds;
import app.res.PrimaryResourceIds;
import app.res.StringResIds;
import app.res.ViewResIds;
import app.util.EventProvider;
import app.util.TaskQueries;
import app.view.EventView;
import app.view.TaskView;

import com.galnerex.android.taskmanager.TaskContract;
import com.galnerex.android.taskmanager.TaskDetailActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class TaskCalendarView extends CalendarBaseView {

	/**
	 * Row layout used by the event and task chooser dialogs.
	 */
	private static final int itemLayoutId = ListItemRes.listItemLayout;

	/**
	 * Rebuilt by createCells on every draw and set to null by onDateChanged; showDayPopup does
	 * nothing while it is null.
	 */
	private DayCell[][] cells;
	/**
	 * Size passed to TextView.setTextSize, which takes scaled pixels; buildDayPopup recomputes it
	 * from the cell size each time a popup is built.
	 */
	private float textSize = 14;

	/**
	 * Passed to every TaskQueries call; initState sets a default built with an empty string, and
	 * setTasksFilter replaces it.
	 */
	private SortAndFilterData tasksFilter;

	private PopupWindow popupWindow = null;
	/**
	 * Guards dismissPopup so that a popup is dismissed at most once; set true only after
	 * showAtLocation.
	 */
	private boolean popupShowing = false;
	// 0: scrollable popup, 1: touching an item opens it, 2: touching a section opens a chooser
	private int popUpTouchAction = 0;
	/**
	 * When set, task opens go to onTaskOpened instead of starting the detail activity.
	 */
	protected TaskCalendarListener calendarListener = null;

	public TaskCalendarView(Context context) {
		this(context, null);
	}

	public TaskCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TaskCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Used only in mode 1. The listener reacts to any touch event, including the first
	 * ACTION_DOWN, so a touch opens the event at once; it closes the popup first and consumes the
	 * event.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void attachEventTouch(EventView eventView, final long eventId) {
		eventView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				dismissPopup();
				openEvent(eventId);
				return true;
			}
		});
	}

	/**
	 * Used in mode 2. A touch anywhere in the events section opens a chooser over exactly the
	 * events that were listed in it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void attachEventChooser(LinearLayout eventsLayout, final EventProvider.EventInfo[] eventInfos) {
		eventsLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				dismissPopup();
				showEventChooser(eventInfos);
				return true;
			}
		});
	}

	/**
	 * Used in mode 2. A touch anywhere in a task section opens a chooser over the whole task array
	 * of that section, including rows hidden by truncation.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void attachTaskChooser(LinearLayout taskLayout, final TaskQueries.TaskRow[] tasks) {
		taskLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				dismissPopup();
				showTaskChooser(tasks);
				return true;
			}
		});
	}

	/**
	 * Section caption, bold and 10% larger than textSize; built per section, so it follows the
	 * textSize that buildDayPopup set.
	 */
	private TextView makeTitleView(String title) {
		float titleSize = (float)(textSize*1.1);
		int titleColor = ContextCompat.getColor(context, StringResIds.sectionTitleColor);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(titleColor);
		titleView.setTextSize(titleSize);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		return titleView;
	}

	/**
	 * Popup header with the date centred in bold, 20% larger than textSize, and a close icon
	 * pinned top right with 1dp margins; touching the icon only dismisses the popup.
	 */
	private RelativeLayout makeHeaderView(String header) {
		float headerSize = (float)(textSize*1.2);
		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setBackgroundColor(backgroundColor);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.setMargins((int)(density*1), (int)(density*1), (int)(density*1), (int)(density*1));
		TextView headerView = new TextView(context);
		headerView.setText(header);
		headerView.setTextColor(textColor);
		headerView.setTextSize(headerSize);
		headerView.setTypeface(Typeface.DEFAULT_BOLD);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		headerLayout.addView(headerView, layoutParams);
		ImageView closeView = new ImageView(context);
		closeView.setImageResource(DrawableResIds.closeIcon);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightLayoutParams.setMargins((int)(density*1), (int)(density*1), (int)(density*1), (int)(density*1));
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerLayout.addView(closeView, rightLayoutParams);
		closeView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				dismissPopup();
				return true;
			}
		});
		return headerLayout;
	}

	/**
	 * Builds the popup content for one day in this order: header, events, due, overdue, starting,
	 * active, completed. Each section widens popupWidth to its widest row. The final width is
	 * stored under requiredWidthTag on the returned view, which showDayPopup reads.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View buildDayPopup(int year, int month, int day) {
		float popupWidth;
		// Converts a pixel cell size into scaled pixels. Example: cellSize 42 px with
		// scaledDensity 2 gives 42/1.4/2 = 15.
		textSize = (float)(cellSize/1.4/getResources().getDisplayMetrics().scaledDensity);
		Calendar calendar = new GregorianCalendar(settings.getTimeZone());
		// Captured before the set calls, so it is the current instant; the overdue and active
		// sections compare against it.
		long now = calendar.getTimeInMillis();
		calendar.set(year, month, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		dateFormat.setTimeZone(settings.getTimeZone());
		String dateCaption = dateFormat.format(new Date(calendar.getTimeInMillis()));
		LinearLayout dayPopupLayout = new LinearLayout(context);
		dayPopupLayout.setOrientation(LinearLayout.VERTICAL);
		dayPopupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Minimum 200dp by 50dp, padded more at the bottom (27dp) than the top.
		dayPopupLayout.setMinimumWidth((int)(density*200));
		dayPopupLayout.setMinimumHeight((int)(density*50));
		dayPopupLayout.setBackgroundResource(DrawableResIds.popupBackground);
		dayPopupLayout.setPadding((int)(density*15), (int)(density*12), (int)(density*15), (int)(density*27));
		RelativeLayout captionLayout = makeHeaderView(dateCaption);
		dayPopupLayout.addView(captionLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Starting width of 250dp; each section can only make it wider.
		popupWidth = 250 * density;
		calendar.setTimeZone(settings.getTimeZone());
		calendar.set(year, month, day, 0, 0, 0);
		long startOfDay = calendar.getTimeInMillis();
		// Last millisecond of a 24-hour span from midnight: startOfDay + 86,399,999.
		long endOfDay = startOfDay + DateUtils.DAY_IN_MILLIS - 1L;
		// The checks below test each event in its own time zone, so the query is padded by a day
		// on both sides to take in events that fall on this date in another zone.
		EventProvider.EventInfo[] eventInfos = EventProvider.getEventsBetween(context, startOfDay - DateUtils.DAY_IN_MILLIS, endOfDay + DateUtils.DAY_IN_MILLIS);
		if (eventInfos != null) {
			LinearLayout eventsLayout = new LinearLayout(context);
			eventsLayout.setOrientation(LinearLayout.VERTICAL);
			eventsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dayPopupLayout.addView(eventsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView eventsTitle = makeTitleView(context.getString(PrimaryResourceIds.eventsTitle));
			eventsLayout.addView(eventsTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			List<EventProvider.EventInfo> eventsInfoList = new ArrayList<>();
			boolean noEvents = true;
			// First pass lists only all-day events, so they come before timed ones. An event
			// matches when 00:30 on this date, in the event's zone, lies strictly between its
			// start and end; an all-day event running from midnight to the next midnight therefore
			// matches only its own date.
			for (EventProvider.EventInfo event : eventInfos) {
				if (event.allDay == 1) {
					calendar.setTimeZone(TimeZone.getTimeZone(event.timeZone));
					calendar.set(year, month, day, 0, 30, 0);
					long startTime = calendar.getTimeInMillis();
					if ((startTime > event.startTime) && (startTime < event.endTime)) {
						EventView eventView = new EventView(context, event, textSize);
						eventsLayout.addView(eventView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						if (popUpTouchAction == 1) {
							attachEventTouch(eventView, event.id);
						}
						popupWidth = Math.max(popupWidth, eventView.requiredWidth);
						eventsInfoList.add(event);
						noEvents = false;
					}
				}
			}
			// Second pass lists timed events that overlap this date in the event's own zone. An
			// event ending exactly at midnight, or starting at the last millisecond, is left out.
			for (EventProvider.EventInfo event : eventInfos) {
				if (event.allDay != 1) {
					calendar.setTimeZone(TimeZone.getTimeZone(event.timeZone));
					calendar.set(year, month, day, 0, 0, 0);
					long startTime = calendar.getTimeInMillis();
					long endTime = startTime + DateUtils.DAY_IN_MILLIS - 1L;
					if ((event.endTime > startTime) && (event.startTime < endTime)) {
						EventView eventView = new EventView(context, event, textSize);
						eventsLayout.addView(eventView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						if (popUpTouchAction == 1) {
							attachEventTouch(eventView, event.id);
						}
						popupWidth = Math.max(popupWidth, eventView.requiredWidth);
						eventsInfoList.add(event);
						noEvents = false;
					}
				}
			}
			// The section layout stays in place even when empty; only its title is hidden.
			if (noEvents) eventsTitle.setVisibility(View.GONE);
			// The chooser gets the matched events in display order: all-day ones first, then
			// timed.
			if ((popUpTouchAction == 2) && (!noEvents)) {
				attachEventChooser(eventsLayout, eventsInfoList.toArray(new EventProvider.EventInfo[eventsInfoList.size()]));
			}
		}
		TaskQueries.TaskRow[] taskArray = TaskQueries.getTasksDueBetween(context, tasksFilter, startOfDay, endOfDay);
		if (taskArray != null) {
			LinearLayout taskLayout = buildTaskSection(taskArray, year, month, day, context.getString(PrimaryResourceIds.dueTasksTitle));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWidth = Math.max(popupWidth, (Float)taskLayout.getTag(ViewResIds.requiredWidthTag));
			dayPopupLayout.addView(taskLayout, layoutParams);
		}
		// Overdue and active tasks are only shown for today or later days. The cutoff is min(now,
		// startOfDay): for today it is midnight, and for a future day it is now, so every task
		// already past due is listed there.
		if (now <= endOfDay) {
			TaskQueries.TaskRow[] overdueArray = TaskQueries.getTasksDueBefore(context, tasksFilter, Math.min(now, startOfDay));		
			if (overdueArray != null) {
				LinearLayout overdueLayout = buildTaskSection(overdueArray, year, month, day, context.getString(PrimaryResourceIds.overdueTasksTitle));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWidth = Math.max(popupWidth, (Float)overdueLayout.getTag(ViewResIds.requiredWidthTag));
				dayPopupLayout.addView(overdueLayout, layoutParams);
			}
		}
		// Tasks starting within the day.
		TaskQueries.TaskRow[] startArray = TaskQueries.getTasksStartingBetween(context, tasksFilter, startOfDay, endOfDay);
		if (startArray != null) {
			LinearLayout startLayout = buildTaskSection(startArray, year, month, day, context.getString(PrimaryResourceIds.startingTasksTitle));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWidth = Math.max(popupWidth, (Float)startLayout.getTag(ViewResIds.requiredWidthTag));
			dayPopupLayout.addView(startLayout, layoutParams);
		}
		// Active tasks between midnight and now, again only for today or later.
		if (now <= endOfDay) {
			TaskQueries.TaskRow[] activeArray = TaskQueries.getActiveTasks(context, tasksFilter, startOfDay, now);
			if (activeArray != null) {
				LinearLayout activeLayout = buildTaskSection(activeArray, year, month, day, context.getString(PrimaryResourceIds.activeTasksTitle));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWidth = Math.max(popupWidth, (Float)activeLayout.getTag(ViewResIds.requiredWidthTag));
				dayPopupLayout.addView(activeLayout, layoutParams);
			}
		}
		// Tasks completed within the day.
		TaskQueries.TaskRow[] completeArray = TaskQueries.getTasksCompletedBetween(context, tasksFilter, startOfDay, endOfDay);
		if (completeArray != null) {
			LinearLayout completeLayout = buildTaskSection(completeArray, year, month, day, context.getString(PrimaryResourceIds.completedTasksTitle));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWidth = Math.max(popupWidth, (Float)completeLayout.getTag(ViewResIds.requiredWidthTag));
			dayPopupLayout.addView(completeLayout, layoutParams);
		}
		// The tag carries a Float (autoboxed float), which showDayPopup casts back.
		dayPopupLayout.setMinimumWidth((int)popupWidth);
		dayPopupLayout.setTag(ViewResIds.requiredWidthTag, popupWidth);
		// In mode 0 the layout is wrapped in a ScrollView with no touch handlers. The width tag is
		// copied to the wrapper because the wrapper is what gets returned.
		if (popUpTouchAction == 0) {
			ScrollView scrollView = new ScrollView(context);
			scrollView.addView(dayPopupLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			scrollView.setTag(ViewResIds.requiredWidthTag, popupWidth);
			return scrollView;
		}
		return dayPopupLayout;
	}

	/**
	 * One titled section with a TaskView per task. The widest row is stored as a Float under
	 * requiredWidthTag, because buildDayPopup reads that tag. In mode 1 each row opens its task,
	 * and in mode 2 the whole section opens a chooser.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private LinearLayout buildTaskSection(final TaskQueries.TaskRow[] taskArray, int year, int month, int day, String cap) {
		float sectionWidth = 0;
		LinearLayout taskLayout = new LinearLayout(context);
		taskLayout.setOrientation(LinearLayout.VERTICAL);
		taskLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView taskCaption = makeTitleView(cap);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		taskLayout.addView(taskCaption, layoutParams);
		for (int t = 0; t < taskArray.length; t++) {
			TaskView taskView = new TaskView(context, taskArray[t], textSize, year, month, day);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			taskLayout.addView(taskView, layoutParams);
			if (popUpTouchAction == 1) {
				final int taskId = taskArray[t].id;
				taskView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						dismissPopup();
						openTaskDetail(taskId);
						return true;
					}
				});
			}
			sectionWidth = Math.max(sectionWidth, taskView.requiredWidth);
			// Lists of more than 20 tasks are cut off after 15 rows. Example: with 25 tasks, rows
			// t=0..14 are added; at t=14, t becomes 25-14-1 = 10 and a "10 more" line follows. The
			// loop index is reused as the count, and the break ends the loop.
			if (taskArray.length > 20) {
				if (t > 13) {
					TextView moreData = new TextView(context);
					t = taskArray.length - t - 1;
					moreData.setText(String.format(context.getString(PrimaryResourceIds.moreTasksFormat), t));
					moreData.setTextColor(ContextCompat.getColor(context, StringResIds.sectionTitleColor));
					moreData.setTextSize(textSize);
					moreData.setGravity(Gravity.CENTER_HORIZONTAL);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					taskLayout.addView(moreData, layoutParams);
					break;
				}
			}
		}
		taskLayout.setTag(ViewResIds.requiredWidthTag, sectionWidth);
		if (popUpTouchAction == 2) {
			attachTaskChooser(taskLayout, taskArray);
		}
		return taskLayout;
	}

	/**
	 * Hands the event to whatever app handles ACTION_VIEW on a CalendarContract event URI.
	 */
	private void openEvent(long eventId) {
		final Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
		final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		context.startActivity(intent);
	}

	/**
	 * Shows nothing unless cells exist, a cell is selected, that cell counts at least one item,
	 * and the cell lies in the displayed month. The popup is first shown at 0,0 and moved once its
	 * content has been measured.
	 */
	private void showDayPopup() {
		if (cells == null || !selectedCell.selected) return;
		if ((cells[selectedCell.row][selectedCell.column] == null) || (cells[selectedCell.row][selectedCell.column].itemCount <= 0)) {
			return;
		}
		if (!monthHelper.isWithinCurrentMonth(selectedCell.row, selectedCell.column)) return;
		int year = monthHelper.getYear();
		int month = monthHelper.getMonth();
		View content = buildDayPopup(year, month, monthHelper.getDayAt(selectedCell.row, selectedCell.column));
		// Requested width is capped at this view's width.
		final Float popUpWidth = Math.min(width, (Float)content.getTag(ViewResIds.requiredWidthTag));
		// Registered before the popup is shown and removed on its first call, so it runs once. It
		// centres the popup horizontally under the tapped cell and pulls it back so it stays
		// inside the right and bottom edges. Example: cell centre 300 with content 500 wide gives
		// x = 50. The -1 arguments keep the current size.
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int width = content.getMeasuredWidth();
				int height = content.getMeasuredHeight();
				content.setMinimumHeight(height + (int)(10*density));
				DayCell dayCell = cells[selectedCell.row][selectedCell.column];
				Rect rect = dayCell.getBounds();
				int x = rect.centerX() - width / 2;
				int y = rect.bottom;
				if (x + width > TaskCalendarView.this.width) x = TaskCalendarView.this.width - width;
				if (y + height > TaskCalendarView.this.height) y = TaskCalendarView.this.height - height;
				popupWindow.update(x, y, -1, -1);
			}
		});
		// Any earlier popup is closed before popupWindow is replaced.
		dismissPopup();
		popupWindow = new PopupWindow(content);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(popUpWidth.intValue());
		popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
		popupShowing = true;
	}

	/**
	 * A single event opens directly. Otherwise a single-choice dialog of titles opens with the
	 * first row preselected, and picking a row closes the dialog and opens that event.
	 */
	private void showEventChooser(final EventProvider.EventInfo[] eventInfos) {
		if (eventInfos.length == 1) {
			openEvent(eventInfos[0].id);
		} else {
			String[] titleList = new String[eventInfos.length];
			for (int t = 0; t < eventInfos.length; t++) {
				titleList[t] = eventInfos[t].title;
			}
			ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, itemLayoutId, titleList);
			new AlertDialog.Builder(context).setTitle(context.getString(PrimaryResourceIds.chooseEventTitle))
				.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						openEvent(eventInfos[i].id);
					}
				}).show();
		}
	}

	/**
	 * Same flow as showEventChooser, for tasks: one task opens directly, and several give a title
	 * chooser.
	 */
	private void showTaskChooser(final TaskQueries.TaskRow[] tasks) {
		if (tasks.length == 1) {
			openTaskDetail(tasks[0].id);
		} else {
			String[] nameArray = new String[tasks.length];
			for (int t = 0; t < tasks.length; t++) {
				nameArray[t] = tasks[t].title;
			}
			ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, itemLayoutId, nameArray);
			new AlertDialog.Builder(context).setTitle(context.getString(PrimaryResourceIds.chooseTaskTitle))
				.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						openTaskDetail(tasks[i].id);
					}
				}).show();
		}
	}

	/**
	 * Prefers the listener; without one, it starts TaskDetailActivity with ACTION_VIEW on the
	 * task's content URI.
	 */
	private void openTaskDetail(int taskId) {
		if (calendarListener != null) {
			calendarListener.onTaskOpened(taskId);
		}
		else {
			Log.d("TaskCalendarView", "openViewTaskDetailWindow: id = " + taskId);
			Intent viewTaskDetailIntent = new Intent(context, TaskDetailActivity.class);
			viewTaskDetailIntent.setAction(Intent.ACTION_VIEW);
			viewTaskDetailIntent.setData(ContentUris.withAppendedId(TaskContract.TasksTable.tasksUri, taskId));
			context.startActivity(viewTaskDetailIntent);
		}				
	}

	/**
	 * Cell size is a twentieth of the smaller side. Example: 1080 by 1920 gives 54, with min/max
	 * at ±5% (about 51.4 and 56.7).
	 */
	@Override
	protected void computeSizes() {
		super.computeSizes();
		cellSize = Math.min(width / 20, height / 20);
		minSize = (float)(cellSize / 1.05);
		maxSize = (float)(cellSize * 1.05);
		spacing = 4;
	}

	/**
	 * The popup belongs to the old month, so it is closed. Clearing cells blocks showDayPopup
	 * until the next draw builds them again.
	 */
	@Override
	public void onDateChanged(int year, int month) {
		dismissPopup();
		super.onDateChanged(year, month);
		cells = null;
	}

	/**
	 * Installs the tap detector and selection handler defined below, which route taps into
	 * showDayPopup, and a default task filter.
	 */
	@Override
	public void initState() {
		super.initState();
		gestureDetector = new GestureDetector(getContext(), new CalendarTapListener());
		selectedCell = new CalendarSelectionListener();
		tasksFilter = new SortAndFilterData(getContext(), "");
	}

	/**
	 * Cells must be rebuilt before drawEvents, which indexes them by row and column.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		createCells();
		drawEvents(canvas);
	}

	/**
	 * Kept here for task opens and also passed to the base class.
	 */
	public void setCalendarListener(TaskCalendarListener calendarListener) {
		this.calendarListener = calendarListener;
		super.setCalendarListener(calendarListener);
	}

	/**
	 * Takes effect the next time a popup is built; see the codes on popUpTouchAction.
	 */
	public void setPopUpWindowTouchAction(int action) {
		popUpTouchAction = action;
	}

	/**
	 * Redraws the month with the new filter; a popup already open keeps its old content.
	 */
	public void setTasksFilter(SortAndFilterData filter) {
		tasksFilter = filter;
		invalidate();
	}

	public void dismissPopup() {
		if (popupShowing) {
			if (popupWindow != null) popupWindow.dismiss();
			popupShowing = false;
		}
	}

	public interface TaskCalendarListener extends CalendarBaseView.CalendarListener {
		void onTaskOpened(int id);
	}

	/**
	 * Marks the displayed month: events on every day they span, then tasks by start date, then
	 * tasks by due date. The range runs from the first millisecond of day 1 to 23:59:59.999 of the
	 * last day, in the settings time zone.
	 */
	void drawEvents(Canvas canvas) {
		int year = monthHelper.getYear();
		int month = monthHelper.getMonth();
		Calendar calendar = new GregorianCalendar(settings.getTimeZone());
		calendar.set(year, month, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long startTime = calendar.getTimeInMillis();
		calendar.set(year, month, monthHelper.getNumberOfDaysInMonth(), 23, 59, 59);
		long endTime = calendar.getTimeInMillis() + 999L;
		EventProvider.EventInfo[] eventArray = EventProvider.getEventsBetween(context, startTime, endTime);
		if (eventArray != null) {
			for (EventProvider.EventInfo event : eventArray) {
				// Each event is walked a day at a time in its own zone. A start before the month
				// is moved to day 1, keeping its time of day. Example: an event from the 28th of
				// the previous month to the 3rd marks the 1st, the 2nd, and the 3rd if the stepped
				// time is still before the end.
				calendar.setTimeZone(TimeZone.getTimeZone(event.timeZone));
				calendar.setTimeInMillis(event.startTime);
				if (calendar.getTimeInMillis() < startTime) {
					calendar.set(year, month, 1);
				}
				while (calendar.getTimeInMillis() < event.endTime) {
					if ((calendar.get(Calendar.YEAR) == year) && (calendar.get(Calendar.MONTH) == month)) {
						int col = monthHelper.getColumnOf(calendar.get(Calendar.DAY_OF_MONTH));
						int row = monthHelper.getRowOf(calendar.get(Calendar.DAY_OF_MONTH));
						cells[row][col].drawEvent(canvas, event, year, month);
					}
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		}
		// Placed by start date in the settings zone; rows are walked from last to first, and dates
		// outside the month are skipped.
		TaskQueries.TaskRow[] sTasks = TaskQueries.getTasksStartingBetween(context, tasksFilter, startTime, endTime);
		if (sTasks != null) {
			int col, row;
			Calendar c = new GregorianCalendar(settings.getTimeZone());
			for (int t = sTasks.length - 1; t >= 0; t--) {
				c.setTimeInMillis(sTasks[t].startDate);
				if ((c.get(Calendar.YEAR) == year) && (c.get(Calendar.MONTH) == month)) {
					col = monthHelper.getColumnOf(c.get(Calendar.DAY_OF_MONTH));
					row = monthHelper.getRowOf(c.get(Calendar.DAY_OF_MONTH));
					cells[row][col].drawStartingTask(canvas, sTasks[t]);
				}
			}
		}
		// Due tasks are placed the same way, by due date.
		TaskQueries.TaskRow[] dTasks = TaskQueries.getTasksDueBetween(context, tasksFilter, startTime, endTime);
		if (dTasks != null) {
			int col, row;
			Calendar calendar1 = new GregorianCalendar(settings.getTimeZone());
			for (int t = dTasks.length - 1; t >= 0; t--) {
				calendar1.setTimeInMillis(dTasks[t].dueDate);
				if ((calendar1.get(Calendar.YEAR) == year) && (calendar1.get(Calendar.MONTH) == month)) {
					col = monthHelper.getColumnOf(calendar1.get(Calendar.DAY_OF_MONTH));
					row = monthHelper.getRowOf(calendar1.get(Calendar.DAY_OF_MONTH));
					cells[row][col].drawDueTask(canvas, dTasks[t]);
				}
			}
		}
	}

	/**
	 * Six rows of seven columns are enough for any month layout; each new cell gets the settings
	 * and is then initialised for its position.
	 */
	protected void createCells() {
		cells = new DayCell[6][7];
		for (int row = 0; row < cells.length; row++) {
			for (int plan = 0; plan < cells[row].length; plan++) {
				cells[row][plan] = new DayCell(context);
				cells[row][plan].setSettings(settings);
				initCell(cells[row][plan], row, plan);
			}
		}
	}

	/**
	 * Closes the popup whenever a long press or fling leaves no cell selected.
	 */
	protected class CalendarSelectionListener extends CalendarBaseView.SelectedCell {
		protected CalendarSelectionListener() {
			super();
		}

		@Override
		public void onCellLongPress(int row, int column, boolean dayFrame) {
			super.onCellLongPress(row, column, dayFrame);
			if (!selected) {
				dismissPopup();
			}
		}

		@Override
		public void onCellFling(MotionEvent e2, boolean vertical) {
			super.onCellFling(e2, vertical);
			if (!selected) {
				dismissPopup();
			}
		}
	}

	/**
	 * Waits for a confirmed single tap, so the first tap of a double tap does not open a popup.
	 * The base handler updates the selection first, and showDayPopup reads it.
	 */
	protected class CalendarTapListener extends CalendarBaseView.GestureHandler {
		protected CalendarTapListener() {
			super();
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			super.onSingleTapConfirmed(e);
			showDayPopup();
			return true;
		}
	}

}
