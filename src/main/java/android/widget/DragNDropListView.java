package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import list.ItemMoveListener;
import list.ListItemListener;
import list.RemoveListener;

/**
 * A ListView whose rows can be dragged to a new place. A long press on a row picks it up: a copy
 * of the row floats under the finger (the drag listener gets it at the start and at the end of
 * the drag) and, when the finger is lifted over another row, the drop listener is told to move
 * the item from its old position to that row's position.
 */
public class DragNDropListView extends ListView {

	private ItemMoveListener dropListener;
	private RemoveListener removeListener;
	private ListItemListener dragListener;

	private View dragView;
	private int startPosition = INVALID_POSITION;
	private int dragPointOffset;
	private int lastY;

	private final AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return startDrag(position, lastY);
		}
	};

	public DragNDropListView(Context context) {
		super(context);
		setOnItemLongClickListener(longClickListener);
	}

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(longClickListener);
	}

	public DragNDropListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnItemLongClickListener(longClickListener);
	}

	public void setDropListener(ItemMoveListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setDragListener(ListItemListener listener) {
		dragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastY = (int) ev.getY();

		if (dragView != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					moveDrag(lastY);
					break;
				case MotionEvent.ACTION_UP:
					stopDrag(lastY, true);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopDrag(lastY, false);
					break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Picks up the row at position; y is the touch point in this view. Returns false when there
	 * is no such row on screen.
	 */
	private boolean startDrag(int position, int y) {
		if (dragView != null || getAdapter() == null) return false;

		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) return false;

		// A fresh row from the adapter, laid out over the original, is what moves with the finger.
		View copy = getAdapter().getView(position, null, this);
		copy.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		copy.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());

		dragView = copy;
		startPosition = position;
		dragPointOffset = y - row.getTop();
		getOverlay().add(dragView);

		if (dragListener != null) {
			dragListener.onItemPicked((int) getItemIdAtPosition(position), position, this);
			dragListener.onDragStart(dragView);
		}
		invalidate();
		return true;
	}

	private void moveDrag(int y) {
		int top = y - dragPointOffset;
		dragView.offsetTopAndBottom(top - dragView.getTop());

		// Near the top or bottom edge the list scrolls, so rows out of sight can be reached.
		int edge = getHeight() / 6;
		if (y < edge) {
			scrollListBy(-dragView.getHeight() / 4);
		} else if (y > getHeight() - edge) {
			scrollListBy(dragView.getHeight() / 4);
		}
		invalidate();
	}

	private void stopDrag(int y, boolean drop) {
		View view = dragView;
		int fromPosition = startPosition;

		getOverlay().remove(view);
		dragView = null;
		startPosition = INVALID_POSITION;

		if (dragListener != null) dragListener.onDragEnd(view);

		if (drop && dropListener != null) {
			int toPosition = pointToPosition(getWidth() / 2, y);
			if (toPosition == INVALID_POSITION) {
				// Above the first row or below the last one.
				toPosition = (getChildCount() > 0 && y < getChildAt(0).getTop()) ? getFirstVisiblePosition() : getCount() - 1;
			}
			if (toPosition >= 0 && toPosition != fromPosition) dropListener.moveItem(fromPosition, toPosition);
		}
		invalidate();
	}
}
