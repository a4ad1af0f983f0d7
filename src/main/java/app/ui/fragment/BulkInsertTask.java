package app.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.provider.DownloadContract;
import privono.com.util.AppSettings;

import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Queues the selected cloud files as downloads and works out the local path of each one.
 */
class BulkInsertTask implements Callable {

    private final HashSet files;

    public BulkInsertTask(HashSet files) {
        // Copies the set so later changes to the caller's selection do not alter what gets queued.
        this.files = Sets.newHashSet(files);
    }

    @Override
    public Object call() {
        return insertDownloads();
    }

    /**
     * Inserts all rows in one bulkInsert and then reports the queueing. An empty set still calls
     * bulkInsert with an empty array.
     */
    public Void insertDownloads() {
        ContentResolver cr = SosApplication.getInstance().getContentResolver();
        Collection values = Collections2.transform(files, new CloudFileToValues(this));
        cr.bulkInsert(DownloadContract.CONTENT_URI, (ContentValues[]) values.toArray(new ContentValues[0]));
        SosApplication.onDownloadsQueued();
        return null;
    }

    /**
     * Turns a cloud path without its system part into the local file path for a download.
     */
    final String resolveLocalPath(String system, String path) {
        boolean isOnAndroid = false;
        // paths under the sdcard placeholder are mapped onto external storage
        if (path.startsWith("\\\\{SDCARD}")) {
            File root = Environment.getExternalStorageDirectory();
            String absolutePath = root.getPath();
            // The leading separator is dropped here. The original-location branch below adds a
            // root again with concat.
            if (absolutePath.startsWith(File.separator)) {
                absolutePath = absolutePath.substring(1);
            }
            // A trailing separator lets the rest of the path follow directly after the
            // replacement.
            if (!absolutePath.endsWith(File.separator)) {
                absolutePath += File.separator;
            }
            path = path.replace("\\\\{SDCARD}\\", absolutePath);
            isOnAndroid = true;
        }
        if (path.startsWith("\\\\{ROOT}")) {
            path = path.replace("\\\\{ROOT}\\", "");
            isOnAndroid = true;
        }

        // Application paths are not marked as on-device, so they always go below the recovery
        // folder.
        if (path.startsWith("\\\\{APPS}")) {
            String appsName = SosApplication.getInstance().getString(R.string.my_applications);
            path = path.replace("\\\\{APPS}", appsName);
        }

        // make cloud paths suitable for local storage
        path = FilenameUtils.normalize(path.replace(":", "").replace("\\\\", ""), true);

        File recoveryDir = AppSettings.getRecoveryDir();

        // files from the device's own locations may go back to their original place;
        // otherwise they go below the recovery folder, with or without their folders
        if (isOnAndroid && AppSettings.isRecoveryOriginalLocation()) {
            path = FilenameUtils.concat(File.separator, path);
        } else if (AppSettings.isRecoveryKeepStructure()) {
            // Keeping the structure gives recoveryDir/system/path.
            path = FilenameUtils.concat(recoveryDir.getPath(), FilenameUtils.concat(system, path));
        } else {
            path = FilenameUtils.concat(recoveryDir.getPath(), FilenameUtils.getName(path));
        }
        return path;
    }
}
