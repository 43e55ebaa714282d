/*
 * Draws a text label as a box: a background-colored rectangle fills the bounds, a
 * foreground-colored rectangle is inset by the padding, and the text is drawn centered or offset
 * from the top-left by a density-scaled margin. Nothing is drawn until bounds are set.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The <code>LabelBox</code> class draws a text label inside a filled,
 * padded rectangle.
 *
 */
public class LabelBox {
	protected Rect bounds = null;
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int backgroundColor = Color.GRAY;
	protected String text = "";
	private boolean bold = false;
	private boolean centered = false;
	private int textColor = Color.BLACK;
	private float textSize = 26;
	private int margin = 4;
	private int foregroundColor = 0xfffafafa;
	
	protected Context context;
	/**
	 * Pixels per density-independent unit, taken from the display metrics and used to scale the
	 * text margin.
	 */
	protected final float density;

	public LabelBox(Context context) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public void draw(Canvas canvas) {
		if (bounds != null) {
			Paint paint = new Paint();
			paint.setColor(backgroundColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(bounds, paint);
			paint.setColor(foregroundColor);
			canvas.drawRect(new Rect(bounds.left + paddingLeft,
					bounds.top + paddingTop, bounds.right - paddingRight,
					bounds.bottom - paddingBottom), paint);

			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			paint.setColor(textColor);
			paint.setFakeBoldText(bold);
			paint.setTextSize(textSize);
			Rect textBounds = new Rect();
			// Text bounds are measured from the baseline origin, so their top is negative for
			// glyphs that rise above the baseline.
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// Subtracting the text box's center aligns it with the bounds' center: for a text box
			// with top -20 and bottom 0, the baseline lands 10 pixels below the bounds' center.
			if(centered) {
				canvas.drawText(
						text,
						bounds.exactCenterX()	- textBounds.exactCenterX(),
						bounds.exactCenterY()	- textBounds.exactCenterY(),
						paint);						
			} else {
			// With margin 4 at density 2 and a text top of -20, the baseline sits 28 pixels below
			// the bounds top, so the glyph tops start 8 pixels in.
			canvas.drawText(text, bounds.left + margin * density, bounds.top
					- textBounds.top + margin * density, paint);
			}
		}
	}

	/**
	 * @return the bounds
	 */
	public Rect getBounds() {
		return bounds;
	}

	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		this.bounds = new Rect(left, top, right, bottom);
	}

	/**
	 * Copies the values into this label's own Rect, reusing it when present, so later changes to
	 * the caller's Rect do not move the label; null clears the bounds.
	 */
	public void setBounds(Rect bounds) {
		if (bounds == null) {
			this.bounds = null;
		} else {
			if (this.bounds == null) {
				this.bounds = new Rect();
			}
			this.bounds.set(bounds);
		}
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	@Override
	public String toString() {
		return text + "(" + bounds + ")";
	}
}
