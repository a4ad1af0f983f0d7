package privono.com.ui.activity;

import android.view.View;

import privono.com.util.ToastUtil;

import java.io.File;

class AboutDatabaseCopyListener implements View.OnLongClickListener {
	
	final ActivityAbout activity;
	
	AboutDatabaseCopyListener(ActivityAbout activity)
	{
		this.activity = activity;
	}

    public boolean onLongClick(View v) {
    	try {
            File database = activity.getDatabasePath("lannolix.db");
            File dstfile = new File(activity.getExternalCacheDir(), database.getName());
            // Any failure here is swallowed and no toast is shown.
            org.apache.commons.io.FileUtils.copyFile(database, dstfile);
            ToastUtil.showShort("Database was copied to " + dstfile.getPath());
            // false leaves the long click unconsumed in both outcomes.
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
