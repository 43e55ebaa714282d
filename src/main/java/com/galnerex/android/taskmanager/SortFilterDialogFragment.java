/*
 * Shows a dialog where the user edits the sort order and filters of a task list. It starts from a
 * SortAndFilterData built from the fragment arguments and ends by handing the edited object to the
 * host activity through SortFilterCallbacks. onCreateView reads default values from preferences,
 * builds a choice array for each filter, and turns the stored filter strings back into per-item
 * checked flags with buildCheckedFlags. Button clicks then open picker dialogs whose listeners
 * update those arrays and the button labels, but nothing reaches sortFilter until readFormFields
 * runs, either on OK or when the filter is saved under a name through the content resolver. A set
 * of visibility flags decides which rows are shown, and the overflow menu can reveal hidden rows,
 * manage, import or export saved filters, and open help.
 */
package com.galnerex.android.taskmanager;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CustomButtonRow;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.DurationDialog;
import app.dialog.ListViewPickerDialog;
import app.dialog.PromptDialog;
import app.dialog.PromptWithSpinnerDialog;
import app.dialog.ReorderListDialog;
import app.model2.RepeatSettings;
import app.model2.SortAndFilterData;
import app.prefs.AppPreferences;
import app.res.ArrayResIds;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.StringResIds;
import app.res.ViewResIds;
import app.util.AppUtilities;
import app.util.LogHelper;
import app.util.TaskManagerUtilities;

/**
 * One onClick serves every button in the layout, dispatching on view ID. The host activity must
 * implement SortFilterCallbacks, or onAttach throws.
 */
public class SortFilterDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; saveFilters checks it for null
     * before reporting.
     */
    protected SortFilterCallbacks mCallbacks;
    /**
     * Working copy of the settings. It is built from the arguments bundle in onCreateView only
     * while still null, so a later view rebuild on the same instance keeps values already read
     * into it. Form values are copied in only by readFormFields.
     */
    private SortAndFilterData sortFilter = null;
    /**
     * Static so that the static buildCheckedFlags can compare against it. onCreate replaces this initial
     * text with the resource string.
     */
    private static String blankText = "<Blank>";
    private Button dueDateButton;
    private Button startDateButton;
    private EditText titleInput;
    private EditText noteInput;
    private EditText tagsInput;
    private Button categoryButton;
    private Button locationButton;
    private Button contactButton;
    private Button primaryListButton;
    private Button secondaryListButton;
    private Button statusButton;
    private Button goalButton;
    private Button contextButton;
    private CustomButtonRow completedRow;
    private Spinner primarySpinner;
    private Spinner secondarySpinner;
    /**
     * Replaced from preferences at the start of onCreateView before any use; each is then passed
     * as a seed entry when the matching choice array is built.
     */
    private String defaultCategory = "To Do List";
    private String defaultLocation = "";
    private String defaultContact = "";
    private String defaultStatus = "";
    private String defaultGoal = "";
    private String defaultContext = "";
    /**
     * Each choice array is paired by index with the boolean array after it: categorySelected[i]
     * says whether categories[i] is checked. The listeners in showMultiChoiceDialog update the
     * boolean arrays in place, and readFormFields hands both arrays of each pair to the matching
     * SortAndFilterData setter.
     */
    private String[] categories = null;
    private boolean[] categorySelected = null;
    private String[] locations = null;
    private boolean[] locationSelected = null;
    private String[] contacts = null;
    private boolean[] contactSelected = null;
    private String[] statuses = null;
    private boolean[] statusSelected = null;
    private String[] goals = null;
    private boolean[] goalSelected = null;
    private String[] contexts = null;
    private boolean[] contextSelected = null;
    /**
     * Sort field display names in their chosen order, from SortAndFilterData.sortOrderToNames.
     * primaryList holds the task order and secondaryList the subtask order; readFormFields
     * converts both back to sort order strings.
     */
    private ArrayList primaryList = null;
    private ArrayList secondaryList = null;
    /**
     * Fixed sections start visible except the completed row. These flags and the active flags
     * below use one 13-slot order in both showVisibilityDialog and updateSectionVisibility, so a
     * new section must be added to both places with the same index.
     */
    boolean sortRowVisible = true;
    boolean categoryRowVisible = true;
    boolean statusRowVisible = true;
    boolean goalRowVisible = true;
    /**
     * A filter row is shown only while its flag is true. updateFilterFlags sets these from
     * sortFilter when the view is built, and the show hidden sections dialog can turn them on.
     */
    boolean statusActive = false;
    boolean goalActive = false;
    boolean contextActive = false;
    boolean locationActive = false;
    boolean contactActive = false;
    boolean titleActive = false;
    boolean noteActive = false;
    boolean tagsActive = false;
    boolean completedRowVisible = false;
    /**
     * Set once updateSectionVisibility finds no hidden section; onCreateContextMenu then leaves
     * out the show hidden sections item.
     */
    boolean allSectionsFilled = false;
    private View rootView;
    /**
     * Kept when reading the theme preference fails in onCreate. Every child dialog gets its theme
     * from this value through getThemeColorId.
     */
    private int themeId = 2;
    /**
     * Passed with the storage permission request so the activity can match the answer to this
     * request.
     */
    private final int permissionRequestCode = 943643;

    /**
     * Asks for write access to external storage only when it is not already granted.
     */
    private void requestStoragePermission() {
        // Request permission for writing to external storage if it is not available
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns at once and the user's answer arrives later through the
            // activity, so code after this method runs before the answer is known.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    permissionRequestCode);
        }
    }

    // Lets the user show sections that are currently hidden
    private void showVisibilityDialog() {
        // The index of each slot is the section number used by visibilityNames and by the switch
        // in the listener below.
        boolean[] tmp = new boolean[13];
        tmp[0] = completedRowVisible;
        tmp[1] = sortRowVisible;
        tmp[2] = categoryRowVisible;
        tmp[3] = statusRowVisible;
        tmp[4] = goalRowVisible;
        tmp[5] = statusActive;
        tmp[6] = goalActive;
        tmp[7] = contextActive;
        tmp[8] = locationActive;
        tmp[9] = contactActive;
        tmp[10] = titleActive;
        tmp[11] = noteActive;
        tmp[12] = tagsActive;
        // Build an array containing the section names
        String[] visibilityNames = {
                getString(StringResIds.section_completed),
                getString(StringResIds.section_sort_order),
                getString(StringResIds.section_category),
                getString(StringResIds.section_status),
                getString(StringResIds.section_goal),
                getString(StringResIds.section_status_filter),
                getString(StringResIds.section_goal_filter),
                getString(StringResIds.section_context_filter),
                getString(StringResIds.section_location_filter),
                getString(StringResIds.section_contact_filter),
                getString(StringResIds.section_title_search),
                getString(StringResIds.section_note_search),
                getString(StringResIds.section_tags_search),
        };
        // Only hidden sections are listed, since this dialog can only turn sections on.
        int cntHiddenSections = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (!tmp[i]) cntHiddenSections++;
        }
        if (cntHiddenSections < 1) { // Don't show an empty dialog
            // Reached when every section is already visible.
            Toast.makeText(getActivity(), StringResIds.no_hidden_sections, Toast.LENGTH_LONG).show();
            return;
        }
        // visibilityNo maps each dialog row back to its section number. For example, if only the
        // completed row (0) and the status filter (5) are hidden, the dialog shows two rows,
        // visibilityNo is {0, 5}, and items[1] sets statusActive.
        int[] visibilityNo = new int[cntHiddenSections];
        boolean[] visibilitySelect = new boolean[cntHiddenSections];
        String[] visibilityNames2 = new String[cntHiddenSections];
        int visibilityRowCnt = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (!tmp[i]) {
                // tmp[i] is false on this branch, so every row starts unchecked.
                visibilitySelect[visibilityRowCnt] = tmp[i];
                visibilityNames2[visibilityRowCnt] = visibilityNames[i];
                visibilityNo[visibilityRowCnt] = i;
                visibilityRowCnt++;
            }
        }
        ListViewPickerDialog.CheckedItemsListener okListener = new ListViewPickerDialog.CheckedItemsListener() {
            @Override
            public void onItemsChanged(boolean[] items) {
                // A null result changes nothing. Rows left unchecked write false, so those
                // sections stay hidden.
                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        switch (visibilityNo[i]) {
                            case 0:
                                completedRowVisible = items[i];
                                break;
                            case 1:
                                sortRowVisible = items[i];
                                break;
                            case 2:
                                categoryRowVisible = items[i];
                                break;
                            case 3:
                                statusRowVisible = items[i];
                                break;
                            case 4:
                                goalRowVisible = items[i];
                                break;
                            case 5:
                                statusActive = items[i];
                                break;
                            case 6:
                                goalActive = items[i];
                                break;
                            case 7:
                                contextActive = items[i];
                                break;
                            case 8:
                                locationActive = items[i];
                                break;
                            case 9:
                                contactActive = items[i];
                                break;
                            case 10:
                                titleActive = items[i];
                                break;
                            case 11:
                                noteActive = items[i];
                                break;
                            case 12:
                                tagsActive = items[i];
                                break;
                        }
                    }
                    // Applies the new flags to the layout and refreshes allSectionsFilled.
                    updateSectionVisibility();
                }
            }
        };
        // Uses the filtered names and flags, so the dialog rows line up with visibilityNo.
        ListViewPickerDialog visibilityDialog = new ListViewPickerDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                okListener,
                visibilityNames2,
                visibilitySelect);
        visibilityDialog.setTitleText(getString(StringResIds.show_sections_title));
        visibilityDialog.setOkLabel(getString(StringResIds.ok));
        visibilityDialog.show();
    }

    /**
     * Retrieves a string value from the app's shared preferences.
     * <p>
     * If the value is not found, is empty, or an exception occurs while reading it,
     * a default placeholder (`blankText`) is returned.
     * </p>
     *
     * @param prefName the key used to identify the preference.
     * @return the value associated with the given preference key; returns `blankText` if not found or on error.
     */
    private String readStringPref(String prefName) {
        // Starts as the placeholder so that the placeholder is what comes back when reading
        // throws. onCreate must already have replaced blankText with the resource string, which
        // holds because onCreateView calls this method.
        String rtnValue = blankText;
        try {
            // Any exception from getting or reading the preferences is logged and swallowed.
            SharedPreferences prefs = AppPreferences.getSharedPreferences(getActivity());
            rtnValue = prefs.getString(prefName, blankText);
        } catch (Exception e) {
            Log.e("SortFilterDialogFrag", "readStringPref: ERROR reading preference (" + prefName + "):" + e);
        }
        if (rtnValue.equals("")) {
            // Blank preferences are shown as the blank placeholder
            rtnValue = blankText;
        }
        return rtnValue;
    }

    /**
     * With null data no arguments are set, so onCreateView builds SortAndFilterData from a null
     * bundle.
     */
    public static SortFilterDialogFragment newInstance(SortAndFilterData sortAndFilterData) {
        SortFilterDialogFragment sortFilterDialogFragment = new SortFilterDialogFragment();
        if (sortAndFilterData != null) {
            // The settings travel as a Bundle so the framework can restore them with the fragment.
            sortFilterDialogFragment.setArguments(sortAndFilterData.toBundle());
        }
        return sortFilterDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Bind callback interface.
        if (context instanceof SortFilterCallbacks) {
            // Failing here stops the fragment at attachment, before the user can edit anything.
            mCallbacks = (SortFilterCallbacks) context;
        } else {
            throw new
                    IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Release the Activity reference to avoid memory leak
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logInfo("SortFilterDialogFrag", "onCreate: Start");
        super.onCreate(savedInstanceState);

        // Replaces the static placeholder with the localized text. buildCheckedFlags and
        // readStringPref compare against this value, so it must be set before onCreateView runs.
        // Being static, it is shared by every instance.
        blankText = getString(StringResIds.blank);

        // If the theme preference cannot be read, themeId keeps its initial value and no style is
        // set.
        try {
            themeId = TaskManagerUtilities.getThemePref(getActivity());
            // STYLE_NO_TITLE hides the dialog's own title bar, since the layout supplies its own
            // title text and icon.
            setStyle(DialogFragment.STYLE_NO_TITLE, TaskManagerUtilities.getThemeColorId(themeId));
        } catch (Exception e) {
            Log.e("SortFilterDialogFrag", "onCreate: Error setting theme: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button saveButton;
        ImageButton menuButton;
        super.onCreateView(inflater, container, savedInstanceState);

        // Defaults are read before the choice arrays are built, because each array gets its
        // default as a seed entry. A missing or empty preference yields blankText.
        defaultCategory = readStringPref("default_category_pref");
        defaultLocation = readStringPref("default_location_pref");
        defaultContact = readStringPref("default_contact_pref");

        defaultStatus = readStringPref("default_status_pref");
        defaultGoal = readStringPref("default_goal_pref");
        defaultContext = readStringPref("default_context_pref");

        // Only the first view creation builds the object; later calls keep it, with any values
        // readFormFields has written.
        if (sortFilter == null) {
            Log.d("SortFilterDialogFrag", "onCreateView: sortAndFilterPrefs = null");
            sortFilter = new SortAndFilterData(getContext(), getArguments());
        }

        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        rootView = inflater.inflate(LayoutResIds.sort_filter_dialog, container, false);

        TextView fragmentTitle = rootView.findViewById(ViewResIds.title_text);
        fragmentTitle.setText(getString(StringResIds.sort_filter_title));

        ImageView filterIcon = rootView.findViewById(ViewResIds.title_icon);
        filterIcon.setImageResource(DrawableResIds.filter_icon);

        saveButton = rootView.findViewById(ViewResIds.save_button);
        saveButton.setText(getString(StringResIds.ok));
        saveButton.setOnClickListener(this);

        Button cancelButton = rootView.findViewById(ViewResIds.cancel_button);
        cancelButton.setOnClickListener(this);

        menuButton = rootView.findViewById(ViewResIds.menu_button);
        menuButton.setOnClickListener(this);
        // Registering lets openContextMenu in onClick show the menu for this button. It also makes
        // onCreateContextMenu receive this view, so the filter management items are added.
        registerForContextMenu(menuButton);

        titleInput = rootView.findViewById(ViewResIds.title_input);
        // The search fields show the stored text; a null filter leaves the field empty.
        titleInput.setText(sortFilter.titleFilter);

        noteInput = rootView.findViewById(ViewResIds.note_input);
        noteInput.setText(sortFilter.noteFilter);

        tagsInput = rootView.findViewById(ViewResIds.tags_input);
        tagsInput.setText(sortFilter.tagFilter);

        /*************************************************
         * Assign click listener to date buttons
         *************************************************/
        dueDateButton = rootView.findViewById(ViewResIds.due_date_button);
        // The due date label uses the long description and the start date label the short one; the
        // duration dialog listeners refresh them the same way.
        dueDateButton.setOnClickListener(this);
        dueDateButton.setText(sortFilter.dueDateRange.describe(getActivity(), false));

        startDateButton = rootView.findViewById(ViewResIds.start_date_button);
        startDateButton.setOnClickListener(this);
        startDateButton.setText(sortFilter.startDateRange.describeShort(getActivity(), false));

        completedRow = rootView.findViewById(ViewResIds.completed_buttons);
        // Button numbers run one above completedFilter, and readFormFields subtracts the 1 again.
        // For example, completedFilter 0 selects button 1.
        completedRow.setSelectedButton(sortFilter.completedFilter + 1);

        // Category filter
        categories = TaskManagerUtilities.createStringArrayFromField(getActivity(), new String[]{defaultCategory}, "category");
        categorySelected = buildCheckedFlags(
                categories,
                "category",
                sortFilter.categoryFilter,
                getString(StringResIds.all_categories));

        categoryButton = rootView.findViewById(ViewResIds.category_button);
        categoryButton.setOnClickListener(this);
        categoryButton.setText(SortAndFilterData.joinSelected(
                getString(StringResIds.all_categories), categories, categorySelected));

        // Status filter
        statuses = TaskManagerUtilities.createStringArrayFromField(getActivity(), new String[]{defaultStatus}, "status");
        statusSelected = buildCheckedFlags(
                statuses,
                "status",
                sortFilter.statusFilter,
                getString(StringResIds.all_statuses));

        statusButton = rootView.findViewById(ViewResIds.status_button);
        statusButton.setOnClickListener(this);
        statusButton.setText(SortAndFilterData.joinSelected(
                getString(StringResIds.all_statuses), statuses, statusSelected));

        // Goal filter
        goals = TaskManagerUtilities.createStringArrayFromField(getActivity(), new String[]{defaultGoal},
                "goal");
        goalSelected = buildCheckedFlags(
                goals,
                "goal",
                sortFilter.goalFilter,
                getString(StringResIds.all_goals));

        goalButton = rootView.findViewById(ViewResIds.goal_button);
        goalButton.setOnClickListener(this);
        goalButton.setText(SortAndFilterData.joinSelected(
                getString(StringResIds.all_goals), goals, goalSelected));

        // Context filter
        contexts = TaskManagerUtilities.createStringArrayFromField(getActivity(), new String[]{defaultContext}, "context");
        contextSelected = buildCheckedFlags(
                contexts,
                "context",
                sortFilter.contextFilter,
                getString(StringResIds.all_contexts));

        contextButton = rootView.findViewById(ViewResIds.context_button);
        contextButton.setOnClickListener(this);
        contextButton.setText(SortAndFilterData.joinSelected(
                getString(StringResIds.all_contexts), contexts, contextSelected));

        // Location
        locations = TaskManagerUtilities.createStringArrayFromField(getActivity(), new String[]{defaultLocation}, "location");
        locationSelected = buildCheckedFlags(
                locations,
                "location",
                sortFilter.locationFilter,
                getString(StringResIds.all_locations));

        locationButton = rootView.findViewById(ViewResIds.location_button);
        locationButton.setOnClickListener(this);
        locationButton.setText(SortAndFilterData.joinSelected(
                getString(StringResIds.all_locations), locations, locationSelected));

        // Contact
        contacts = TaskManagerUtilities.getContactArray(getActivity(), new String[]{defaultContact});
        contactSelected = buildCheckedFlags(
                contacts,
                "contacts",
                sortFilter.contactFilter,
                getString(StringResIds.all_contacts));

        contactButton = rootView.findViewById(ViewResIds.contact_button);
        contactButton.setOnClickListener(this);
        contactButton.setText(SortAndFilterData.joinSelected(
                getString(StringResIds.all_contacts), contacts, contactSelected));

        // Converts the stored sort order into display names; the button shows them joined into one
        // string.
        primaryList = SortAndFilterData.sortOrderToNames(getResources(), sortFilter.getSortOrder());
        primaryListButton = rootView.findViewById(ViewResIds.sort_order_button);
        primaryListButton.setOnClickListener(this);
        primaryListButton.setText(SortAndFilterData.namesToDisplayString(getResources(),primaryList));

        secondaryList = SortAndFilterData.sortOrderToNames(getResources(), sortFilter.getSubtasksSortOrder());
        secondaryListButton = rootView.findViewById(ViewResIds.sub_task_sort_order_button);
        secondaryListButton.setOnClickListener(this);
        secondaryListButton.setText(SortAndFilterData.namesToDisplayString(getResources(),secondaryList));

        /*************************************************
         * Create primary spinner
         *************************************************/

        List<String> sortOptionsList = new ArrayList<>(Arrays.asList(getResources().getStringArray(ArrayResIds.sort_option_names)));
        sortOptionsList.add(0, getResources().getString(StringResIds.select_item));

        // The same adapter backs both spinners.
        ArrayAdapter<String> filterSelectorAdapter = new ArrayAdapter<String>(getActivity(),
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                sortOptionsList);

        primarySpinner = rootView.findViewById(ViewResIds.sort_order_spinner);
        primarySpinner.setPrompt(getString(StringResIds.sort_order));
        primarySpinner.setAdapter(filterSelectorAdapter);

        primarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Position 0 is the prompt and is ignored. For example, pos 2 picks
                    // sort_option_values[1] and replaces the whole primary list with that preset.
                    if (pos > 0) {
                        String sortOrder = getResources().getStringArray(ArrayResIds.sort_option_values)[pos - 1];
                        primaryList = SortAndFilterData.sortOrderToNames(getResources(), sortOrder);
                        primaryListButton.setText(SortAndFilterData.namesToDisplayString(getResources(), primaryList));
                    }

                // Resetting to the prompt lets the same option be picked again, since a Spinner
                // reports only a change of position. The reset may call this listener again with
                // pos 0, which only resets again without a further change.
                primarySpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                primarySpinner.setSelection(0);
            }

        });

        /*************************************************
         * Create secondary spinner
         *************************************************/
        secondarySpinner = rootView.findViewById(ViewResIds.sub_task_sort_order_spinner);
        secondarySpinner.setPrompt(getString(StringResIds.sort_order));
        secondarySpinner.setAdapter(filterSelectorAdapter);

        secondarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same as the primary spinner, but replaces the subtask list.
                if (pos > 0) {
                    String sortOrder = getResources().getStringArray(ArrayResIds.sort_option_values)[pos - 1];
                    secondaryList = SortAndFilterData.sortOrderToNames(getResources(), sortOrder);
                    secondaryListButton.setText(SortAndFilterData.namesToDisplayString(getResources(), secondaryList));
                }
                secondarySpinner.setSelection(0);
            }
            @Override
            public void onNothingSelected(AdapterView <?> arg0 ) {
                secondarySpinner.setSelection(0);
            }

        });

        // Set the visibility based on if an advanced setting is active
        updateFilterFlags();
        // Must follow updateFilterFlags, because it reads the active flags set there.
        updateSectionVisibility();

        return rootView;
    }

    // Sets the flags that indicate when each filter is active
    private void updateFilterFlags() {
        // A filter counts as active when its text is non-null and not just spaces. readFormFields
        // stores blank search text as null so that it reads as inactive here. Only onCreateView
        // calls this, so flags the user turns on in the visibility dialog are not overwritten
        // while the view exists.
        statusActive = (sortFilter.statusFilter != null && !sortFilter.statusFilter.trim().equals(""));
        goalActive = (sortFilter.goalFilter != null && !sortFilter.goalFilter.trim().equals(""));
        contextActive = (sortFilter.contextFilter != null && !sortFilter.contextFilter.trim().equals(""));
        locationActive = (sortFilter.locationFilter != null && !sortFilter.locationFilter.trim().equals(""));
        contactActive = (sortFilter.contactFilter != null && !sortFilter.contactFilter.trim().equals(""));
        titleActive = (sortFilter.titleFilter != null && !sortFilter.titleFilter.trim().equals(""));
        noteActive = (sortFilter.noteFilter != null && !sortFilter.noteFilter.trim().equals(""));
        tagsActive = (sortFilter.tagFilter != null && !sortFilter.tagFilter.trim().equals(""));
    }

    // Sets section visibility based on the row flags
    private void updateSectionVisibility() {
        // Needs rootView, so it may run only after onCreateView has inflated the layout.
        rootView.findViewById(ViewResIds.sort_row).setVisibility(sortRowVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewResIds.category_row).setVisibility(categoryRowVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewResIds.status_row).setVisibility(statusRowVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewResIds.goal_row).setVisibility(goalRowVisible ? View.VISIBLE : View.GONE);

        // Set visibility for optional fields
        rootView.findViewById(ViewResIds.status_filter_row).setVisibility(statusActive ? View.VISIBLE : View.GONE); // status
        rootView.findViewById(ViewResIds.goal_filter_row).setVisibility(goalActive ? View.VISIBLE : View.GONE); // goal
        rootView.findViewById(ViewResIds.context_filter_row).setVisibility(contextActive ? View.VISIBLE : View.GONE); // context
        rootView.findViewById(ViewResIds.location_filter_row).setVisibility(locationActive ? View.VISIBLE : View.GONE); // location
        rootView.findViewById(ViewResIds.contact_filter_row).setVisibility(contactActive ? View.VISIBLE : View.GONE); // contact

        rootView.findViewById(ViewResIds.title_search_row).setVisibility(titleActive ? View.VISIBLE : View.GONE); // search by title
        rootView.findViewById(ViewResIds.note_search_row).setVisibility(noteActive ? View.VISIBLE : View.GONE); // search by notes
        rootView.findViewById(ViewResIds.tags_search_row).setVisibility(tagsActive ? View.VISIBLE : View.GONE); // search by tags

        rootView.findViewById(ViewResIds.completed_row).setVisibility(completedRowVisible ? View.VISIBLE : View.GONE); // completed

        // Same slot order as in showVisibilityDialog.
        boolean[] tmpVisible = new boolean[13];
        tmpVisible[0] = completedRowVisible;
        tmpVisible[1] = sortRowVisible;
        tmpVisible[2] = categoryRowVisible;
        tmpVisible[3] = statusRowVisible;
        tmpVisible[4] = goalRowVisible;
        tmpVisible[5] = statusActive;
        tmpVisible[6] = goalActive;
        tmpVisible[7] = contextActive;
        tmpVisible[8] = locationActive;
        tmpVisible[9] = contactActive;
        tmpVisible[10] = titleActive;
        tmpVisible[11] = noteActive;
        tmpVisible[12] = tagsActive;

        int cntSections = 13;
        int cntHiddenSections = 0;
        for (int i = 0; i < cntSections; i++) {
            if (!tmpVisible[i]) cntHiddenSections++;
        }
        // This method sets the flag but never clears it.
        if (cntHiddenSections < 1) {
            allSectionsFilled = true;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The IDs are the ones added in onCreateContextMenu; any other ID goes to the superclass.
        // Each handled case returns true to mark the item consumed.
        switch(item.getItemId()) {
            case 275: // Save filter
                openSaveFiltersWindow();
                return true;
            case 277: // Delete saved filters
                showColumnChooser();
                return true;
            case 278: // Import filters
                // Import and export both use the backup path from TaskManagerUtilities.
                FilterImportExport.importFilters(getActivity(), TaskManagerUtilities.getBackupPath(getActivity()));
                return true;
            case 279: // Export filters
                // The permission request returns before the user answers, so the export runs with
                // whatever permission is held at this moment.
                requestStoragePermission();
                FilterImportExport.exportFilters(getActivity(), TaskManagerUtilities.getBackupPath(getActivity()));
                return true;
            case 290: // Help
                // Opens the manual page for this dialog.
                AppUtilities.openManualPage(getActivity(), "manual_sort_and_filter_settings.html");
                return true;
            case 293:
                AppUtilities.openManualPage(getActivity(), null);
                return true;
            case 295: // Feedback
                AppUtilities.sendFeedback(getActivity());
                return true;
            case 299: // App info
                AppUtilities.openNotificationSettings(getActivity());
                return true;
            case 880: // Show hidden sections
                showVisibilityDialog();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void openSaveFiltersWindow() {
        // Runs when the user confirms a name in the prompt.
        PromptDialog.PromptCallback callback = new PromptDialog.PromptCallback() {

            @Override
            public void onTextEntered(String filterName) {
                ContentValues contentValues = new ContentValues();
                long saveTimestamp = System.currentTimeMillis();
                // Only an exactly empty name is turned away here.
                if (filterName.equals("")) {
                    // Cannot save a filter with a blank name
                    Toast.makeText(getActivity(), getString(StringResIds.filter_name_required), Toast.LENGTH_LONG).show();
                } else {
                    // readFormFields copies every form value into sortFilter and sets a default
                    // name, which the next line replaces with the typed name. The column values
                    // are then taken from sortFilter.
                    readFormFields();
                    sortFilter.setFilterName(filterName);
                    contentValues.put("name", sortFilter.getFilterName());
                    contentValues.put("sort_by", sortFilter.getSortOrder());
                    contentValues.put("category_filter", sortFilter.categoryFilter);
                    contentValues.put("completed_filter", sortFilter.completedFilter);
                    // Each date range is stored field by field: its frequency, endType, showTime,
                    // dailyInterval and weeklyInterval go to the five due date columns and, below,
                    // the five start date columns named here.
                    contentValues.put("past_due_date_filter", sortFilter.dueDateRange.frequency);
                    contentValues.put("future_due_date_filter", sortFilter.dueDateRange.endType);
                    contentValues.put("no_due_date_filter", sortFilter.dueDateRange.showTime);
                    contentValues.put("recently_due_no", sortFilter.dueDateRange.dailyInterval);
                    contentValues.put("due_soon_no", sortFilter.dueDateRange.weeklyInterval);
                    contentValues.put("past_start_date_filter", sortFilter.startDateRange.frequency);
                    contentValues.put("future_start_date_filter", sortFilter.startDateRange.endType);
                    contentValues.put("no_start_date_filter", sortFilter.startDateRange.showTime);
                    contentValues.put("recent_start_date_filter", sortFilter.startDateRange.dailyInterval);
                    contentValues.put("soon_start_date_no", sortFilter.startDateRange.weeklyInterval);
                    contentValues.put("location_filter", sortFilter.locationFilter);
                    contentValues.put("contact_filter", sortFilter.contactFilter);
                    contentValues.put("priority_filter", sortFilter.priorityFilter);
                    contentValues.put("status_filter", sortFilter.statusFilter);
                    contentValues.put("goal_filter", sortFilter.goalFilter);
                    contentValues.put("context_filter", sortFilter.contextFilter);
                    contentValues.put("search_title_filter", sortFilter.titleFilter);
                    contentValues.put("search_note_filter", sortFilter.noteFilter);
                    contentValues.put("search_tags_filter", sortFilter.tagFilter);
                    contentValues.put("sub_task_sort_order", sortFilter.subtasksSortOrder);
                    // Time of this save, in milliseconds since the epoch.
                    contentValues.put("modified", saveTimestamp);
                    // Stays -1 when no saved filter has the same trimmed name; otherwise it takes
                    // the record ID of the first match. For example, typing " Work " finds a saved
                    // "Work", and that record is overwritten rather than duplicated.
                    int requestedOption = -1;
                    // Check to see if this name already exists and get its record ID
                    TaskManagerUtilities.SavedFilterList savedFilterList = new TaskManagerUtilities.SavedFilterList(getActivity());
                    for (int i =0; i < savedFilterList.names.length; i++) {
                        if (filterName.trim().equals(savedFilterList.names[i].trim())) {
                            requestedOption = savedFilterList.ids[i];
                            break;
                        }
                    }
                    // 'requestedOption' = record ID to overwrite
                    try {
                        String msg;
                        if (requestedOption == -1) { // New record
                            // Inserts a new row in the filter table.
                            getActivity().getContentResolver().insert(
                                    TaskFilterContract.FilterTable.contentUri,
                                    contentValues);
                            msg = getString(StringResIds.filter_label) + " (" + filterName + ") " +
                                    getString(StringResIds.filter_saved);
                        } else { // Overwrite existing record
                            // Appending the record ID to the table URI addresses that single row
                            // for the update.
                            Uri contentUri = ContentUris.withAppendedId(
                                    TaskFilterContract.FilterTable.contentUri,
                                    requestedOption);
                            getActivity().getContentResolver().update(contentUri, contentValues, null, null);
                            msg = getString(StringResIds.filter_label) + " (" + filterName + ") " +
                                    getString(StringResIds.filter_updated);
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e("SortFilterDialogFrag", "openSaveFiltersWindow: Error creating new record:" + e);
                    }
                }
            }
        };

        // The dialog's spinner is filled through the overridden buildSpinnerItems.
        PromptWithSpinnerDialog dialog = new PromptWithSpinnerDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                callback) {

            @Override
            protected String[] buildSpinnerItems(String prompt) {
                // Saved names are read fresh each time the items are built, and a prompt entry is
                // placed at index 0 ahead of them.
                TaskManagerUtilities.SavedFilterList savedFilterList =
                        new TaskManagerUtilities.SavedFilterList(SortFilterDialogFragment.this.getActivity());
                List<String> list = new ArrayList<String>(Arrays.asList(savedFilterList.names));
                list.add(0, SortFilterDialogFragment.this.getString(StringResIds.select_item));
                return list.toArray(new String[0]);
            }

        };

        // The title, icon, message, hint and spinner prompt are set before show.
        dialog.setTitleText(getString(StringResIds.save_filter_title));
        dialog.setIconResId(DrawableResIds.filter_icon);
        dialog.setMessage(getString(StringResIds.saved_filters));
        dialog.setInputHint(getString(StringResIds.enter_name));
        dialog.setSpinnerPrompt(getString(StringResIds.saved_filters));
        dialog.show();

    }

    // Lets the user pick saved filters to delete
    private void showColumnChooser() {
        // Names and record IDs of the saved filters, so the IDs of the selected names can be located
        final TaskManagerUtilities.SavedFilterList savedFilters = new TaskManagerUtilities.SavedFilterList(getActivity());

        // Every row starts unchecked; a new boolean array is already all false, so the loop only
        // makes this explicit.
        boolean[] optionSelected = new boolean[savedFilters.names.length];
        for (int i = 0; i < savedFilters.names.length; i++) optionSelected[i] = false;

        ListViewPickerDialog.CheckedItemsListener yesListener = new ListViewPickerDialog.CheckedItemsListener() {
            @Override
            public void onItemsChanged(boolean[] items) {
                // Copies at most names.length flags, so a result of another length cannot overrun
                // optionSelected.
                if (items != null) {
                    for (int i = 0; i < savedFilters.names.length; i++) {
                        if (i < items.length) {
                            optionSelected[i] = items[i];
                        }
                    }
                    // The flags stay index-aligned with the names and IDs this SavedFilterList was
                    // read with, which is how checked rows map to record IDs.
                    savedFilters.deleteSavedFilters(getActivity(), optionSelected);
                }
            }
        };
        ListViewPickerDialog deleteSearchDialog = new ListViewPickerDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                yesListener,
                savedFilters.names,
                optionSelected);
        deleteSearchDialog.setTitleText(getString(StringResIds.delete_filters_title));
        deleteSearchDialog.setOkLabel(getString(StringResIds.delete));
        // Passes an empty cancel label, while the clear label gets its own text.
        deleteSearchDialog.setCancelLabel("");
        deleteSearchDialog.setClearLabel(getString(StringResIds.clear));
        deleteSearchDialog.show();

    }

    /****************************************************************
     * Show the duration dialog when the due date button is pressed
     ****************************************************************/
    private void showDueDateDialog() {
        // Copies the chosen settings field by field into the due date range and refreshes the
        // button label.
        DurationDialog.DurationSelectedListener listener = new DurationDialog.DurationSelectedListener() {
            @Override
            public void onDurationSelected(RepeatSettings settings) {
                sortFilter.dueDateRange.frequency = settings.frequency;
                sortFilter.dueDateRange.endType = settings.endType;
                sortFilter.dueDateRange.showTime = settings.showTime;
                sortFilter.dueDateRange.dailyInterval = settings.dailyInterval;
                sortFilter.dueDateRange.weeklyInterval = settings.weeklyInterval;
                dueDateButton.setText(sortFilter.dueDateRange.describe(getActivity(), false));
            }
        };

        DurationDialog durationDialog = new DurationDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                listener);
        // The dialog gets a fresh RepeatSettings filled from the current range, so its edits reach
        // sortFilter only through the listener.
        RepeatSettings durationSettings = new RepeatSettings();
        durationSettings.frequency = sortFilter.dueDateRange.frequency;
        durationSettings.endType = sortFilter.dueDateRange.endType;
        durationSettings.showTime = sortFilter.dueDateRange.showTime;
        durationSettings.dailyInterval = sortFilter.dueDateRange.dailyInterval;
        durationSettings.weeklyInterval = sortFilter.dueDateRange.weeklyInterval;
        durationDialog.setSettings(durationSettings);
        durationDialog.show();
    }

    /****************************************************************
     * Show the duration dialog when the start date button is pressed
     ****************************************************************/
    private void showStartDateDialog() {
        DurationDialog.DurationSelectedListener listener = new DurationDialog.DurationSelectedListener() {
            @Override
            public void onDurationSelected(RepeatSettings settings) {
                sortFilter.startDateRange.frequency = settings.frequency;
                sortFilter.startDateRange.endType = settings.endType;
                sortFilter.startDateRange.showTime = settings.showTime;
                sortFilter.startDateRange.dailyInterval = settings.dailyInterval;
                sortFilter.startDateRange.weeklyInterval = settings.weeklyInterval;
                // Uses the short description, matching the label set in onCreateView.
                startDateButton.setText(sortFilter.startDateRange.describeShort(getActivity(), false));
            }
        };

        DurationDialog durationDialog = new DurationDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                listener);
        RepeatSettings durationSettings = new RepeatSettings();
        durationSettings.frequency = sortFilter.startDateRange.frequency;
        durationSettings.endType = sortFilter.startDateRange.endType;
        durationSettings.showTime = sortFilter.startDateRange.showTime;
        durationSettings.dailyInterval = sortFilter.startDateRange.dailyInterval;
        durationSettings.weeklyInterval = sortFilter.startDateRange.weeklyInterval;
        durationDialog.setSettings(durationSettings);
        // Unlike the due date dialog, this one sets its own layout, title and mode before showing.
        durationDialog.setLayoutResId(LayoutResIds.start_date_duration_dialog);
        durationDialog.setTitleText(getString(StringResIds.start_date_title));
        durationDialog.setMode(2);
        durationDialog.show();
    }

    /****************************************************************
     * Show a multiple choice dialog and update the button label
     ****************************************************************/
    private boolean[] showMultiChoiceDialog(String[] items, boolean[] selected, String prompt, Button button, String choiceType) {
        // The listener copies the result into selected in place, so the array the caller passed,
        // and gets back, changes when the user confirms. The copy takes items.length entries, so
        // the checked array must be at least that long.
        ListViewPickerDialog.CheckedItemsListener yesListener = new ListViewPickerDialog.CheckedItemsListener() {
            @Override
            public void onItemsChanged(boolean[] checkedItems) {
                System.arraycopy(checkedItems, 0, selected, 0, items.length);
                // choiceType is passed to joinSelected as its first argument, the same all-items
                // string used when the label was first built.
                button.setText(SortAndFilterData.joinSelected(choiceType, items, selected));
            }
        };
        ListViewPickerDialog categoryDialog = new ListViewPickerDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                yesListener,
                items,
                selected);
        categoryDialog.setTitleText(prompt);
        categoryDialog.setOkLabel(getString(StringResIds.ok));
        categoryDialog.setSelectAllLabel(getString(StringResIds.select_all));
        categoryDialog.show();
        // Returns at once, before the user answers; the returned array is the same object as
        // selected.
        return selected;
    }

    private void showPrimaryListDialog() {
        // On OK the reordered list replaces primaryList and the label is rebuilt. Nothing is
        // written to sortFilter until readFormFields.
        ReorderListDialog.ItemsCallback listener = new ReorderListDialog.ItemsCallback() {
            @Override
            public void onItemsChosen(ArrayList newList) {
                primaryList = newList;
                primaryListButton.setText(SortAndFilterData.namesToDisplayString(getResources(), primaryList));
            }
        };

        // The dialog receives the current list of names to reorder.
        ReorderListDialog reorderDialog = new ReorderListDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                listener,
                primaryList);
        reorderDialog.setTitleText(getString(StringResIds.sort_order));
        reorderDialog.setIconResId(DrawableResIds.filter_icon);
        reorderDialog.setOkText(getString(StringResIds.ok));
        reorderDialog.show();
    }

    private void showSecondaryListDialog() {
        // Same as the primary list dialog, but for the subtask order.
        ReorderListDialog.ItemsCallback listener = new ReorderListDialog.ItemsCallback() {
            @Override
            public void onItemsChosen(ArrayList newList) {
                secondaryList = newList;
                secondaryListButton.setText(SortAndFilterData.namesToDisplayString(getResources(), secondaryList));
            }
        };

        ReorderListDialog reorderDialog = new ReorderListDialog(getActivity(),
                TaskManagerUtilities.getThemeColorId(themeId),
                listener,
                secondaryList);
        reorderDialog.setTitleText(getString(StringResIds.sort_order));
        reorderDialog.setIconResId(DrawableResIds.filter_icon);
        reorderDialog.setOkText(getString(StringResIds.ok));
        reorderDialog.show();
    }

    // Reads the form values into sortFilter
    public void readFormFields() {
        // Default name for the working filter; openSaveFiltersWindow replaces it right after this
        // call.
        sortFilter.setFilterName(getString(StringResIds.current_filter_name));
        // Turns the ordered display names back into sort order strings.
        sortFilter.sortOrder = (String) SortAndFilterData.namesToSortOrder(getResources(), primaryList);
        sortFilter.subtasksSortOrder = (String) SortAndFilterData.namesToSortOrder(getResources(), secondaryList);
        // Each setter gets a choice array with its flags, which must stay the same length and
        // order.
        sortFilter.setCategoryFilter(categories, categorySelected);
        // Undoes the +1 applied in onCreateView; button 1 gives 0.
        sortFilter.completedFilter = completedRow.getSelectedButton() - 1;
        sortFilter.setLocationFilter(locations, locationSelected);
        sortFilter.setContactFilter(contacts, contactSelected);
        sortFilter.setStatusFilter(statuses, statusSelected);
        sortFilter.setGoalFilter(goals, goalSelected);
        sortFilter.setContextFilter(contexts, contextSelected);

        // Save search terms
        String tmpFilter = titleInput.getText().toString().trim();
        if (tmpFilter.equals("")) {
            sortFilter.titleFilter = null;
        } else {
            sortFilter.titleFilter = tmpFilter;
        }
        tmpFilter = noteInput.getText().toString().trim();
        if (tmpFilter.equals("")) {
            sortFilter.noteFilter = null;
        } else {
            sortFilter.noteFilter = tmpFilter;
        }
        tmpFilter = tagsInput.getText().toString().trim();
        if (tmpFilter.equals("")) {
            sortFilter.tagFilter = null;
        } else {
            sortFilter.tagFilter = tmpFilter;
        }
    }

    /**
     * Order matters here: form values are read into sortFilter before the host receives it, and
     * the dialog is dismissed afterwards. With no host attached, the values are still read, but
     * only a warning is logged.
     */
    private void saveFilters() {
        readFormFields();
        // Notify the parent activity that this fragment is complete and pass along the current sort and filter values
        if (mCallbacks != null) {
            mCallbacks.onFilterSaved(sortFilter);
        } else {
            Log.w("SortFilterDialogFrag", "save: mCallbacks=null");
        }
        dismissDialog();
    }

    /**
     * Dismisses the dialog associated with this fragment.
     */
    private void dismissDialog() {
        dismiss();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Views are told apart by ID, because this fragment is the click listener for every button
        // set up in onCreateView.
        int viewId = v.getId();
        if (viewId == ViewResIds.menu_button) {
            // Opens the same context menu that the menu key opens in onCreateDialog's dialog.
            getActivity().openContextMenu(rootView.findViewById(ViewResIds.menu_button));
        } else if (viewId == ViewResIds.save_button) { // Save button
            saveFilters();
        } else if (viewId == ViewResIds.cancel_button) { // Cancel button
            dismissDialog();
        } else if (viewId == ViewResIds.due_date_button) { // Due date button
            showDueDateDialog();
        } else if (viewId == ViewResIds.start_date_button) { // Start date button
            showStartDateDialog();
        } else if (viewId == ViewResIds.category_button) { // Category button
            // The returned array is the one passed in, so this assignment keeps the same
            // reference; the flags change later when the user confirms.
            categorySelected = showMultiChoiceDialog(categories,
                    categorySelected,
                    getString(StringResIds.select_categories),
                    categoryButton,
                    getString(StringResIds.all_categories));

        } else if (viewId == ViewResIds.location_button) { // Location button
            locationSelected = showMultiChoiceDialog(locations,
                    locationSelected,
                    getString(StringResIds.select_locations),
                    locationButton,
                    getString(StringResIds.all_locations));

        } else if (viewId == ViewResIds.contact_button) { // Contact button
            contactSelected = showMultiChoiceDialog(contacts,
                    contactSelected,
                    getString(StringResIds.select_contacts),
                    contactButton,
                    getString(StringResIds.all_contacts));

        } else if (viewId == ViewResIds.sort_order_button) { // Primary list button
            showPrimaryListDialog();

        } else if (viewId == ViewResIds.sub_task_sort_order_button) { // Secondary list button
            showSecondaryListDialog();

        } else if (viewId == ViewResIds.status_button) { // Status button
            statusSelected = showMultiChoiceDialog(statuses,
                    statusSelected,
                    getString(StringResIds.select_statuses),
                    statusButton,
                    getString(StringResIds.all_statuses));

        } else if (viewId == ViewResIds.goal_button) { // Goal button
            goalSelected = showMultiChoiceDialog(goals,
                    goalSelected,
                    getString(StringResIds.select_goals),
                    goalButton,
                    getString(StringResIds.all_goals));

        } else if (viewId == ViewResIds.context_button) { // Context button
            contextSelected = showMultiChoiceDialog(contexts,
                    contextSelected,
                    getString(StringResIds.select_contexts),
                    contextButton,
                    getString(StringResIds.all_contexts));
        }
    }

    /****************************************************************
     * Build the context menu that is shown when menu button is clicked
     ****************************************************************/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(StringResIds.menu_title));
        // Filter management items are added only for the menu button; feedback, help and app info
        // are added for any view. Every ID here must match a case in onContextItemSelected.
        if (v.getId() == ViewResIds.menu_button) {
            // Left out once every section is visible.
            if (!allSectionsFilled) {
                // Option to display hidden sections
                menu.add(0, 880, 0, getString(StringResIds.menu_show_hidden_sections));
            }
            // Every ID added here must have a case in onContextItemSelected.
            menu.add(0, 275, 0, getString(StringResIds.menu_save_filter));
            menu.add(0, 277, 0, getString(StringResIds.menu_delete_filters));
            menu.add(0, 278, 0, getString(StringResIds.menu_import_filters));
            menu.add(0, 279, 0, getString(StringResIds.menu_export_filters));
        }
        // Feedback, help and app info are added for any view that opens this menu.
        menu.add(0, 295, 0, getString(StringResIds.menu_feedback));
        menu.add(0, 290, 0, getString(StringResIds.menu_help));
        menu.add(0, 299, 0, getString(StringResIds.menu_app_info));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wraps the standard dialog so the hardware menu key and menu item selections reach this
        // fragment's context menu code.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean onCreateOptionsMenu(Menu menu) {
                // The menu key opens the same context menu as the menu button
                openContextMenu(findViewById(ViewResIds.menu_button));
                // Reports the menu as handled even though no options items are added.
                return true;
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                // Items the dialog's own handling already consumed stop here.
                if (super.onMenuItemSelected(featureId, item)) {
                    return true;
                }
                if (featureId != 0) { // not the options panel
                    if (featureId != 6) { // not the context menu
                        return false;
                    }
                    // Context menu IDs are the ones added in onCreateContextMenu and handled by
                    // the switch in onContextItemSelected.
                    return SortFilterDialogFragment.this.onContextItemSelected(item);
                }
                // Options panel items go to the fragment's options item handler.
                return SortFilterDialogFragment.this.onOptionsItemSelected(item);
            }
        };
    }

    /**
     * Implemented by the host activity. onFilterSaved receives the working SortAndFilterData after
     * readFormFields has filled it.
     */
    public interface SortFilterCallbacks {
        void onFilterSaved(SortAndFilterData returnFilter);
    }

    /****************************************************************
     * Construct list of checked button array
     *
     * @param fieldItems actual values shown in button label
     * @param fieldName  database field name
     * @param compareFilter filter value read from SQL statement
     * @param blankValue alternate name for blank values
     * @return Array of checked buttons
     ****************************************************************/
    private static boolean[] buildCheckedFlags(String[] fieldItems, String fieldName, String compareFilter, String blankValue) {
        // One flag per item, set by the first branch that matches. A null filter, or one equal to
        // blankValue, checks every item. Otherwise an item is checked if its quote-doubled text
        // equals the whole filter, if it is the blank placeholder and the filter contains
        // fieldName = '', or if the filter contains fieldName = 'item'. For example, with field
        // category and filter category = 'O''Neil', the item O'Neil becomes O''Neil and is found,
        // while Home is not.
        boolean[] checked = new boolean[fieldItems.length];
        for (int i = 0; i < fieldItems.length; i++) {
            // A null filter means nothing stored, so every entry starts checked.
            if (compareFilter == null) {
                checked[i] = true;
            } else if (compareFilter.equals(blankValue)) {
                // All items
                checked[i] = true;
            } else if (fieldItems[i].
                    replaceAll("'", "''").
                    equals(compareFilter)) {
                checked[i] = true;
            } else if (fieldItems[i].equals(blankText) &&
                    compareFilter.contains(fieldName + " = ''")) {
                checked[i] = true;
            } else if (compareFilter.contains(fieldName + " = '" +
                    fieldItems[i].replaceAll("'", "''") + "'")) {
                checked[i] = true;
            } else {
                // An item that matches none of the rules is left unchecked.
                checked[i] = false;
            }
        }
        return checked;
    }

}
