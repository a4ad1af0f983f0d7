/*
 * Gives each created thread the name GetUsedSpace. Priority and daemon status are inherited from
 * the thread that calls newThread.
 */
package privono.com.ui.activity;

import java.util.concurrent.ThreadFactory;

class HomeSpaceThreadFactory implements ThreadFactory {

    final ActivityHome home;

    HomeSpaceThreadFactory(ActivityHome activityHome) {
        this.home = activityHome;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "GetUsedSpace");
    }
}
