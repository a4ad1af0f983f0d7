/*
 * Walks each path in a shared ProtectState, counting the files that pass the FileFiltersEx filter
 * and adding their lengths to the state's filesCount and filesSize. A directory is entered only if
 * it passes the filter too, and the walk stops with an exception once the thread is interrupted.
 */
package app.ui.fragment;

import android.util.Log;

import privono.com.ui.activity.ProtectState;
import privono.com.util.FileFiltersEx;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import java.io.File;
import java.util.concurrent.Callable;

class FilesSizeCalculator implements Callable<Void> {
    private final ProtectState state;

    public FilesSizeCalculator(ProtectState state) {
        this.state = state;
        // The counters are reset at construction, so each new calculator starts its totals from
        // zero even when it is given a state that was used before.
        this.state.filesCount = 0;
        this.state.filesSize = 0;
    }

    @Override
    public Void call() throws Exception {
        Log.d(FragmentProtectMain.TAG, "FilesCalculatorTask started");
        try {
            for (String path : this.state.paths)
                visitFile(new File(path), FileFiltersEx.getFileFilter());
        } catch (Exception e) {
            Log.d(FragmentProtectMain.TAG, "FilesCalculatorTask interrupted");
            // Logs and then rethrows, so whoever runs this Callable still sees the failure.
            throw e;
        }
        Log.d(FragmentProtectMain.TAG, "FilesCalculatorTask finished");
        return null;
    }

    private void visitFile(File file, IOFileFilter filter) {
        if (file.exists() && (filter == null || FileFilterUtils.filter(filter, file).length == 1)) {
            if (file.isDirectory()) visitDirectory(file, filter);
            else {
                // Thread.interrupted also clears the flag, and this check runs once per file, not
                // per directory.
                if (Thread.interrupted()) throw new RuntimeException("Task is terminated");
                state.filesCount++;
                state.filesSize += file.length();
            }
        }
    }

    private void visitDirectory(File file, IOFileFilter filter) {
        if (file.exists()) {
            if (!file.isDirectory()) {
                throw new IllegalArgumentException(file + " is not a directory");
            }

            // filter directory
            if (filter == null || FileFilterUtils.filter(filter, file).length == 1) {
                for (File child : FileFilterUtils.filterList(filter, file.listFiles()))
                    visitFile(child, filter);
            }
        }
    }
}
