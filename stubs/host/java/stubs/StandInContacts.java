/*
 * Stand-in for the phone's contacts app: a provider for ContactsContract.AUTHORITY holding the
 * contacts that a run inserts (PhoneLookup.NUMBER and PhoneLookup.DISPLAY_NAME) and answering
 * PhoneLookup.CONTENT_FILTER_URI lookups by number. Register it with
 * Robolectric.setupContentProvider(StandInContacts.class, ContactsContract.AUTHORITY).
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class StandInContacts extends ContentProvider {
    private final List<ContentValues> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        contacts.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, contacts.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        String number = uri.getLastPathSegment();
        for (ContentValues contact : contacts) {
            if (PhoneNumberUtils.compare(number, contact.getAsString(PhoneLookup.NUMBER))) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = contact.get(columns[i]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Removes nothing and returns 0, unlike the real provider, which deletes matching
        // contacts.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
