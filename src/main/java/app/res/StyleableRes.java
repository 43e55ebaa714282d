/*
 * Holds a styleable attribute array and two indices into it. The indices read values from the
 * TypedArray obtained with that array.
 */
package app.res;

import app.R;

/**
 * Styleable attribute sets and their indices.
 */
public abstract class StyleableRes
{
    public static int[] dateButtonColors = R.styleable.dateButtonColors;
    public static int dateButtonColorsExpired = R.styleable.dateButtonColors_expired;
    public static int dateButtonColorsNormal = R.styleable.dateButtonColors_normal;
}
