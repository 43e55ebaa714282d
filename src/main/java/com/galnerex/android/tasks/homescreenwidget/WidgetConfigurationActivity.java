/*
 * Lets the user configure one home screen widget instance. onCreate reads the widget id from the
 * launching intent and sets a RESULT_OK result at once. It then loads the WidgetDisplayData and
 * SortAndFilterData stored for that id and binds every control to them. Buttons, spinners, the
 * seek bar and picker dialogs write changes straight into the shared widgetData and filterData
 * fields, and color changes are repainted by applyColorPreviews. Tapping Done runs saveSettings,
 * which copies the remaining control values into widgetData, stores both preference sets and sets
 * the result again; it then schedules widget updates and finishes.
 */
package com.galnerex.android.tasks.homescreenwidget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.widget.service.TaskListWidgetProvider;

import res.ListItemRes;

import com.galnerex.android.taskmanager.SortFilterDialogFragment;

import app.dialog.ColorPickerDialog;
import app.dialog.ListViewPickerDialog;
import app.dialog.SeekBarPickerDialog;

import java.util.Locale;

import app.model2.SortAndFilterData;
import app.model2.WidgetDisplayData;

import app.prefs.AppPreferences;

import app.res.ArrayResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;

import app.util.AppUtilities;
import app.util.TaskManagerUtilities;

// Configuration activity for the home screen widget.
public class WidgetConfigurationActivity extends AppCompatActivity
        implements View.OnClickListener, SortFilterDialogFragment.SortFilterCallbacks {

    /**
     * Label of the first entry in the saved filter pick list; choosing it opens the filter editor
     * instead of loading a saved filter. onCreate replaces this default with the localized
     * resource string. Because the field is static, every instance of the activity shares the last
     * value written.
     */
    private static String customFilterLabel = "<Create Custom Filter>";

    /**
     * Id of the widget being configured, taken from the launching intent in onCreate. It keys both
     * the display data and the filter data, and returnWidgetResult sends it back to the host.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Starts as the default theme so that it keeps a usable value if reading the current theme in
     * onCreate throws; each picker dialog below is created with it.
     */
    private int themeId = TaskManagerUtilities.getDefaultThemeId();
    /**
     * Sort and filter settings for this widget; replaced as a whole by onFilterSaved and by a pick
     * from the saved filter list, and written by saveSettings.
     */
    private SortAndFilterData filterData;
    /**
     * Display settings that the listeners and dialogs edit in place; only saveSettings stores
     * them.
     */
    WidgetDisplayData widgetData;

    /**
     * Unlike the spinners wired to listeners, these views are kept in fields because saveSettings
     * reads their values back when Done is tapped, and onFilterSaved relabels the filter button.
     */
    private Spinner clickedActionSpinner;
    private Spinner dueDateFormatSpinner;
    private EditText labelEdit;
    private Button filterButton;

    /**
     * A spinner reports a selection once after layout with its initial position; the first
     * callback uses this flag to restore the saved value instead of overwriting it.
     */
    private boolean colorThemeInitialized = false;
    /**
     * Same first-callback guard as colorThemeInitialized, for the row style spinner.
     */
    private boolean rowStyleInitialized = false;

    /**
     * Manual page that the Help context menu item opens.
     */
    private final String manualPage = "manual_widget.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the window and the
        // inflated views use it; a failure leaves the default theme id in place.
        try {
            themeId = TaskManagerUtilities.getCurrentThemeColorId(this);
            setTheme(themeId);
        } catch (Exception e) {
            Log.e("TaskWidgetConfiguration", "onCreate: Error setting theme: " + e);
        }

        super.onCreate(savedInstanceState);

        // Get the widget ID.
        Bundle extras = getIntent().getExtras();
        // When the intent has no extras or no widget id, the id stays INVALID_APPWIDGET_ID, and
        // that value is still used as the key for the data loaded below.
        appWidgetId = (extras != null)
                ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)
                : AppWidgetManager.INVALID_APPWIDGET_ID;
        Log.i("TaskWidgetConfiguration", "onCreate: appWidgetId = " + appWidgetId);

        // Right after this the result is set to RESULT_OK with the widget id, before any UI
        // exists. So if the user leaves with Back, the host still receives an OK result for this
        // widget.
        customFilterLabel = getString(PrimaryResourceIds.CreateCustomFilter);

        // Return the widget ID as the result right away.
        returnWidgetResult();

        // Hide the title bar if possible.
        try {
            // A window feature has to be requested before setContentView, which is why this call
            // sits ahead of the layout being set; a failure is only logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Log.e("TaskWidgetConfiguration", "onCreate: Error removing title: " + e);
        }

        // Apply the language preference.
        try {
            // The system locale is used unless the language_pref preference holds a non-blank
            // value. For example "fr" replaces it with new Locale("fr").
            Locale locale = Resources.getSystem().getConfiguration().locale;
            String newLanguage = AppPreferences.getInstance(this).getString("language_pref", "");
            if (newLanguage != null && !newLanguage.trim().equals("")) {
                locale = new Locale(newLanguage);
            }
            // The default locale and the resource configuration are updated before setContentView,
            // so the layout and the later getString calls resolve in the chosen language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            Resources res = getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Error e) {
            Log.e("TaskWidgetConfiguration", "onCreate: Error setting language:" + e);
        }

        setContentView(LayoutIds.app_widget_configuration);

        TextView titleText = findViewById(ViewResIds.title_text);
        titleText.setText(getString(PrimaryResourceIds.WidgetConfigurationTitle));
        ImageView icon = findViewById(ViewResIds.title_icon);
        icon.setImageResource(android.R.drawable.ic_dialog_dialer);

        // Registering the menu button means a long click on it shows the menu built in
        // onCreateContextMenu; onClick triggers this with performLongClick.
        registerForContextMenu(findViewById(ViewResIds.menuButton));

        // The display data is keyed by the widget id as a string and must be loaded before any
        // control below reads its fields.
        widgetData = new WidgetDisplayData(String.valueOf(appWidgetId));
        widgetData.loadFilterPrefs(this);
        filterData = new SortAndFilterData(this, appWidgetId);

        Button doneButton = findViewById(ViewResIds.doneButton);
        doneButton.setOnClickListener(this);
        filterButton = findViewById(ViewResIds.filterButton);
        filterButton.setOnClickListener(this);
        // The filter button label shows the name of the active filter and is refreshed whenever
        // filterData changes.
        filterButton.setText(filterData.getFilterName());

        Button detailsButton = findViewById(ViewResIds.detailsButton);
        detailsButton.setOnClickListener(this);
        Button extraIconsButton = findViewById(ViewResIds.extraIconsButton);
        extraIconsButton.setOnClickListener(this);
        ImageButton titleFontSizeButton = findViewById(ViewResIds.titleFontSizeButton);
        titleFontSizeButton.setOnClickListener(this);
        ImageButton fontSizeButton = findViewById(ViewResIds.fontSizeButton);
        fontSizeButton.setOnClickListener(this);

        labelEdit = findViewById(ViewResIds.labelEdit);
        labelEdit.setText(widgetData.labelText);

        Button backgroundButton = findViewById(ViewResIds.backgroundColorButton);
        backgroundButton.setOnClickListener(this);
        Button iconButton = findViewById(ViewResIds.toolbarIconColorButton);
        iconButton.setOnClickListener(this);
        Button textButton = findViewById(ViewResIds.textColorButton);
        textButton.setOnClickListener(this);
        Button completedButton = findViewById(ViewResIds.completedColorButton);
        completedButton.setOnClickListener(this);
        // Each color button gets the same click listener. onClick tells them apart by view id, so
        // the local variable names here do not decide which color a button edits.
        Button todayButton = findViewById(ViewResIds.pastDueColorButton);
        todayButton.setOnClickListener(this);
        Button overdueButton = findViewById(ViewResIds.overdueTodayColorButton);
        overdueButton.setOnClickListener(this);
        Button startedButton = findViewById(ViewResIds.todayColorButton);
        startedButton.setOnClickListener(this);
        Button pastButton = findViewById(ViewResIds.alarmPastColorButton);
        pastButton.setOnClickListener(this);
        Button futureButton = findViewById(ViewResIds.startedColorButton);
        futureButton.setOnClickListener(this);
        ImageButton contextMenuButton = findViewById(ViewResIds.menuButton);
        contextMenuButton.setOnClickListener(this);

        clickedActionSpinner = findViewById(ViewResIds.clickedActionSpinner);
        // The saved action index is applied only when it is within the spinner's item count;
        // otherwise the spinner keeps its default selection.
        if (widgetData.clickedAction < clickedActionSpinner.getCount()) {
            clickedActionSpinner.setSelection(widgetData.clickedAction);
        }

        // Select the saved date format in the date format spinner.
        dueDateFormatSpinner = findViewById(ViewResIds.dueDateFormatSpinner);
        try {
            // The spinner index is matched against the date format string array, and the first
            // equal entry is selected. For example, a saved format equal to the third array entry
            // selects position 2. Any exception, such as an index outside the array, is logged and
            // leaves the default selection.
            CharSequence[] formatArray = getResources().getTextArray(ArrayResIds.date_format_array);
            for (int i = 0; i < dueDateFormatSpinner.getCount(); i++) {
                if (formatArray[i].equals(widgetData.dateFormat)) {
                    dueDateFormatSpinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("TaskWidgetConfiguration", "onCreate: ERROR setting the due date format spinner "
                    + e);
        }

        // When a color theme is selected, its colors are applied and the custom colors row is hidden.
        // Otherwise, custom colors apply.
        final LinearLayout customColorsRow = findViewById(ViewResIds.customColorsRow);
        Spinner colorSpinner = findViewById(ViewResIds.themeColorSpinner);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // On the first callback the flag is set and the saved theme index is pushed
                    // into the spinner. When that index differs from the current position, the
                    // spinner reports again, and this time the flag is set, so pos is stored in
                    // colorTheme.
                    if (colorThemeInitialized) {
                        widgetData.colorTheme = pos;
                    } else {
                        colorThemeInitialized = true;
                        colorSpinner.setSelection(widgetData.colorTheme);
                    }

                    // Theme index 0 means custom colors: the custom colors row is shown and the
                    // individual color fields are kept. Any higher index overwrites those fields
                    // from the theme through applyColorTheme and hides the row.
                    if (widgetData.colorTheme > 0) {
                        widgetData.applyColorTheme(getResources(), pos);
                        if (customColorsRow != null) customColorsRow.setVisibility(View.GONE);
                    } else if (customColorsRow != null) {
                        customColorsRow.setVisibility(View.VISIBLE);
                    }

                    // Previews are repainted after every selection, because applyColorTheme may
                    // have changed any of the color fields.
                    applyColorPreviews();
                } catch (Exception e) {
                    Log.e("TaskWidgetConfiguration",
                            "Error setting the color theme spinner listener:" + e);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set a listener for the row style spinner.
        final Spinner styleSpinner = findViewById(ViewResIds.rowStyleSpinner);
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // Later selections go through setRowStyle. The first callback only restores
                    // the saved style, in the same way as the color theme spinner.
                    if (rowStyleInitialized) {
                        widgetData.setRowStyle(pos);
                    } else {
                        rowStyleInitialized = true;
                        styleSpinner.setSelection(widgetData.rowStyle);
                    }
                } catch (Exception e) {
                    Log.e("TaskWidgetConfiguration",
                            "Error setting the row style spinner listener:" + e);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set the default font size seek bar
        SeekBar fontSizeSeekBar = findViewById(ViewResIds.fontSizeSeekBar);
        if (fontSizeSeekBar != null) {
            // Progress is the font size minus 8. A saved size of 14 gives progress 6, and progress
            // 0 stands for size 8. Only changes made by the user are written back, so this
            // setProgress call does not alter widgetData.
            fontSizeSeekBar.setProgress((int) widgetData.defaultFontSize - 8);
            fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        widgetData.setFontSize(progress + 8);
                    }
                }
            });
        }

        CheckBox subTasksCheck = findViewById(ViewResIds.hideSubTasksCheck);
        // The check box starts from the saved value and is read back only in saveSettings;
        // toggling it alone changes nothing stored.
        if (subTasksCheck != null) {
            subTasksCheck.setChecked(widgetData.hideSubTasks);
        }

        // Paints the previews once with the loaded colors. The color spinner listener repaints
        // them again whenever it fires.
        applyColorPreviews();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Each branch returns, so at most one action runs per
        // click.
        int id = view.getId();
        if (id == ViewResIds.doneButton) {
            // Settings are stored before updates are scheduled and the activity finishes, so the
            // refreshed widget reads the new values.
            saveSettings();
            // Schedule the widget updates.
            TaskListWidgetProvider.scheduleUpdates(this, 0);
            finish();
            return;
        }
        if (id == ViewResIds.menuButton) {
            // A tap on the menu button is turned into a long click so that it opens the context
            // menu registered in onCreate.
            findViewById(ViewResIds.menuButton).performLongClick();
            return;
        }
        if (id == ViewResIds.filterButton) {
            showFilterPicker();
            return;
        }
        // Each color branch follows the same pattern. A picker starts at the field's current
        // color, and its callback writes the chosen color into that one widgetData field and
        // repaints the previews. Nothing is stored until Done is tapped.
        if (id == ViewResIds.backgroundColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.backgroundColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.backgroundColor);
            p.setTitleText(getString(PrimaryResourceIds.BackgroundColor));
            p.show();
            return;
        }
        if (id == ViewResIds.toolbarIconColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.toolbarIconColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.toolbarIconColor);
            p.setTitleText(getString(PrimaryResourceIds.ToolbarIconColor));
            p.show();
            return;
        }
        if (id == ViewResIds.textColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.textColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.textColor);
            p.setTitleText(getString(PrimaryResourceIds.DefaultTextColor));
            p.show();
            return;
        }
        if (id == ViewResIds.completedColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.completedTextColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.completedTextColor);
            p.setTitleText(getString(PrimaryResourceIds.CompletedTextColor));
            p.show();
            return;
        }
        if (id == ViewResIds.pastDueColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.pastDueTextColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.pastDueTextColor);
            p.setTitleText(getString(PrimaryResourceIds.PastDueTextColor));
            p.show();
            return;
        }
        if (id == ViewResIds.overdueTodayColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.overdueTodayTextColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.overdueTodayTextColor);
            p.setTitleText(getString(PrimaryResourceIds.OverdueTodayTextColor));
            p.show();
            return;
        }
        if (id == ViewResIds.todayColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.todayTextColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.todayTextColor);
            p.setTitleText(getString(PrimaryResourceIds.DueTodayTextColor));
            p.show();
            return;
        }
        if (id == ViewResIds.alarmPastColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.alarmPastTextColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.alarmPastTextColor);
            p.setTitleText(getString(PrimaryResourceIds.AlarmPastTextColor));
            p.show();
            return;
        }
        if (id == ViewResIds.startedColorButton) {
            ColorPickerDialog.ColorSelectedListener cb = new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    widgetData.startedTextColor = color;
                    applyColorPreviews();
                }
            };
            ColorPickerDialog p = new ColorPickerDialog(this, themeId, cb);
            p.setColor(widgetData.startedTextColor);
            p.setTitleText(getString(PrimaryResourceIds.StartedTextColor));
            p.show();
            return;
        }
        // The remaining branches open list or seek bar pickers that edit widgetData fields in
        // place.
        if (id == ViewResIds.detailsButton) {
            showDetailFieldsDialog();
            return;
        }
        if (id == ViewResIds.extraIconsButton) {
            showExtraFieldsDialog();
            return;
        }
        if (id == ViewResIds.titleFontSizeButton) {
            showTitleFontSizeDialog();
            return;
        }
        if (id == ViewResIds.fontSizeButton) {
            showFontSizeDialog();
        }
    }

    // Menu item ids: 295 feedback, 290 help, 299 about; 293 opens the manual without a page.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The ids added here must match those tested in onContextItemSelected; only three of them
        // are added to this menu.
        menu.setHeaderTitle(getString(PrimaryResourceIds.homescreen_widget_name));
        menu.add(0, 295, 0,
                getString(PrimaryResourceIds.SendFeedback));
        menu.add(0, 290, 0,
                getString(PrimaryResourceIds.Help));
        menu.add(0, 299, 0,
                getString(PrimaryResourceIds.About));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each known id runs its action and returns true to consume the event; any other id is
        // passed to the superclass.
        if (id == 295) {
            AppUtilities.sendFeedback(this);
            return true;
        } else if (id == 299) {
            AppUtilities.showAboutDialog(this);
            return true;
        } else if (id == 290) {
            // The Help item opens the widget page of the manual, while id 293 passes null for the
            // page.
            AppUtilities.openManualPage(this, manualPage);
            return true;
        } else if (id == 293) {
            AppUtilities.openManualPage(this, null);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pressing the menu key opens the context menu instead. Returning false keeps the options
        // menu from being shown.
        findViewById(ViewResIds.menuButton).performLongClick();
        return false;
    }

    public void saveSettings() {
        // The date format is stored as the string found at the selected index of the same array
        // that onCreate searched. It is left unchanged when the spinner reports INVALID_POSITION.
        int pos = dueDateFormatSpinner.getSelectedItemPosition();
        if (pos != (android.widget.AdapterView.INVALID_POSITION)) {
            CharSequence[] dateStrings = getResources().getTextArray(ArrayResIds.date_format_array);
            widgetData.dateFormat = (String) dateStrings[pos];
        }
        // The selected spinner index is stored directly as the action, and onCreate restores it by
        // index.
        widgetData.clickedAction = (clickedActionSpinner.getSelectedItemPosition());
        widgetData.labelText = (labelEdit.getText().toString());

        CheckBox subTasksCheck = findViewById(ViewResIds.hideSubTasksCheck);
        if (subTasksCheck != null) {
            widgetData.hideSubTasks = subTasksCheck.isChecked();
        }

        // Both the display settings and the filter settings are written here, and the result is
        // set again with the same widget id.
        widgetData.storeFilterPrefs(this);
        filterData.saveFilterPrefs(this);

        returnWidgetResult();
    }

    /**
     * Called when the Filter dialog is exited by tapping Ok.
     * Resets and saves the filter name and updates the displayed filter name.
     *
     * @param data contains the sort and filter settings
     */
    @Override
    public void onFilterSaved(SortAndFilterData data) {
        // The returned data replaces the current filter, gets its name reset, is stored at once
        // and relabels the filter button.
        filterData = data;
        filterData.resetFilterName(this, true);
        filterData.saveFilterPrefs(this);
        filterButton.setText(filterData.getFilterName());
    }

    /**
     * Returns the widget info to the AppWidgetManager as the result of this configuration activity.
     */
    private void returnWidgetResult() {
        // The result intent carries only the widget id, and it is always returned with RESULT_OK.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
    }

    /**
     * Applies the color previews on the color select buttons.
     */
    private void applyColorPreviews() {
        ((LinearLayout) findViewById(ViewResIds.backgroundColorPreview)).setBackgroundColor(widgetData.backgroundColor);
        ((LinearLayout) findViewById(ViewResIds.toolbarIconColorPreview)).setBackgroundColor(widgetData.toolbarIconColor);
        ((LinearLayout) findViewById(ViewResIds.textColorPreview)).setBackgroundColor(widgetData.textColor);
        ((LinearLayout) findViewById(ViewResIds.completedColorPreview)).setBackgroundColor(widgetData.completedTextColor);
        ((LinearLayout) findViewById(ViewResIds.pastDueColorPreview)).setBackgroundColor(widgetData.pastDueTextColor);
        ((LinearLayout) findViewById(ViewResIds.overdueTodayColorPreview)).setBackgroundColor(widgetData.overdueTodayTextColor);
        ((LinearLayout) findViewById(ViewResIds.todayColorPreview)).setBackgroundColor(widgetData.todayTextColor);
        ((LinearLayout) findViewById(ViewResIds.alarmPastColorPreview)).setBackgroundColor(widgetData.alarmPastTextColor);
        ((LinearLayout) findViewById(ViewResIds.startedColorPreview)).setBackgroundColor(widgetData.startedTextColor);
    }

    // Shows a pick list of saved filters.
    private void showFilterPicker() {
        // The list of saved filters is loaded anew each time the picker opens.
        final TaskManagerUtilities.SavedFilterList savedFilters =
                new TaskManagerUtilities.SavedFilterList(this);
        // With no saved filters there is nothing to choose, so the filter editor opens directly.
        if (savedFilters.names.length < 1) {
            showFilterDialog();
            return;
        }

        // The custom filter label takes index 0 and the saved names move up by one. For example,
        // saved names Work and Home give the list label, Work, Home.
        final String[] filterList = new String[savedFilters.names.length + 1];
        filterList[0] = customFilterLabel;
        for (int i = 0; i < savedFilters.names.length; i++) {
            filterList[i + 1] = savedFilters.names[i];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                ListItemRes.single_choice_item, filterList);

        // The single choice list starts with the custom filter entry checked, and any tap acts at
        // once, with no OK step.
        new AlertDialog.Builder(this)
                .setTitle(getString(PrimaryResourceIds.SelectFilter))
                .setSingleChoiceItems(adapter, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes before the choice is handled, so the filter
                                // editor that opens next is not stacked on top of it.
                                dialog.dismiss();
                                if (which == 0) {
                                    showFilterDialog();
                                    return;
                                }

                                // The list index is turned back into a saved filter index.
                                // Choosing Home at which = 2 loads saved filter 1, and the button
                                // then shows its name.
                                filterData = savedFilters.loadFilterSettings(WidgetConfigurationActivity.this,
                                        filterData, which - 1);
                                filterButton.setText(filterData.getFilterName());
                            }
                        })
                .show();
    }

    /**
     * Displays the Set Filter dialog.
     */
    private void showFilterDialog() {
        // This activity implements SortFilterCallbacks, and onFilterSaved receives the edited
        // filter when the user confirms.
        SortFilterDialogFragment
                .newInstance(filterData)
                .show(getSupportFragmentManager().beginTransaction(), "widget_filter_dialog");
    }

    // Displays the Due Date and Priority edit dialog. The row style decides which extra fields are offered.
    private void showDetailFieldsDialog() {
        String[] itemLabels;
        boolean[] checkedItems;
        // The row style decides the length of the list. Styles 2 and 3 offer three items ending
        // with notes, styles 4 and 5 offer five items including contact and location, and any
        // other style offers only due date and priority.
        if (widgetData.rowStyle == 2
                || widgetData.rowStyle == 3) {
            itemLabels = new String[]{getString(PrimaryResourceIds.DueDate),
                    getString(PrimaryResourceIds.Priority),
                    getString(PrimaryResourceIds.Notes)};
            checkedItems = new boolean[3];
            checkedItems[0] = widgetData.showDueDate;
            checkedItems[1] = widgetData.showPriority;
            checkedItems[2] = widgetData.showNotes;
        } else if (widgetData.rowStyle == 4
                || widgetData.rowStyle == 5) {
            itemLabels = new String[]{getString(PrimaryResourceIds.DueDate),
                    getString(PrimaryResourceIds.Priority),
                    getString(PrimaryResourceIds.Contact),
                    getString(PrimaryResourceIds.Location),
                    getString(PrimaryResourceIds.Notes)};
            checkedItems = new boolean[5];
            checkedItems[0] = widgetData.showDueDate;
            checkedItems[1] = widgetData.showPriority;
            checkedItems[2] = widgetData.showContact;
            checkedItems[3] = widgetData.showLocation;
            checkedItems[4] = widgetData.showNotes;
        } else {
            itemLabels = new String[]{getString(PrimaryResourceIds.DueDate),
                    getString(PrimaryResourceIds.Priority)};
            checkedItems = new boolean[2];
            checkedItems[0] = widgetData.showDueDate;
            checkedItems[1] = widgetData.showPriority;
        }
        ListViewPickerDialog.CheckedItemsListener cb = new ListViewPickerDialog.CheckedItemsListener() {
            @Override
            public void onItemsChanged(boolean[] checkedItems) {
                // The callback works out which list was shown from the array length. Length 5 sets
                // contact, location and notes; length 3 sets notes from index 2; length 2 leaves
                // those three flags unchanged.
                widgetData.showDueDate = checkedItems[0];
                widgetData.showPriority = checkedItems[1];
                if (checkedItems.length > 4) {
                    widgetData.showContact = checkedItems[2];
                    widgetData.showLocation = checkedItems[3];
                    widgetData.showNotes = checkedItems[4];
                } else if (checkedItems.length > 2) {
                    widgetData.showNotes = checkedItems[2];
                }
            }
        };
        // The picker starts from the current flags, and its callback updates widgetData only when
        // it is invoked.
        ListViewPickerDialog d = new ListViewPickerDialog(this, themeId, cb,
                itemLabels, checkedItems);
        d.setLayoutResId(LayoutIds.picker_list_item);
        d.setTitleText(getString(PrimaryResourceIds.SelectDisplayItems));
        d.setOkLabel(getString(PrimaryResourceIds.Ok));
        d.show();
    }

    // Displays the Extra Icons edit dialog.
    private void showExtraFieldsDialog() {
        String[] itemLabels = new String[]{getString(PrimaryResourceIds.OpenTaskListIcon),
                getString(PrimaryResourceIds.OpenCalendarIcon),
                getString(PrimaryResourceIds.SettingsIcon),
                getString(PrimaryResourceIds.AddTaskIcon),
                getString(PrimaryResourceIds.RefreshIcon)};
        // Positions 0 to 4 must follow the label order above, and the callback reads them back in
        // that same order.
        boolean[] checkedItems = new boolean[5];
        checkedItems[0] = widgetData.showOpenTasklistIcon;
        checkedItems[1] = widgetData.showOpenCalendarIcon;
        checkedItems[2] = widgetData.showSettingsIcon;
        checkedItems[3] = widgetData.showAddTaskIcon;
        checkedItems[4] = widgetData.showRefreshIcon;
        ListViewPickerDialog.CheckedItemsListener cb = new ListViewPickerDialog.CheckedItemsListener() {
            @Override
            public void onItemsChanged(boolean[] checkedItems) {
                widgetData.showOpenTasklistIcon = checkedItems[0];
                widgetData.showOpenCalendarIcon = checkedItems[1];
                widgetData.showSettingsIcon = checkedItems[2];
                widgetData.showAddTaskIcon = checkedItems[3];
                widgetData.showRefreshIcon = checkedItems[4];
            }
        };
        ListViewPickerDialog d = new ListViewPickerDialog(this, themeId, cb,
                itemLabels, checkedItems);
        d.setLayoutResId(LayoutIds.picker_list_item);
        d.setTitleText(getString(PrimaryResourceIds.SelectDisplayItems));
        d.setOkLabel(getString(PrimaryResourceIds.Ok));
        d.show();
    }

    // Displays the font size dialog.
    private void showFontSizeDialog() {
        String[] labels = {
                getString(PrimaryResourceIds.TitleFontSize),
                getString(PrimaryResourceIds.DueDateFontSize),
                getString(PrimaryResourceIds.DefaultFontSize)
        };
        // Values are sizes minus 8, the same offset the default font size seek bar uses. A title
        // size of 12 starts its slider at 4.
        int[] values = {
                (int) widgetData.titleFontSize - 8,
                (int) widgetData.dueDateFontSize - 8,
                (int) widgetData.defaultFontSize - 8
        };
        int[] specialResources = {18, 18, 18};
        SeekBarPickerDialog.SeekValuesListener cb = new SeekBarPickerDialog.SeekValuesListener() {
            @Override
            public void onValuesChanged(int[] values) {
                // The offset of 8 is added back, so a slider value of 6 stores a size of 14. The
                // default size set here is not pushed back to the seek bar on the main screen.
                widgetData.titleFontSize = values[0] + 8;
                widgetData.dueDateFontSize = values[1] + 8;
                widgetData.defaultFontSize = values[2] + 8;
            }
        };
        SeekBarPickerDialog d = new SeekBarPickerDialog(this, themeId, cb, labels, values, specialResources);
        d.setTitleText(getString(PrimaryResourceIds.FontSizes));
        d.setPositiveButtonText(getString(PrimaryResourceIds.Ok));
        d.show();
    }

    // Displays the widget title font size dialog.
    private void showTitleFontSizeDialog() {
        String[] labels = {getString(PrimaryResourceIds.WidgetTitleFontSize)};
        int[] values = new int[1];
        // The widget title size uses the same minus-8 slider offset, and the callback adds 8 again
        // when it stores the result.
        values[0] = (int) widgetData.widgetTitleFontSize - 8;
        int[] specialResources = {18};
        SeekBarPickerDialog.SeekValuesListener cb = new SeekBarPickerDialog.SeekValuesListener() {
            @Override
            public void onValuesChanged(int[] values) {
                widgetData.widgetTitleFontSize = values[0] + 8;
            }
        };
        SeekBarPickerDialog d = new SeekBarPickerDialog(this, themeId, cb, labels, values, specialResources);
        d.setTitleText(getString(PrimaryResourceIds.FontSizes));
        d.setPositiveButtonText(getString(PrimaryResourceIds.Ok));
        d.show();
    }
}
