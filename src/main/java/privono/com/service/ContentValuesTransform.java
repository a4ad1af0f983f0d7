/*
 * Guava function applied per path. It builds the row values for one file to protect from the
 * file's current modification time and length on disk.
 */
package privono.com.service;

import android.content.ContentValues;

import com.google.common.base.Function;

import java.io.File;

/**
 * Maps a local file path to a to_protect row. Media files and user-selected files are all
 * uploaded as type 4 (file path); the title is left empty.
 */
class ContentValuesTransform implements Function<String, ContentValues> {

	final BackupRunnable runnable;

	ContentValuesTransform(BackupRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public ContentValues apply(String path) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put("type", 4);
		values.put("path", path);
		// date_mod and size are compared with the protected row to find unchanged files
		values.put("date_mod", file.lastModified());
		values.put("size", file.length());
		return values;
	}
}
