/*
 * Plural resource ids for each duration unit. Pass one with a count to Resources.getQuantityString
 * to get the matching singular or plural form.
 */
package app.res;

import app.R;

/**
 * Plurals of the duration units.
 */
public abstract class ResourceIdGroupD
{
    public static int dayPluralId = R.plurals.dayPluralId;
    public static int hourPluralId = R.plurals.hourPluralId;
    public static int minutePluralId = R.plurals.minutePluralId;
    public static int secondPluralId = R.plurals.secondPluralId;
    public static int weekPluralId = R.plurals.weekPluralId;
}
