package privono.com.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.filefilter.NotFileFilter;

/**
 * Custom file filter, with a negated instance.
 */
class ReadableFileFilter extends org.apache.commons.io.filefilter.a {
    private static final org.apache.commons.io.filefilter.c instance = new ReadableFileFilter();
    static final org.apache.commons.io.filefilter.c notInstance = new NotFileFilter(instance);

    private ReadableFileFilter() {}

    @Override
    public boolean accept(File file) {
        boolean b = false;
        try {
            b = org.apache.commons.io.a.f(file);
        } catch (IOException e) {
            Log.e(FileFiltersEx.TAG, e.getMessage(), e);
        }
        return b;
    }
}
