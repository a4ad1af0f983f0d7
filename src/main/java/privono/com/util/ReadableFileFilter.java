package privono.com.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.filefilter.NotFileFilter;

/**
 * Custom file filter, with a negated instance.
 */
class ReadableFileFilter extends org.apache.commons.io.filefilter.AbstractFileFilter {
    private static final org.apache.commons.io.filefilter.IOFileFilter instance = new ReadableFileFilter();
    static final org.apache.commons.io.filefilter.IOFileFilter notInstance = new NotFileFilter(instance);

    private ReadableFileFilter() {}

    @Override
    public boolean accept(File file) {
        boolean b = false;
        try {
            b = org.apache.commons.io.FileUtils.isSymlink(file);
        } catch (IOException e) {
            Log.e(FileFiltersEx.TAG, e.getMessage(), e);
        }
        return b;
    }
}
