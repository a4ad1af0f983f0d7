/*
 * Robolectric tests of the local database, always reached through the ContentResolver so that the
 * app's provider opens, creates or upgrades it. Each test either expects no file yet or writes an
 * older schema by hand with SQLiteDatabase and sets its version before the provider first touches
 * it. After that, the stored version is read straight from the file. The helpers count rows by URI
 * and build ContentValues from alternating name/value arguments.
 */
package privono.com.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import privono.com.util.AppSettings;

/** The local database lannolix.db, through the app's provider: made on first use, or upgraded from version 3. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Application app;
    private ContentResolver resolver;
    private File file;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // getDatabasePath only returns the location and does not create the file, which is why
        // createdOnFirstUse can assert that the file is absent.
        file = app.getDatabasePath("lannolix.db");
    }

    /**
     * Opens its own read-only connection and closes it at once, so checking the version changes
     * nothing. getVersion returns SQLite's user_version, which the open helper keeps as the schema
     * version.
     */
    private static int version(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int version = db.getVersion();
        db.close();
        return version;
    }

    /**
     * No projection or selection is passed, so every row of the URI is counted. The cursor is
     * closed before the count is returned.
     */
    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Arguments alternate name, value: values("type", 4, "path", "/sdcard/DCIM") gives type="4"
     * and path="/sdcard/DCIM". Every value is stored as a string through String.valueOf, and
     * SQLite's column affinity turns "4" back into an integer for INTEGER columns. With an odd
     * number of arguments, the last name has no value and the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    @Test
    public void createdOnFirstUse() {
        // The file must not exist yet, so it is this first insert through the provider that
        // creates it.
        assertFalse(file.exists());
        resolver.insert(BackupSetContract.CONTENT_URI, values("type", 4, "path", "/sdcard/DCIM"));
        assertEquals(1, count(BackupSetContract.CONTENT_URI));
        assertTrue(file.exists());
        // A database the provider creates from nothing is at version 4.
        assertEquals(4, version(file));
    }

    @Test
    public void bulkInsertWithARowTheTableRejectsInsertsAndReportsNone() {
        // backupset declares type NOT NULL, as the version 3 schema below also shows, so the table
        // refuses the second row.
        ContentValues[] rows = { values("type", 4, "path", "/sdcard/Music"), values("path", "/sdcard/Movies") }; // the second has no type
        // The count is zero and the table is empty, so the valid first row was not kept either.
        // The bulk insert is applied as a whole or not at all.
        assertEquals(0, resolver.bulkInsert(BackupSetContract.CONTENT_URI, rows));
        assertEquals(0, count(BackupSetContract.CONTENT_URI));
    }

    @Test
    public void version3IsUpgradedToVersion4KeepingDownloads() {
        // The download rows that survive the upgrade take their new overwrite column from this
        // setting. With false, the query after the upgrade expects 0.
        AppSettings.setRecoveryOverwrite(false);
        // openOrCreateDatabase does not create missing directories, so the databases folder is
        // made first.
        file.getParentFile().mkdirs();
        // The version 3 schema: version 4 without download.overwrite, favorite, fs_parent, fs_children and their trigger
        SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v3.execSQL("CREATE TABLE backupset (_id INTEGER PRIMARY KEY, type INTEGER NOT NULL, path TEXT, "
                + "UNIQUE (type,path) ON CONFLICT REPLACE);");
        v3.execSQL("CREATE TABLE protected (_id INTEGER PRIMARY KEY, type INTEGER NOT NULL, path TEXT NOT NULL, "
                + "date_mod INTEGER NOT NULL, size INTEGER NOT NULL, UNIQUE (type,path) ON CONFLICT REPLACE);");
        v3.execSQL("CREATE TABLE to_protect (_id INTEGER PRIMARY KEY, type INTEGER NOT NULL, path TEXT NOT NULL, "
                + "date_mod INTEGER NOT NULL, size INTEGER NOT NULL, title TEXT, uploaded INTEGER NOT NULL DEFAULT 0, "
                + "date_stat INTEGER, status INTEGER NOT NULL DEFAULT 1, error TEXT, UNIQUE (type,path) ON CONFLICT REPLACE);");
        v3.execSQL("CREATE TABLE backup_session (_id INTEGER PRIMARY KEY, protected INTEGER NOT NULL DEFAULT 0, "
                + "failed INTEGER NOT NULL DEFAULT 0, unchanged INTEGER NOT NULL DEFAULT 0, left INTEGER NOT NULL DEFAULT 0, "
                + "date_started INTEGER, date_finished INTEGER, status INTEGER NOT NULL DEFAULT 0, message TEXT);");
        v3.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY, file_id INTEGER NOT NULL, cloud_system TEXT NOT NULL, "
                + "cloud_path TEXT NOT NULL, cloud_size INTEGER NOT NULL, local_path TEXT, size INTEGER, downloaded INTEGER, "
                + "date_stat INTEGER, status INTEGER NOT NULL DEFAULT 0, message TEXT, "
                + "UNIQUE (file_id,cloud_system,cloud_path) ON CONFLICT REPLACE);");
        // One download row with file_id 7 and one backupset row with a null path are put in the
        // old tables. They must still be there after the upgrade.
        v3.insert("download", null, values("file_id", 7, "cloud_system", "PHONE", "cloud_path", "\\\\{ROOT}\\a.jpg",
                "cloud_size", 10, "local_path", "/sdcard/Download/a.jpg"));
        v3.insert("backupset", null, values("type", 0));
        // A stored version of 3 makes the provider's helper take its upgrade path to 4 on first
        // open, instead of creating the tables.
        v3.setVersion(3);
        v3.close();

        // Opened through the app
        Cursor c = resolver.query(DownloadContract.CONTENT_URI, new String[] { "file_id", "overwrite" }, null, null, null);
        // This query is the provider's first access to the file, so it is what runs the upgrade.
        // The row it returns has kept its file_id and gained overwrite.
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(0));
        assertEquals(0, c.getInt(1)); // from the overwrite setting
        c.close();
        // A count of 1 shows the backupset rows were kept and not recreated.
        assertEquals(1, count(BackupSetContract.CONTENT_URI));
        assertEquals(4, version(file));

        // The new tables and the trigger
        resolver.insert(FavoriteContract.CONTENT_URI, values("path", "\\\\PHONE\\{ROOT}\\DCIM"));
        assertEquals(1, count(FavoriteContract.CONTENT_URI));
        // The provider returns the new row's URI. The test takes its path segment 1 as the row id
        // and uses it as parent_id of the child row below.
        Uri parent = resolver.insert(FsParentContract.CONTENT_URI, values("path", "/sdcard", "date_mod", 1, "date_access", 1));
        resolver.insert(FsChildrenContract.CONTENT_URI,
                values("parent_id", parent.getPathSegments().get(1), "name", "DCIM", "date", 1, "is_folder", 1));
        assertEquals(1, count(FsChildrenContract.CONTENT_URI));
        // Deleting the parent leaves no fs_children rows: the trigger added by the upgrade removes
        // the children of a deleted parent.
        resolver.delete(parent, null, null);
        assertEquals(0, count(FsChildrenContract.CONTENT_URI));
    }

    @Test
    public void anOlderVersionIsReplacedByAnEmptyVersion4() {
        // A version 2 database with one backupset row, set up the same way as the version 3 one.
        file.getParentFile().mkdirs();
        SQLiteDatabase v2 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v2.execSQL("CREATE TABLE backupset (_id INTEGER PRIMARY KEY, type INTEGER NOT NULL, path TEXT);");
        v2.insert("backupset", null, values("type", 0));
        v2.setVersion(2);
        v2.close();

        // The row is gone: a version older than 3 is not upgraded but replaced by a new empty
        // version 4. The favorite insert and the version check confirm the new schema.
        assertEquals(0, count(BackupSetContract.CONTENT_URI));
        resolver.insert(FavoriteContract.CONTENT_URI, values("path", "\\\\PHONE\\{ROOT}"));
        assertEquals(1, count(FavoriteContract.CONTENT_URI));
        assertEquals(4, version(file));
    }
}
