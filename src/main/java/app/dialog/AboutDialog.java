/*
 * Shows an About dialog with the app's label, version and flavor, read from the installed
 * package's own info. onCreate reads the package data first, then inflates the layout and fills
 * the views. Any lookup failure leaves placeholder values instead of aborting. The row orientation
 * follows the screen width in dp. The menu image button opens a context menu built in
 * onCreateContextMenu, and the close button dismisses the dialog; one ClickListener compares the
 * clicked view against the two button fields to tell them apart.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AboutDialog displays the app name, version and flavor.
 */
public class AboutDialog extends CustomDialog {

	private final String TAG = "AboutDialog";

	private Button closeButton;
	private ImageButton menuButton;

	/**
	 * Uses the theme id that the utility picks for this context, then defers to the two-argument
	 * constructor.
	 */
	public AboutDialog(Context context) {
		this(context, app.util.TaskManagerUtilities.getCurrentThemeColorId(context));
	}

	public AboutDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		removeTitleBar();
		super.onCreate(savedInstanceState);
		menuTitle = context.getString(app.res.PrimaryResourceIds.resIdC);
		ClickListener menuButtonListener = new ClickListener();

		// These defaults are what the dialog shows if the package lookup below throws before
		// replacing them.
		String appName = "?";
		String sVersion = "?";
		String sFlavor = "";

		try {
			PackageManager pm = getContext().getApplicationContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getContext().getApplicationContext().getPackageName(), 0);
			int stringId = pi.applicationInfo.labelRes;
			appName = getContext().getApplicationContext().getString(stringId);
			sVersion = pi.versionName;
			Log.d(TAG, "sVersion=" + sVersion);
			// The version name has the form "<version>_<flavor>"
			String[] versionParts = sVersion.split("_");
			// For a version name such as "2.1_pro", the parts are {"2.1", "pro"}, so the version
			// becomes "2.1" and the flavor becomes "pro".
			sVersion = versionParts[0];
			Log.d(TAG, "sVersion=" + sVersion);
			// With no underscore the array has one element, so this throws and the catch below
			// runs. By then the version already holds the whole name and the flavor keeps its
			// empty default.
			sFlavor = versionParts[1];
			Log.d(TAG, "sFlavor=" + sFlavor);
		} catch (Exception e) {
			// Catching Exception covers a missing package, a missing label resource, a null
			// versionName and a version without a flavor part; whatever was assigned before the
			// failure is kept.
			Log.e(TAG, "Package name not found", e);
		}

		setContentView(app.res.LayoutIds.layoutIdA);

		setTitleAndIcon(appName, app.res.ResourceIdGroupC.resourceIdA);
		closeButton = setCustomButton(app.res.ViewResIds.viewIdUpperY, context.getString(app.res.PrimaryResourceIds.resIdR), menuButtonListener);
		menuButton = setVisibleImageButton(app.res.ViewResIds.viewIdV0, 0, menuButtonListener);

		TextView refName = (TextView) findViewById(app.res.ViewResIds.viewIdUpperT6);
		refName.setText(appName);

		TextView refVersion = (TextView) findViewById(app.res.ViewResIds.viewIdW7);
		// The version view is written only when a flavor was parsed; otherwise it keeps the text
		// it has in the layout, and the flavor view is left untouched.
		if (sFlavor != null && !sFlavor.equals("")) {
			refVersion.setText(sVersion);
			TextView refFlavor = (TextView) findViewById(app.res.ViewResIds.viewIdUpperR6);
			refFlavor.setText("." + sFlavor);
		}

		TextView refStatusText = (TextView) findViewById(app.res.ViewResIds.viewIdU7);

		// Hide the status row if status text is empty
		LinearLayout layoutN = (LinearLayout) findViewById(app.res.ViewResIds.viewIdUpperN2);
		LinearLayout layoutX = (LinearLayout) findViewById(app.res.ViewResIds.viewIdT3);
		LinearLayout layoutM = (LinearLayout) findViewById(app.res.ViewResIds.viewIdS3);

		// Nothing here sets the status text, so this depends only on the text the layout gives it.
		if (refStatusText.getText().equals("")) {
			layoutM.setVisibility(View.GONE);
		}

		// Set vertical or horizontal orientation based on screen width
		try {
			DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			// Converts the width to dp: 1080 px at density 2.75 is about 393 dp and gives vertical
			// rows, while 1200 px at density 2.0 is 600 dp and gives horizontal rows.
			float screenWidth = (float) displayMetrics.widthPixels / density;

			if (screenWidth > 435) {
				//horizontal
				layoutN.setOrientation(LinearLayout.HORIZONTAL);
				layoutX.setOrientation(LinearLayout.HORIZONTAL);
				layoutM.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				//vertical
				layoutN.setOrientation(LinearLayout.VERTICAL);
				layoutX.setOrientation(LinearLayout.VERTICAL);
				layoutM.setOrientation(LinearLayout.VERTICAL);
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate: Error setting orientation: " + e);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * This builds the context menu for the About dialog
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(menuTitle);
		// Only the menu button gets items; a context menu for any other view shows just the header
		// title.
		if (v.getId() == app.res.ViewResIds.viewIdV0) {
			menu.add(0, 295, 0, context.getString(app.res.PrimaryResourceIds.resIdS3));
			String menuItemText;
			int menuItemCode;
			// A non-empty help page offers item 290, otherwise item 293; item 295 is always added
			// first.
			if (!helpPage.equals("")) {
				menuItemText = context.getString(app.res.PrimaryResourceIds.resIdQ3);
				menuItemCode = 290;
			} else {
				menuItemText = context.getString(app.res.PrimaryResourceIds.resIdR3);
				menuItemCode = 293;
			}
			menu.add(0, menuItemCode, 0, menuItemText);
		}
	}

	private class ClickListener implements View.OnClickListener {

		@Override
        public void onClick(View v) {
			// Views are matched by identity against the fields set in onCreate, so any other view
			// does nothing.
			if (v == menuButton) {
				openContextMenu(v);
			} else if (v == closeButton) {
				dismiss();
			}
		}
	}
}
