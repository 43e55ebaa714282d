/*
 * Shows a multi-choice list of strings and reports the resulting check states through a listener.
 * The five-argument constructor copies the items and states into arrays the dialog owns, and
 * onCreate binds them to a ListView and writes the states as check marks. OK reads the list's
 * checks back into the array before notifying the listener. The select-all and clear buttons fill
 * the array, push it to the list, notify the listener and dismiss. The matching context-menu items
 * only change the checks and leave the dialog open.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Arrays;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.StringResIds;
import app.res.ViewResIds;

public class ListViewPickerDialog extends CustomDialog {
	
	private final String logTag = "ListViewPickerDialog";
	
	/**
	 * Both arrays stay null unless the five-argument constructor fills them; every method below
	 * reads checkedStates.
	 */
	String[] items = null;
	boolean[] checkedStates = null;

	private String okLabel = "OK";
	private String cancelLabel2 = "Cancel";
	private String selectAllLabel = "";
	private String clearLabel = "";
	private String filterText = "";
	
	private CheckedItemsListener listener;
	private Button okButton;
	private Button cancelButton;
	private Button selectAllButton;
	private Button clearButton;
	private ImageButton menuButton;
	private ListView itemList;
	
	public interface CheckedItemsListener {
	    void onItemsChanged(boolean[] checkedStates);
	}
	
	public ListViewPickerDialog(Context context, int theme, CheckedItemsListener listener) {
		super(context, theme);
		this.listener = listener;
		okLabel = this.context.getString(StringResIds.label_ok);
		cancelLabel2 = this.context.getString(StringResIds.label_cancel);

		// The base class's layout field, passed to setContentView in onCreate.
		layoutResId = LayoutIds.list_view_picker_dialog;
	}

	/**
	 * Copies element by element, so later changes here do not reach the caller's arrays.
	 * originalStates must be at least as long as originalItems or indexing throws; any extra
	 * states are ignored.
	 */
	public ListViewPickerDialog(Context context, int theme, CheckedItemsListener listener, String[] originalItems, boolean[] originalStates) {
		this(context, theme, listener);
		
		items = new String[originalItems.length];
		checkedStates = new boolean[originalItems.length];
		for (int i=0; i < originalItems.length; i++) {
			items[i] = originalItems[i];
			checkedStates[i] = originalStates[i];
		}
	}

	/**
	 * SparseBooleanArray.get returns false for positions it never recorded, so rows the list does
	 * not report as checked become false. Nothing is read while the list or the array is empty.
	 */
	private void readCheckedStates() {
		if (itemList.getCount() > 0 && checkedStates.length > 0) {
			SparseBooleanArray checked = itemList.getCheckedItemPositions();
			for (int i = 0; i < checkedStates.length; i++) {
				checkedStates[i] = checked.get(i);
			}
		}
	}
	
	/**
	 * The loop stops at whichever is shorter, the list or the array. For example, 5 rows and 3
	 * states set only rows 0 to 2.
	 */
	private void writeCheckedStates() {
		if (itemList.getCount() > 0 && checkedStates.length > 0) {
			for (int i = 0; i < itemList.getCount(); i++) {
				if (i >= checkedStates.length) break;
				itemList.setItemChecked(i, checkedStates[i]);
			}
		}
	}		
	
	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel2 = cancelLabel;
	}
	
	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}
	
	public void setSelectAllLabel(String selectAllLabel) {
		this.selectAllLabel = selectAllLabel;
	}
	
	public void setClearLabel(String clearLabel) {
		this.clearLabel = clearLabel;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// After the base class declines the item, 280 and 283 change the checks without notifying
		// the listener or dismissing; the user still confirms with OK.
		boolean handled = super.onContextItemSelected(item);
		
		if (!handled) {
			if (item.getItemId() == 280) {
				if (checkedStates.length > 0) { Arrays.fill(checkedStates, true); }
				writeCheckedStates();
				
			} else if (item.getItemId() == 283) {
				if (checkedStates.length > 0) { Arrays.fill(checkedStates, false); }
				writeCheckedStates();
			}
		}
		
		return handled;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A title set before creation is kept; only a null or empty one is replaced.
		if (title == null || title.equals("")) { title = context.getString(StringResIds.title_list_picker); }
		
		ItemButtonListener buttonClick = new ItemButtonListener();

		removeTitleBar();
		setContentView(layoutResId);
		
		setTitleAndIcon(null, DrawableResIds.ic_list_picker);
		
		okButton = setCustomButton(ViewResIds.positive_button, okLabel, buttonClick);
		cancelButton = setCustomButton(ViewResIds.negative_button, cancelLabel2, buttonClick);
		selectAllButton = setCustomButton(ViewResIds.select_all_button, selectAllLabel, buttonClick);
		clearButton = setCustomButton(ViewResIds.clear_button, clearLabel, buttonClick);
		menuButton = setVisibleImageButton(ViewResIds.menu_button, 0, buttonClick);
		itemList = (ListView)findViewById(ViewResIds.item_list);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, LayoutIds.list_item_multiple_choice, items);
		itemList.setAdapter(adapter);
		// Multiple-choice mode is what makes getCheckedItemPositions track rows. The write below
		// comes after setAdapter so getCount is no longer zero.
		itemList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		writeCheckedStates();
	}
	
	/**
	 * Dispatches by object identity; the select-all and clear buttons report the filled array
	 * directly, without reading the list first.
	 */
	private class ItemButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == menuButton) {
				openContextMenu(v);
			} else if (v == okButton) {
				readCheckedStates();
				if (listener != null) { listener.onItemsChanged(checkedStates); }
				dismiss();
			} else if (v == cancelButton) {
				dismiss();
			} else if (v == selectAllButton) {
				if (checkedStates.length > 0) { Arrays.fill(checkedStates, true); }
				writeCheckedStates();
				if (listener != null) { listener.onItemsChanged(checkedStates); }
				dismiss();
			} else if (v == clearButton) {		
				if (checkedStates.length > 0) { Arrays.fill(checkedStates, false); }
				writeCheckedStates();
				if (listener != null) { listener.onItemsChanged(checkedStates); }
				dismiss();
			}
		}}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == ViewResIds.menu_button) {
			String label;
			int labelid;
			menu.setHeaderTitle(menuTitle);
			menu.add(0, 280, 0, context.getString(StringResIds.menu_select_all));
			menu.add(0, 283, 0, context.getString(StringResIds.menu_clear_all));
			menu.add(0, 295, 0, context.getString(StringResIds.menu_reset_defaults));
			if (!filterText.equals("")) { label = context.getString(StringResIds.menu_help); labelid = 290; }
			else { label = context.getString(StringResIds.menu_about); labelid = 293; }
			menu.add(0, labelid, 0, label);
			menu.add(0, 299, 0, context.getString(StringResIds.menu_exit));
		}
	}
}
