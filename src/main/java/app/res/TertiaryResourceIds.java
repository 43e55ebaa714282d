/*
 * Holds one literal resource id and R.xml.preferences as static fields.
 */
package app.res;

import app.R;

public abstract class TertiaryResourceIds {
	public static int resId2132082700 = 2132082700;

	public static int preferences = R.xml.preferences;
}
