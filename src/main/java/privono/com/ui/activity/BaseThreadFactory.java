/*
 * Gives each created thread the name PCBackup. Priority and daemon status are inherited from the
 * thread that calls newThread.
 */
package privono.com.ui.activity;

import java.util.concurrent.ThreadFactory;

class BaseThreadFactory implements ThreadFactory {

    final ActivityBase base;

    BaseThreadFactory(ActivityBase baseActivity) {
        base = baseActivity;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "PCBackup");
    }
}
