/*
 * Creates every thread with the name "RemoveDownloads" and keeps the default thread settings
 * otherwise.
 */
package app.ui.fragment;

import java.util.concurrent.ThreadFactory;

final class DownloadThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "RemoveDownloads");
    }
}
