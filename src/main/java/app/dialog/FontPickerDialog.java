/*
 * Shows a dialog for choosing a font size, font index and bold or italic style. The constructor
 * stores the starting values, and onCreate builds the layout and pushes those values into the
 * controls with applyControls. OK reads the controls back with readControls and reports them to
 * the callback; Cancel closes the dialog without a callback.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CustomButtonRow;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;

public class FontPickerDialog extends CustomDialog
{
  private FontCallback callback;
  /**
   * fontIndex is 0-based while the button row is 1-based, and fontSize is 8 more than the seek bar
   * progress; readControls and applyControls both rely on these offsets.
   */
  private int fontIndex, fontSize, fontStyle;

  public interface FontCallback
  {
    void onFontSelected(int fontSize, int fontIndex, int fontStyle);
  }

  public FontPickerDialog(Context context, int theme, FontCallback callback, int fontSize, int fontIndex, int fontStyle)
  {
    super(context, theme);

    this.callback = callback;
    this.fontIndex = fontIndex;
    this.fontSize = fontSize;
    this.fontStyle = fontStyle;

    defaultLabel = this.context.getString(PrimaryResourceIds.okLabel);
    cancelLabel = this.context.getString(PrimaryResourceIds.cancelLabel);

    setHelpPage("manual_font_picker.html");
  }

  private void readControls()
  {
    // Size is the progress plus 8, so progress 0 gives 8 and progress 12 gives 20. The index is
    // the selected button minus 1, so the first button gives 0.
    CustomButtonRow fontChooser = (CustomButtonRow)findViewById(ViewResIds.fontRow);
    SeekBar fontSizeChooser = (SeekBar)findViewById(ViewResIds.fontSizeBar);
    ToggleButton boldButton = (ToggleButton)findViewById(ViewResIds.boldToggle);
    ToggleButton italicButton = (ToggleButton)findViewById(ViewResIds.italicToggle);

    // Read font size setting.

    fontSize = fontSizeChooser.getProgress() + 8;

    // Read font index.

    fontIndex = fontChooser.getSelectedButton() - 1;

    // Calculate font style.

    if (boldButton.isChecked())
    {
      // Bold and italic together give BOLD_ITALIC; with neither checked the style is NORMAL.
      if (!italicButton.isChecked())
        fontStyle = android.graphics.Typeface.BOLD;
      else
        fontStyle = android.graphics.Typeface.BOLD_ITALIC;
    }
    else if (italicButton.isChecked())
      fontStyle = android.graphics.Typeface.ITALIC;
    else
      fontStyle = android.graphics.Typeface.NORMAL;
  }

  private void applyControls()
  {
    // Does the reverse of readControls: size 14 becomes progress 6, and index 0 selects button 1.
    CustomButtonRow fontChooser = (CustomButtonRow)findViewById(ViewResIds.fontRow);
    SeekBar fontSizeChooser = (SeekBar)findViewById(ViewResIds.fontSizeBar);
    ToggleButton boldButton = (ToggleButton)findViewById(ViewResIds.boldToggle);
    ToggleButton italicButton = (ToggleButton)findViewById(ViewResIds.italicToggle);

    // Show font size setting.

    fontSizeChooser.setProgress(fontSize - 8);

    // Show font index.

    fontChooser.setSelectedButton(fontIndex + 1);

    // Show font style.

    if (fontStyle == android.graphics.Typeface.BOLD)
    {
      boldButton.setChecked(true);
      italicButton.setChecked(false);
    }
    else if (fontStyle == android.graphics.Typeface.ITALIC)
    {
      boldButton.setChecked(false);
      italicButton.setChecked(true);
    }
    else if (fontStyle == android.graphics.Typeface.BOLD_ITALIC)
    {
      boldButton.setChecked(true);
      italicButton.setChecked(true);
    }
    else
    {
      // Any style value other than the three above is stored as NORMAL, with both toggles off.
      fontStyle = android.graphics.Typeface.NORMAL;
      boldButton.setChecked(false);
      italicButton.setChecked(false);
    }
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    removeTitleBar();
    setContentView(LayoutIds.layoutFontPicker);
    setTitleAndIcon(context.getString(PrimaryResourceIds.fontPickerTitle), DrawableResIds.iconFont);

    FontClickListener clickListener = new FontClickListener();

    setCustomButton(ViewResIds.okButton, defaultLabel, clickListener);
    setCustomButton(ViewResIds.cancelButton, cancelLabel, clickListener);

    // Runs after setContentView because it looks up the controls by id.
    applyControls();
  }

  // CLASS: FontClickListener
  
  private class FontClickListener implements View.OnClickListener
  {
    @Override
    public void onClick (View view)
    {
      // Buttons are matched by id, not by reference.
      int viewId = view.getId();
      
      if (viewId == ViewResIds.okButton)
      {
        readControls();

        if (callback != null)
          callback.onFontSelected(fontSize, fontIndex, fontStyle);
      }
      else if (viewId == ViewResIds.cancelButton)
      {
      }
      else
      {
        // An unknown id is logged and returns early, so the dialog stays open.
        Log.w ("FontPickerDialog", "WARNING: Unknown button pressed!");
        
        return;
      }

      // Reached by both OK and Cancel. Cancel only closes the dialog, and the stored values stay
      // as they were.
      dismiss ();
    }
  };
}
