/*
 * Holds three families of style ids with six entries each, numbered 0 to 5. The fields are
 * non-final ints copied from R.style when the class loads.
 */
package app.res;

import app.R;

/**
 * Theme styles: activity themes, colour (dialog) themes and picker label themes, 0 to 5.
 */
public abstract class ThemeResIds
{
    /**
     * The values are resource ids, not the numbers 0 to 5. A chosen number must go through these
     * fields to reach a style.
     */
    public static int themeColorStyle0 = R.style.themeColorStyle0;
    public static int themeColorStyle1 = R.style.themeColorStyle1;
    public static int themeColorStyle2 = R.style.themeColorStyle2;
    public static int themeColorStyle3 = R.style.themeColorStyle3;
    public static int themeColorStyle4 = R.style.themeColorStyle4;
    public static int themeColorStyle5 = R.style.themeColorStyle5;
    /**
     * The label family also runs 0 to 5, so the same number picks an entry in each family.
     */
    public static int themeLabelStyle0 = R.style.themeLabelStyle0;
    public static int themeLabelStyle1 = R.style.themeLabelStyle1;
    public static int themeLabelStyle2 = R.style.themeLabelStyle2;
    public static int themeLabelStyle3 = R.style.themeLabelStyle3;
    public static int themeLabelStyle4 = R.style.themeLabelStyle4;
    public static int themeLabelStyle5 = R.style.themeLabelStyle5;
    /**
     * The activity theme family covers numbers 0 to 5. A number above 5 has no field here.
     */
    public static int themeStyle0 = R.style.themeStyle0;
    public static int themeStyle1 = R.style.themeStyle1;
    public static int themeStyle2 = R.style.themeStyle2;
    public static int themeStyle3 = R.style.themeStyle3;
    public static int themeStyle4 = R.style.themeStyle4;
    public static int themeStyle5 = R.style.themeStyle5;
}
