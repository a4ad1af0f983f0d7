/*
 * On long press in a debuggable build, copies the app's database file into the external cache
 * directory under the same file name. A short toast then shows either the destination path or the
 * error message.
 */
package privono.com.ui.activity;

import android.content.pm.ApplicationInfo;
import android.view.View;

import privono.com.util.ToastUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

class AboutDatabaseCopyListener implements View.OnLongClickListener {
	
	final ActivityAbout activity;
	
	AboutDatabaseCopyListener(ActivityAbout activity)
	{
		this.activity = activity;
	}

    /**
     * Returns false on every path, so the long press is never reported as consumed. Any exception
     * from the copy, such as a missing database or an unavailable external cache, is shown in the
     * toast instead of being thrown.
     */
    public boolean onLongClick(View v) {
        // Only a debuggable build copies its private database out.
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return false;
        }
    	try {
            File database = activity.getDatabasePath("lannolix.db");
            File dstfile = new File(activity.getExternalCacheDir(), database.getName());
            FileUtils.copyFile(database, dstfile);
            ToastUtil.showShort("Database was copied to " + dstfile.getPath());
            return false;
        } catch (Exception e) {
            ToastUtil.showShort("Database was not copied: " + e.getMessage());
            return false;
        }
    }
}
