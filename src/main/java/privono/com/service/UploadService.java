/*
 * Runs one backup upload on a background thread inside a started service, showing a foreground
 * progress notification and keeping a session row in a content provider up to date. onStartCommand
 * starts the thread with the worker unless one is still alive. The methods that throw
 * InterruptedException must run on that thread, because checkCancelled rejects any other thread.
 * onDestroy cancels the upload by clearing the static uploadThread and interrupting it. The
 * counters set while uploading feed the progress summary, the session row and the final analytics
 * report.
 */
package privono.com.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import privono.com.R;
import privono.com.provider.BackupSessionContract;
import privono.com.provider.ToProtectContract;
import privono.com.ui.activity.ActivityProtect;
import privono.com.util.AppSettings;

import com.google.analytics.tracking.android.EasyTracker;

public class UploadService extends Service {

    final static String TAG = UploadService.class.getName();
    /**
     * Static, so isUploading and a later instance of the service see the same thread; it also
     * works as the cancellation token that checkCancelled compares against.
     */
    static Thread uploadThread = null;

    /**
     * The count of files left is derived as pendingCount - protectedCount - failedCount; for
     * example 10 pending, 6 protected and 1 failed leave 3.
     */
    long pendingCount; // files pending upload
    long protectedCount; // successfully protected
    long unchangedCount; // not modified since last upload
    long failedCount; // failed to upload
    long protectedSize; // the amount of data protected
    long startTime;

    String errorMessage;
    boolean cancelledByUser;
    boolean completed;
    /**
     * Set by waitForNetwork: 0 when the network became usable, 6 after giving up; reportResults
     * treats any non-zero value as a network interruption.
     */
    int waitRetries;

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Timestamp of the last built notification, used by notifyProgress to throttle updates.
     */
    private long lastNotifyTime;

    private Runnable worker = new BackupRunnable(this);

    /**
     * Set by startSession, which must run before updateSessionStatus, since updates go to this
     * row.
     */
    private Uri sessionUri;

    @Override
    public void onCreate() {
        Log.d(TAG, "UploadService::onCreate()");
        EasyTracker.getInstance().setContext(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "UploadService::onStartCommand()");

        // A start request while the thread is alive is ignored, so at most one upload runs at a
        // time.
        if (uploadThread == null || !uploadThread.isAlive()) {
            // A scheduled start (reason 1) is skipped while not charging if the schedule asks for
            // charging only.
            if (intent != null && intent.getIntExtra("privono.com.extra.EXTRA_UPLOAD_START_REASON", 0) == 1
                    && AppSettings.isChargingOnly() && !isCharging()) {
                stopSelf();
                return START_NOT_STICKY;
            }
            uploadThread = new Thread(worker, TAG);
            uploadThread.start();
        }

        // START_NOT_STICKY: the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "UploadService::onDestroy()");

        // Clearing the field makes checkCancelled fail on the old thread even if its interrupt
        // flag has been cleared. It is cleared first, so the woken thread sees it.
        Thread thread = uploadThread;
        uploadThread = null;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }

        // Removes the ongoing notification with id 3 that startUploadForeground and
        // restartForeground posted.
        stopForeground(true);
    }

    // The sticky battery broadcast tells whether a charger (AC, USB or wireless) is plugged in.
    private boolean isCharging() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public static boolean isUploading() {
        return uploadThread != null && uploadThread.isAlive();
    }

    // Displays notification for started upload process
    final void startUploadForeground() {
        // Remove old completion notification
        notificationManager.cancel(4);

        CharSequence title = getText(R.string.notification_upload_started);
        // Id 3 is the ongoing progress notification shared with notifyProgress and
        // restartForeground; id 4 is the completion notification posted by reportResults.
        startForeground(3, buildStatusNotification(android.R.drawable.stat_sys_upload, title, title, null));
    }

    final void reportResults() {
        // The timing label is chosen in order: a user cancel wins over a network give-up, which
        // wins over normal.
        String reason = "normal";
        if (cancelledByUser) {
            reason = "by_user";
        } else if (waitRetries != 0) {
            reason = "no_network";
        }

        EasyTracker.getTracker().sendEvent("upload", "report", "succeeded_count", protectedCount);
        EasyTracker.getTracker().sendEvent("upload", "report", "failed_count", failedCount);
        EasyTracker.getTracker().sendEvent("upload", "report", "pending_count", pendingCount);
        EasyTracker.getTracker().sendEvent("upload", "report", "unchanged_count", unchangedCount);
        EasyTracker.getTracker().sendEvent("upload", "report", "protected_size", protectedSize);
        EasyTracker.getTracker().sendTiming("upload_duration", System.currentTimeMillis() - startTime, reason, null);

        // Skip notification if cancelled
        if (cancelledByUser) {
            return;
        }

        CharSequence message;
        CharSequence ticker;
        // A completed run with failures shows the summary, a network give-up shows the
        // interruption text, and any other ending shows errorMessage or a generic error.
        if (completed) {
            if (failedCount == 0) {
                // Nothing to report if everything is ok
                return;
            } else {
                message = buildSummaryText();
                ticker = message;
            }
        } else if (waitRetries != 0) {
            ticker = getText(R.string.upload_interrupted_ellipsis);
            message = getText(R.string.upload_interrupted_due_network);
        } else {
            message = errorMessage == null ? getText(R.string.err_UnexpectedError) : errorMessage;
            ticker = message;
        }

        // Show new completion notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true).setContentIntent(createStatusIntent()).setSmallIcon(R.drawable.ic_app)
                .setTicker(ticker).setContentTitle(getText(R.string.upload_service)).setContentText(message);

        notificationManager.notify(4, builder.getNotification());
    }

    private PendingIntent createStatusIntent() {
        Intent intent = new Intent(this, ActivityProtect.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("privono.com.view.upload.status");
        intent.setData(Uri.parse("custom://"+System.currentTimeMillis()));      // just to make Intent unique!
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void ensureNotification(int icon, CharSequence ticker) {
        lastNotifyTime = System.currentTimeMillis();
        // A null ticker, as notifyProgress passes, keeps the existing object; a different ticker
        // creates a new one so that it is shown again. The content view is always replaced by the
        // caller.
        if (notification == null || ticker != null && !ticker.equals(notification.tickerText)) {
            notification = new Notification();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = createStatusIntent();
            notification.tickerText = ticker;
            notification.icon = icon;
        }
    }

    private Notification buildProgressNotification(int icon, CharSequence ticker, CharSequence status, int percents) {
        ensureNotification(icon, ticker);
        notification.contentView = buildProgressViews(status, percents);

        return notification;
    }

    private Notification buildStatusNotification(int icon, CharSequence ticker, CharSequence status, CharSequence info) {
        ensureNotification(icon, ticker);
        notification.contentView = buildStatusViews(status, info);

        return notification;
    }

    private RemoteViews buildProgressViews(CharSequence status, int percents) {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_upload_progress);
        view.setTextViewText(R.id.title, status);
        // At 0 percent the text is blank and the bar is indeterminate, which is how notifyStatus
        // shows a status without progress.
        view.setTextViewText(R.id.percent, percents > 0 ? String.format("%d%%", percents) : null);
        view.setProgressBar(R.id.progress, 100, percents, percents == 0);

        // The summary line is shown only once any counter is positive.
        boolean hasInfo = protectedCount > 0 || failedCount > 0 || unchangedCount > 0 || pendingCount > 0;
        view.setViewVisibility(R.id.info, hasInfo ? View.VISIBLE : View.GONE);
        if (hasInfo) {
            view.setTextViewText(R.id.info, buildSummaryText());
        }

        return view;
    }

    private RemoteViews buildStatusViews(CharSequence status, CharSequence info) {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_upload_progress);
        view.setTextViewText(R.id.title, status);
        view.setTextViewText(R.id.percent, null);
        view.setProgressBar(R.id.progress, 100, 0, true);
        view.setViewVisibility(R.id.info, info != null ? View.VISIBLE : View.GONE);
        if (info != null) {
            view.setTextViewText(R.id.info, info);
        }

        return view;
    }

    /**
     * Joins the non-zero parts with "; " in the order protected, failed, unchanged, left. With 6
     * protected, 1 failed, 0 unchanged and 10 pending it gives the n_protected, n_failed and
     * n_left texts, the last with 3.
     */
    private String buildSummaryText() {
        StringBuilder sb = new StringBuilder();

        if (protectedCount > 0) {
            sb.append(getString(R.string.n_protected, protectedCount));
        }
        if (failedCount > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(getString(R.string.n_failed, failedCount));
        }
        if (unchangedCount > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(getString(R.string.n_unchanged, unchangedCount));
        }
        long leftCount = pendingCount - protectedCount - failedCount;
        if (leftCount > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(getString(R.string.n_left, leftCount));
        }

        return sb.toString();
    }

    void notifyProgress(CharSequence message, int progress, boolean force) throws InterruptedException {
        checkCancelled();

        long now = System.currentTimeMillis();
        // Updates are throttled to one per 1.5 s. lastNotifyTime is reset by ensureNotification only when
        // a notification is built.
        if (force || now - lastNotifyTime > 1500) {
            // Passing a null ticker reuses the current notification, so only its content view
            // changes.
            notificationManager.notify(3,
                    buildProgressNotification(android.R.drawable.stat_sys_upload, null, message, progress));
        }
    }

    private void restartForeground(int icon, CharSequence ticker, CharSequence title, CharSequence message) throws InterruptedException {
        checkCancelled();

        // Stopping and restarting foreground reposts id 3 so that the new icon and ticker are
        // shown.
        stopForeground(true);
        startForeground(3,
                buildStatusNotification(icon, ticker, title, message));
    }

    void updateProgress(CharSequence message, long current, long total) throws InterruptedException {
        // The cast to float avoids integer division; 250 of 1000 gives 25. A total of 0 counts as
        // 100. The update is forced when current equals total, so the final state is not dropped
        // by the throttle.
        int progress = total != 0 ? (int) ((float) current / total * 100) : 100;
        notifyProgress(message, progress, current == total);
    }

    void notifyStatus(CharSequence message, boolean force) throws InterruptedException {
        notifyProgress(message, 0, force);
    }

    final void checkCancelled() throws InterruptedException {
        Thread thread = Thread.currentThread();
         // The thread fails the check when it has been interrupted, or when onDestroy or a new
         // start has replaced uploadThread, so a stale thread stops at its next check.
         if (thread.isInterrupted() || thread != uploadThread) {
            throw new InterruptedException(getString(R.string.err_CancelledByUser));
        }
    }

    boolean waitForNetwork(CharSequence title) throws InterruptedException {
        waitRetries = 0;
        // The increment runs only while the network is not allowed, so waitRetries counts the
        // 30-second waits. The loop allows at most five, about 2.5 minutes in all, and leaves 6
        // when the network never comes.
        while (!AppSettings.isNetworkAllowed() && ++waitRetries <= 5) {
            // The warning notification and session status 4 are posted once, on the first wait
            // only.
            if (waitRetries == 1) {
                CharSequence message = getText(R.string.waiting_for_network_ellipsis);
                restartForeground(android.R.drawable.stat_sys_warning, message, title, message);
                updateSessionStatus(4, getText(R.string.waiting_for_network_ellipsis));
            }

            // Sleeping throws InterruptedException when onDestroy interrupts the thread, which
            // ends the wait at once.
            Thread.sleep(1000 * 30);
        }

        // Reached with 1 to 5 only when a wait happened and the network then became allowed; the
        // upload icon is restored.
        if (waitRetries > 0 && waitRetries <= 5) {
            CharSequence message = getText(R.string.upload_resumed_ellipsis);
            restartForeground(android.R.drawable.stat_sys_upload, message, title, message);
        }
        // Resets the counter so the method returns true, and puts the session back to status 1.
        if (waitRetries != 0 && waitRetries <= 5) {
            waitRetries = 0;
            updateSessionStatus(1, getText(R.string.backup_is_running_ellipsis));
        }

        // True when the upload may go on, false after giving up.
        return waitRetries == 0;
    }

    void startSession(ContentResolver cr) {
        // Deletes every earlier session row and then every to-protect row, so the provider holds
        // only the session inserted here.
        cr.delete(BackupSessionContract.CONTENT_URI, null, null);

        ContentValues values = new ContentValues();
        values.put("date_started", System.currentTimeMillis());
        values.put("status", 0);
        values.put("message", getString(R.string.notification_upload_started));

        sessionUri = cr.insert(BackupSessionContract.CONTENT_URI, values);
        cr.delete(ToProtectContract.CONTENT_URI, null, null);
    }

    final void updateSessionStatus(int status, CharSequence message) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // A null message is stored as an empty string.
        values.put("message", message == null ? "" : message.toString());
        values.put("protected", protectedCount);
        values.put("failed", failedCount);
        values.put("unchanged", unchangedCount);
        // Stores the same derived left count as buildSummaryText, so the session row and the
        // notification agree.
        values.put("left", pendingCount - protectedCount - failedCount);
        // Only statuses 2, 3 and 5 set date_finished; 0, 1 and 4 leave it unset.
        if (status == 2
            || status == 3
            || status == 5) {
            values.put("date_finished", System.currentTimeMillis());
        }

        getContentResolver().update(sessionUri, values, null, null);
    }
}
