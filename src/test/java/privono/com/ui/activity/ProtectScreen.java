/*
 * Static helpers shared by the protect and schedule tests, meant to be called in order: mount
 * storage, sign in and open home, open or start ActivityProtect, set its type boxes, then start
 * UploadService from the start request it recorded, and wait for it to finish. Waiting is done by
 * turning the main looper in short steps while real time passes, because the service's work runs
 * on other threads. session and cloudFiles read the results back: session from the local
 * backup-session provider, cloudFiles from the service through ClientServiceClient with the
 * signed-in user's credentials.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import lannolix.clientservice.FileInfo;
import lannolix.clientservice.GetAccountFilesAndFoldersRequest;
import lannolix.clientservice.SortDirection;
import lannolix.clientservice.SortField;
import privono.com.R;
import privono.com.SosApplication;
import privono.com.model.User;
import privono.com.provider.BackupSessionContract;
import privono.com.service.UploadService;
import privono.com.ws.ClientServiceClient;

/** Opens the protect screen for the tests as a user does, and waits for background work. */
public final class ProtectScreen {

    private ProtectScreen() {
    }

    /** Mounts "external storage" (a temp folder under Robolectric) and returns its root. */
    public static File externalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStorageDirectory();
        // The result of mkdirs is ignored because the folder may already exist from an earlier
        // call.
        dir.mkdirs();
        return dir;
    }

    /** Signs in a new trial account and opens the home dashboard. */
    public static ActivityHome home() throws Exception {
        TestAccounts.signIn(TestAccounts.create());
        return Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /** From the home dashboard: the protect button, then the activity it starts. */
    public static ActivityController<ActivityProtect> open(ActivityHome home) throws Exception {
        home.findViewById(R.id.home_btn_protect).performClick();
        // The button's own intent is used, so the protect screen gets the same extras the
        // dashboard sends.
        return start(shadowOf(home).getNextStartedActivity());
    }

    /** Starts ActivityProtect with the intent that something (a button, a notification) sends. */
    public static ActivityController<ActivityProtect> start(Intent intent) throws Exception {
        ActivityController<ActivityProtect> c = Robolectric.buildActivity(ActivityProtect.class, intent);
        // Set before setup, so lifecycle code that checks isTaskRoot already sees false, as for a
        // screen started from another one.
        shadowOf(c.get()).setIsTaskRoot(false);
        c.setup();
        // setup has run create, start and resume; idling lets the work those steps posted run
        // before the caller reads the screen.
        idle();
        return c;
    }

    /**
     * Ticks or unticks the protect screen's type boxes (images, video, music, apps) by tapping them as needed. A
     * first visit ticks all four, but the flag for it lives in settings that outlast a test.
     */
    public static void tickTypes(ActivityProtect protect, boolean images, boolean video, boolean music, boolean apps) {
        boolean[] want = {images, video, music, apps};
        int[] ids = {R.id.my_images_check, R.id.my_video_check, R.id.my_music_check, R.id.my_apps_check};
        // The two arrays share one order, and a tap toggles a box, so only the boxes that differ
        // are tapped; for example, with all four ticked and all four wanted off, there are four
        // taps.
        for (int i = 0; i < ids.length; i++) {
            if (((CheckBox) protect.findViewById(ids[i])).isChecked() != want[i]) {
                protect.findViewById(ids[i]).performClick();
            }
        }
    }

    /** Creates and starts UploadService as Android would for the start request the app (or an alarm) sent. */
    public static ServiceController<UploadService> startService() {
        // The shadow application records the start request without running anything; the assertion
        // fails if the next start is for another service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
        // The service is built with that same intent, so its extras reach onStartCommand.
        return Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
    }

    /** startService, then waits until its backup (if it starts one) ends. */
    public static void runStartedService() throws Exception {
        startService();
        // If the service starts no backup, isUploading is already false and the wait ends at the
        // first check.
        waitUntil("the backup", () -> !UploadService.isUploading());
    }

    /** The last backup session: its status and counts. */
    public static String session() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BackupSessionContract.CONTENT_URI, null, null, null, null);
        try {
            // The first row the query returns is read; the assertion fails if there is no session
            // at all.
            assertTrue(c.moveToFirst());
            StringBuilder sb = new StringBuilder();
            for (String column : new String[] {"status", "protected", "failed", "unchanged", "left"}) {
                // Each column is read by name as a long and the pairs are joined with single
                // spaces, giving text such as "status=2 protected=1 failed=0 unchanged=0 left=0",
                // which tests compare whole.
                sb.append(sb.length() == 0 ? "" : " ").append(column).append('=').append(c.getLong(c.getColumnIndex(column)));
            }
            return sb.toString();
        } finally {
            c.close();
        }
    }

    /** The service's folder for a local folder: "\\\\{ROOT}\\..." */
    public static String cloudPath(File folder) {
        // Slashes become backslashes after the two leading backslashes and {ROOT}, so a folder
        // "/tmp/ext/Docs" gives \\{ROOT}\tmp\ext\Docs.
        return "\\\\{ROOT}" + folder.getPath().replace('/', '\\');
    }

    /** Name to size of the files the service holds under the system (device name) in the cloud folder, read through the app's ClientService. */
    public static Map<String, Long> cloudFiles(String system, String path) throws Exception {
        User user = SosApplication.getUser();
        GetAccountFilesAndFoldersRequest request = new GetAccountFilesAndFoldersRequest();
        request.userName = user.userName;
        request.password = user.password;
        request.serverName = user.backupServerName;
        request.systemName = system;
        request.path = path;
        request.sortField = SortField.Name;
        request.sortDirection = SortDirection.Ascending;
        request.startIndex = 0;
        // Only the first page is read: up to 100 entries, sorted by name, from index 0.
        request.pageSize = 100;
        Map<String, Long> files = new HashMap<>();
        for (Object item : new ClientServiceClient(0).getAccountFilesAndFolders(request).items) {
            // Each item is cast to FileInfo; the map is keyed by name, so a later item with the
            // same name replaces an earlier one.
            files.put(((FileInfo) item).name, ((FileInfo) item).fileSize);
        }
        return files;
    }

    public static void idle() {
        // idleFor also advances the looper's clock by 100 ms, so delayed posts that fall due
        // within that time run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (and lets background threads work) until done holds; at most 30 s. */
    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            // The check comes after idling, so that main-thread callbacks from the background work
            // have run; the deadline is checked after it, so a success on the last round still
            // counts.
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The short real sleep gives the other threads time to make progress between rounds.
            Thread.sleep(20);
        }
    }
}
