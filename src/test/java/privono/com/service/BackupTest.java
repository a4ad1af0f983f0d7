/*
 * Robolectric tests of backups started from ActivityProtect. Each test writes files to external
 * storage, registers them through the fake MediaStore or the backup set, clicks the start button,
 * and then has ProtectScreen run the UploadService the click started, whose worker thread does the
 * uploading. Outcomes are read back from several places: the session summary string, rows of the
 * protected and to_protect tables, cloud listings, the server log, notifications 3 (progress) and
 * 4 (result), and the views of the protect screen. A test can check its session only after the
 * service has run.
 */
package privono.com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Random;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.provider.BackupSetContract;
import privono.com.provider.ProtectedContract;
import privono.com.provider.ToProtectContract;
import privono.com.ui.activity.ActivityProtect;
import privono.com.ui.activity.FakeMediaStore;
import privono.com.ui.activity.ProtectScreen;
import privono.com.util.AppSettings;

/** Backups from the protect screen: UploadService running BackupRunnable against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * JUnit builds a new instance for each test, so these fields always belong to the current
     * test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void backupUploadsTheChosenFilesThenOnlyWhatChanged() throws Exception {
        File ext = ProtectScreen.externalStorage();
        FakeMediaStore.register();
        // 300 << 10 is 307,200 bytes. That is the size the cloud listing must show for p.jpg after
        // the upload.
        File photo = FakeMediaStore.add(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(ext, "DCIM/p.jpg"), 300 << 10, 0);
        File doc = new File(ext, "Docs/a.txt");
        FileUtils.writeStringToFile(doc, "first version");
        // Lies one folder below a.txt, so choosing Docs must also take in subfolders.
        File deep = new File(ext, "Docs/sub/deep.bin"); // a deeper folder beside a.txt
        FileUtils.writeStringToFile(deep, "deeper");
        // 5 << 10 is 5,120 random bytes written as the APK. After the backup, the same size is
        // expected for Maps.apk.
        installApp("com.example.maps", "Maps", 5 << 10);
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        // All four type boxes are cleared and no folder is chosen yet, so the first click has
        // nothing to back up.
        ProtectScreen.tickTypes(protect, false, false, false, false);

        protect.findViewById(R.id.btnStartUpload).performClick();
        // With nothing selected, the click only shows a toast and starts no service.
        assertEquals(protect.getString(R.string.protect_nothing_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The first and last boxes are ticked. The session below protects p.jpg and two apps,
        // beside the chosen folder's files.
        ProtectScreen.tickTypes(protect, true, false, false, true);
        choose(doc.getParentFile());
        // The count of the chosen folder appears later, so it is polled. 2 means both a.txt and
        // sub/deep.bin were counted.
        ProtectScreen.waitUntil("the chosen folder", () -> "2".equals(text(protect, R.id.my_files_count)));
        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();
        String device = AppSettings.getDeviceName();
        // p.jpg, a.txt, deep.bin, Maps and the app itself
        assertEquals("status=2 protected=5 failed=0 unchanged=0 left=0", ProtectScreen.session());
        assertEquals(5, count(ProtectedContract.CONTENT_URI));
        // Each file is listed under the cloud path of its own parent folder, so the folder
        // structure is kept. The sizes are in bytes: 307,200 for the photo, 13 for "first version"
        // and 6 for "deeper".
        assertEquals((Long) (long) (300 << 10), ProtectScreen.cloudFiles(device, ProtectScreen.cloudPath(photo.getParentFile())).get("p.jpg"));
        assertEquals((Long) 13L, ProtectScreen.cloudFiles(device, ProtectScreen.cloudPath(doc.getParentFile())).get("a.txt"));
        assertEquals((Long) 6L, ProtectScreen.cloudFiles(device, ProtectScreen.cloudPath(deep.getParentFile())).get("deep.bin"));
        // The app goes to its own cloud folder rather than under the cache folder its APK was read
        // from, and it is named by its label plus .apk.
        assertEquals((Long) (long) (5 << 10), ProtectScreen.cloudFiles(device, "\\\\{APPS}").get("Maps.apk"));
        String log = new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), StandardCharsets.UTF_8);
        // The server log shows the upload was a POST over https to the signed-in user's backup
        // server.
        assertTrue(log.contains("https POST " + SosApplication.getUser().backupServerName + "/ResTransferServer/Upload.aspx")); // the https setting

        // Notification 3 is the progress one. Starting its content intent opens the protect
        // screen, which shows the 5 protected items.
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        ActivityProtect opened = ProtectScreen.start(shadowOf(progress.contentIntent).getSavedIntent()).get();
        assertEquals("5", text(opened, R.id.protected_value));

        // "the second version" is 18 bytes, so only a.txt has changed. The other four compare as
        // unchanged, and only a.txt is uploaded again.
        FileUtils.writeStringToFile(doc, "the second version");
        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();
        assertEquals("status=2 protected=1 failed=0 unchanged=4 left=0", ProtectScreen.session());
        assertEquals((Long) 18L, ProtectScreen.cloudFiles(device, ProtectScreen.cloudPath(doc.getParentFile())).get("a.txt"));
    }

    @Test
    public void expiredAccountStopsTheBackupWithItsMessage() throws Exception {
        File doc = new File(ProtectScreen.externalStorage(), "Docs/a.txt");
        FileUtils.writeStringToFile(doc, "never sent");
        // The folder is chosen before the screen opens, so the screen starts with one item to back
        // up.
        choose(doc.getParentFile());
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        ProtectScreen.tickTypes(protect, false, false, false, false);
        // The trial runs out after sign-in.
        Path account = Paths.get("target/stub-server/state/accounts", SosApplication.getUser().userName + ".properties");
        String props = new String(Files.readAllBytes(account), StandardCharsets.UTF_8);
        Files.write(account, props.replaceAll("SignupDate=.*", "SignupDate=" + LocalDateTime.now().minusDays(400).withNano(0))
                .getBytes(StandardCharsets.UTF_8));

        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();
        // The run stops with status 3: nothing is protected, and the one file is counted as left.
        assertEquals("status=3 protected=0 failed=0 unchanged=0 left=1", ProtectScreen.session());
        assertEquals(0, count(ProtectedContract.CONTENT_URI));
        // Notification 4 holds the final result, and its text is the expired-account message.
        Notification result = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        assertEquals(app.getString(R.string.err_AccountIsExpired), String.valueOf(shadowOf(result).getContentText()));
    }

    @Test
    public void sameSizeShiftedByWholeHalfHoursCountsAsUnchanged() throws Exception {
        File docs = new File(ProtectScreen.externalStorage(), "Docs");
        File shifted = new File(docs, "hour.txt");
        File touched = new File(docs, "minutes.txt");
        // Both files get the same content, so their sizes match and only the change of date can
        // tell them apart on the second run.
        FileUtils.writeStringToFile(shifted, "same size");
        FileUtils.writeStringToFile(touched, "same size");
        choose(docs);
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        ProtectScreen.tickTypes(protect, false, false, false, false);
        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();
        assertEquals("status=2 protected=2 failed=0 unchanged=0 left=0", ProtectScreen.session());

        // A time zone or daylight-saving shift moves the date by whole half hours: not a change.
        assertTrue(shifted.setLastModified(shifted.lastModified() + 60 * 60 * 1000));
        // 60 minutes is two whole half hours, so hour.txt stays unchanged. 45 minutes is not a
        // multiple of 30, so minutes.txt is sent again, giving protected=1 and unchanged=1.
        assertTrue(touched.setLastModified(touched.lastModified() + 45 * 60 * 1000));
        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();
        assertEquals("status=2 protected=1 failed=0 unchanged=1 left=0", ProtectScreen.session());
    }

    @Test
    public void infoViewShowsTheLastSessionAndTheFailedItems() throws Exception {
        File ext = ProtectScreen.externalStorage();
        FakeMediaStore.register();
        // 10 << 10 is 10,240 bytes. This photo uploads normally and is the one item backed up.
        FakeMediaStore.add(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(ext, "DCIM/p.jpg"), 10 << 10, 0);
        File gone = FakeMediaStore.add(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(ext, "DCIM/q.jpg"), 20 << 10, 0);
        assertTrue(gone.delete()); // still listed by MediaStore, but can't be read
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        // Only the first box is ticked, which picks up the two MediaStore images.
        ProtectScreen.tickTypes(protect, true, false, false, false);
        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();

        // The result notification counts one item backed up and one failed. Its content intent
        // reopens the protect screen on that session.
        Notification result = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        assertEquals("1 backed up; 1 failed", String.valueOf(shadowOf(result).getContentText()));
        final ActivityProtect opened = ProtectScreen.start(shadowOf(result.contentIntent).getSavedIntent()).get();
        // The list in placeholder_info holds the failed items. Both it and the counts load after
        // the screen opens, so the test polls for them.
        final ListFragment info = (ListFragment) opened.getSupportFragmentManager().findFragmentById(R.id.placeholder_info);
        ProtectScreen.waitUntil("the summary", () -> "1".equals(text(opened, R.id.protected_value)) && info.getListAdapter().getCount() == 1);
        assertTrue(text(opened, R.id.upload_summary_info).startsWith("Backup finished successfully on "));
        assertEquals("1 0 0", text(opened, R.id.failed_value) + " " + text(opened, R.id.unchanged_value) + " " + text(opened, R.id.left_value));
        assertTrue(opened.findViewById(R.id.upload_summary_failed).isShown());
        // getView with no view to reuse builds row 0 fresh. The row for the unreadable q.jpg shows
        // its name and the file-not-found message.
        View failed = info.getListAdapter().getView(0, null, info.getListView());
        assertEquals("q.jpg", text(failed, R.id.title));
        assertEquals(opened.getString(R.string.err_FileNotFound), text(failed, R.id.error));
    }

    @Test
    public void stopEndsARunningBackupAsCancelled() throws Exception {
        File ext = ProtectScreen.externalStorage();
        // 32 << 20 is 33,554,432 bytes. The file is big enough that the upload is still running
        // when the network is cut.
        FileUtils.writeByteArrayToFile(new File(ext, "Docs/big.bin"), random(32 << 20));
        choose(new File(ext, "Docs"));
        final ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        ProtectScreen.tickTypes(protect, false, false, false, false);
        protect.findViewById(R.id.btnStartUpload).performClick();
        // Unlike runStartedService, this returns the controller while the worker is still running,
        // so the test can act in the middle of the backup. The thread is kept here so its end can
        // be awaited after the service is destroyed.
        ServiceController<UploadService> service = ProtectScreen.startService();
        final Thread backup = UploadService.uploadThread;
        // Waits until big.bin's to_protect row is in status 0 with uploaded above zero, so part of
        // it has been sent.
        ProtectScreen.waitUntil("the upload under way", () -> uploading("uploaded>0") == 1);
        // The network goes away mid-upload: the backup waits for it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting the connectivity change makes the backup
        // pause. The session then shows status 4.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProtectScreen.waitUntil("the wait for the network", () -> ProtectScreen.session().startsWith("status=4 "));

        ProtectScreen.waitUntil("the item being uploaded", () -> protect.findViewById(R.id.upload_progress).isShown()
                && "big.bin".equals(text(protect, R.id.title)));
        // Changing a type box while a backup runs shows the warning view.
        protect.findViewById(R.id.my_images_check).performClick();
        assertTrue(protect.findViewById(R.id.warning).isShown());

        // The stop button asks for UploadService to be stopped. Robolectric only records that
        // request, so the test destroys the service itself to run its onDestroy.
        protect.findViewById(R.id.btnStopUpload).performClick();
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        ProtectScreen.waitUntil("the end of the backup", () -> !backup.isAlive());
        // The worker ends with the session in status 5, and the summary shows the
        // cancelled-by-user text.
        assertTrue(ProtectScreen.session().startsWith("status=5 "));
        ProtectScreen.waitUntil("the summary", () -> protect.findViewById(R.id.upload_summary).isShown());
        assertEquals(protect.getString(R.string.backup_cancelled_by_user), text(protect, R.id.upload_summary_info));
    }

    /** Rows of to_protect being uploaded (status 0) that also match the condition. */
    private int uploading(String condition) {
        // The condition is appended to the selection as raw SQL, so callers pass a fixed fragment
        // such as "uploaded>0". The cursor is closed even when getCount throws.
        Cursor c = resolver.query(ToProtectContract.CONTENT_URI, new String[] {"_id"}, "status=0 AND " + condition, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** An installed app as the package manager lists it, with its APK file. */
    private void installApp(String packageName, String label, int size) throws Exception {
        // The APK is size random bytes in the cache folder. Its label, Maps, becomes the name of
        // the uploaded file.
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        FileUtils.writeByteArrayToFile(apk, random(size));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // The shadow package manager lists the package from now on, so the backup finds it like
        // any installed app.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Adds a folder to the backup set as a type 4 row with the folder's path, the same form
     * CloudFixture.backUp uses.
     */
    private void choose(File path) {
        ContentValues values = new ContentValues();
        values.put("type", 4);
        values.put("path", path.getPath());
        resolver.insert(BackupSetContract.CONTENT_URI, values);
    }

    private int count(android.net.Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so a given size always gives the same bytes, and
        // a run can be repeated exactly.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static String text(ActivityProtect protect, int id) {
        // The text is turned into a String so assertEquals compares its content; the next overload
        // does the same for a list row.
        return String.valueOf(((TextView) protect.findViewById(id)).getText());
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
