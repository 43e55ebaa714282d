/*
 * Adds a spinner to the text prompt, with entries built by a subclass from the text set before
 * creation. Choosing any entry except the first copies it into the input field. The constructor
 * switches to a layout that has the spinner, and onCreate fills the spinner after the base class
 * has bound the input field.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.res.LayoutIds;
import app.res.ViewResIds;
import res.ListItemRes;

public abstract class PromptWithSpinnerDialog extends PromptDialog {
	private final String logTag2 = "PromptWithSpinnerDialog";
    
    /**
     * The spinner reports an initial selection once its adapter is set; that first call only flips
     * this flag and copies nothing.
     */
    private boolean spinnerReady = false;	// Used to prevent the spinner callback executing when first loaded
	protected Spinner spinner;
	protected String spinnerPrompt = "";

	// Builds the spinner items each time the dialog is created
	protected abstract String[] buildSpinnerItems(String inputText);
	
	public PromptWithSpinnerDialog(Context context, int theme, PromptCallback callback) {
		super(context, theme, callback);
		
		setLayoutResId(LayoutIds.prompt_with_spinner_dialog);
	}
	
	public void setSpinnerPrompt(String prompt) {
		spinnerPrompt = prompt;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		spinner = (Spinner)findViewById(ViewResIds.spinner);

		// Copies a picked spinner item into the input field
	    AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	if (spinnerReady) {
		            // Position 0 is never copied, so the first entry acts as a placeholder.
		            if (position > 0) {
			            ArrayAdapter<String> adapter =(ArrayAdapter<String>)parent.getAdapter();
			            String selectedItem = adapter.getItem(position);
			            inputField.setText(selectedItem);
		            }
	        	} else { spinnerReady = true; }
	    		// Returning to position 0 after every pick lets the same entry be chosen again and
	    		// fire the listener. The callback for position 0 is then ignored.
	    		spinner.setSelection(0); 
	        }

	        public void onNothingSelected(AdapterView<?> parent) {
	    		spinner.setSelection(0); 
	        }
	    };
	    
	    // The listener is attached before the adapter, so the spinner's initial selection goes
	    // through the spinnerReady check.
	    spinner.setOnItemSelectedListener(spinnerItemSelectedListener);	    
	    // buildSpinnerItems receives the inputText field as it was set before creation, not what
	    // the user has typed since.
	    spinner.setAdapter(new ArrayAdapter<String>(context, ListItemRes.list_item, buildSpinnerItems(inputText)));	    
	    spinner.setPrompt(spinnerPrompt);
	}
}
