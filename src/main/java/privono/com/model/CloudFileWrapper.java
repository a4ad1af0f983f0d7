/*
 * Value object for one cloud listing entry, plus static helpers that take apart and build the
 * '|'-separated cloud paths. The UI reads the readable getters for display. equals and hashCode
 * let a saved selection match the entries of a new listing. Readable names and dates use the
 * application context, so they need SosApplication's App to have started.
 */
package privono.com.model;

import android.content.Context;
import android.text.format.DateFormat;

import privono.com.R;
import privono.com.SosApplication;

import com.google.common.base.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a cloud listing: a backed-up system, a folder or a file. The path is the cloud path
 * used by the My Cloud screen: the system name followed by the server path parts, all separated by
 * '|', e.g. "MyPhone|\\{SDCARD}|DCIM|a.jpg". The empty path is the root (the list of systems).
 * Serializable, as the selected files are kept in the fragment's saved state.
 */
public class CloudFileWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    public static enum ElementType {
        System,
        Folder,
        File
    }

    private final ElementType type;
    private final String name;
    private final String path;
    private final String system;
    /**
     * Null for systems and folders; getReadableDate then returns "".
     */
    private final Date date;
    /**
     * Zero for systems and folders; only the full constructor sets it.
     */
    private final long size;
    private final long fileId;

    /**
     * A system or a folder.
     */
    public CloudFileWrapper(ElementType type, String name, String path) {
        // Systems and folders get a null system and date and zero size and file id, so two folders
        // with the same path are equal.
        this(type, name, path, null, null, 0, 0);
    }

    /**
     * A file, with its system, backup date, size and file id.
     */
    public CloudFileWrapper(ElementType type, String name, String path, String system, Date date,
            long size, long fileId) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.system = system;
        this.date = date;
        this.size = size;
        this.fileId = fileId;
    }

    /**
     * "A|B|C" gives "A|B"; a system alone ("A") gives "", the root.
     */
    public static String getParentPath(String path) {
        // The root "" also yields "", since it has no '|'.
        int index = path.lastIndexOf('|');
        return index < 0 ? "" : path.substring(0, index);
    }

    /**
     * The first part of the path.
     */
    public static String getSystemName(String path) {
        // A path with no '|' is itself a system name and is returned whole; the root "" gives "".
        int index = path.indexOf('|');
        return index < 0 ? path : path.substring(0, index);
    }

    /**
     * The parts after the system joined with separator: "A|\\{SDCARD}|DCIM" with '\\' gives
     * "\\{SDCARD}\DCIM". A system alone gives "".
     */
    public static String getPathWithNoSystem(String path, char separator) {
        int index = path.indexOf('|');
        // Every later '|' is replaced, not only the first: "A|b|c" with '/' gives "b/c".
        return index < 0 ? "" : path.substring(index + 1).replace('|', separator);
    }

    public static String concatPath(String parent, String name) {
        // Joins with one '|': concatPath("A|B", "c.jpg") gives "A|B|c.jpg".
        return parent + "|" + name;
    }

    public boolean isFile() {
        return type == ElementType.File;
    }

    public boolean isFolder() {
        return type == ElementType.Folder;
    }

    public boolean isSystem() {
        return type == ElementType.System;
    }

    /**
     * The name as the server gives it, e.g. "\\{APPS}", "C:" or "a.jpg".
     */
    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSystem() {
        return system;
    }

    public Date getDate() {
        return date;
    }

    public long getSize() {
        return size;
    }

    public long getFileID() {
        return fileId;
    }

    /**
     * The file name's extension, "" when it has none.
     */
    public String getExt() {
        // FilenameUtils takes the text after the last dot: "a.tar.gz" gives "gz".
        return FilenameUtils.getExtension(name);
    }

    /**
     * The name shown in the list: the placeholder folders are shown by their localized labels.
     */
    public String getReadableName() {
        // Only systems and folders are checked; a file with one of these names keeps its own name.
        if (!isFile()) {
            Context context = SosApplication.getContext();
            if (name.equals("\\\\{APPS}")) {
                return context.getString(R.string.my_applications);
            } else if (name.equals("\\\\{ROOT}")) {
                return context.getString(R.string.my_files);
            } else if (name.equals("\\\\{SDCARD}")) {
                return context.getString(R.string.my_sdcard_deprecated);
            }
        }
        return name;
    }

    /**
     * The backup date in the device's date and time format, "" when there is none.
     */
    public String getReadableDate() {
        if (date == null) {
            return "";
        }
        Context context = SosApplication.getContext();
        return DateFormat.getDateFormat(context).format(date) + ' '
                + DateFormat.getTimeFormat(context).format(date);
    }

    public String getReadableSize() {
        // byteCountToDisplaySize rounds down to whole units: 1,572,864 bytes shows as "1 MB".
        return FileUtils.byteCountToDisplaySize(size);
    }

    /**
     * Equal when type, path and file id are equal, so a selection still matches the entries of a
     * reloaded listing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CloudFileWrapper)) {
            return false;
        }
        CloudFileWrapper other = (CloudFileWrapper) o;
        // Name, system, date and size are left out, so an entry whose date or size changed still
        // equals the saved one.
        return type == other.type && fileId == other.fileId && Objects.equal(path, other.path);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal entries always get equal hash codes.
        return Objects.hashCode(type, path, fileId);
    }
}
