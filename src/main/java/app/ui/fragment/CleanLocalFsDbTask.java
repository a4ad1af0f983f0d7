/*
 * Prunes the local file-system cache tables on a background call. It first counts the rows in the
 * parent table. Only when that count passes 10 does it count the child table. Only when the
 * children also pass 30000 does it delete the least recently accessed parent rows. It returns
 * null, so a caller waiting on the Future learns only whether the call finished or failed.
 */
package app.ui.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import privono.com.SosApplication;
import privono.com.provider.FsChildrenContract;
import privono.com.provider.FsParentContract;

import java.util.concurrent.Callable;

class CleanLocalFsDbTask implements Callable<Void> {
	final FragmentMyFilesList fragment;
	
	CleanLocalFsDbTask(FragmentMyFilesList fragment) {
		this.fragment =  fragment;
	}
	
	@Override
	public Void call() {
		ContentResolver resolver = SosApplication.getInstance().getContentResolver();
		Cursor cursor = null;
		
		// get number of parents
		long parentCount = 0l;
		// The single selected column is a SQL count, so the first row holds the total, and the
		// cursor is closed before the next query reuses the variable.
		cursor = resolver.query(FsParentContract.CONTENT_URI, new String[] { "count(*) AS _count" }, null, null, null);
		if (cursor.moveToFirst()) {
			parentCount = cursor.getLong(0);
		}
		cursor.close();
		
		if (parentCount > 10l) {
			// get number of rows in children table
			long childCount = 0l;
			cursor = resolver.query(FsChildrenContract.CONTENT_URI, new String[] { "count(*) AS _count" }, null, null, null);
			if (cursor.moveToFirst()) {
				childCount = cursor.getLong(0);
			}
			cursor.close();
			
			if (childCount > 30000l) {
				Log.d(FragmentMyFilesList.TAG, "Old FS records are being deleted. ParentFolders = " + parentCount + ", ChildItems = " + childCount);
				
				// With 25 parents and 40000 children, this deletes the 15 rows with the oldest
				// date_access and leaves 10.
				long deleteCount = parentCount - 10l;
				// delete oldest mru rows to come down to max amount
				resolver.delete(FsParentContract.OLD_CONTENT_URI, "_id IN (SELECT _id FROM fs_parent ORDER BY date_access ASC LIMIT ? )", new String[] { String.valueOf(deleteCount) });
			}
		}

		return null;
	}
}
