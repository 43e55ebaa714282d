/*
 * A chart-style calendar view: setup paints a black background and installs a GestureHandler as
 * the gesture detector, each counter label is centered before the base class binds it, and
 * measuring enforces minimum cell sizes.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;

public class ChartView extends CalendarBaseView {

	@SuppressWarnings("unused")
	public ChartView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("unused")
	public ChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setup() {
		super.setup();
		setBackgroundColor(Color.BLACK);
		gestureDetector = new GestureDetector(getContext(), new GestureHandler());		
	}	
	
	@Override
	protected void bind(CounterLabel counter, int row, int col) {
		counter.setCentered(true);
		super.bind(counter, row, col);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes are floored at 125 and 250 units times scale, then resolved against the specs
		// again, so a tight spec still wins: with scale 2 and an at-most width of 400, the width
		// rises to 500 and then resolves back to 400.
		int min_row_height = (int)(scale * 125.0f);
		int min_col_width = (int)(scale * 250.0f);
		int dw = getSuggestedMaximumWidth();
		int dh = getSuggestedMaximumHeight();
		int pw = getSuggestedMinimumWidth();
		int ph = getSuggestedMinimumHeight();
		dw = resolveSize(dw, widthMeasureSpec);
		dh = resolveSize(dh, heightMeasureSpec);
		dw = Math.max(min_col_width, dw);
		dh = Math.max(min_row_height, dh);
		pw = Math.max(min_col_width, pw);
		ph = Math.max(min_row_height, ph);
		dw = Math.max(pw, dw);
		dh = Math.max(ph, dh);
		dw = resolveSize(dw, widthMeasureSpec);
		dh = resolveSize(dh, heightMeasureSpec);
		setMeasuredDimension(dw, dh);
	}
}
