/*
 * Gives each created thread the name Logout. It sets no daemon flag or priority, so both follow
 * the creating thread.
 */
package privono.com.ui.activity;

import java.util.concurrent.ThreadFactory;

class LogoutThreadFactory implements ThreadFactory {

    final ActivityHome home;

    LogoutThreadFactory(ActivityHome activityHome) {
        this.home = activityHome;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "Logout");
    }
}
