package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;

/**
 * A dialog that lets the user pick a color with alpha, red, green and blue sliders.
 * The selected color is shown in the previews and as an 8 digit hex code (AARRGGBB) in the title.
 */
public class ColorPickerDialog extends CustomDialog {

    /**
     * Log tag for warnings from this dialog.
     */
    private final String TAG = "ColorPickerDialog";

    private Button resetButton;

    /**
     * Used when setColor is not called before the dialog is created. Alpha 0xBB is 187 of 255,
     * over white.
     */
    private int color = 0xBBFFFFFF; // default color
    /**
     * Zero means no default, and onCreate then hides the reset button. So fully transparent black
     * cannot be offered as a default.
     */
    private int defaultColor = 0;

    // Color value listener
    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }
    private ColorSelectedListener listener;
    private SeekBar alphaSeekBar, redSeekBar, greenSeekBar, blueSeekBar;
    /**
     * While false, slider changes are not read back into color. Reset clears it so that each
     * setProgress call does not rebuild color from partly updated sliders.
     */
    private boolean updatingSliders = true;

    public ColorPickerDialog(Context context, int theme, ColorSelectedListener listener) {
        super(context, theme);
        this.listener = listener;
        setHelpPage("manual_color_picker.html");
        title = context.getString(PrimaryResourceIds.colorPickerTitle);
    }


    /**
     * Each slider gives one channel from 0 to 255. Needs onCreate to have run, since the sliders
     * are looked up there.
     */
    private void readColorFromSliders() {
        color = Color.argb(alphaSeekBar.getProgress(),
                redSeekBar.getProgress(),
                greenSeekBar.getProgress(),
                blueSeekBar.getProgress());
    }


    /**
     * If listeners are attached, the caller must keep updatingSliders false. Otherwise the first
     * setProgress rewrites color from the three sliders not yet moved.
     */
    private void updateSlidersFromColor() {
        alphaSeekBar.setProgress(Color.alpha(color));
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));
    }


    // Update UI elements with selected color
    private void updatePreviews() {
        LinearLayout layout = findViewById(ViewResIds.colorPreview);
        if (layout!=null) layout.setBackgroundColor(color);

        layout = findViewById(ViewResIds.colorPreview2);
        if (layout!=null) layout.setBackgroundColor(color);

        updateColorText();
    }


    private void updateColorText() {
        TextView textView = findViewById(ViewResIds.titleText);
        if (textView!=null) {
            // %08X pads to eight digits and prints the int as unsigned. So 0xBBFFFFFF shows as
            // BBFFFFFF and 0x0000FF00 shows as 0000FF00.
            String hex = String.format("%08X", color);
            textView.setText(title + "  (" + hex + ")");
        }
    }


    /**
     * Only stores the value. The sliders show it when onCreate runs, so call this before the
     * dialog is shown.
     */
    public void setColor(int color) {
        this.color = color;
    }


    /**
     * Before onCreate the button does not exist yet, and onCreate decides its visibility from
     * defaultColor. After onCreate, the button is shown here directly.
     */
    public void setDefaultColor(int color) {
        this.defaultColor = color;
        if (this.resetButton != null) {
            resetButton.setVisibility(View.VISIBLE);
        }
    }



    // ===================== Custom Dialog Implementation ===================



    /**
     * Creates a color option picker dialog box that lets the user pick a color.
     *
     * @param savedInstanceState is the state of the dialog, for example includes data that the user
     *          already entered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Initialize
        super.onCreate(savedInstanceState);
        ButtonClickListener buttonClickListener = new ButtonClickListener();

        // Remove title bar
        removeTitleBar();

        // Load content view to set up the layout
        setContentView(LayoutIds.colorPickerLayout); // Set the content view to the layout file


        // ===================== Set up title and buttons ======================


        // Set up the title and buttons
        setTitleAndIcon(title, android.R.drawable.ic_menu_preferences);
        setCustomButton(ViewResIds.colorOkButton, context.getString(PrimaryResourceIds.ok), buttonClickListener);
        setCustomButton(ViewResIds.cancelButton, context.getString(PrimaryResourceIds.cancel), buttonClickListener);
        resetButton = setCustomButton(ViewResIds.defaultColorButton, context.getString(PrimaryResourceIds.useDefault), buttonClickListener);
        if (defaultColor==0 && resetButton!=null) resetButton.setVisibility(View.GONE);
        // A drawable id of 0 keeps whatever image the layout gives the button.
        setVisibleImageButton(ViewResIds.moreButton, 0, buttonClickListener);


        // ========== Set up Color Picker ===========


        // Create a select listener
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (updatingSliders) {
                    // Get color from sliders
                    readColorFromSliders();
                    updatePreviews();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };

        // Get seekbars and set properties
        alphaSeekBar = findViewById(ViewResIds.alphaSeekBar);
        redSeekBar = findViewById(ViewResIds.redSeekBar);
        greenSeekBar = findViewById(ViewResIds.greenSeekBar);
        blueSeekBar = findViewById(ViewResIds.blueSeekBar);

        // Update
        updateSlidersFromColor();
        // The sliders were set above before any listener was attached, so those four setProgress
        // calls cannot rebuild color from half-set sliders.
        updatePreviews();

        // Set select listeners to all seekbars
        alphaSeekBar.setOnSeekBarChangeListener(listener);
        redSeekBar.setOnSeekBarChangeListener(listener);
        greenSeekBar.setOnSeekBarChangeListener(listener);
        blueSeekBar.setOnSeekBarChangeListener(listener);
    }



    // =========================================================
    // ====================== BUTTON HANDLING ==================
    // =========================================================


    /**
     * Custom dialog box button click handling.
     */
    private class ButtonClickListener implements View.OnClickListener {

        // On click handling for buttons
        @Override
        public void onClick(View view) {

            int id = view.getId();

            if (id==ViewResIds.moreButton) {
                // Open longClickContextMenu
                ColorPickerDialog.this.openContextMenu(view);
                return;
            } else if (id==ViewResIds.colorOkButton) {
                // The result is read from the sliders at the moment OK is pressed.
                readColorFromSliders();
                if (listener!=null) listener.onColorSelected(color);
            } else if (id==ViewResIds.cancelButton) {
                dismiss();
                return;
            } else if (id==ViewResIds.defaultColorButton) {
                color = defaultColor;
                // Suspends slider read-back while the four sliders are moved to the default color.
                updatingSliders = false;
                updateSlidersFromColor();
                updatePreviews();
                updatingSliders = true;
                return;
            } else {
                Log.w(TAG, "onClick: WARNING: Unknown view clicked.");
                return;
            }

            // Dismiss dialog each time except for default and nothing
            dismiss();
        } // onClick

    }


} // ColorPickerDialog
