/*
 * Holds process-wide state in statics: the Application instance, set in App.onCreate, and the
 * current User, which is replaced whole on sign-in or logout. Its helpers start and stop
 * UploadService and DownloadService with intents built from that instance. A connectivity receiver
 * registered in onCreate refreshes NetworkConnectivityListener on each network change. Every
 * accessor and service helper relies on App.onCreate having run first, since instance stays null
 * until then.
 */
package privono.com;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import privono.com.model.User;
import privono.com.service.DownloadService;
import privono.com.service.UploadService;
import privono.com.util.AppSettings;
import privono.com.util.NetworkConnectivityListener;

/**
 * Application-wide state: the global context and the current user; starts and stops the upload
 * and download services. The Application itself is the nested class App (the manifest's
 * application name is privono.com.SosApplication$App): a Context subclass cannot have a static
 * getUser(), since Context.getUser() exists in newer framework versions.
 */
public final class SosApplication {
    private final static String TAG = SosApplication.class.getName();

    /**
     * Set once in App.onCreate; getInstance, getContext and getAppContext all return this same
     * object.
     */
    private static App instance;

    // Read from worker threads (backup, downloads, SOAP clients).
    private static volatile User user = new User();

    private SosApplication() {}

    public static class App extends Application {
        private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();

        @Override
        public void onCreate() {
            super.onCreate();
            // Set first: AppSettings, FileIconCache and MarkupFormatter read the context in their
            // static initialisers.
            instance = this;

            // The stored user is not authenticated; FragmentSignIn signs it in again.
            user = AppSettings.loadUser();

            // Brings the connectivity state up to date at start; the receiver registered next
            // keeps it current afterwards.
            NetworkConnectivityListener.getInstance().updateState();
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Never null; an empty User when signed out.
     */
    public static User getUser() {
        return user;
    }

    public static void setUser(User newUser) {
        // Replaces the reference whole, so callers still holding the old User keep seeing its
        // values.
        user = newUser;
    }

    /**
     * Drops the signed-in user from memory (logout).
     */
    public static void clearSession() {
        // Uses a new empty User rather than null, so callers can test isEmpty without a null
        // check.
        user = new User();
    }

    /**
     * @param reason 0 = started by the user, 1 = by the schedule
     */
    public static void startUpload(int reason) {
        // Each call sends a start intent. Android delivers it to an already running service as
        // another start command rather than creating a second instance.
        Intent intent = new Intent(instance, UploadService.class);
        intent.putExtra("privono.com.extra.EXTRA_UPLOAD_START_REASON", reason);
        instance.startService(intent);
    }

    public static void stopUpload() {
        // stopService stops the service however many start intents it received.
        instance.stopService(new Intent(instance, UploadService.class));
    }

    public static void startDownloadService() {
        instance.startService(new Intent(instance, DownloadService.class));
    }

    public static void stopDownloadService() {
        instance.stopService(new Intent(instance, DownloadService.class));
    }

    public static void stopServices() {
        stopUpload();
        stopDownloadService();
    }

    /**
     * New rows were added to the download table: start downloading them unless a download runs.
     */
    public static void onDownloadsQueued() {
        // Checking the flag first avoids sending a running session another start intent. The
        // running loop re-queries queued rows on each pass, so it picks up the new rows.
        if (!DownloadService.isDownloadRunning()) {
            startDownloadService();
        }
    }

    /**
     * Keeps NetworkConnectivityListener's state current.
     */
    static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "connectivity changed");
            NetworkConnectivityListener.getInstance().updateState();
        }
    }
}
