/*
 * Shows a dialog where the user picks an export mode, a filter, a file format and the task fields
 * to include, all kept in one TaskEditState. onCreate finds the views, wires the three button
 * rows, raises any setting below 1 to 1, chooses a vertical or horizontal layout, and then calls
 * refreshState. A tap on any row copies all three rows into the settings with saveSelections;
 * refreshState then may force the file format and reset the field flags, and writes the values
 * back into the rows and the summary text. OK passes the settings object to the callback and
 * closes the dialog; the menu button opens a context menu for the export directory and the
 * character encoding.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CustomButtonRow;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model2.TaskEditState;
import app.model2.TaskFieldsObject;
import app.prefs.AppPreferences;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.LayoutResIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;
import res.ListItemRes;
import app.util.AppUtilities;
import app.util.PermissionHelper;

public class ExportOptionsDialog extends CustomDialog
{
  /**
   * Replaced by setSettings when it gets a non-null value; onCreate and refreshState read whatever
   * object is held here at that time.
   */
  TaskEditState settings = new TaskEditState ();
  private SettingsCallback callback;
  
  private LinearLayout layoutTop, layoutMiddle, sectionLayout, fieldsLayout;
  private CustomButtonRow modeRow, filterRow, fileFormatRow;
  private Button okButton, cancelButton, fieldsButton;
  private TextView summaryText;
  /**
   * Entry i labels entry i of fieldSettings.toBooleanArray(), both in the picker and in the
   * summary, so the two must keep the same order and the labels must be at least as many as the
   * flags.
   */
  private final String[] sectionLabels;
  private final int requestCode = 9443;
  private int themeResId, orientation = Configuration.ORIENTATION_PORTRAIT;
  private ImageButton moreButton;
  
  public ExportOptionsDialog (Context context, int theme, SettingsCallback callback)
  {
    super(context, theme);

    themeResId = theme;

    this.callback = callback;
    
    setHelpPage ("manual_exporting.html");
    
    // Initiate the field labels.
    
    sectionLabels = TaskFieldsObject.getFieldLabels (this.context);
  }
  
  // METHOD: saveSelections
  
  private void saveSelections ()
  {
    // Row indices are 1-based, like the values the onCreate clamps allow. This overwrites any
    // value refreshState forced earlier, so it must run before refreshState for the forcing to
    // hold.
    settings.exportMode = modeRow.getSelectedButton();
    settings.filterMode = filterRow.getSelectedButton();
    settings.fileFormat = fileFormatRow.getSelectedButton();
  }

  // METHOD: showEncodingPicker

  private void showEncodingPicker ()
  {
    // Read the available character encodings.
  
    CharSequence[] encodings = context.getResources().getTextArray (LayoutResIds.characterEncodings);
    // The adapter holds the same entries as encodings, so the item at a tapped position is the
    // exact string that gets stored.
    final ArrayAdapter adapter = new ArrayAdapter(context, ListItemRes.itemLayout, encodings);
    final SharedPreferences preferences = AppPreferences.getPreferences(context);
    // Stays 0 when the stored encoding is not in the list, so the first entry is then preselected.
    int startIndex = 0;

    // Read the currently used character encoding.

    String currentEncoding = preferences.getString("character_encoding", "ISO-8859-1");

    // Find the list position of the current setting.

    for (int i = 0; i < encodings.length; i++)
    {
      if (encodings[i].equals(currentEncoding))
      {
        startIndex = i;
        break;
      }
    }

    // Setup and show character encoding dialog.

    AlertDialog.Builder alert = new AlertDialog.Builder(context);

    alert.setTitle(context.getString(PrimaryResourceIds.characterEncoding));
    alert.setSingleChoiceItems(adapter, startIndex, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(final DialogInterface dialog, final int item)
      {
        // The picker closes as soon as an entry is tapped, so one tap both chooses and confirms.
        dialog.dismiss();

        // Get selected character encoding item.

        String encoding = (String)adapter.getItem(item);

        // Update setting.

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("character_encoding", encoding);

        // commit writes synchronously and returns false on failure; the failure is only logged,
        // because the picker is already closed and the old value stays.
        if (!editor.commit())
          Log.e ("ExportPickerDialog", "openChangeCharaterEncodingWindow: ERROR Preference update failed!");
      }
    }).show();
  }
  
  // METHOD: showSectionPicker
  
  private void showSectionPicker ()
  {
    // The picker starts from the current flags, with the same order as sectionLabels.
    boolean[] checkedItems = settings.fieldSettings.toBooleanArray ();
    
    ListViewPickerDialog pickerDialog = new ListViewPickerDialog (context, themeResId, new ListViewPickerDialog.CheckedItemsListener ()
    {
      @Override
      public void onItemsChanged (boolean[] items)
      {
        settings.fieldSettings.fromBooleanArray (items);
        // Forced on after the picker result is applied. Unchecking the title in the picker
        // therefore never sets off the default-fields reset in refreshState, which keys on
        // showTitle being false.
        settings.fieldSettings.showTitle = true;
        
        refreshState ();
      }
    }, sectionLabels, checkedItems);  
    
    pickerDialog.setTitleText (context.getString (PrimaryResourceIds.exportFieldsTitle));
    pickerDialog.setOkLabel (context.getString (PrimaryResourceIds.okLabel));
          
    pickerDialog.show ();
  }
  
  // METHOD: refreshState
  
  private void refreshState ()
  {
    // Update buttons and selection lists to reflect the current settings.
  
    if (settings.exportMode == 1)
    {
      // An exportMode outside 1 to 3 leaves the label, description and icon as they were.
      okButton.setText (context.getString (PrimaryResourceIds.exportLabelMode1));
      ((TextView)findViewById (ViewResIds.exportDescription)).setText (context.getString (PrimaryResourceIds.exportDescriptionMode1));
      ((ImageView)findViewById (ViewResIds.exportIcon)).setImageResource (DrawableResIds.iconExportMode1);
    }
    else if (settings.exportMode == 2)
    {
      okButton.setText (context.getString (PrimaryResourceIds.exportLabelMode2));
      ((TextView)findViewById (ViewResIds.exportDescription)).setText (context.getString (PrimaryResourceIds.exportDescriptionMode2));
      ((ImageView)findViewById (ViewResIds.exportIcon)).setImageResource (DrawableResIds.iconExportMode2);
    }
    else if (settings.exportMode == 3)
    {
      okButton.setText (context.getString (PrimaryResourceIds.exportLabelMode3));
      ((TextView)findViewById (ViewResIds.exportDescription)).setText (context.getString (PrimaryResourceIds.exportDescriptionMode3));
      ((ImageView)findViewById (ViewResIds.exportIcon)).setImageResource (DrawableResIds.iconExportMode3);
    }
    
    // Check special "section" options.

    if (settings.exportMode == 1)
    {
      // Modes 1 and 3 fix fileFormat (1 and 5) and hide the file format row. This runs after
      // saveSelections, so a section the user picked in these modes is overridden.
      settings.fileFormat = 1;
      
      // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when the
      // mode changes.
      sectionLayout.setVisibility (View.INVISIBLE);
    }
    else if (settings.exportMode == 3)
    {
      settings.fileFormat = 5;

      sectionLayout.setVisibility (View.INVISIBLE);
    }
    else
    {
      sectionLayout.setVisibility (View.VISIBLE);
    }


    // For formats 2 and 4 every field flag is cleared, showTitle included, and the summary becomes
    // empty.
    if ((settings.fileFormat == 2) || (settings.fileFormat == 4))
    {
      fieldsLayout.setVisibility (View.INVISIBLE);

      settings.fieldSettings.showTitle = false;
      settings.fieldSettings.showDescription = false;
      settings.fieldSettings.showStartDate = false;
      settings.fieldSettings.showLocation = false;
      settings.fieldSettings.showContact = false;
      settings.fieldSettings.showStatus = false;
      settings.fieldSettings.showActualHours = false;
      settings.fieldSettings.showAlarmInfo = false;
      settings.fieldSettings.showRepeatInfo = false;
      settings.fieldSettings.showNotes = false;
      settings.fieldSettings.showCategory = false;
      settings.fieldSettings.showShortTitle = false;
      settings.fieldSettings.showCreationDate = false;
      settings.fieldSettings.showCompletionDate = false;
      settings.fieldSettings.showIcons = false;
      settings.fieldSettings.showTags = false;
      settings.fieldSettings.showContext = false;
      settings.fieldSettings.showGoal = false;
    }
    else
    {
      // A false showTitle works as a marker that no field choice is in place. For example, going
      // from format 2 back to 1 finds every flag cleared, so the defaults below switch on title,
      // location, contact, status, actual hours and tags.
      fieldsLayout.setVisibility (View.VISIBLE);

      // Set special default settings.
      
      if (settings.fieldSettings.showTitle == false)
      {
        settings.fieldSettings.showTitle = true;
        settings.fieldSettings.showDescription = false;
        settings.fieldSettings.showStartDate = false;
        settings.fieldSettings.showLocation = true;
        settings.fieldSettings.showContact = true;
        settings.fieldSettings.showStatus = true;
        settings.fieldSettings.showActualHours = true;
        settings.fieldSettings.showAlarmInfo = false;
        settings.fieldSettings.showRepeatInfo = false;
        settings.fieldSettings.showNotes = false;
        settings.fieldSettings.showCategory = false;
        settings.fieldSettings.showShortTitle = false;
        settings.fieldSettings.showCreationDate = false;
        settings.fieldSettings.showCompletionDate = false;
        settings.fieldSettings.showIcons = false;
        settings.fieldSettings.showTags = true;
        settings.fieldSettings.showContext = false;
        settings.fieldSettings.showGoal = false;
      }
    }

    // Pushes the possibly adjusted values back to the rows, so a forced fileFormat also shows in
    // the UI.
    modeRow.setSelectedButton(settings.exportMode);
    filterRow.setSelectedButton(settings.filterMode);
    fileFormatRow.setSelectedButton(settings.fileFormat);
    
    // Update section list.
    
    boolean[] checkedItems = settings.fieldSettings.toBooleanArray ();
    // The summary joins the labels of the set flags in array order. With flags 0 and 5 set it
    // becomes sectionLabels[0] + ", " + sectionLabels[5].
    String checkedNames = "";
    
    for (int i = 0; i < checkedItems.length; i++)
    {
      if (checkedItems[i] == true)
      {
        // The separator goes only before the second and later labels, so a single label has no
        // leading comma.
        if (!checkedNames.equals (""))
          checkedNames += ", ";
          
        checkedNames += sectionLabels[i];
      }
    }
    
    // Gets an empty string when no flag is set, as after format 2 or 4.
    summaryText.setText (checkedNames);
  }
  
  public void setSettings (TaskEditState settings)
  {
    // A null argument is ignored and the current object kept. The reference itself is stored, so
    // the dialog edits the caller's object in place.
    if (settings != null)
      this.settings = settings;
  }
  
  @Override
  public boolean onContextItemSelected (MenuItem item)
  {
    // The superclass gets the first chance. Ids 270 and 275 are handled here only if it declines;
    // the other menu ids added below return whatever it decided.
    boolean handled = super.onContextItemSelected (item);
    
    if (handled == false)
    {
      if (item.getItemId () == 270)
      {
        AppUtilities.openChangeDirectoryDialog(context, theme);
        
        return true;
      }
      else if (item.getItemId () == 275)
      {
        showEncodingPicker ();
        
        return true;
      }
    }
    
    return handled;
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
    
    // Menu title.
    
    menuTitle = context.getString (PrimaryResourceIds.exportMenuTitle);
    
    // Setup click listener(s).

    ExportClickListener clickListener = new ExportClickListener ();
    
    // All three rows save every row before refreshing, because refreshState may change fileFormat
    // and the field flags based on any of them.
    CustomButtonRow.OnButtonSelectedListener modeListener = new CustomButtonRow.OnButtonSelectedListener()
    {
      @Override
      public void onButtonSelected(int index)
      {
        saveSelections ();    
        refreshState ();
      }
    };
    
    CustomButtonRow.OnButtonSelectedListener filterListener = new CustomButtonRow.OnButtonSelectedListener()
    {
      @Override
      public void onButtonSelected(int index)
      {
        saveSelections ();    
        refreshState ();
      }
    };
    
    CustomButtonRow.OnButtonSelectedListener fileFormatListener = new CustomButtonRow.OnButtonSelectedListener()
    {
      @Override
      public void onButtonSelected(int index)
      {
        saveSelections ();    
        refreshState ();
      }
    }; 
       
        
    removeTitleBar();
    setContentView (LayoutIds.layoutExportOptions);
    setTitleAndIcon (context.getString (PrimaryResourceIds.exportTitle), DrawableResIds.iconExportMode1);

    // The mode 2 label is only a starting value; the refreshState call at the end of onCreate sets
    // the label that matches modes 1 to 3.
    okButton = setCustomButton (ViewResIds.exportButton, context.getString (PrimaryResourceIds.exportLabelMode2), clickListener);
    cancelButton = setCustomButton (ViewResIds.exportCancelButton, context.getString (PrimaryResourceIds.cancelLabel), clickListener);
    moreButton = setVisibleImageButton (ViewResIds.menuButton, 0, clickListener);

    layoutTop = (LinearLayout)findViewById(ViewResIds.exportTopLayout);
    layoutMiddle = (LinearLayout)findViewById(ViewResIds.exportMiddleLayout);
    sectionLayout = (LinearLayout)findViewById(ViewResIds.exportSectionLayout);
    
    modeRow = (CustomButtonRow)findViewById(ViewResIds.exportModeRow);
    filterRow = (CustomButtonRow)findViewById (ViewResIds.exportFormatRow);
    fileFormatRow = (CustomButtonRow)findViewById (ViewResIds.exportSectionRow);

    modeRow.setOnButtonSelectedListener (modeListener);
    filterRow.setOnButtonSelectedListener (filterListener);
    fileFormatRow.setOnButtonSelectedListener (fileFormatListener);

    // A mode already between 1 and 3 hides the middle layout. A mode below 1 is raised to 1 but
    // the layout stays visible, and a mode above 3 is kept as it is.
    if (settings.exportMode < 1)
      settings.exportMode = 1;
    else if ((settings.exportMode == 1) || (settings.exportMode == 2) || (settings.exportMode == 3))
      layoutMiddle.setVisibility (View.GONE);
      
    // Like the mode, a filter or file format below 1 is raised to the first button.
    if (settings.filterMode < 1)
      settings.filterMode = 1;
      
    if (settings.fileFormat < 1)
      settings.fileFormat = 1;

    fieldsLayout = (LinearLayout)findViewById(ViewResIds.exportFieldsLayout);

    fieldsButton = (Button)findViewById (ViewResIds.exportFieldsButton);
    fieldsButton.setOnClickListener (clickListener);
    
    summaryText = (TextView)findViewById (ViewResIds.exportFieldsSummary);

    // Change layout depending on the display orientation.
  
    orientation = getContext().getResources().getConfiguration().orientation;
    
    float density = getContext().getResources().getDisplayMetrics().density;
    int pixelWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    int pixelHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    TextView infoLabel1 = (TextView)findViewById (ViewResIds.exportInfoLabel1);
    TextView infoLabel2 = (TextView)findViewById (ViewResIds.exportInfoLabel2);
    TextView infoLabel3 = (TextView)findViewById (ViewResIds.exportInfoLabel3);
    
    // The layout is horizontal without the info labels only in landscape, with a height of at most
    // 365 dp and a width of at least 430 dp. For example, 1280×720 px at density 2 is 640×360 dp,
    // so it goes horizontal; at density 1.5 the height is 480 dp, so it stays vertical.
    if ((orientation == Configuration.ORIENTATION_PORTRAIT) || (pixelHeight / density > 365) || (pixelWidth / density < 430))      
    {
      layoutTop.setOrientation (LinearLayout.VERTICAL);
    
      infoLabel1.setVisibility (View.VISIBLE);
      infoLabel2.setVisibility (View.VISIBLE);
      infoLabel3.setVisibility (View.VISIBLE);
    }
    else
    {
      layoutTop.setOrientation (LinearLayout.HORIZONTAL);
      
      infoLabel1.setVisibility (View.GONE);
      infoLabel2.setVisibility (View.GONE);
      infoLabel3.setVisibility (View.GONE);
    }
    
    // Must come after every view lookup above, because refreshState writes to okButton,
    // sectionLayout, fieldsLayout, the three rows and summaryText.
    refreshState ();

    PermissionHelper.checkWriteExternalStoragePermission(context);
  }
  
  @Override
  public void onCreateContextMenu (android.view.ContextMenu menu, android.view.View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
  {
    // menuTitle is set in onCreate, which runs before any menu can be opened.
    menu.setHeaderTitle (menuTitle);

    // Only the menu button gets items. Any other view opens a menu with just the header.
    if (view.getId() == ViewResIds.menuButton)
    {
      String infoLabel;
      
      menu.add (0, 270, 0, context.getString(PrimaryResourceIds.menuChangeDirectory));
      menu.add (0, 275, 0, context.getString(PrimaryResourceIds.characterEncoding));
      menu.add (0, 295, 0, context.getString(PrimaryResourceIds.menuPreferences));
      
      // A non-empty helpPage adds the info entry (290); otherwise the help entry (293) is added
      // instead.
      if (!helpPage.equals (""))
      {
        infoLabel = context.getString(PrimaryResourceIds.menuShowInfo);
        menu.add (0, 290, 0, infoLabel);
      }
      else
      {
        infoLabel = context.getString(PrimaryResourceIds.menuShowHelp);
        menu.add (0, 293, 0, infoLabel);
      }
        
      menu.add (0, 299, 0, context.getString(PrimaryResourceIds.menuExit));
    }
  }

  // CLASS: ExportClickListener
  
  private class ExportClickListener implements View.OnClickListener
  {
    @Override
    public void onClick (View view)
    {
      // Views are matched by identity against the fields set in onCreate.
      if (view == moreButton)
      {
        openContextMenu (view);
      }
      else if (view == okButton)
      {
        // No refreshState follows. Any forced file format has already been pushed back into the
        // rows by the last refresh, so reading the rows here keeps it.
        saveSelections ();
      
        // A null callback is allowed; the dialog still closes and the edited settings are simply
        // not delivered.
        if (callback != null)
          callback.onSettingsChosen (settings);

        dismiss ();
      }
      else if (view == cancelButton)
      {
        dismiss ();
      }
      else if (view == fieldsButton)
      {
        showSectionPicker ();
      }
    }
  };

  /**
   * Receives the same TaskEditState instance the dialog edited, not a copy.
   */
  public interface SettingsCallback
  {
    void onSettingsChosen (TaskEditState settings);
  };
}
