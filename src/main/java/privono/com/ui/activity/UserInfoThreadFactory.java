/*
 * Gives each created thread the name GetUsedSpace, the same name HomeSpaceThreadFactory uses, so
 * thread dumps alone do not tell their threads apart.
 */
package privono.com.ui.activity;

import java.util.concurrent.ThreadFactory;

class UserInfoThreadFactory implements ThreadFactory {

    final ActivityUserInfo activity;

    UserInfoThreadFactory(ActivityUserInfo activityUserInfo) {
        activity = activityUserInfo;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "GetUsedSpace");
    }
}
