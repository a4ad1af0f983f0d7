/*
 * Gives each created thread the name SignUp. Daemon status and priority are inherited from the
 * thread calling newThread.
 */
package privono.com.ui.activity;

import java.util.concurrent.ThreadFactory;

class SignUpThreadFactory implements ThreadFactory {

    final ActivityHome home;

    SignUpThreadFactory(ActivityHome activityHome) {
        this.home = activityHome;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "SignUp");
    }
}
