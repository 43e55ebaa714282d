/*
 * Reads the device contacts provider through the ContentResolver: one method maps an exact display
 * name to a contact id, and the other loads every contact's display name, sorted by that name,
 * into a StringList. Both catch any exception and log it, so callers see -1 or null rather than a
 * throw.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import app.res.PrimaryResourceIds;

import java.util.ArrayList;

public abstract class ContactsUtilities
{

    public static Long getContactIdByName(Context context, String contactName)
    {
        // Stays -1 when no contact matches or when the query fails.
        Long id = (long)-1;

        try
        {
            // Display name: "display_name"
            String selection =
                "(" + ContactsContract.Contacts.DISPLAY_NAME + "=?)";

            ContentResolver resolver = context.getContentResolver();

            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID},
                selection, new String[] {String.valueOf(contactName)}, null);

            // Only the first row is read, and no sort order is given, so the provider decides
            // which of several same-named contacts wins.
            if (cursor.moveToFirst())
                id = cursor.getLong(0);
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("PhoneContactsUtilities", "isPhoneContact: ERROR: " + e);

        }
        return id;
    }

    public static ArrayList getPhoneContactList(Context context)
    {
        // Stays null if the query or the list build throws; getContactArray checks for that null.
        StringList list = null;
        try
        {

            ContentResolver resolver = context.getContentResolver();

            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME);

            list = new StringList(cursor,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    context.getString(PrimaryResourceIds.emptyEntryText));
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("PhoneContactsUtilities", "getPhonesContactList: ERROR: " + e);

        }
        return list;
    }
}
