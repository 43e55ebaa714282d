/*
 * Holds ints in public static fields: thirteen ascending literals and three values copied from R
 * when the class initializes.
 */
package app.res;

import app.R;

public abstract class LayoutResIds {
	/**
	 * The literals rise from 2130903040 to 2130903071 in the order written, so none repeats.
	 */
	public static int layoutIdA = 2130903040;
	public static int layoutIdB = 2130903041;
	public static int layoutIdC = 2130903042;
	public static int layoutIdD = 2130903043;
	public static int layoutIdE = 2130903047;
	public static int layoutIdF = 2130903058;
	public static int layoutIdG = 2130903060;
	public static int layoutIdH = 2130903061;
	public static int layoutIdI = 2130903062;
	public static int layoutIdJ = 2130903063;
	public static int layoutIdK = 2130903065;
	public static int layoutIdL = 2130903066;
	public static int layoutIdM = 2130903071;

	/**
	 * characterEncodings reads R.array, not R.layout like the two fields after it.
	 */
	public static int characterEncodings = R.array.characterEncodings;
	public static int sort_filter_dialog = R.layout.sort_filter_dialog;
	public static int start_date_duration_dialog = R.layout.start_date_duration_dialog;
}
