/*
 * Creates threads named "FilesCalc" at minimum priority, so file-size scans yield to other
 * threads.
 */
package app.ui.fragment;

import java.util.concurrent.ThreadFactory;

final class FilesCalcThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "FilesCalc");
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
