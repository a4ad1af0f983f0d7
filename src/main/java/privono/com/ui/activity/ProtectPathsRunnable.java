/*
 * Handles freshly loaded backup sets. It notifies ActivityProtect, copies the cursor's path column
 * into a set, and replaces the shared state's paths only when they differ, marking the state
 * dirty. Last, it refreshes the backup set list.
 */
package privono.com.ui.activity;

import android.database.Cursor;

import com.google.common.collect.Sets;

import java.util.Set;

class ProtectPathsRunnable implements Runnable {
	
	final ActivityProtect protect;
	final Cursor cursor;
	
	ProtectPathsRunnable(ActivityProtect protect, Cursor cursor)
	{
		this.protect = protect;
		this.cursor = cursor;
	}

    public void run() {
        protect.onBackupSetsLoaded();
        
        int pathcol = cursor.getColumnIndex("path");
        // A set drops duplicates and ignores order, so rows a, b, a give {a, b}, which equals a
        // stored {b, a}.
        Set paths = Sets.newHashSet();
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
            paths.add(cursor.getString(pathcol));
            cursor.moveToNext();
        }
        
        if (!protect.stateFragment.state.paths.equals(paths)) {
        	protect.stateFragment.state.paths.clear();
        	protect.stateFragment.state.paths.addAll(paths);
        	protect.stateFragment.state.dirty = true;
        }
        
        protect.backupSetList.refresh();
    }
}
