/*
 * Exposes the plurals resource id for the search result count as a static field.
 */
package res;

import app.R;

/**
 * Plurals resources.
 */
public abstract class PluralResIds
{
    public static int searchResultCount = R.plurals.searchResultCount;
}
