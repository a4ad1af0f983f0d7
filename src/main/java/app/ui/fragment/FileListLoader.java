/*
 * Cursor loader that lists one directory through the content provider and brings the provider's
 * cached copy of the file system up to date before querying it. The path and a mode arrive in the
 * extras bundle. loadInBackground compares the directory's modification time with the stored
 * parent row. When they differ it rewrites the parent and bulk-inserts the children; otherwise it
 * only stamps the access time. It then points the selection at the parent id, so the inherited
 * CursorLoader query returns that parent's children.
 */
package app.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import privono.com.provider.FsChildrenContract;
import privono.com.provider.FsParentContract;
import privono.com.util.FileFiltersEx;

import com.google.common.collect.Lists;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import java.io.File;
import java.util.List;

class FileListLoader extends CursorLoader {
    private final String path;
    private final int mode;

    /**
     * Selection and its arguments are left null here because they depend on the parent id, which
     * is known only once loadInBackground has synced the cache. Extras must carry PATH and MODE; a
     * missing MODE reads as 0, which lists every child.
     */
    public FileListLoader(Context context, Uri uri, String[] projection, String sortOrder, Bundle extra) {
        super(context, uri, projection, null, null, sortOrder);
        path = extra.getString("PATH");
        mode = extra.getInt("MODE");
    }

    /**
     * Return the list of items on the DB.
     * If the source path has been modified, update the children and return the list.
     */
    @Override
    public Cursor loadInBackground() {
        Log.d(FragmentMyFilesList.TAG, "loadInBackground(" + path + ")");

        // Get our source resolver
        ContentResolver cr = getContext().getContentResolver();
        File currentDir = new File(path);
        boolean reload = false;

        // Get stored date
        final long currentDateMod = currentDir.lastModified();
        final String[] selectionArg = new String[] { path };
        Cursor parentCursor = cr.query(FsParentContract.CONTENT_URI, null, "path=?", selectionArg, null);
        Long parentId;

        if (parentCursor.moveToFirst()) {
            // File in db, are there changes?
            long dateModDb = parentCursor.getLong(parentCursor.getColumnIndex("date_mod"));
            reload = false;
            // A stored time of 0 always forces a reload, so a directory that does not exist is
            // rescanned on each load; listFiles then returns null and no children are inserted.
            if ((currentDateMod != dateModDb) || (dateModDb == 0))
                reload = true;

            parentId = parentCursor.getLong(parentCursor.getColumnIndex("_id"));
        } else {
            // First use, retrieve its info
            reload = true;
            // Placeholder only: reload is true on this branch, so the id is replaced by the
            // inserted row's id before it is used.
            parentId = -1L;
        }
        parentCursor.close();

        // Here we must do three things:
        // 1. Whether this path has been modified, insert/refresh its children
        // 2. Insert if needed our parent info
        // 3. Get the children using parent_id
        Uri parentUri = null;

        if (reload) {
            // Reload from FS
            File[] children = currentDir.listFiles();
            Log.d(FragmentMyFilesList.TAG, "FS changed. Reload of " + ((children != null) ? children.length : 0) + " items");

            // Insert/Update parent
            cr.delete(FsParentContract.CONTENT_URI, "path=?", selectionArg);
            ContentValues cvParent = new ContentValues();
            cvParent.put("path", path);
            cvParent.put("date_mod", currentDateMod);
            cvParent.put("date_access", System.currentTimeMillis());
            parentUri = cr.insert(FsParentContract.CONTENT_URI, cvParent);
            // Long parent_id = content:/xxxx/id notation

            // Long because insert returns a Uri ref
            Long refParentId = Long.valueOf(parentUri.getPathSegments().get(1));
            parentId = refParentId;
            // Insert children
            if (children != null) {
                IOFileFilter allIconicFilters = FileFiltersEx.getAllIconicFilters();
                boolean isRoot = path.equals(FragmentMyFilesList.rootPath);

                List<ContentValues> rows = Lists.newArrayListWithExpectedSize(children.length);
                for (File child : children) {
                    String name = child.getName();

                    // In the root directory a child is kept only if the iconic filter accepts it:
                    // filtering a single file returns a one-element array when it passes and an
                    // empty one when it does not.
                    if (isRoot) {
                        File[] filtered = FileFilterUtils.filter(allIconicFilters, new File(path, name));
                        if (filtered == null || filtered.length != 1) {
                            continue;
                        }
                    }

                    boolean isDir = child.isDirectory();

                    ContentValues cv = new ContentValues();
                    cv.put("parent_id", refParentId);
                    cv.put("name", name);
                    // Extension and size are stored for files only; folder rows leave those
                    // columns unset.
                    if (!isDir) {
                        cv.put("ext", FilenameUtils.getExtension(name));
                        cv.put("size", child.length());
                    }
                    cv.put("date", child.lastModified());
                    cv.put("is_folder", isDir);

                    rows.add(cv);
                }

                cr.bulkInsert(FsChildrenContract.CONTENT_URI, rows.toArray(new ContentValues[0]));
            }
        } else {
            // touch the entry
            ContentValues cvParent = new ContentValues();
            cvParent.put("date_access", System.currentTimeMillis());
            Uri entryForId = Uri.withAppendedPath(FsParentContract.CONTENT_URI, String.valueOf(parentId));
            cr.update(entryForId, cvParent, null, null);
        }

        // Now query our children...
        if (mode == 1) {
            setSelection("parent_id=? AND is_folder=?");
            setSelectionArgs(new String[] { parentId.toString(), "1" });
        } else {
            setSelection("parent_id=?");
            setSelectionArgs(new String[] { parentId.toString() });
        }
        // Runs the CursorLoader query with the uri, projection and sort order from the
        // constructor, plus the selection just set.
        return super.loadInBackground();
    }
}
