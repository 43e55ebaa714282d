package app.util;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Creates a list of strings from a database cursor.
 */

public class StringList extends ArrayList<String>
{
    /**
     * Used as the log tag for this list's errors.
     */
    private final String listTag = "MyStringList";

    /**
     * Constructor for an empty list
     */
    StringList()
    {
    }

    /**
     * Constructor to build a list of strings from column position data
     * @param cursor The cursor that holds the data
     * @param column The column position to return the list of values from
     * @param defaultString Any empty or null strings will be replaced with the default value
     * @param onlyDistinct Only include the items that have different values
     */

    StringList(Cursor cursor, int column, String defaultString, boolean onlyDistinct)
    {
        try
        {
            // An empty cursor leaves the list empty. The cursor is left positioned after its last
            // row.
            if (cursor.moveToFirst())
            {
                String previousString = null;

                do
                {
                    String newString = cursor.getString(column);

                    // Null, empty and whitespace-only values become defaultString.
                    if (newString == null || newString.trim().equals(""))
                        newString = defaultString;

                    // Only consecutive repeats are dropped. Example: A, A, B, A becomes A, B, A.
                    // In a do-while, continue still runs moveToNext, so the loop advances.
                    if (onlyDistinct && newString.equals(previousString))
                        continue;

                    this.add(newString);

                    previousString = newString;

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // Any error ends the scan. Items gathered before it stay in the list.
            LogHelper.logError(this.listTag, listTag + ": ERROR: " + ex);
        }
    }

    /**
     * Constructor to build a list of strings from column name data
     * @param cursor The cursor that holds the data
     * @param column The column name to return the list of values from
     * @param defaultString Any empty or null strings will be replaced with the default value
     */
    StringList(Cursor cursor, String column, String defaultString)
    {
        try
        {
            // getColumnIndex returns -1 for an unknown column name.
            int columnNumber = cursor.getColumnIndex(column);
            
            if (cursor.moveToFirst())
            {
                String previousString = null;
                
                do
                {
                    String newString = cursor.getString(columnNumber);

                    if (newString == null || newString.trim().equals(""))
                        newString = defaultString;

                    // This constructor always drops consecutive repeats, like onlyDistinct set to
                    // true.
                    if (newString.equals(previousString))
                        continue;

                    this.add(newString);

                    previousString = newString;

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            LogHelper.logError(this.listTag, this.listTag + ": ERROR: " + ex);
        }
    }

    /**
     * Add the unique non-empty items from the array
     * @param items The array of items to add
     */
    public void addUniqueNonEmpty(ArrayList items)
    {
        if (items == null)
            return;

        for (int count = 0; count < items.size(); count++)
        {
            String account = (String) items.get(count);

            // Skips null, empty and already-present strings. contains is a linear scan of the
            // list.
            if (account != null && !account.equals("") && !this.contains(account))
                this.add(account);
        }
    }

    /**
     * Adds strings to the list
     * @param items The strings to add
     * @param position The position to add items at.  -1 means add at the end.
     */
    public void addStringsAt(String[] items, int position)
    {
        // Taken last to first at a fixed position and first to last at -1, so the items keep
        // their order in the list.
        this.insertStrings(items, position, position == -1);
    }

    /**
     * Adds strings to the list
     * @param items The strings to add
     * @param position The position to add items at.  -1 means add at the end.
     * @param restoreOriginalOrder True to go through the items first to last, false for last to first
     */
    public void insertStrings(String[] items, int position, boolean restoreOriginalOrder)
    {
        if (items == null)
            return;

        for (int count = 0; count < items.length; count++)
        {
            int index = count;

            // With a fixed position each insert lands in front of the previous one. Example: [a,
            // b] at position 0 with true gives b, a; with false it gives a, b. At -1 with true,
            // items are appended in their original order.
            if (!restoreOriginalOrder)
                index = items.length - count - 1;

            if (items[index] == null || items[index].equals(""))
                continue;

            // Removes only the first existing copy so the item moves instead of repeating. If that
            // copy sat before the position, the position moves left by one with the items after it.
            int existing = this.indexOf(items[index]);
            this.remove(items[index]);
            if (existing != -1 && existing < position)
                position--;

            // -1 appends. Any other position must be between 0 and the current size, or
            // ArrayList.add throws.
            if (position == -1)
                this.add(items[index]);
            else
                this.add(position, items[index]);
        }
    }
}
