package privono.com.service;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;

import com.google.common.base.Function;

import java.io.File;

/**
 * Maps an installed application to a to_protect row of type 3. The path is the APK file and the
 * title, "<label>.apk", becomes the file name under \\{APPS} on the server.
 */
class InstalledAppTransform implements Function<ApplicationInfo, ContentValues> {

	final BackupRunnable runnable;

	InstalledAppTransform(BackupRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public ContentValues apply(ApplicationInfo info) {
		File apk = new File(info.sourceDir);
		CharSequence label = info.loadLabel(runnable.service.getPackageManager());
		ContentValues values = new ContentValues();
		values.put("type", 3);
		values.put("path", info.sourceDir);
		values.put("date_mod", apk.lastModified());
		values.put("size", apk.length());
		values.put("title", label + ".apk");
		return values;
	}
}
