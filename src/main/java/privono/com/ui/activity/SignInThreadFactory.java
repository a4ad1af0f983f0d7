/*
 * Gives each created thread the name SignIn. Daemon status and priority are inherited from the
 * thread calling newThread.
 */
package privono.com.ui.activity;

import java.util.concurrent.ThreadFactory;

class SignInThreadFactory implements ThreadFactory {

    final ActivityHome home;

    SignInThreadFactory(ActivityHome activityHome) {
        this.home = activityHome;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "SignIn");
    }
}
