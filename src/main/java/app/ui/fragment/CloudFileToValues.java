/*
 * A Guava Function that maps each selected CloudFileWrapper to a ContentValues row for the
 * downloads table. The local path comes from the owning BulkInsertTask's resolveLocalPath, called
 * with the system name and the cloud path without its system.
 */
package app.ui.fragment;

import android.content.ContentValues;

import privono.com.model.CloudFileWrapper;
import privono.com.util.AppSettings;

import com.google.common.base.Function;

/**
 * Maps a selected cloud file to a download row.
 */
class CloudFileToValues implements Function {

    final BulkInsertTask task;

    CloudFileToValues(BulkInsertTask task) {
        this.task = task;
    }

    @Override
    public Object apply(Object item) {
        return toValues((CloudFileWrapper)item);
    }

    public ContentValues toValues(CloudFileWrapper file) {
        String systemName = file.getSystem();
        // The system part is stripped using a backslash separator, and the stripped path is used
        // both for cloud_path and for local path resolution.
        String cloudPath = CloudFileWrapper.getPathWithNoSystem(file.getPath(), '\\');

        ContentValues values = new ContentValues();
        values.put("file_id", file.getFileID());
        values.put("cloud_system", systemName);
        values.put("cloud_path", cloudPath);
        values.put("cloud_size", file.getSize());
        values.put("local_path", task.resolveLocalPath(systemName, cloudPath));
        // Read from settings for each row as it is mapped.
        values.put("overwrite", AppSettings.isRecoveryOverwrite());
        return values;
    }
}
