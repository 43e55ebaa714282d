package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.model2.RepeatSettings;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;

/**
 * This dialog lets the user pick a primary and a secondary interval from two spinners,
 * and indicate if the time should be shown.  A summary of the resulting settings is shown.
 */
public class DurationDialog extends CustomDialog {

    private Button okButton;
    private Button cancelButton;
    private Button resetButton;
    private ImageButton moreButton;

    private CheckBox enabledCheckBox;

    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * 2 selects the short summary; any other value selects the full one.
     */
    private int mode = 1;
    /**
     * The spinner reports a selection once on its first layout. These flags make that first call
     * only resync the spinner, instead of writing its position into settings.
     */
    private boolean primarySpinnerReady = false;
    private boolean secondarySpinnerReady = false;

    private TextView summaryText;

    public interface DurationSelectedListener {
        void onDurationSelected(RepeatSettings rSettings);
    }
    private DurationSelectedListener listener;

    /**
     * setSettings replaces this with the caller's object, which the dialog then changes in place.
     * Cancel does not undo spinner changes already written to it.
     */
    RepeatSettings settings = new RepeatSettings(); // default initial settings


    public DurationDialog(Context context, int theme, DurationSelectedListener listener) {
        super(context, theme);

        this.listener = listener;
        setLayoutResId(LayoutIds.durationLayout);
        title = context.getString(PrimaryResourceIds.durationTitle);
    }


    // =========================== UTILITIES ==========================


    // Updates the summary
    private void updateSummary() {

        // Update the summary
        enabledCheckBox.setChecked(settings.showTime);

        // Needs onCreate to have found the views. Setting the checkbox above re-enters through its
        // listener only when the state changes. That second pass finds nothing left to change, so
        // the recursion stops.
        if (mode==2) {
            summaryText.setText(settings.describeShort(context, true));
        } else {
            summaryText.setText(settings.describe(context, true));
        }
    }


    // Creates an array adapter that provides option string values for the given spinner.
    ArrayAdapter createOptionsAdapter(boolean primary) {

        // Common options
        String day = context.getString(PrimaryResourceIds.daySuffix);

        // Both lists have 12 entries in the same order. 0 is no interval and 1 is one day. 2 to 10
        // are the day counts 2, 3, 5, 7, 14, 30, 60, 90 and 180. 11 is the last option.
        // getSelectedIndex and setSelectedValue rely on these positions.
        String words[];

        if (primary) {
            // Create primary adapter
            String days = context.getString(PrimaryResourceIds.primaryIntervalPrefix);
            String weekly = context.getString(PrimaryResourceIds.primaryOneDay);
            String never = context.getString(PrimaryResourceIds.primaryLastOption);
            words = new String[] {
                    context.getString(PrimaryResourceIds.noIntervalOption), weekly,
                    days+"2"+day, days+"3"+day, days+"5"+day, days+"7"+day,
                    days+"14"+day, days+"30"+day, days+"60"+day, days+"90"+day, days+"180"+day, never
            };
        } else {
            // Create secondary adapter
            String weeks = context.getString(PrimaryResourceIds.secondaryIntervalPrefix);
            String daily = context.getString(PrimaryResourceIds.secondaryOneDay);
            String after = context.getString(PrimaryResourceIds.secondaryLastOption);

            // Load secondary strings
            words = new String[] {
                    context.getString(PrimaryResourceIds.noIntervalOption), daily,
                    weeks+"2"+day, weeks+"3"+day, weeks+"5"+day, weeks+"7"+day,
                    weeks+"14"+day, weeks+"30"+day, weeks+"60"+day, weeks+"90"+day, weeks+"180"+day, after
            };
        }

        // Create array adapter
        ArrayAdapter adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, words);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    } // createOptionsAdapter


    // Returns the selected index for the primary or the secondary spinner.
    int getSelectedIndex(boolean primary) {
        // Index 5 is the 7 day entry. Any day count not in the list falls back to it, so an
        // interval of 10 shows as 7 days.
        int index = 5; // the 7 day option, also used when no other option matches
        int days = 0;

        if (primary) {
            days = settings.dailyInterval;

            // frequency 1 maps to the last entry and 3 to the first. Any other value falls through
            // to dailyInterval.
            switch (settings.frequency) {
                case 1: return 11;
                case 3: return 0;
                default: break;
            }

        } else {
            days = settings.weeklyInterval;

            // endType uses the same codes, checked against weeklyInterval.
            switch (settings.endType) {
                case 1: return 11;
                case 3: return 0;
                default: break;
            }
        }

        // Return the value for the selected duration
        switch (days) {

            // index 0 and 11 have no day interval
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 5: return 4;

            // index 5 is 7 days
            case 7: return index;

            case 14: return 6;
            case 30: return 7;
            case 60: return 8;
            case 90: return 9;
            case 180: return 10;

            default: break;

        } // switch

        return index;
    } // getSelectedIndex


    // Sets the selected value for the given combobox, with the given index.
    void setSelectedValue(boolean primary, int index) {
        // The initial 7 covers index 5. For 0 and 11 the value is not stored.
        int value = 7;

        switch (index) {

            // 0 and 11 have no day interval
            case 1: value = 1; break;
            case 2: value = 2; break;
            case 3: value = 3; break;
            case 4: value = 5; break; // 5 days

            // 5 is 7 days
            case 6: value = 14; break; // 2 weeks
            case 7: value = 30; break; // month
            case 8: value = 60; break; // 2 months
            case 9: value = 90; break; // 3 months
            case 10: value = 180; break; // 6 months

            default: break;

        } // switch

        // Inverse of getSelectedIndex. For example, index 6 stores frequency 2 and dailyInterval
        // 14, which maps back to index 6. Indexes 0 and 11 leave the interval unchanged.
        if (primary) {
            if (index == 0) settings.frequency = 3;
            else if (index == 11) settings.frequency = 1;
            else {
                settings.frequency = 2;
                settings.dailyInterval = value;
            }
        } else {
            if (index == 0) settings.endType = 3;
            else if (index == 11) settings.endType = 1;
            else {
                settings.endType = 2;
                settings.weeklyInterval = value;
            }
        }
    } // setSelectedValue


    /**
     * This sets the repeat settings that the dialog will work with.
     * The settings will be updated by the dialog and passed to the listener.
     * @param repeatSettings are the repeat settings to modify by the dialog.
     */
    public void setSettings(RepeatSettings repeatSettings) {
        // Null keeps the current settings. The spinners and summary read them in onCreate, so call
        // this before the dialog is shown.
        if (repeatSettings!=null) this.settings = repeatSettings;
    }

    /**
     * This sets the mode of behavior of the dialog.
     * @param mode is 2 to show a short summary, otherwise the full summary is shown.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    // =================== Custom Dialog Implementation ======================


    /**
     * Creates a dialog box that lets the user pick the repeat settings.
     *
     * @param savedInstanceState is the state of the dialog, for example includes data that the user
     *          already entered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Initialize
        super.onCreate(savedInstanceState);

        // Replaces the base menu title before the more menu can be opened.
        menuTitle = context.getString(PrimaryResourceIds.durationMenuTitle);
        ButtonClickListener buttonClickListener = new ButtonClickListener();

        // Remove title bar
        removeTitleBar();

        // Load content view to set up the layout
        setContentView(layoutResId); // Set the content view to the layout file

        // ===================== Set up title and buttons ======================


        // Set up the title and buttons
        setTitleAndIcon(title, DrawableResIds.durationIcon);
        // Buttons are kept so onClick can compare views by identity. A button absent from the
        // layout stays null and never matches.
        okButton = setCustomButton(ViewResIds.okButton, context.getString(PrimaryResourceIds.ok), buttonClickListener);
        cancelButton = setCustomButton(ViewResIds.cancelButton, context.getString(PrimaryResourceIds.cancel), buttonClickListener);
        resetButton = setCustomButton(ViewResIds.resetButton, context.getString(PrimaryResourceIds.reset), buttonClickListener);
        moreButton =  setVisibleImageButton(ViewResIds.moreButton, 0, buttonClickListener);

        // ================= Set up spinners ================


        // Create check box click listener
        CompoundButton.OnCheckedChangeListener checkboxClickListener =
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                settings.showTime = isChecked;
                updateSummary();
            } // onCheckChanged
        }; //onCheckedChangeListener


        // Create spinner item selected listener for the primary spinner
        AdapterView.OnItemSelectedListener firstSelectedItemClickListener =
                new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {

                if (primarySpinnerReady) setSelectedValue(true, position);
                else primarySpinnerReady = true;
                // Snaps the spinner to the index derived from settings, so the first layout call
                // shows the stored value.
                primarySpinner.setSelection(getSelectedIndex(true));
                updateSummary();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        }; // firstSelectedItemClickListener


        // Create spinner item selected listener for the secondary spinner
        AdapterView.OnItemSelectedListener secondSelectedItemClickListener =
                new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {

                if (secondarySpinnerReady) setSelectedValue(false, position);
                else secondarySpinnerReady = true;
                secondarySpinner.setSelection(getSelectedIndex(false));
                updateSummary();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        };


        // Make a list of the interval times and character text representation.
        // Make an adapter from the option strings
        primarySpinner = (Spinner) findViewById(ViewResIds.primarySpinner);
        primarySpinner.setPrompt(context.getString(PrimaryResourceIds.intervalPrompt));
        primarySpinner.setAdapter( createOptionsAdapter(true) );
        // The listener is attached after the initial selection, but the first layout still
        // delivers one callback, which the ready flag absorbs.
        primarySpinner.setSelection(getSelectedIndex(true));
        primarySpinner.setOnItemSelectedListener(firstSelectedItemClickListener);

        secondarySpinner = (Spinner) findViewById(ViewResIds.secondarySpinner);
        secondarySpinner.setPrompt(context.getString(PrimaryResourceIds.intervalPrompt));
        secondarySpinner.setAdapter( createOptionsAdapter(false) );
        secondarySpinner.setSelection(getSelectedIndex(false));
        secondarySpinner.setOnItemSelectedListener(secondSelectedItemClickListener);

        // ============ Show time checkbox ==============


        // Make a check box for the show time check box
        enabledCheckBox = (CheckBox) findViewById(ViewResIds.showTimeCheckBox);
        enabledCheckBox.setOnCheckedChangeListener(checkboxClickListener);


        // ============== Summary ===============

        summaryText = (TextView) findViewById(ViewResIds.summaryText);

        // Legal values
        if (settings.frequency<1) settings.frequency = 1;
        // Runs after the initial setSelection calls. The first layout callback reselects from
        // these clamped values, so a frequency of 0 ends up on the last entry.
        if (settings.endType<1) settings.endType = 1;

        // Adjust layout dynamically based on device orientation and screen size.
        orientation = getContext().getResources().getConfiguration().orientation;
        float density = getContext().getResources().getDisplayMetrics().density;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;


        // Reorient the spinner layout based on orientation
        LinearLayout layout = (LinearLayout) findViewById(ViewResIds.spinnerLayout);

        // Vertical unless the screen is landscape, at most 420 dp tall and at least 425 dp wide.
        // Pixels divided by density give dp. For example, 1920 by 1080 pixels at density 2 in
        // landscape is 960 by 540 dp, so the layout stays vertical.
        if (orientation==Configuration.ORIENTATION_PORTRAIT ||
                screenHeight/density>420 || screenWidth/density < 425) {

            layout.setOrientation(LinearLayout.VERTICAL);
            // 250 dp, which is 500 pixels at density 2.
            layout.setMinimumWidth( (int) (density*250));
            summaryText.setMinLines(4);

        } else {

            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setMinimumWidth( (int) (density*400));
            summaryText.setMinLines(2);
        }


        // Update dialog box values
        updateSummary();
    } // onCreate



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

            if (view==moreButton) {
                // Open context menu to allow access to FAQ, feedback, etc.
                openContextMenu(view);
                return;
            } else if (view==okButton) {

                if (listener!=null) listener.onDurationSelected(settings);
            } else if (view==cancelButton) {
                // Just dismiss
            } else if (view==resetButton) {

                // Code 1 selects the last entry on both spinners, and the intervals themselves are
                // left as they are. The listener is notified and the dialog closes without OK.
                settings.frequency = 1;
                settings.endType = 1;
                settings.showTime = true;

                if (listener!=null) listener.onDurationSelected(settings);
                dismiss();
                return;

            } else {
                // Unknown views leave the dialog open.
                return;
            }

            // Dismiss dialog each time except for default and nothing
            dismiss();
        } // onClick

    } // ButtonClickListener


} // DurationDialog
