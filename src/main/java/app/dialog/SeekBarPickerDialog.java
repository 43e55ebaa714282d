/*
 * Shows up to four labelled seek bars and returns their positions. setValues, or the six-argument
 * constructor, copies the labels, current values and maxima into the dialog, and it must run
 * before onCreate, since bindSeekBars and saveProgress read labels.length. onCreate builds the
 * buttons and calls bindSeekBars to show one row per label. The positive button copies each bar's
 * progress back into values, passes that array to SeekValuesListener and closes; the negative
 * button only closes.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;

/**
 * Dialog showing labelled seek bars for picking values.
 **/
public class SeekBarPickerDialog
	extends CustomDialog
{

	private final String TAG4 = "SeekerPickerDialog";

	// Private inner class(es):
	private class SeekBarPickerClickListener
		implements View.OnClickListener
	{

		/**
		 * The menu button opens the context menu and leaves the dialog open.
		 */
		@Override
		public void onClick (View v)
		{
			if (v == menuButton)
			{
				openContextMenu (v);
				return;
			}
			else if (v == positiveButton)
			{
				saveProgress ();
				if (resultListener != null)
				{
					resultListener.onValuesChanged (values);
				}
				dismiss ();
				return;
			}
			else if (v == negativeButton)
			{
				dismiss ();
			}
		}

	}


	//
	// public interface(s):
	//

	/**
	 * Custom 'onValuesChanged' method for listening to results of this dialog.
	 * 
	 **/
	public interface SeekValuesListener
	{

		public void onValuesChanged(int[] values);

	}


	//
	// Private data members:
	//

	private Button positiveButton;

	private Button negativeButton;

	private ImageButton menuButton;

	/**
	 * labels, values and maxValues are the dialog's own arrays, of equal length and at most four
	 * long, created by setValues.
	 */
	String[] labels = null;

	int[] values = null;

	int[] maxValues = null;

	private SeekValuesListener resultListener;

	/**
	 * These defaults are replaced from resources by the constructor. setPositiveButtonText only
	 * takes effect if called before onCreate, where the button text is set.
	 */
	private String positiveText = "OK";

	private String negativeText = "Cancel";

	private String clearText = "";

	//
	// Constructor(s):
	//

	public SeekBarPickerDialog (Context cont, int thm, SeekValuesListener seekListener)
	{
		super (cont, thm);

		resultListener = seekListener;
		positiveText = context.getString (PrimaryResourceIds.okLabel);
		negativeText = context.getString (PrimaryResourceIds.cancelLabel);
		// onCreate reads layoutResId for setContentView.
		layoutResId = LayoutIds.seekBarPicker;

	}


	public SeekBarPickerDialog (Context cont, int thm, SeekValuesListener seekListener, String[] theLabels, int[] theValues, int[] maxValues)
	{

		this (cont, thm, seekListener);
		setValues (theLabels, theValues, maxValues);

	}


	//
	// Private method(s):
	//

	private void bindSeekBars ( )
	{

		LinearLayout seek3layout;
		LinearLayout seek2layout;
		LinearLayout seek1layout;
		LinearLayout seek4layout;
		TextView title4Text;
		TextView title3Text;
		TextView title2Text;
		TextView title1Text;
		SeekBar seek4bar;
		SeekBar seek3bar;
		SeekBar seek2bar;
		SeekBar seek1bar;

		// Each case falls through so that all bars up to the label count are shown.
		switch (labels.length)
		{

			case 0:
				break;

			// Four labels land here and bind bar 4 before falling into bars 3, 2 and 1. Two labels
			// start at case 2 and bind bars 2 and 1. Rows beyond the count keep whatever
			// visibility the layout gives them.
			default:
				seek4layout = (LinearLayout) findViewById (ViewResIds.seekLayout4);
				title4Text = (TextView) findViewById (ViewResIds.seekTitle4);
				seek4bar = (SeekBar) findViewById (ViewResIds.seekBar4);
				seek4layout.setVisibility (View.VISIBLE);
				title4Text.setText (labels[3]);
				// The maximum is set before the progress because a SeekBar clamps progress to its
				// current maximum. For example, a value of 150 set while the default maximum of
				// 100 still applies would be cut to 100.
				seek4bar.setMax (maxValues[3]);
				seek4bar.setProgress (values[3]);
			case 3:
				seek3layout = (LinearLayout) findViewById (ViewResIds.seekLayout3);
				title3Text = (TextView) findViewById (ViewResIds.seekTitle3);
				seek3bar = (SeekBar) findViewById (ViewResIds.seekBar3);
				seek3layout.setVisibility (View.VISIBLE);
				title3Text.setText (labels[2]);
				seek3bar.setMax (maxValues[2]);
				seek3bar.setProgress (values[2]);
			case 2:
				seek2layout = (LinearLayout) findViewById (ViewResIds.seekLayout2);
				title2Text = (TextView) findViewById (ViewResIds.seekTitle2);
				seek2bar = (SeekBar) findViewById (ViewResIds.seekBar2);
				seek2layout.setVisibility (View.VISIBLE);
				title2Text.setText (labels[1]);
				seek2bar.setMax (maxValues[1]);
				seek2bar.setProgress (values[1]);
			case 1:
				seek1layout = (LinearLayout) findViewById (ViewResIds.seekLayout1);
				title1Text = (TextView) findViewById (ViewResIds.seekTitle1);
				seek1bar = (SeekBar) findViewById (ViewResIds.seekBar1);
				seek1layout.setVisibility (View.VISIBLE);
				title1Text.setText (labels[0]);
				seek1bar.setMax (maxValues[0]);
				seek1bar.setProgress (values[0]);
		}

	}


	private void saveProgress ( )
	{

		SeekBar seek4bar;
		SeekBar seek3bar;
		SeekBar seek2bar;
		SeekBar seek1bar;
		switch (labels.length)
		{

			case 0:
				break;

			// Uses the same fall-through as bindSeekBars, reading each shown bar back into values
			// from bar 4 down to bar 1.
			default:
				seek4bar = (SeekBar) findViewById (ViewResIds.seekBar4);
				values[3] = seek4bar.getProgress ();

			case 3:
				seek3bar = (SeekBar) findViewById (ViewResIds.seekBar3);
				values[2] = seek3bar.getProgress ();

			case 2:
				seek2bar = (SeekBar) findViewById (ViewResIds.seekBar2);
				values[1] = seek2bar.getProgress ();

			case 1:
				seek1bar = (SeekBar) findViewById (ViewResIds.seekBar1);
				values[0] = seek1bar.getProgress ();

		}

	}


	//
	// Public method(s):
	//

	/**
	 * @param positiveText the positiveText to set
	 */
	public void setPositiveButtonText (String positiveText)
	{
		this.positiveText = positiveText;
	}


	/**
	 * Copies at most four labels, values and maximum values into this dialog.
	 **/
	public void setValues (String[] newLabels, int[] newValues, int[] newMaxValues)
	{

		// At most four entries are copied: 5 labels keep the first 4, and 2 labels keep 2.
		// newValues and newMaxValues must each have at least that many entries, or arraycopy
		// throws.
		int labelsLength = 4;
		if (newLabels.length < 4)
		{
			labelsLength = newLabels.length;
		}

		// New arrays are made on each call, so reading progress back later never writes into the
		// caller's arrays.
		this.labels = new String[labelsLength];
		this.values = new int[labelsLength];
		this.maxValues = new int[labelsLength];
		System.arraycopy (newLabels, 0, this.labels, 0, labelsLength);
		System.arraycopy (newValues, 0, this.values, 0, labelsLength);
		System.arraycopy (newMaxValues, 0, this.maxValues, 0, labelsLength);

	}
	
	
	
	@Override
	public void onCreate (Bundle savedInst)
	{
		super.onCreate (savedInst);

		// An unset or empty title falls back to the resource title.
		if ((this.title == null) || (this.title.equals ("")))
		{
			this.title = context.getString (PrimaryResourceIds.seekBarDialogTitle);
		}

		SeekBarPickerClickListener clickListener = new SeekBarPickerClickListener ();
		removeTitleBar ();
		setContentView (layoutResId);
		setTitleAndIcon (null, DrawableResIds.dialogIcon);

		positiveButton = setCustomButton (ViewResIds.positiveButton, positiveText, clickListener);
		negativeButton = setCustomButton (ViewResIds.negativeButton, negativeText, clickListener);
		menuButton = setVisibleImageButton (ViewResIds.menuButton, 0, clickListener);

		// Must follow setContentView, because it looks up the seek bar views inside that layout.
		bindSeekBars ( );

	}



	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The header is set for any view, but the items are added only for the menu button. Item
		// 290 is added only when clearText is non-empty.
		menu.setHeaderTitle (menuTitle);
		if (v.getId ( ) == ViewResIds.menuButton)
		{
			menu.add (0, 295, 0, context.getString (PrimaryResourceIds.menuItem295Label));
			if (!clearText.equals (""))
			{
				menu.add (0, 290, 0, context.getString (PrimaryResourceIds.menuHelpLabel));
			}
			menu.add (0, 293, 0, context.getString (PrimaryResourceIds.menuItem293Label));
			menu.add (0, 299, 0, context.getString (PrimaryResourceIds.menuItem299Label));
		}
	}



}
