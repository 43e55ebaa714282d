/*
 * A text prompt with a message, an optional input field and an optional footer, which passes the
 * entered text to a callback when OK is pressed. Setters store values in fields that onCreate
 * copies into the views, so they must be called before the dialog is created. After that,
 * setInputText changes only the field, not the visible text. The click listener can be replaced,
 * and subclasses swap the layout through setLayoutResId.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringResIds;
import app.res.ViewResIds;

public class PromptDialog extends CustomDialog {
	
	private final String logTag = "PromptDialog";
	
	/**
	 * Null until onCreate binds it; the default listener reads it when OK is pressed.
	 */
	protected EditText inputField;
	protected PromptCallback callback;
	protected String inputText = "";
	private String messageText = "";
	private String inputHint = "";
	private boolean inputVisible = true;
	private boolean footerVisible = true;

	/**
	 * The default listener dispatches by view id, so it works with any layout that uses these ids.
	 * A listener given to setClickListener before onCreate replaces it, and the callback then runs
	 * only if that listener calls it.
	 */
	protected View.OnClickListener clickListener = new PromptClickListener();
	
	public interface PromptCallback {
	    void onTextEntered(String newText);
	}
	
	public PromptDialog(Context context, int theme, PromptCallback callback) {
		super(context, theme);
		this.callback = callback;
		
		setLayoutResId(LayoutIds.prompt_dialog);
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setOkLabel(String label) {
		// defaultLabel and cancelLabel are base class fields, read in onCreate as the OK and
		// cancel button labels.
		defaultLabel = label;
	}
	
	public void setInputVisible(boolean state) { inputVisible = state; }
	
	public void setFooterVisible(boolean state) { footerVisible = state; }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// A title set before creation is kept; a null or empty one becomes the standard prompt
		// title.
		if (title == null || title.equals("")) { title = context.getString(StringResIds.title_prompt); }
		
		removeTitleBar();
		setContentView(layoutResId);

		updateTitle();
		setCustomButton(ViewResIds.positive_button, defaultLabel, clickListener);
		setCustomButton(ViewResIds.negative_button, cancelLabel, clickListener);
		setVisibleImageButton(ViewResIds.menu_button, 0, clickListener);
		
		((TextView)findViewById(ViewResIds.prompt_message)).setText(messageText);
		inputField = (EditText)findViewById(ViewResIds.input_field);
		inputField.setText(inputText);
		inputField.setHint(inputHint);
		// Hiding the field does not clear it, so with the input hidden, OK still passes the text
		// set through setInputText.
		inputField.setVisibility(inputVisible ? View.VISIBLE : View.GONE);
		
		((LinearLayout)findViewById(ViewResIds.footerbar)).setVisibility(footerVisible ? View.VISIBLE : View.GONE);
		
	}
	
	public void setInputText(String s) {
		inputText = s;
	}
	
	public void setInputHint(String s) {
		inputHint = s;
	}
	
	public void setMessage(String s) {
		messageText = s;
	}
	
	public void setCancelLabel(String label) {
		cancelLabel = label;
	}
	
	private class PromptClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ViewResIds.menu_button) {
				openContextMenu(v);
			} else if (id == ViewResIds.positive_button) {	// OK
				// The callback runs before dismiss, with the field's current text; with no
				// callback, OK just closes the dialog.
				if (callback != null) { callback.onTextEntered(inputField.getText().toString()); }
				dismiss();
			} else if (id == ViewResIds.negative_button) {	// Cancel
				dismiss();
			} else {
				Log.w(logTag,  "onClick: WARNING: Unknown view clicked.");
			}
		}
	}
	
}
