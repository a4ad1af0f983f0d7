/*
 * Commons IO filter that accepts symbolic links. It is used mainly through notInstance, the
 * negation FileFiltersEx uses to drop links.
 */
package privono.com.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;

/**
 * Custom file filter, with a negated instance.
 */
class SymlinkFileFilter extends AbstractFileFilter {
    private static final IOFileFilter instance = new SymlinkFileFilter();
    static final IOFileFilter notInstance = new NotFileFilter(instance);

    private SymlinkFileFilter() {}

    @Override
    public boolean accept(File file) {
        boolean symlink = false;
        try {
            symlink = FileUtils.isSymlink(file);
        } catch (IOException e) {
            // When isSymlink throws, the error is logged and the file counts as not a link, so
            // notInstance accepts it.
            Log.e(FileFiltersEx.TAG, e.getMessage(), e);
        }
        return symlink;
    }
}
