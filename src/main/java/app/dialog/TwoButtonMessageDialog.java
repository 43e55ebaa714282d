package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewResIds;

/** Provides a simple message dialog with two possible button responses: OK and Cancel  */
public class TwoButtonMessageDialog extends CustomDialog {

    private final String TAG = "TwoButtonMessageDialog";

    /**
     * Read only in onCreate, so the message, label and showExtra settings must be made before the
     * dialog is first shown.
     */
    protected String message = "";
    protected boolean showExtra = true;
    protected ConfirmListener confirmListener;
    private int minWidthDp = 260;
    private int minHeightDp = 50;
    private LinearLayout contentLayout;

    /**
     * Static, so shared by all instances; onCreate sets it before use.
     */
    private static float density = 1;

    protected TwoButtonMessageDialog.ButtonClickListener clickListener = new TwoButtonMessageDialog.ButtonClickListener();

    /**
     * Constructor
     *
     * @param context the context
     * @param theme the dialog theme
     */
    public TwoButtonMessageDialog( Context context, int theme) {
        super(context, theme);
    }

    /**
     * Creates the dialog and sets its buttons, message and minimum size.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        removeTitleBar();

        super.onCreate( savedInstanceState );

        setContentView(LayoutIds.twoButtonMessageDialog);
        updateTitle();

        // Set all the button text values
        setCustomButton(ViewResIds.positiveButton, this.defaultLabel, clickListener);
        setCustomButton(ViewResIds.negativeButton, this.cancelLabel, clickListener);
        setVisibleImageButton(ViewResIds.contextButton, 0, clickListener);

        if( showExtra ) {
            LinearLayout layout = findViewById(ViewResIds.extraLayout);
            layout.setVisibility(View.VISIBLE);
        }
        else {
            LinearLayout layout = findViewById(ViewResIds.extraLayout);
            layout.setVisibility(View.GONE);
        }

        // Set the message text
        TextView message = findViewById(ViewResIds.messageText);
        message.setText(this.message);

        density = context.getResources().getDisplayMetrics().density;

        // Constrain size to minimum
        contentLayout = findViewById(ViewResIds.contentLayout);
        // Minimum size in pixels; e.g. 260 dp wide at density 2 gives 520 px.
        contentLayout.setMinimumHeight( (int) (minHeightDp * density) );
        contentLayout.setMinimumWidth( (int) (minWidthDp * density) );
    }

    /** Sets the message shown when the dialog is created. */
    public void setMessage( String message ) {
        this.message = message;
    }

    /** Sets the button 2 label used when the dialog is created. */
    public void setNegativeText( String label ) {
        this.cancelLabel = label;
    }

    /** Sets the button 1 label used when the dialog is created. */
    public void setPositiveText( String label ) {
        this.defaultLabel = label;
    }

    /** Sets how click responses to handled */
    public void setConfirmListener( TwoButtonMessageDialog.ConfirmListener listener ) {
        this.confirmListener = listener;
    }

    /** Listens for Confirm/Cancel button clicks. */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            int id = v.getId();

            // The context button and unknown views return before dismiss, so the dialog stays
            // open; both other buttons close it.
            if( id == ViewResIds.contextButton ) { // Context button
                openContextMenu( v );
                return;
            }
            else if( id == ViewResIds.positiveButton ) { // Confirm button
                // Without a listener, Confirm only closes the dialog.
                if( confirmListener != null ) {
                    confirmListener.onConfirm();
                }
            }
            else if( id == ViewResIds.negativeButton ) { // Cancel button only closes the dialog
            }
            else { // Unknown view
                Log.w( TAG, "onClick: WARNING: Unknown view clicked." );
                return;
            }

            dismiss();
        }

    }

    /** Listener interface to be implemented to handle Confirm clicks */
    public interface ConfirmListener {
        /** Runs code once the Confirm button is clicked */
        void onConfirm();
    }

}
