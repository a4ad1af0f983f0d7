/*
 * Clears signed-in state on logout: the session, running services, icon caches, stored user
 * settings and provider data. Last, it cancels every notification the app has shown.
 */
package privono.com.ui.activity;

import android.app.NotificationManager;
import android.content.Context;

import privono.com.SosApplication;
import privono.com.provider.SosContentProvider;
import privono.com.util.AppSettings;
import privono.com.util.FileIconCache;

import java.util.concurrent.Callable;

class LogoutCleanupTask implements Callable<Void> {

    @Override
    public Void call() {
        return clearAppData();
    }

    public Void clearAppData() {
        // Fetched from the application context, so the task does not need an activity.
        NotificationManager notificationManager = (NotificationManager)SosApplication.getAppContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        SosApplication.clearSession();

        SosApplication.stopServices();

        FileIconCache.clearCaches();

        AppSettings.clearUserData();
        SosContentProvider.clearAll();

        notificationManager.cancelAll();
        return null;
    }
}
