/*
 * Static helpers for tests that need files already in the cloud. signInNewAccount clears caches
 * and user data and then signs in a newly created test account. backUp, which must come after it,
 * writes the files, adds their folder to the backup set, asks the app to start an upload, starts
 * by hand the UploadService that Robolectric recorded, and blocks until its worker thread ends.
 * join keeps the main looper running while it waits, so work the thread posts to the main thread
 * still gets done.
 */
package privono.com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import privono.com.SosApplication;
import privono.com.provider.BackupSetContract;
import privono.com.ui.activity.TestAccounts;
import privono.com.util.AppSettings;
import privono.com.util.FileIconCache;

/** Files in the cloud, put there as the app does: a signed-in trial account backs up a folder with its own worker. */
public final class CloudFixture {

    /**
     * Only static helpers, so no instances.
     */
    private CloudFixture() {
    }

    /** A new trial account signed in, on an app as a logout leaves it (the tests of a class share the app's statics). */
    public static void signInNewAccount() throws Exception {
        // Caches and user data are cleared before the sign-in, so nothing left over from an
        // earlier account reaches the new one.
        FileIconCache.clearCaches();
        AppSettings.clearUserData();
        TestAccounts.signIn(TestAccounts.create());
    }

    /** The signed-in user backs up folder {@code name} of external storage, which gets the given name/content pairs. */
    public static File backUp(String name, String... namesAndContents) throws Exception {
        // Storage is marked mounted before the external directory is used and the files are
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // Arguments alternate file name and content: backUp("Docs", "a.txt", "x") writes
        // Docs/a.txt containing x.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            FileUtils.writeStringToFile(new File(dir, namesAndContents[i]), namesAndContents[i + 1], StandardCharsets.UTF_8);
        }
        Application app = RuntimeEnvironment.getApplication();
        ContentValues set = new ContentValues();
        set.put("type", 4);
        set.put("path", dir.getPath());
        app.getContentResolver().insert(BackupSetContract.CONTENT_URI, set);
        // The app only asks for the service. Robolectric records the intent, which the next line
        // takes and then runs.
        SosApplication.startUpload(0);
        Intent start = shadowOf(app).getNextStartedService();
        // Create is called, then one start with flags 0 and start id 1. That start sets off the
        // worker thread kept in uploadThread.
        UploadService service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
        join(UploadService.uploadThread);
        // Every file must be backed up: two name/content pairs mean protectedCount 2.
        assertEquals("files backed up", namesAndContents.length / 2, service.protectedCount);
        return dir;
    }

    /** The download service's running thread (null when none). */
    public static Thread downloadThread() {
        return DownloadService.downloadThread;
    }

    /** Waits up to 60 s for a worker thread, running the main looper meanwhile. */
    public static void join(Thread worker) throws InterruptedException {
        // 600 rounds of at most 100 ms bound the wait at about 60 s. Each round idles the main
        // looper so the tasks the worker posts to it run. A null worker skips the loop.
        for (int i = 0; i < 600 && worker != null && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(100);
        }
        // One more idle runs whatever the thread posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test when the thread is still alive after the limit.
        assertFalse("worker still running", worker != null && worker.isAlive());
    }
}
