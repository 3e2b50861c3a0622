package jobs.friends;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import start.QueryOnlyProvider;

/**
 * The device's phone book for a test: a contacts provider ("com.android.contacts") that answers
 * queries of ContactsContract's phone numbers from the entries a test puts in.
 */
public class PhoneBook extends QueryOnlyProvider {
    private static final List<String[]> entries = new ArrayList<>();

    /** Puts a contact (name and number) in the phone book and makes it the device's contacts provider. */
    static void add(String name, String number) {
        if (entries.isEmpty())
            Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        entries.add(new String[]{"" + (entries.size() + 1), name, number});
    }

    /** Every number (Phone._ID, DISPLAY_NAME, HAS_PHONE_NUMBER, NUMBER, LOOKUP_KEY), or the one whose _id is asked. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = {"_id", "display_name", "has_phone_number", "data1", "lookup", "contact_id"};
        MatrixCursor c = new MatrixCursor(columns);
        for (String[] e : entries) {
            if (selection != null && args != null && args.length > 0 && !args[0].equals(e[0]))
                continue;
            c.addRow(new Object[]{e[0], e[1], "1", e[2], e[0], e[0]});
        }
        return c;
    }
}
