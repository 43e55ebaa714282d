package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of mutually exclusive buttons, like a radio group. The buttons are the row's child views
 * from the layout XML and are numbered from 1 in their order; 0 means no button. In multi-select
 * mode each button toggles on its own. Only a user's click reports to the listener; selecting from
 * code reports nothing.
 */
public class CustomButtonRow extends LinearLayout {

	public interface OnButtonSelectedListener {
		public void onButtonSelected(int index);
	}

	private OnButtonSelectedListener listener;
	private boolean selectMultiple = false;
	private int selectedButton = 0;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = indexOfButton(v);
			if (index < 1) return;

			if (selectMultiple) {
				setButtonState(v, !v.isSelected());
				selectedButton = index;
			} else {
				setSelectedButton(index);
			}
			if (listener != null) listener.onButtonSelected(index);
		}
	};

	public CustomButtonRow(Context context) {
		super(context);
	}

	public CustomButtonRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButtonRow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (child instanceof Button) {
			child.setOnClickListener(clickListener);
			setButtonState(child, false);
		}
	}

	public void setOnButtonSelectedListener(OnButtonSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Selects button index (from 1) and clears the others. An index outside the row clears all.
	 */
	public void setSelectedButton(int index) {
		int count = getButtonCount();
		for (int i = 1; i <= count; i++) {
			setButtonState(getButton(i), i == index);
		}
		selectedButton = (index >= 1 && index <= count) ? index : 0;
	}

	/**
	 * The selected button, from 1; in multi-select mode the one clicked last. 0 when none.
	 */
	public int getSelectedButton() {
		return selectedButton;
	}

	/**
	 * Selects every button whose number appears as a digit in the text ("135" selects 1, 3 and
	 * 5) and clears the others.
	 */
	public void setSelectedToggleButtons(String buttons) {
		int count = getButtonCount();
		selectedButton = 0;
		for (int i = 1; i <= count; i++) {
			boolean selected = buttons != null && buttons.contains(String.valueOf(i));
			setButtonState(getButton(i), selected);
			if (selected && selectedButton == 0) selectedButton = i;
		}
	}

	/**
	 * The numbers of all selected buttons as digits in ascending order, e.g. "135"; empty when
	 * none is selected.
	 */
	public String getAllSelectedButtons() {
		StringBuilder buttons = new StringBuilder();
		int count = getButtonCount();
		for (int i = 1; i <= count; i++) {
			if (getButton(i).isSelected()) buttons.append(i);
		}
		return buttons.toString();
	}

	public void setSelectMultipleButtons(boolean selectMultiple) {
		this.selectMultiple = selectMultiple;
	}

	public void setButtonText(int index, String text) {
		Button button = getButton(index);
		if (button == null) return;
		if (button instanceof ToggleButton) {
			((ToggleButton) button).setTextOn(text);
			((ToggleButton) button).setTextOff(text);
		}
		button.setText(text);
	}

	private int getButtonCount() {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Button) count++;
		}
		return count;
	}

	private Button getButton(int index) {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Button && ++count == index) return (Button) child;
		}
		return null;
	}

	private int indexOfButton(View view) {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Button) {
				count++;
				if (child == view) return count;
			}
		}
		return 0;
	}

	private void setButtonState(View button, boolean selected) {
		if (button == null) return;
		button.setSelected(selected);
		if (button instanceof CompoundButton) ((CompoundButton) button).setChecked(selected);
	}
}
