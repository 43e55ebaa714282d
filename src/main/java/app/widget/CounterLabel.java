/*
 * A label that stores an integer and shows its decimal string; setValue updates both together.
 */
package app.widget;

import android.content.Context;

public class CounterLabel extends LabelBox {
	private int value = 0;

	public CounterLabel(Context context) {
		super(context);
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
		text = String.valueOf(this.value);	
	}	
}
