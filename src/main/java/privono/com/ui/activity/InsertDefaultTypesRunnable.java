/*
 * Runs only on the first backup: it clears the first-backup flag and then inserts four backup-set
 * rows through the content resolver, one for each type 0 to 3.
 */
package privono.com.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import privono.com.provider.BackupSetContract;
import privono.com.util.AppSettings;

class InsertDefaultTypesRunnable implements Runnable {
	
	final ActivityProtect protect;
	
	InsertDefaultTypesRunnable(ActivityProtect protect)
	{
		this.protect = protect;
	}

    public void run() {
        if (AppSettings.isFirstBackup()) {
            // The flag is cleared before the inserts, so if an insert fails, the rows are not
            // retried on a later run.
            AppSettings.setFirstBackup(false);
            ContentResolver resolver = protect.getContentResolver();
            ContentValues values = new ContentValues();
            // one default entry for each of the types 0 to 3
            values.put("type", Integer.valueOf(0));
            resolver.insert(BackupSetContract.CONTENT_URI, values);
            // The same ContentValues is reused; each put replaces the type, so every row carries
            // only its own type value.
            values.put("type", Integer.valueOf(1));
            resolver.insert(BackupSetContract.CONTENT_URI, values);
            values.put("type", Integer.valueOf(2));
            resolver.insert(BackupSetContract.CONTENT_URI, values);
            values.put("type", Integer.valueOf(3));
            resolver.insert(BackupSetContract.CONTENT_URI, values);
        }
    }
}
