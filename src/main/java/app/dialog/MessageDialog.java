/*
 * Shows one message with an OK button and a menu button, and gives its content area a minimum size
 * in dp scaled by screen density. The message and header flag are read once in onCreate, so their
 * setters must be called before the dialog is created.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringResIds;
import app.res.ViewResIds;

public class MessageDialog extends CustomDialog {
	
	protected String message = "";
	protected boolean showHeader = true;
	
	/**
	 * Width and height are in dp; onCreate multiplies them by the display density to get pixels.
	 */
	private int dialogWidth=260;       // Minimum content size in dp
	private int dialogHeight=50;
	private static float scaleRatio = 1.0f;     // The scaling ratio to allow for screen density
	private LinearLayout contentLayout;

	private Button okButton;
	private ImageButton menuButton;
	
	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		removeTitleBar();
		super.onCreate(savedInstanceState);

		ButtonClickListener buttonClick = new ButtonClickListener();

		setContentView(LayoutIds.message_dialog);
		updateTitle();
		// The flag controls the view with the id footerbar; GONE also removes that view's space
		// from the layout.
		if (showHeader) {
			((LinearLayout)findViewById(ViewResIds.footerbar)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout)findViewById(ViewResIds.footerbar)).setVisibility(View.GONE);
		}
		okButton = setCustomButton(ViewResIds.ok_button, context.getString(StringResIds.label_ok), buttonClick);
		menuButton = setVisibleImageButton(ViewResIds.menu_button, 0, buttonClick);

		
		// Update dialog fields
		((TextView)findViewById(ViewResIds.message_text)).setText(message);

		// Identify our content layout so we can scale it to the screen
		float density = context.getResources().getDisplayMetrics().density;
		// The field is static, so every instance shares the density of the most recently created
		// dialog.
		scaleRatio = density;
		contentLayout = (LinearLayout)findViewById(ViewResIds.content_layout);
		// The int cast truncates: density 1.5 gives 75 px high and 390 px wide, and density 2.0
		// gives 100 and 520.
		contentLayout.setMinimumHeight((int)(dialogHeight * density));
		contentLayout.setMinimumWidth((int)(dialogWidth * density));
	}
	
	public void setMessage(String m) {
		message = m;
	}

	public void setShowHeader(boolean state) {
		showHeader = state;
	}
	
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == menuButton) {
				openContextMenu(v);
			} else if (v == okButton) {
				dismiss();
			}
		}
	}
}
