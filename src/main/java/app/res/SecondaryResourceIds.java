/*
 * Exposes integer resource identifiers as static fields on an abstract holder class, which cannot
 * be instantiated directly; one group is literal numbers, the other copies style constants from R.
 * The fields are not final, so each read returns the current field value rather than one inlined
 * at compile time.
 */
package app.res;

import app.R;

public abstract class SecondaryResourceIds {
	/**
	 * Each literal field's value equals the number in its name; the run skips 2131951948.
	 */
	public static int resId2131951944 = 2131951944;
	public static int resId2131951945 = 2131951945;
	public static int resId2131951946 = 2131951946;
	public static int resId2131951947 = 2131951947;
	public static int resId2131951949 = 2131951949;
	public static int resId2131951950 = 2131951950;
	public static int resId2131951951 = 2131951951;
	public static int resId2131951952 = 2131951952;
	public static int resId2131951953 = 2131951953;
	public static int resId2131951954 = 2131951954;
	public static int resId2131951955 = 2131951955;
	public static int resId2131951956 = 2131951956;
	public static int resId2131951957 = 2131951957;
	public static int resId2131951958 = 2131951958;
	public static int resId2131951959 = 2131951959;
	public static int resId2131951960 = 2131951960;
	public static int resId2131951961 = 2131951961;
	public static int resId2131951962 = 2131951962;
	public static int resId2131951963 = 2131951963;
	public static int resId2131952124 = 2131952124;

	/**
	 * Copied from R.style when the class initializes.
	 */
	public static int dialog_theme = R.style.dialog_theme;
	public static int dialogCustomFilterWrapper = R.style.dialogCustomFilterWrapper;
	public static int dialogTheme = R.style.dialogTheme;
	public static int preferences_theme = R.style.preferences_theme;
}
