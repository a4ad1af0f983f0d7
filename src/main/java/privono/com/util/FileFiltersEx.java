/*
 * Static holder of two shared Commons IO filters built once at class load. The first accepts
 * readable entries that are not symbolic links, and both the count getter and the backup getter
 * return it, so counting and backup always agree. The second accepts only visible, readable
 * folders and is used for the file system root listing.
 */
package privono.com.util;

import org.apache.commons.io.filefilter.CanReadFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * File filters for the local file lists and the backup. Symbolic links are skipped, so a folder
 * reached through a link is not walked (or counted) twice.
 */
public final class FileFiltersEx {
    static final String TAG = FileFiltersEx.class.getName();

    // Readable files and folders that are not symbolic links.
    private static final IOFileFilter readableFilter = FileFilterUtils.and(CanReadFileFilter.CAN_READ,
            SymlinkFileFilter.notInstance);

    // At the file system root only visible, readable folders are listed.
    private static final IOFileFilter iconicFilter = FileFilterUtils.and(DirectoryFileFilter.DIRECTORY,
            HiddenFileFilter.VISIBLE, readableFilter);

    /**
     * Private constructor: the class is used only through its static getters.
     */
    private FileFiltersEx() {}

    /**
     * Files and folders counted for the selected paths; the same ones the backup takes.
     */
    public static IOFileFilter getFileFilter() {
        return readableFilter;
    }

    /**
     * Files and folders the backup collects. Folders must pass so their contents are collected.
     */
    public static IOFileFilter backupFilter() {
        // Same object as getFileFilter, so any change to readableFilter changes both the count and
        // the backup at once.
        return readableFilter;
    }

    /**
     * Entries listed at the file system root.
     */
    public static IOFileFilter getAllIconicFilters() {
        // Unlike readableFilter, this one rejects plain files and hidden entries.
        return iconicFilter;
    }
}
