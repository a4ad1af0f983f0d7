/*
 * Runs downloads on one background thread, which onStartCommand starts with a DownloadRunnable and
 * keeps in the static downloadThread. The package-private methods and counters below let code on
 * that thread show progress, wait for the network, check for cancellation and report the outcome.
 * onDestroy cancels by interrupting the thread and clearing downloadThread, and checkCancelled
 * treats either sign as a stop. Notification id 1 is the ongoing foreground notification, updated
 * in place, and id 2 is the result notification.
 */
package privono.com.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import privono.com.R;
import privono.com.ui.activity.ActivityMyDownloads;
import privono.com.util.AppSettings;

import com.google.analytics.tracking.android.EasyTracker;

public class DownloadService extends Service
{
    final static String TAG = DownloadService.class.getName();

    /**
     * Static so that isDownloadRunning works without an instance, and so that a thread outliving
     * one service instance is still seen by the next.
     */
    static Thread downloadThread;
    private Runnable runnable = new DownloadRunnable(this);
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Left at 6 when waitForNetwork gives up and reset to 0 when the network returns;
     * reportDownloadResult treats any non-zero value as a network interruption.
     */
    private int retryCount;
    private long lastNotificationTime;

    /**
     * These counters feed the status text, the notification action and the analytics report.
     */
    long downloadedCount;
    long failedCount;
    long pendingCount;
    long downloadedSize;
    long startTime;

    public static boolean isDownloadRunning()
    {
        return downloadThread != null && downloadThread.isAlive();
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "DownloadService::onCreate()");

        EasyTracker.getInstance().setContext(this);

        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "DownloadService::onStartCommand()");

        // A second start while the thread is alive does nothing, so this service runs at most one
        // download thread at a time.
        if (downloadThread == null || !downloadThread.isAlive())
        {
            downloadThread = new Thread(runnable, TAG);
            downloadThread.start();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "DownloadService::onDestroy()");

        if (downloadThread != null && downloadThread.isAlive())
        {
            downloadThread.interrupt();
        }

        // Cleared after the interrupt so the old thread fails checkCancelled even when a sleep has
        // already consumed its interrupt flag.
        downloadThread = null;

        // remove foreground notification only
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    final void showStartedNotification()
    {
        // remove the result notification of a previous download
        notificationManager.cancel(2);

        CharSequence text = getText(R.string.notification_download_started);

        // mark service as running, so it won't be killed
        startForeground(1, buildTextNotification(android.R.drawable.stat_sys_download, text, text, null));
    }

    final void reportDownloadResult()
    {
        // Must be called on the download thread. As in checkCancelled, a thread that is no longer
        // downloadThread was stopped, even if a sleep cleared its interrupt flag. Cancellation takes
        // precedence over the network status.
        boolean cancelledByUser = Thread.currentThread().isInterrupted() || Thread.currentThread() != downloadThread;
        // Example: a thread that ran out of network retries and was not cancelled reports status
        // "no_network" and then posts the interrupted message below.
        String status = cancelledByUser ? "by_user" : retryCount != 0 ? "no_network" : "normal";
        EasyTracker.getTracker().sendEvent("download", "report", "succeeded_count", downloadedCount);
        EasyTracker.getTracker().sendEvent("download", "report", "failed_count", failedCount);
        EasyTracker.getTracker().sendEvent("download", "report", "pending_count", pendingCount);
        EasyTracker.getTracker().sendEvent("download", "report", "downloaded_size", downloadedSize);
        EasyTracker.getTracker().sendTiming("download_duration", System.currentTimeMillis() - startTime, status, null);

        if (cancelledByUser) return; // the download job was cancelled by user

        CharSequence message;
        CharSequence summary;

        if (retryCount != 0)
        {
            message = getText(R.string.download_interrupted_ellipsis);
            summary = getText(R.string.download_interrupted_due_network);
        }
        else
        {
            message = summary = getStatusText();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification = builder.setAutoCancel(true)
                .setContentIntent(createPendingIntent(true))
                .setSmallIcon(R.drawable.ic_app)
                .setTicker(message)
                .setContentTitle(getText(R.string.download_service))
                .setContentText(summary)
                .getNotification();

        // Id 2 is separate from the foreground id 1 that onDestroy removes, so the result stays
        // visible after the service stops.
        notificationManager.notify(2, notification);
    }

    private PendingIntent createPendingIntent(boolean isCompleted)
    {
        Intent intent = new Intent(this, ActivityMyDownloads.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Without completion the action is always the pending view. On completion it prefers
        // completed, then failed, then pending; for example, 0 downloaded and 2 failed gives the
        // failed action.
        intent.setAction(!isCompleted ? "privono.com.view.downloads.pending"
            : (downloadedCount > 0 ? "privono.com.view.downloads.completed"
               : (failedCount > 0 ? "privono.com.view.downloads.failed"
                  : "privono.com.view.downloads.pending")));

        // A data URI unique to the current millisecond makes each intent differ under
        // Intent.filterEquals, so each call yields its own PendingIntent.
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void ensureNotification(int iconId, CharSequence tickerText)
    {
        lastNotificationTime = System.currentTimeMillis();

        // The Notification object is reused while the ticker is null or unchanged. Progress
        // updates pass a null ticker, so they keep the icon, ticker and intent of the last text
        // notification and only swap the content view.
        if (notification == null || (tickerText != null && !tickerText.equals(notification.tickerText)))
        {
            notification = new Notification();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = createPendingIntent(false);
            notification.tickerText = tickerText;
            notification.icon = iconId;
        }
    }

    private Notification buildProgressNotification(int iconId, CharSequence tickerText, CharSequence title, int progress)
    {
        ensureNotification(iconId, tickerText);

        notification.contentView = createProgressViews(title, progress);

        return notification;
    }

    private Notification buildTextNotification(int iconId, CharSequence tickerText, CharSequence title, CharSequence text)
    {
        ensureNotification(iconId, tickerText);

        notification.contentView = createTextViews(title, text);

        return notification;
    }

    private RemoteViews createProgressViews(CharSequence message, int percent)
    {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_download_progress);
        views.setTextViewText(R.id.title, message);
        // A percent of 0 shows no percent text and an indeterminate bar; for example, 37 shows
        // "37%" and a bar at 37 of 100.
        views.setTextViewText(R.id.percent, percent > 0 ? String.format("%d%%", percent) : null);
        views.setProgressBar(R.id.progress, 100, percent, percent == 0);

        boolean hasInfo = downloadedCount > 0 || failedCount > 0 || pendingCount > 0;
        views.setViewVisibility(R.id.info, hasInfo ? View.VISIBLE : View.GONE);
        if (hasInfo)
        {
            views.setTextViewText(R.id.info, getStatusText());
        }

        return views;
    }

    private RemoteViews createTextViews(CharSequence title, CharSequence info)
    {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_download_progress);
        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.percent, null);
        views.setProgressBar(R.id.progress, 100, 0, true);

        views.setViewVisibility(R.id.info, info != null ? View.VISIBLE : View.GONE);
        if (info != null)
        {
            views.setTextViewText(R.id.info, info);
        }

        return views;
    }

    /**
     * Joins the downloaded, failed and left phrases with "; " in that order, leaving out any whose
     * count is 0. With all counts at 0 it returns an empty string.
     */
    private String getStatusText()
    {
        StringBuilder statusText = new StringBuilder();

        if (downloadedCount > 0)
        {
            statusText.append(getString(R.string.n_downloaded, downloadedCount));
        }

        if (failedCount > 0)
        {
            if (statusText.length() > 0) statusText.append("; ");
            statusText.append(getString(R.string.n_failed, failedCount));
        }

        if (pendingCount > 0)
        {
            if (statusText.length() > 0) statusText.append("; ");
            statusText.append(getString(R.string.n_left, pendingCount));
        }

        return statusText.toString();
    }

    private void showProgress(CharSequence message, int percent, boolean complete)
    {
        try
        {
            checkCancelled();

            long currentTime = System.currentTimeMillis();
            // A non-final update is sent only if more than 1500 ms have passed since the last
            // notification build; a complete update goes through unless the thread is cancelled.
            if (complete || currentTime - lastNotificationTime > 1500) {
                notificationManager.notify(1, buildProgressNotification(android.R.drawable.stat_sys_download, null, message, percent));
            }
        }
        catch (InterruptedException e)
        {
            // Cancellation is only logged here; the caller continues and notices it only at its
            // own checkCancelled call.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void showForegroundNotification(int iconId, CharSequence tickerText, CharSequence title, CharSequence text)
    {
        try
        {
            checkCancelled();

            // mark service as not running to kill previous notification
            stopForeground(true);
            // mark service as running for new notification, so it won't be killed
            startForeground(1, buildTextNotification(iconId, tickerText, title, text));
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    void updateProgress(CharSequence message, long at, long total)
    {
        // Example: at 1 of 3 gives 33 after truncation. A total of 0 counts as 100 percent, and
        // with at also 0 the update is complete.
        int percent = total != 0 ? (int) ((at / (float) total) * 100) : 100;
        boolean complete = at == total;

        showProgress(message, percent, complete);
    }

    final void checkCancelled() throws InterruptedException
    {
        Thread currentThread = Thread.currentThread();
        // The identity check catches a thread left running after onDestroy cleared downloadThread,
        // even when its interrupt flag is no longer set.
        if (currentThread.isInterrupted() || currentThread != downloadThread)
        {
            throw new InterruptedException(getString(R.string.err_CancelledByUser));
        }
    }

    final void waitForNetwork() throws InterruptedException
    {
        // Trace: if the network stays off, retryCount goes from 1 to 5 with a 30 s sleep each, and
        // the waiting notification shows only at 1. The sixth pass breaks at 6, about 150 s in,
        // and throws below. If the network returns after two sleeps, the resumed notification
        // shows and the count resets to 0.
        retryCount = 0;
        final CharSequence title = getText(R.string.download_service);

        checkCancelled();

        while (!AppSettings.isNetworkAllowed())
        {
            ++retryCount;

            if (retryCount > 5) break;
            if (retryCount == 1)
            {
                // update status: pause
                CharSequence waitingForNetwork = getText(R.string.waiting_for_network_ellipsis);
                showForegroundNotification(android.R.drawable.stat_sys_warning, waitingForNetwork, title, waitingForNetwork);
            }

            // Sleep throws InterruptedException when the thread is interrupted, ending the wait
            // with retryCount left at its current value.
            Thread.sleep(30 * 1000);
        }

        if (retryCount > 0 && retryCount <= 5)
        {
            // update status: resumed
            CharSequence downloadResumed = getText(R.string.download_resumed_ellipsis);
            showForegroundNotification(android.R.drawable.stat_sys_download, downloadResumed, title, downloadResumed);
        }

        if (retryCount != 0 && retryCount <= 5) retryCount = 0; // reset retry if it's below max
        if (retryCount > 5)
        {
            throw new InterruptedException(getString(R.string.download_interrupted_due_network));
        }
    }
}
