/*
 * A content provider under the "media" authority that keeps images, video and audio tables in an
 * in-memory SQLite database. Tests call register first, then add. add writes a file of seeded
 * random bytes and inserts its row through the resolver, so the provider's insert runs. Every URI
 * maps to a table through its second path segment. query attaches a notification URI and insert
 * notifies it, so cursors and loaders watching that URI see rows added later.
 */
package privono.com.ui.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * A stand-in for the system MediaStore provider (authority "media") for the tests: images, video
 * and audio tables in an in-memory database, queried as the app queries MediaStore.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Created in onCreate. It lives only in memory, so its rows last only as long as this provider
     * instance.
     */
    private SQLiteDatabase db;

    /** Registers it; call before anything queries MediaStore. */
    public static void register() {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Writes a file of random bytes and adds its MediaStore row (uri: e.g. Images.Media.EXTERNAL_CONTENT_URI). */
    public static File add(ContentResolver resolver, Uri uri, File file, int size, long date) throws IOException {
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so the same size always gives the same bytes. For
        // example, two 10-byte files have identical contents.
        new Random(size).nextBytes(bytes);
        FileUtils.writeByteArrayToFile(file, bytes);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", size);
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("datetaken", date);
        values.put("duration", date);
        resolver.insert(uri, values);
        return file;
    }

    @Override
    public boolean onCreate() {
        // A null path makes create open an in-memory database.
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, "
                    + "_display_name TEXT, title TEXT, datetaken INTEGER, duration INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The projection, selection and sort order go to SQLite unchanged. Column names must
        // therefore match the table defined in onCreate.
        Cursor c = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, in which case the returned URI ends in -1
        // instead of a row id.
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** content://media/external/images/media: the table is the second segment. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
