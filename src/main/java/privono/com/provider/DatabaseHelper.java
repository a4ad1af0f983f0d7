/*
 * Creates and migrates the app's SQLite database through SQLiteOpenHelper. onCreate builds the
 * version 4 schema of eight tables and one trigger, and onUpgrade migrates a version 3 database in
 * place. Every other upgrade, and every downgrade, goes through dropAllTables, which drops
 * everything and calls onCreate again. The new tables are written out twice, in onCreate and in
 * the version 3 case, so the two copies must stay identical for fresh and migrated databases to
 * match.
 */
package privono.com.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import privono.com.util.AppSettings;

//
// Helper class for easy create/upgrade the internal database.
//
class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Opens lannolix.db at DATABASE_VERSION; if the version on disk differs, onUpgrade or
     * onDowngrade runs.
     */
    public DatabaseHelper(Context context)
    {
        // The null argument selects the default cursor factory. Because newVersion is always
        // DATABASE_VERSION, raising that constant is what makes existing databases at a lower
        // version go through onUpgrade.
        super(context, "lannolix.db", null, DATABASE_VERSION);
    }

    // on database first creation
    @Override
    public void onCreate(final SQLiteDatabase database)
    {
        // Every UNIQUE clause here uses ON CONFLICT REPLACE, so a duplicate key deletes the
        // existing row and stores the new one instead of failing. For example, a second backupset
        // row with the same type and path replaces the first.
        database.execSQL("CREATE TABLE backupset ("
            + "_id INTEGER PRIMARY KEY, "
            + "type INTEGER NOT NULL, "
            + "path TEXT, " // path to locate
            + "UNIQUE (type,path) ON CONFLICT REPLACE"
            + ");");

        database.execSQL("CREATE TABLE protected ("
            + "_id INTEGER PRIMARY KEY, "
            + "type INTEGER NOT NULL, "
            + "path TEXT NOT NULL, "
            + "date_mod INTEGER NOT NULL, "
            + "size INTEGER NOT NULL, "
            + "UNIQUE (type,path) ON CONFLICT REPLACE"
            + ");");

        database.execSQL("CREATE TABLE to_protect ("
            + "_id INTEGER PRIMARY KEY, "
            + "type INTEGER NOT NULL, "
            + "path TEXT NOT NULL, "
            + "date_mod INTEGER NOT NULL, "
            + "size INTEGER NOT NULL, "
            + "title TEXT, "
            + "uploaded INTEGER NOT NULL DEFAULT 0, "
            + "date_stat INTEGER, "
            + "status INTEGER NOT NULL DEFAULT 1, "
            + "error TEXT, "
            + "UNIQUE (type,path) ON CONFLICT REPLACE"
            + ");");

        // backup_session has no UNIQUE clause, so each insert adds a new session row, and its four
        // counters start at 0.
        database.execSQL("CREATE TABLE backup_session ("
            + "_id INTEGER PRIMARY KEY, " // just id
            + "protected INTEGER NOT NULL DEFAULT 0, " // number of successfully protected files
            + "failed INTEGER NOT NULL DEFAULT 0, " // number of failed files
            + "unchanged INTEGER NOT NULL DEFAULT 0, " // unchanged since last sync files number
            + "left INTEGER NOT NULL DEFAULT 0, " // number of unprocessed files left
            + "date_started INTEGER, "
            + "date_finished INTEGER, "
            + "status INTEGER NOT NULL DEFAULT 0, "
            + "message TEXT"
            + ");");

        // A download is keyed by cloud file id, cloud system and cloud path together, so
        // requesting the same cloud file again replaces the earlier row along with its status and
        // progress columns.
        database.execSQL("CREATE TABLE download ("
            + "_id INTEGER PRIMARY KEY, "
            + "file_id INTEGER NOT NULL, "// protected file on cloud
            + "cloud_system TEXT NOT NULL, "
            + "cloud_path TEXT NOT NULL, "
            + "cloud_size INTEGER NOT NULL, " // file length on cloud
            + "local_path TEXT, "
            + "overwrite INTEGER NOT NULL DEFAULT 1, "
            + "size INTEGER, "
            + "downloaded INTEGER, "
            + "date_stat INTEGER, "
            + "status INTEGER NOT NULL DEFAULT 0, "
            + "message TEXT, "
            + "UNIQUE (file_id,cloud_system,cloud_path) ON CONFLICT REPLACE"
            + ");");

        database.execSQL("CREATE TABLE favorite ("
            + "_id INTEGER PRIMARY KEY, "
            + "path TEXT NOT NULL, "
            + "UNIQUE (path) ON CONFLICT REPLACE"
            + ");");

        database.execSQL("CREATE TABLE fs_parent ("
            + "_id INTEGER PRIMARY KEY, "
            + "path TEXT NOT NULL, " // absolute folder path
            + "date_mod INTEGER, "
            + "date_access INTEGER, "
            + "UNIQUE (path) ON CONFLICT REPLACE"
            + ");");

        database.execSQL("CREATE TABLE fs_children ("
            + "_id INTEGER PRIMARY KEY, "
            + "parent_id INTEGER NOT NULL, "
            + "name TEXT NOT NULL, " // file/folder name
            + "ext TEXT, "
            + "size INTEGER, "
            + "date INTEGER, "
            + "is_folder INTEGER NOT NULL, "
            + "UNIQUE (parent_id,name) ON CONFLICT REPLACE"
            + ");");

        // Deleting an fs_parent row also deletes every fs_children row whose parent_id is that
        // row's _id, so callers need not delete children themselves.
        database.execSQL("CREATE TRIGGER fs_delete_child_for_parent AFTER DELETE ON fs_parent BEGIN "
            + "DELETE FROM fs_children  WHERE parent_id=old._id;"
            + " END;");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, int oldVersion, final int newVersion)
    {
        Log.d(SosContentProvider.TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // oldVersion is rewritten to the version each migration reaches. A value without its own
        // case, such as 1 or 2, falls to default unchanged and is wiped below.
        switch (oldVersion)
        {
            case 3: // updating from 3 to 4
                database.execSQL("ALTER TABLE download ADD COLUMN overwrite INTEGER NOT NULL DEFAULT 1");
                // Existing download rows take the current recovery overwrite setting instead of
                // the column default 1. Rows inserted later still get 1 unless they set the
                // column.
                database.execSQL("UPDATE download SET overwrite=" + (AppSettings.isRecoveryOverwrite() ? "1" : "0"));
                
                database.execSQL("CREATE TABLE favorite ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "path TEXT NOT NULL, "
                    + "UNIQUE (path) ON CONFLICT REPLACE"
                    + ");");

                database.execSQL("CREATE TABLE fs_parent ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "path TEXT NOT NULL, " // absolute folder path
                    + "date_mod INTEGER, "
                    + "date_access INTEGER, "
                    + "UNIQUE (path) ON CONFLICT REPLACE"
                    + ");");

                database.execSQL("CREATE TABLE fs_children ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "parent_id INTEGER NOT NULL, "
                    + "name TEXT NOT NULL, " // file/folder name
                    + "ext TEXT, "
                    + "size INTEGER, "
                    + "date INTEGER, "
                    + "is_folder INTEGER NOT NULL, "
                    + "UNIQUE (parent_id,name) ON CONFLICT REPLACE"
                    + ");");

                database.execSQL("CREATE TRIGGER fs_delete_child_for_parent AFTER DELETE ON fs_parent BEGIN "
                    + "DELETE FROM fs_children  WHERE parent_id=old._id;"
                    + " END;");

                // Marks the migration as complete so the check below keeps the data; the case then
                // falls through to default and leaves the switch.
                oldVersion = DATABASE_VERSION;
            default:
                break;
        }

        Log.d(SosContentProvider.TAG, "After upgrade logic, at version " + oldVersion);
        // Example: an upgrade from version 2 matches no case, so oldVersion stays 2, differs from
        // 4, and all tables are dropped and recreated empty.
        if (oldVersion != DATABASE_VERSION)
        {
            Log.d(SosContentProvider.TAG, "Destroying old data during upgrade");
            dropAllTables(database);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // There is no step-down path: any downgrade, for example from 5 to 4, discards all data
        // and recreates the version 4 schema.
        Log.d(SosContentProvider.TAG, "Destroying old data during downgrade");
        dropAllTables(db);
    }

    /**
     * Drops all eight tables and the trigger, each with IF EXISTS so a partly created schema does
     * not make the drop fail, then rebuilds the current schema through onCreate.
     */
    private void dropAllTables(final SQLiteDatabase database)
    {
        database.execSQL("DROP TABLE IF EXISTS backupset");
        database.execSQL("DROP TABLE IF EXISTS protected");
        database.execSQL("DROP TABLE IF EXISTS to_protect");
        database.execSQL("DROP TABLE IF EXISTS backup_session");
        database.execSQL("DROP TABLE IF EXISTS download");
        database.execSQL("DROP TABLE IF EXISTS favorite");
        database.execSQL("DROP TABLE IF EXISTS fs_parent");
        database.execSQL("DROP TABLE IF EXISTS fs_children");
        database.execSQL("DROP TRIGGER IF EXISTS fs_delete_child_for_parent");
        onCreate(database);
    }

    /**
     * The current version of the database. A database upgrade/downgrade occurs if this version
     * differs from the one present on disk.
     */
    private static final int DATABASE_VERSION = 4;
}
