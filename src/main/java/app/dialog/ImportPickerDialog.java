/*
 * Lets the user choose import settings (a mode, a file type, a directory and a file name) and
 * hands them to a listener when the import button is pressed. The constructor builds one
 * ImportSettings object and fills its directory from preferences. onCreate then binds the views,
 * raises the row indexes to at least 1 and pushes them into the button rows. The path and file
 * buttons open prompt dialogs whose callbacks check the input against the file system, write
 * accepted values into that same settings object and redraw the button labels. The context menu
 * adds directory and encoding items, which are handled here only after the base class declines
 * them.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CustomButtonRow;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.res.ArrayResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.StringResIds;
import app.res.ViewResIds;
import app.util.AppUtilities;
import app.util.PermissionHelper;
import app.prefs.AppPreferences;
import res.ListItemRes;

public class ImportPickerDialog extends CustomDialog {

	private static final String logTag = "ImportPickerDialog";
	
	/**
	 * The one settings object shared by the rows, both prompt callbacks and the listener; the
	 * listener receives this reference, not a copy.
	 */
	ImportSettings settings;

	private CustomButtonRow modeRow;
	private CustomButtonRow fileTypeRow;
	private Button pathButton;
	private Button fileButton;
	private Button okButton;
	private Button cancelButton;
	private ImageButton menuButton;
	private ImportSettingsListener listener;
	
	public interface ImportSettingsListener {
	    void onSettingsChosen(ImportSettings settings);
	}
	
	/**
	 * The class is a non-static inner class so that loadPreferences can reach the enclosing
	 * dialog's context field; until it runs, the fields hold the defaults shown below.
	 */
	public class ImportSettings {
		/**
		 * Both indexes are raised to at least 1 in onCreate before they are pushed into the button
		 * rows.
		 */
		public int modeIndex = 1;
		public int fileTypeIndex = 1;
		
		public String directoryPath = "/mnt/sdcard";
		public String fileName = "TaskList.xml";
		
		/**
		 * Preferences are read through the context argument, but getExternalFilesDir goes through
		 * the enclosing dialog's context field, which the constructor calls this after super has
		 * run.
		 */
		public void loadPreferences(Context context) {
			SharedPreferences prefs = AppPreferences.getPreferences(context);
			try {
				// With no stored directory, getExternalFilesDir returns null when storage is
				// unavailable, and the call then throws. Any exception leaves the fixed default
				// path. Only the directory is read from preferences.
				directoryPath = prefs.getString("external_storage_path", null);
				if (directoryPath == null) directoryPath = ImportPickerDialog.this.context.getExternalFilesDir(null).getPath();
			} catch (Exception e) { directoryPath = "/mnt/sdcard"; }
		}
	}
	
	/**
	 * Loading the settings here, before onCreate, lets the first layout show the stored directory.
	 * The help page set here decides whether the context menu offers Help or About.
	 */
	public ImportPickerDialog(Context context, int theme, ImportSettingsListener listener) {
		super(context, theme);
		
		this.listener = listener;
		settings = new ImportSettings();
		settings.loadPreferences(context);
		
		setHelpPage("manual_importing.html");
	}
	
	/**
	 * Only the import button calls this, so cancelling leaves the indexes as they were; directory
	 * and file name changes are written into settings as soon as they are accepted.
	 */
	private void saveSelections() {
		settings.modeIndex = modeRow.getSelectedButton();
		settings.fileTypeIndex = fileTypeRow.getSelectedButton();
	}
	
	/**
	 * Preselects the stored encoding, or ISO-8859-1 when none is stored; if that value is not in
	 * the resource list, the selection stays on the first entry. A pick is written to preferences
	 * straight away, apart from the import settings, and a failed commit is only logged.
	 */
	private void showEncodingPicker() {
		CharSequence[] items = context.getResources().getTextArray(ArrayResIds.csv_encodings);
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(context, ListItemRes.list_item, items);
		
	    final SharedPreferences prefs = AppPreferences.getPreferences(context);
	    
		String currentEncoding = prefs.getString("character_encoding", "ISO-8859-1");
		int currentSelection = 0;
		for (int i=0; i < items.length; i++) {
		  if (items[i].equals(currentEncoding)) { currentSelection = i; break; }
		}
		// A final alias so the anonymous click listener can read the chosen entry by position.
		final ArrayAdapter<CharSequence> adapter = list;
		
		new AlertDialog.Builder(context).setTitle(context.getString(StringResIds.change_encoding)).setSingleChoiceItems(
				list, currentSelection, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		dialog.dismiss();
                		
                		String selectedValue = (String) adapter.getItem(which);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("character_encoding", selectedValue);
						
						if (!editor.commit()) { Log.e(logTag, "openChangeCharaterEncodingWindow: ERROR Preference update failed!"); }
					}
            	}
        ).show();
	}
	
	/**
	 * The prompt opens filled with the current directory. Only text naming an existing directory
	 * replaces directoryPath; any other input leaves it unchanged and shows a toast.
	 */
	private void showDirectoryPicker() {
		PromptDialog.PromptCallback inputFieldCallback = new PromptDialog.PromptCallback() {
			public void onTextEntered(String inputText) {
				// Empty input is refused before any File is built, so settings are not touched.
				if (!inputText.equals("")) {
					try {
						File selectedDir = new File(inputText);
						if (selectedDir.isDirectory()) {
							settings.directoryPath = inputText;
						} else {
							Log.e(logTag, "openChangeDirectoryWindow: Error, not a valid directory (" + inputText + ").");
							Toast.makeText(context, context.getString(StringResIds.error_invalid_directory), Toast.LENGTH_LONG).show();
						}
					
					} catch (Exception e) {
						Log.e(logTag, "openChangeDirectoryWindow: ERROR changing directory: " + e);
						Toast.makeText(context, context.getString(StringResIds.error_changing_directory), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, context.getString(StringResIds.error_empty_directory), Toast.LENGTH_LONG).show();
				}
				
				// This runs after every branch, so the label is redrawn even when the input was
				// refused and the path did not change.
				updateLabels();
			}
		};
		
		DirPromptDialog dialog = new DirPromptDialog(context, theme, inputFieldCallback);
		dialog.setTitleText(context.getString(StringResIds.title_import_directory));
		dialog.setInputText(settings.directoryPath);
		dialog.show();
	}
	
	/**
	 * The name is checked relative to the current directory by plain concatenation: directory
	 * /mnt/sdcard and input a.csv give /mnt/sdcard/a.csv, which must be an existing regular file
	 * before fileName changes.
	 */
	private void showFileNamePicker() {
		PromptDialog.PromptCallback inputFieldCallback = new PromptDialog.PromptCallback() {
			public void onTextEntered(String inputText) {
				if (!inputText.equals("")) {
					try {
						File selectedFile = new File(settings.directoryPath + "/" + inputText);
						if (selectedFile.isFile()) {
							settings.fileName = inputText;
						} else {
							Log.e(logTag, "openChangeFileNameWindow: Error, file not found (" + selectedFile.getCanonicalPath() + ").");
							Toast.makeText(context, context.getString(StringResIds.error_file_not_found), Toast.LENGTH_LONG).show();
						}
					
					} catch (Exception e) {
						Log.e(logTag, "openChangeFileNameWindow: ERROR changing directory: " + e);
						Toast.makeText(context, context.getString(StringResIds.error_changing_file), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, context.getString(StringResIds.error_empty_file_name), Toast.LENGTH_LONG).show();
				}
				
				updateLabels();
			}
		};
		
		// Spinner entries are a placeholder, then the current text, then the name of each regular
		// file in the directory. If listFiles returns null, for example for a missing directory,
		// the loop throws, the error is logged, and only the first two entries remain.
		PromptWithSpinnerDialog dialog = new PromptWithSpinnerDialog(context, theme, inputFieldCallback) {
			protected String[] buildSpinnerItems(String inputText) {
				List<String> items = new ArrayList<String>();
				items.add(context.getString(StringResIds.spinner_select_item));
				items.add(inputText);				
				
				try {
					File importFolder = new File(settings.directoryPath);
					File[] fileList = importFolder.listFiles();
					for (int i=0; i < fileList.length; i++) {
						if (fileList[i].isFile()) {
							items.add(fileList[i].getName());
						}
					}
				} catch (Exception e) {
					Log.e(logTag, "openChangeFileNameWindow: Error getting file list:" + e);
				}			
				
				return items.toArray(new String[items.size()]);
			}
		};
		
		dialog.setTitleText(context.getString(StringResIds.title_import_file));
		dialog.setIconResId(DrawableResIds.ic_import);
		dialog.setMessage(context.getString(StringResIds.message_import_file));
		dialog.setInputText(settings.fileName);
		dialog.show();
	}
	
	/**
	 * onCreate calls this after raising both indexes, so the rows never receive a value below 1
	 * from here.
	 */
	private void restoreSelections() {
		modeRow.setSelectedButton(settings.modeIndex);
		fileTypeRow.setSelectedButton(settings.fileTypeIndex);
		updateLabels();
	}
	
	/**
	 * This reads the button fields, so it must run only after onCreate has bound them.
	 */
	public void updateLabels() {
		pathButton.setText(settings.directoryPath);
		fileButton.setText(settings.fileName);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The base class gets first refusal; only when it reports the item unhandled are ids 270
		// and 275 checked here.
		boolean handled = super.onContextItemSelected(item);
		
		if (!handled) {
			if (item.getItemId() == 270) {
				// Directory changes from the menu go through AppUtilities rather than
				// showDirectoryPicker, and this line does not write settings.directoryPath.
				AppUtilities.openChangeDirectoryDialog(context, theme);
				handled = true;
			
			} else if (item.getItemId() == 275) {
				showEncodingPicker();
				handled = true;
			}
		}
		
		return handled;
	}
	
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Set before the content is built so the context menu header has this title.
		menuTitle = context.getString(StringResIds.menu_title_import);

		ButtonClickListener buttonClick = new ButtonClickListener();

		removeTitleBar();
		setContentView(LayoutIds.import_picker_dialog);
		
		setTitleAndIcon(context.getString(StringResIds.title_import), DrawableResIds.ic_import);
		okButton = setCustomButton(ViewResIds.ok_button, context.getString(StringResIds.label_import), buttonClick);
		cancelButton = setCustomButton(ViewResIds.cancel_button, context.getString(StringResIds.label_cancel), buttonClick);
		menuButton = setVisibleImageButton(ViewResIds.menu_button, 0, buttonClick);
		pathButton = (Button)findViewById(ViewResIds.path_button);
		fileButton = (Button)findViewById(ViewResIds.file_button);
		pathButton.setOnClickListener(buttonClick);
		fileButton.setOnClickListener(buttonClick);
		
		modeRow = (CustomButtonRow)findViewById(ViewResIds.importformatrow);
		fileTypeRow = (CustomButtonRow)findViewById(ViewResIds.importorderrow);
		
		CustomButtonRow.OnButtonSelectedListener selection = new CustomButtonRow.OnButtonSelectedListener() {
			public void onButtonSelected(int index) {
				// Selecting index 2 on the file type row resets the file name to the .csv default. Any
				// other index resets it to .xml, discarding a name picked earlier.
				if (index == 2) { settings.fileName = "TaskList.csv"; }
				else { settings.fileName = "TaskList.xml"; }
				updateLabels();
			}};
		
		// Only the file type row gets a listener; the mode row is read once, when the user
		// imports.
		fileTypeRow.setOnButtonSelectedListener(selection);

		// Initialise the button logic
		if (settings.modeIndex < 1) settings.modeIndex = 1;
		// Both indexes are raised here so both rows start at index 1 or higher, for example after
		// settings were changed from outside.
		if (settings.fileTypeIndex < 1) settings.fileTypeIndex = 1;
		restoreSelections();
		
		// Check we have the right security access
		PermissionHelper.checkWriteExternalStoragePermission(context);
	}
	
	/**
	 * One listener serves every button and tells them apart by comparing object identity with the
	 * stored fields. Import saves the row indexes, notifies the listener if one is set, then
	 * dismisses. Cancel only dismisses, so any path or file name already accepted stays in
	 * settings.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == menuButton) {
				openContextMenu(v);
			} else if (v == okButton) {
				saveSelections();
				if (listener != null) { listener.onSettingsChosen(settings); }
				dismiss();
			} else if (v == cancelButton) {
				dismiss();
			} else if (v == pathButton) {
				showDirectoryPicker();
			} else if (v == fileButton) {
				showFileNamePicker();
			}
		}}
	
	/**
	 * The header is set for any view, but items are added only for the menu button; ids 295, 290,
	 * 293 and 299 are not handled in this class's onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(menuTitle);
		if (v.getId() == ViewResIds.menu_button) {
			String label;
			int labelid;
			menu.add(0, 270, 0, context.getString(StringResIds.menu_change_directory));
			menu.add(0, 275, 0, context.getString(StringResIds.change_encoding));
			menu.add(0, 295, 0, context.getString(StringResIds.menu_reset_defaults));
			if (!helpPage.equals("")) { label = context.getString(StringResIds.menu_help); labelid = 290; }
			else { label = context.getString(StringResIds.menu_about); labelid = 293; }
			menu.add(0, labelid, 0, label);
			menu.add(0, 299, 0, context.getString(StringResIds.menu_exit));
		}
	}
}
