/*
 * Drives the downloads screen end to end under Robolectric. Each test signs in, backs up a folder
 * through CloudFixture, sets restore options with restoreTo, queues every file from My Cloud with
 * queueAll and runs DownloadService, then opens ActivityMyDownloads the way a notification tap
 * would. Pages are fetched from the pager with page and read with rows, which polls the main
 * looper until a list reaches an expected row count so that loads on other threads can settle.
 * ProgressGate parks the service's thread at its first progress write, which lets the pending page
 * be checked while a transfer is in flight. Settings and rows written by one step are read by the
 * next, so each test's steps must run in order.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import privono.com.R;
import privono.com.provider.DownloadContract;
import privono.com.service.CloudFixture;
import privono.com.service.DownloadService;
import privono.com.ui.activity.ActivityHome;
import privono.com.ui.activity.ActivityMyDownloads;
import privono.com.util.AppSettings;

/** The downloads screen: pending, completed and failed pages, and the notifications that open them. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    /**
     * Three files are queued and big.bin is held mid-transfer so the pending page shows progress.
     * Stopping, removing small.txt and starting again then leave mid.txt as the file that arrives.
     */
    @Test
    public void pendingPageShowsProgressStopsStartsAndRemoves() throws Exception {
        CloudFixture.signInNewAccount();
        // big.bin holds 300000 'x' characters, made by replacing the nulls of a fresh char array.
        // That makes it the file the gate can catch with bytes written but the transfer
        // unfinished. The arguments after the folder name are name and content pairs.
        File dir = CloudFixture.backUp("Pend", "big.bin", new String(new char[300000]).replace('\0', 'x'),
                "mid.txt", "mid", "small.txt", "small");
        // Overwrite is on and original location is off, so files go to the Pending folder on
        // external storage and an existing file is not a failure.
        File restored = restoreTo("Pending", false, true);
        queueAll(dir);
        // The gate is registered before the service starts; registered later, it could miss the
        // first progress write.
        ProgressGate gate = new ProgressGate();
        ServiceController<DownloadService> service = DownloadTest.startDownloadService();
        // This returns once the service thread is parked inside ProgressGate.onChange.
        assertTrue("no progress", gate.reached.await(60, TimeUnit.SECONDS));
        // The thread is taken while it is parked, so it can be joined after the gate is released.
        Thread worker = CloudFixture.downloadThread();

        // the ongoing notification opens the pending page, showing the transfer's progress
        ActivityMyDownloads downloads = openFromNotification(shadowOf(service.get()).getLastForegroundNotification());
        // Page 0 is the pending page.
        assertEquals(0, ((ViewPager) downloads.findViewById(R.id.pager)).getCurrentItem());
        ListFragment pending = page(downloads, 0);
        // All three files are listed while the transfer is parked.
        ListView list = rows(pending, 3);
        View row = list.getAdapter().getView(position(list, "big.bin"), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
        // The text is size then percent, for example "120 KB / 40%"; the row text doubles as the
        // failure message.
        assertTrue(text(row, R.id.size_percent), text(row, R.id.size_percent).matches(".+ / \\d+%"));
        assertEquals(View.GONE, pending.getView().findViewById(R.id.btnStartDownload).getVisibility());

        // stop
        pending.getView().findViewById(R.id.btnStopDownload).performClick();
        // The stop button asks the system to stop DownloadService, and the shadow application
        // records that request. Destroying the controller afterwards does the actual teardown.
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The release comes only after destroy, so the parked thread resumes with the service
        // already gone. join then waits for it to finish before the list is read.
        gate.release.countDown();
        CloudFixture.join(worker);
        // After the stop the page settles at two rows, and the start button replaces the stop
        // button.
        list = rows(pending, 2);
        assertEquals(View.VISIBLE, pending.getView().findViewById(R.id.btnStartDownload).getVisibility());
        assertEquals(View.GONE, pending.getView().findViewById(R.id.btnStopDownload).getVisibility());

        // remove small.txt
        int small = position(list, "small.txt");
        // Clicking a row selects it and starts the fragment's action mode, whose remove action
        // drops the selected row.
        list.performItemClick(list.getAdapter().getView(small, null, list), small, list.getAdapter().getItemId(small));
        ((FragmentMyDownloadsPending) pending).actionMode.getMenu().performIdentifierAction(R.id.remove, 0);
        // Removing small.txt leaves one row.
        rows(pending, 1);

        // start: mid.txt arrives
        pending.getView().findViewById(R.id.btnStartDownload).performClick();
        // runDownloadService runs the service to completion, unlike the controller above, so the
        // remaining file transfers and the list empties.
        DownloadTest.runDownloadService();
        rows(pending, 0);
        assertEquals(View.GONE, pending.getView().findViewById(R.id.btnStartDownload).getVisibility());
        assertEquals("mid", FileUtils.readFileToString(new File(restored, "mid.txt"), StandardCharsets.UTF_8));
        // Exactly one row of the download table matches status=3 at this point.
        assertEquals(1, DownloadTest.downloadCount("status=3"));
    }

    /**
     * Both files still exist where they were backed up and overwrite is off, so both downloads
     * fail. The failed page then removes one and retries the other, which moves to the completed
     * page.
     */
    @Test
    public void failedAndCompletedPagesRetryOpenAndRemove() throws Exception {
        CloudFixture.signInNewAccount();
        File dir = CloudFixture.backUp("Fail", "b.txt", "bravo", "c.txt", "charlie");
        // With original location on, files go back to dir, so the Unused folder is set but never
        // written to.
        restoreTo("Unused", true, false);
        queueAll(dir);
        DownloadTest.runDownloadService();

        // both files are still there and may not be overwritten: the failed page, from the notification
        ActivityMyDownloads downloads = openFromNotification(resultNotification());
        // After a run with failures, the result notification opens page 2, the failed page.
        assertEquals(2, ((ViewPager) downloads.findViewById(R.id.pager)).getCurrentItem());
        FragmentMyDownloadsFailed failed = (FragmentMyDownloadsFailed) page(downloads, 2);
        ListView list = rows(failed, 2);
        View row = list.getAdapter().getView(position(list, "b.txt"), null, list);
        // Each failed row shows the error string for a destination that may not be overwritten.
        assertEquals(downloads.getString(R.string.err_CannotOverwriteDestinationFileDueOptions), text(row, R.id.error));

        // remove c.txt
        list.getAdapter().getView(position(list, "c.txt"), null, list).findViewById(R.id.check).performClick();
        // Ticking a row's check box instead of clicking the row also enters action mode, and
        // remove then drops c.txt.
        failed.actionMode.getMenu().performIdentifierAction(R.id.remove, 0);
        list = rows(failed, 1);

        // retry b.txt once it is out of the way
        new File(dir, "b.txt").delete();
        // With b.txt deleted, the retry can write it back into dir. Clicking the only row selects
        // it, and the download action requeues it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        failed.actionMode.getMenu().performIdentifierAction(R.id.download, 0);
        DownloadTest.runDownloadService();
        rows(failed, 0);
        assertEquals("bravo", FileUtils.readFileToString(new File(dir, "b.txt"), StandardCharsets.UTF_8));

        // the completed page, from the notification: open the file, remove it
        downloads = openFromNotification(resultNotification());
        // After the successful retry, the result notification opens page 1, the completed page.
        assertEquals(1, ((ViewPager) downloads.findViewById(R.id.pager)).getCurrentItem());
        FragmentMyDownloadsCompleted completed = (FragmentMyDownloadsCompleted) page(downloads, 1);
        list = rows(completed, 1);
        // Clicking a completed row views the file with ACTION_VIEW on its file Uri and type
        // text/plain.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent view = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(dir, "b.txt")), view.getData());
        assertEquals("text/plain", view.getType());
        list.getAdapter().getView(0, null, list).findViewById(R.id.check).performClick();
        completed.actionMode.getMenu().performIdentifierAction(R.id.remove, 0);
        rows(completed, 0);
    }

    // ------------------------------------------------------------------------------------------

    /** Restore options as the settings hold them, without asking; returns the recovery folder. */
    static File restoreTo(String folder, boolean originalLocation, boolean overwrite) {
        // Ask-always is off so no dialog interrupts the download. The folder is only stored as a
        // path here and is not created.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        AppSettings.setRecoveryDir(dir.getPath());
        AppSettings.setRecoveryAskAlways(false);
        AppSettings.setRecoveryKeepStructure(false);
        AppSettings.setRecoveryOriginalLocation(originalLocation);
        AppSettings.setRecoveryOverwrite(overwrite);
        return dir;
    }

    /** In My Cloud: every file of a backed-up folder selected and downloaded. */
    static void queueAll(File dir) throws Exception {
        FragmentMyCloud cloud = MyCloudTest.fragment(MyCloudTest.openMyCloud().get());
        MyCloudTest.openFolder(cloud, dir);
        // Clicking the first row of the opened folder starts the action mode that select_all and
        // download then use.
        MyCloudTest.clickRow(cloud, MyCloudTest.rows(cloud).get(0));
        cloud.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        cloud.actionMode.getMenu().performIdentifierAction(R.id.download, 0);
    }

    static Notification resultNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the notification posted under id 2, the one whose tap the tests expect to open
        // the failed or completed page.
        return shadowOf(manager).getNotification(2);
    }

    /** A tap on the notification: the downloads screen, as task root, goes through home, which opens it again. */
    static ActivityMyDownloads openFromNotification(Notification notification) {
        // Robolectric keeps the Intent inside the notification's PendingIntent, and replaying it
        // starts what a tap would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityMyDownloads root = Robolectric.buildActivity(ActivityMyDownloads.class, intent).create().get();
        // As task root, the screen finishes in onCreate and starts home; home's intent is the
        // root's next started activity.
        assertTrue(root.isFinishing());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, shadowOf(root).getNextStartedActivity()).setup().get();
        ActivityController<ActivityMyDownloads> downloads =
                Robolectric.buildActivity(ActivityMyDownloads.class, shadowOf(home).getNextStartedActivity());
        // The second instance is marked as not task root before setup, so it stays open instead of
        // bouncing through home again.
        shadowOf(downloads.get()).setIsTaskRoot(false);
        return downloads.setup().get();
    }

    static ListFragment page(ActivityMyDownloads downloads, int position) {
        ((ViewPager) downloads.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling after the page change lets FragmentPagerAdapter create the page under its
        // android:switcher:<pager id>:<position> tag. The lookup yields null for a position never
        // instantiated.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment) downloads.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The page's list once it shows {@code count} rows (up to 30 s). */
    static ListView rows(ListFragment page, int count) throws InterruptedException {
        // 300 passes of 100 ms give the 30 s limit. Each pass idles the main looper first, so
        // posted loader results and adapter updates are applied before the check.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The view with id 16711683 must be visible as well as the count matching, so an
            // adapter that holds the count before the list is shown does not pass.
            if (page.getView().findViewById(16711683).getVisibility() == View.VISIBLE
                    && page.getListAdapter().getCount() == count) {
                return page.getListView();
            }
            Thread.sleep(100);
        }
        // The failure message names the page class and the last count seen.
        throw new AssertionError(page.getClass().getSimpleName() + ": " + page.getListAdapter().getCount() + " rows, not " + count);
    }

    /** The position of the row named {@code name}. */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter and its name text compared exactly. The first match
            // wins, so a duplicate name gives the lower position.
            if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.name))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static String text(View row, int id) {
        // This throws NullPointerException if the row has no view with that id, and
        // ClassCastException if the view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Holds the download thread at its first progress write (a transferring row with bytes) until released. */
    static final class ProgressGate extends ContentObserver {
        /**
         * Counted down once, at the first matching write; the test awaits it.
         */
        final CountDownLatch reached = new CountDownLatch(1);
        /**
         * Counted down by the test to let the parked thread continue.
         */
        final CountDownLatch release = new CountDownLatch(1);

        ProgressGate() {
            // A null handler makes onChange run on the thread that notified the change, which is
            // what lets the gate block the writing thread.
            super(null);
            // Descendant notifications are included, so changes to single rows under CONTENT_URI
            // also reach the gate.
            RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The gate acts once, and only on the thread named after DownloadService. Writes from
            // the test thread, and every write after the first catch, pass straight through.
            if (reached.getCount() == 0 || !DownloadService.class.getName().equals(Thread.currentThread().getName())) {
                return;
            }
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadContract.CONTENT_URI, null,
                    "status=1 AND downloaded>0", null, null);
            // Changes made before any row has bytes downloaded fall through without tripping the
            // gate.
            boolean transferring = c.getCount() > 0;
            c.close();
            if (transferring) {
                reached.countDown();
                try {
                    // The wait is capped at 60 s, so a test that fails before releasing does not
                    // hold the service thread forever.
                    release.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // This restores the interrupt flag for whoever runs the thread next.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
