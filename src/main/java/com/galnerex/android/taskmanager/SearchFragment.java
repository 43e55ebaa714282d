/*
 * Shows a searchable task list whose rows come from a loader querying the tasks search URI with
 * the typed query as the only selection argument. Text typed in the search box or taken from voice
 * recognition updates the query and restarts the loader. The filter toggle decides whether the
 * saved filter's selection clause is added, while the sort order always comes from the filter
 * settings. The scroll position, query and filter settings are kept in one bundle, which saveState
 * writes and which restoreState reads from either the saved state or the arguments set by
 * newInstance.
 */
package com.galnerex.android.taskmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import list.TaskCursorAdapter;
import app.model2.SortAndFilterData;
import app.res.LayoutIds;
import res.MenuResIds;
import res.PluralResIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;
import app.util.LogHelper;
import app.util.PrefUtils;
import app.util.TaskActions;
import androidx.preference.PreferenceManager;

@SuppressLint("ValidFragment")
public class SearchFragment extends AbstractTaskListFragment implements View.OnClickListener {

	private static final String TAG = "SearchFragment";
	private static final int SEARCH_LOADER = 1;
	/**
	 * Request code for voice search; startVoiceSearch also picks the search prompt only when given
	 * this code.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 12021;
	
	protected boolean		showMicButton = false;
	protected boolean		hideKeyboardOnStart = true;
	protected boolean		useFilter = false;
	/**
	 * Kept non-null because the text watcher calls equals on it; validateQuery resets a null
	 * restored value to empty.
	 */
	private String			query = "";

	private void hideKeyboard() {
		try {
			View currentFocus = getActivity().getCurrentFocus();
			if(currentFocus != null) {
				((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		} catch (Error e) {
			Log.e(TAG, "Error closing keyboard:" + e);
		}
	}
	
	private void startVoiceSearch(int requestId) {
		try {
			// open Voice activity
			Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			String prompt = (requestId==VOICE_RECOGNITION_REQUEST_CODE) ? getString(PrimaryResourceIds.searchVoicePrompt) : getString(PrimaryResourceIds.voicePrompt);
			i.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt); // user hint
			// Asks the recognizer for a single result; onActivityResult uses only the first entry.
			i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1); // limit result to 1
			startActivityForResult(i, requestId);
		}catch(Exception e) {
			Toast.makeText(getContext(), getString(PrimaryResourceIds.voiceRecognitionNotSupported), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only keys that are present overwrite the current fields, so missing keys keep their
	 * defaults. A stored null query is later fixed by validateQuery.
	 */
	private void restoreState(Bundle inState) {
		if(inState != null) {
			if(inState.containsKey("STORED_POSITION")) {
				storedPosition = inState.getInt("STORED_POSITION", -1);
			}
			if(inState.containsKey("STORED_FILTER_SETTINGS")) {
				filterSettings = new SortAndFilterData(getContext(),inState.getBundle("STORED_FILTER_SETTINGS"));
			}
			if(inState.containsKey("query")) {
				query = inState.getString("query");
			}
		}else {
			Log.i(TAG, "loadSavedStateData: Bundle is null!");
		}
	}
	
	/**
	 * Arguments are only set when filter settings are given; with null settings the passed args
	 * are dropped too. The settings travel under the same key that restoreState reads.
	 */
	public static SearchFragment newInstance(SortAndFilterData filterSettings, Bundle args) {
		final SearchFragment f = new SearchFragment();
		if(filterSettings != null) {
			Bundle b = new Bundle();
			if(args!=null) {
				b.putAll(args);
			}
			b.putBundle("STORED_FILTER_SETTINGS", filterSettings.toBundle());
			f.setArguments(b);
		}
        return f;
    }
	
	private void updateMicButton() {
		if(listContainer != null) {
			listContainer.findViewById(ViewResIds.micButton).setVisibility((showMicButton) ? View.VISIBLE: View.GONE);
		}
	}
	
	private void readUseFilter() {
		try {
			ToggleButton useFilterButton = (ToggleButton)listContainer.findViewById(ViewResIds.useFilterToggle);
			useFilter = useFilterButton.isChecked();
		} catch (Exception e) {
			Log.e(TAG, "setUseFilter: Error: " + e);
		}
	}
	
	private void setupAdapter() {
    	cursorAdapter = new TaskCursorAdapter(getContext(), null);
		// Tapping a row toggles its completed state, with a prompt if the preference asks for one.
		// It then reloads the list and notifies callbacks; the position is stored first so the
		// list can return to it.
		cursorAdapter.setListener(new TaskCursorAdapter.BindListener() {
			@Override
			public void onItemClick(int id) {
				storePosition();
				if(PrefUtils.readBooleanPref(PreferenceManager.getDefaultSharedPreferences(getContext()),
						"pref_prompt_comp_task", false)) {
					TaskActions.toggleCompletedStatusPrompt(getContext(), id);
				}else {
					TaskActions.toggleCompletedStatus(getContext(), id);
				}
				reloadData();
				notifyCallbacksChanged();
			}
		});
		// Every adapter data change refreshes the title, so the result count follows each new
		// cursor.
		cursorAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateTitle();
			}
		});
		setListAdapter(cursorAdapter);
	}
	
	// Shows the search title, or the result count once results are loaded.
	private void updateTitle() {
		try {
			TextView title = (TextView)listContainer.findViewById(ViewResIds.resultsTitle);
			String titleText = null;
			// An empty query shows the plain search title. Otherwise the "searching for" text
			// stays until at least one result exists, then the plural count replaces it; for
			// example 3 results for "milk" uses the quantity string with count 3.
			if(query == null || query.trim().equals("")){
				titleText = getString(PrimaryResourceIds.searchTitle);
			}else {
				title.setText(getString(PrimaryResourceIds.searchingFor, query));
				
				if(cursorAdapter == null) {
					return;
				}
				int count = cursorAdapter.getCount();
				
				if(count <= 0)return;
				titleText = getResources().getQuantityString(PluralResIds.searchResultCount, count, count, query);
			}
			title.setText(titleText);
		} catch (Exception e) {
			Log.e(TAG, "updateTitle: ERROR Setting the results title: " + e);
		}
	}
	
	private void validateQuery() {
		if(query == null) {
			Log.w(TAG, "validateQueryString: Warning, query string is null!");
			query = "";
		}
	}
	
	/**
	 * Only the search loader's cursor is swapped in and the stored position restored; the title is
	 * updated for any loader.
	 */
	public void onCursorReady( Loader<Cursor> loader, Cursor cursor) {
		if ( loader.getId() == SEARCH_LOADER ) {
			cursorAdapter.swapCursor(cursor);
			restorePosition();
		}
		updateTitle();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved instance state takes priority; the arguments from newInstance serve as the first
		// state.
		if (savedInstanceState != null) {
			Log.v(TAG, "onActivityCreated: using savedInstanceState");
			restoreState(savedInstanceState);
		}else if(getArguments() != null) {
			Log.v(TAG, "onActivityCreated: using getArguments");
			savedInstanceState = getArguments();
			restoreState(savedInstanceState);
		}
		
		validateQuery();
		((EditText)listContainer.findViewById(ViewResIds.searchText)).setText(query);

		registerForContextMenu(getListView());
		
		// The adapter and callbacks are set before initLoader, so a result delivered for the
		// loader has an adapter to fill.
		setupAdapter();
		
		loaderCallbacks = this;
		getLoaderManager().initLoader(SEARCH_LOADER, null, loaderCallbacks);
		
		if(hideKeyboardOnStart) {
			hideKeyboard();
		}else {
			showKeyboard(listContainer.findViewById(ViewResIds.searchText));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(results.size() > 0) {
				((EditText)listContainer.findViewById(ViewResIds.searchText)).setText(results.get(0));
				query = results.get(0);
			}
		}
	}
	
	/**
	 * Show soft keyboard.
	 * WARNING: THIS MUST BE CALLED ON THE MAIN THREAD!!!
	 * 
	 * @param view
	 *            the focused view.
	 */
	public void showKeyboard(View view) {
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		// try to show the soft keyboard.
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void refreshResults() {
		updateFragmentSettings();
		if(cursorAdapter != null) {
			cursorAdapter.attachContext(getContext());
			reloadData();
		}
		updateMicButton();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.logInfo(TAG, "onCreate: Start");
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		updateFragmentSettings();
		ensureFilter();
	}
	
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	     inflater.inflate(MenuResIds.searchMenu, menu);
	 }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		listContainer = inflater.inflate(LayoutIds.searchFragment, container, false);
		
		EditText editText = (EditText)listContainer.findViewById(ViewResIds.searchText);
		editText.setText(query);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a real change resets the stored position and reloads, so setting the same
				// text again does not restart the loader.
				if(!query.equals(s.toString())) {
					storedPosition = -1;
					query = s.toString().replaceAll("'", "\\'");
					reloadData();
				}
			}
		});

		listContainer.findViewById(ViewResIds.micButton).setOnClickListener(this);
		listContainer.findViewById(ViewResIds.useFilterToggle).setOnClickListener(this);
		
		return listContainer;
	}
	
	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor data ) {
		onCursorReady(loader, data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		hideKeyboard();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMicButton();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // The fragment's own state bundle is merged in so restoreState can read it back later.
	    outState.putAll(saveState());
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		
		if(id == ViewResIds.micButton) {
			startVoiceSearch(VOICE_RECOGNITION_REQUEST_CODE);
		}else if(id == ViewResIds.useFilterToggle) {
			readUseFilter();
			storedPosition = -1;
			reloadData();
		}
	}

	@Override
	public Bundle saveState() {
		Bundle out = new Bundle();
		out.putInt("STORED_POSITION", storedPosition);
		out.putString("query", query);
		// Requires filter settings to be non-null.
		out.putBundle("STORED_FILTER_SETTINGS", filterSettings.toBundle());
		return out;
	}

	@Override
	public Loader onCreateLoader( int id, Bundle args ) {
		// The query is the only selection argument either way; the toggle just adds or omits the
		// filter's selection clause.
		if(useFilter) {
			return new CursorLoader( getContext(), TaskContract.TasksTable.searchTasksUri,
					TaskContract.columns,
					filterSettings.buildSelectionClause(getContext()),
					new String[] { query },
					filterSettings.getSortOrder() );
		}else {
			return new CursorLoader( getContext(), TaskContract.TasksTable.searchTasksUri,
					TaskContract.columns, null,
					new String[] { query },
					filterSettings.getSortOrder() );
		}
	}

	@Override
	public void onLoaderReset( Loader loader ) {
		cursorAdapter.swapCursor(null);
	}

	@Override
	protected void reloadData() {
		// Restarting drops the previous load, so each query or filter change runs a fresh search.
		getLoaderManager().restartLoader(SEARCH_LOADER,null, loaderCallbacks);
	}
	
	@Override
	protected void updateFragmentSettings() {
		try { 
			super.updateFragmentSettings();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			// The keyboard is hidden on start by default and the mic button is hidden by default.
			// A failure is only logged, which leaves the earlier values in place.
			hideKeyboardOnStart = PrefUtils.readBooleanPref(prefs, "hide_soft_keyboard_pref", true);
			showMicButton = PrefUtils.readBooleanPref(prefs, "display_microphone_button_pref", false);
		} catch (Exception e) {
			Log.d(TAG, "updateFragmentSettings: Error:" + e);
		}
	}
}
