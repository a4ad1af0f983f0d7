/*
 * Robolectric tests that drive My Cloud's download action from start to finish. They select
 * backed-up files, answer the restore options screen, pass its result back, then run the download
 * service and check the files on disk. The helpers stand in for the system: they take each
 * activity or service the app asked to start from the shadows, build it with Robolectric and pass
 * results back. Their polling loops idle the main looper, so background loads and posted work can
 * finish.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import privono.com.R;
import privono.com.provider.DownloadContract;
import privono.com.service.CloudFixture;
import privono.com.service.DownloadService;
import privono.com.ui.activity.ActivityDirectorySelector;
import privono.com.ui.activity.ActivityMyCloud;
import privono.com.ui.activity.ActivityRestoreOptions;
import privono.com.util.AppSettings;

/** Download (restore) of files selected in My Cloud, through the restore options and the download service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downloadsSelectedFilesWhereTheRestoreOptionsSay() throws Exception {
        CloudFixture.signInNewAccount();
        File dir = CloudFixture.backUp("Dl", "a.txt", "alpha", "b.txt", "bravo");
        // Created in external storage so that the directory selector lists it after the level-up
        // step below.
        File restored = new File(Environment.getExternalStorageDirectory(), "Restored");
        restored.mkdirs();
        // Ask-always makes Download open the restore options. Keep-structure starts off, so the
        // later click on keep_structure turns it on.
        AppSettings.setRecoveryAskAlways(true);
        AppSettings.setRecoveryKeepStructure(false);
        ActivityMyCloud activity = MyCloudTest.openMyCloud().get();
        FragmentMyCloud cloud = MyCloudTest.fragment(activity);
        MyCloudTest.openFolder(cloud, dir);
        // Clicking a file row starts selection with that file; select_all then adds b.txt.
        MyCloudTest.clickRow(cloud, "a.txt");
        cloud.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);

        // Cancel on the restore options queues nothing
        cloud.actionMode.getMenu().performIdentifierAction(R.id.download, 0);
        ActivityRestoreOptions options = answer(activity);
        options.findViewById(R.id.btn_negative).performClick();
        returnResult(activity, options);
        assertEquals(0, downloadCount());
        // getNextStartedService removes the intent it returns, so a later start found by
        // startDownloadService is the new one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // the folder from the picker, keep structure, don't ask again
        cloud.actionMode.getMenu().performIdentifierAction(R.id.download, 0);
        options = answer(activity);
        options.findViewById(R.id.recovery_dir).performClick();
        // The options screen starts the selector for a result. Its intent is used both to build
        // the selector and to route the selector's result back.
        ShadowActivity.IntentForResult pick = shadowOf(options).getNextStartedActivityForResult();
        ActivityDirectorySelector selector = Robolectric.buildActivity(ActivityDirectorySelector.class, pick.intent).setup().get();
        ListFragment files = (ListFragment) selector.getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
        // Each listing loads in the background, so every navigation step waits on shown before
        // rows are read or clicked.
        shown(files);
        files.getView().findViewById(R.id.level_up).performClick();
        shown(files);
        // After one level up, the listing is external storage, which holds Restored.
        clickFolder(files, "Restored");
        shown(files);
        selector.findViewById(R.id.select_folder).performClick();
        // Passing pick.intent lets the shadow find the pending request and deliver the selector's
        // code and data to the options screen.
        shadowOf(options).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The chosen folder's path is shown as the text of the recovery_dir view.
        assertEquals(restored.getPath(), ((TextView) options.findViewById(R.id.recovery_dir)).getText().toString());
        options.findViewById(R.id.options_toggle).performClick();
        options.findViewById(R.id.keep_structure).performClick();
        options.findViewById(R.id.dont_ask_again).performClick();
        // With dont_ask_again checked, confirming also clears the ask-always setting, as checked
        // below.
        options.findViewById(R.id.btn_positive).performClick();
        returnResult(activity, options);
        assertFalse(AppSettings.isRecoveryAskAlways());
        // A confirmed download ends the action mode, which the fragment shows as a null field.
        assertNull(cloud.actionMode);

        // the service starts and fetches each file
        runDownloadService();
        // Keep-structure output: the restored folder, then the device name, then the backed-up
        // folder's absolute path without its leading slash. For dir /x/Dl, a.txt lands at
        // Restored/<device>/x/Dl/a.txt.
        File target = new File(new File(restored, AppSettings.getDeviceName()), dir.getPath().substring(1));
        assertEquals("alpha", FileUtils.readFileToString(new File(target, "a.txt"), StandardCharsets.UTF_8));
        assertEquals("bravo", FileUtils.readFileToString(new File(target, "b.txt"), StandardCharsets.UTF_8));
        // Each fetched file leaves a row in the download table, and both rows must match the
        // status=2 selection.
        assertEquals(2, downloadCount("status=2"));
    }

    @Test
    public void originalLocationWithOverwriteRestoresTheChangedFile() throws Exception {
        CloudFixture.signInNewAccount();
        File dir = CloudFixture.backUp("Orig", "a.txt", "alpha");
        // Changing the local copy after the backup makes the restore visible: only an overwriting
        // restore puts alpha back.
        FileUtils.writeStringToFile(new File(dir, "a.txt"), "changed", StandardCharsets.UTF_8);
        AppSettings.setRecoveryAskAlways(true);
        // Both options start off, so the clicks below turn original location and overwrite on.
        AppSettings.setRecoveryOriginalLocation(false);
        AppSettings.setRecoveryOverwrite(false);
        ActivityMyCloud activity = MyCloudTest.openMyCloud().get();
        FragmentMyCloud cloud = MyCloudTest.fragment(activity);
        MyCloudTest.openFolder(cloud, dir);
        MyCloudTest.clickRow(cloud, "a.txt");
        cloud.actionMode.getMenu().performIdentifierAction(R.id.download, 0);
        ActivityRestoreOptions options = answer(activity);
        options.findViewById(R.id.options_toggle).performClick();
        options.findViewById(R.id.original_location).performClick();
        options.findViewById(R.id.overwrite).performClick();
        options.findViewById(R.id.btn_positive).performClick();
        returnResult(activity, options);
        runDownloadService();
        // Restored in place over the changed file, the content is the backed-up alpha again.
        assertEquals("alpha", FileUtils.readFileToString(new File(dir, "a.txt"), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------

    /** The restore options screen the activity started for a result. */
    static ActivityRestoreOptions answer(Activity activity) {
        // Takes and removes the newest request for a result; the assertion checks that it targets
        // the restore options screen.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityRestoreOptions.class.getName(), ask.intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's views exist for findViewById.
        return Robolectric.buildActivity(ActivityRestoreOptions.class, ask.intent).setup().get();
    }

    /** Hands the finished screen's result back to the activity that started it. */
    static void returnResult(Activity activity, Activity finished) {
        // Fails unless the screen called finish after its button click.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent is the one its starter sent, which the shadow uses to
        // match the pending request.
        shadowOf(activity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Runs whatever onActivityResult posted to the main thread before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 30 s) for the app to start the download service, then runs it to its end (up to 60 s). */
    static DownloadService runDownloadService() throws InterruptedException {
        DownloadService service = startDownloadService().get();
        // At most 600 rounds of 100 ms, so 60 s. Each round idles the main looper so work the
        // download posts there can run.
        for (int i = 0; i < 600 && DownloadService.isDownloadRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A download still flagged as running fails the test here, instead of letting later checks
        // read half-written files.
        assertFalse("download still running", DownloadService.isDownloadRunning());
        return service;
    }

    /** Waits (up to 30 s) for the app to start the download service and starts it as the system would. */
    static ServiceController<DownloadService> startDownloadService() throws InterruptedException {
        Intent start = null;
        // At most 300 polls of 100 ms. The looper is idled first in each round because the app may
        // start the service from posted work.
        for (int i = 0; i < 300 && start == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (start == null) {
                Thread.sleep(100);
            }
        }
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // create and then startCommand with flags 0 and startId 1 replay the start as the system
        // would, using the captured intent.
        return Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    /**
     * The first element of where, if given, becomes the SQL selection; otherwise every row is
     * counted. For example, downloadCount() counts all rows and downloadCount("status=2") counts
     * only the matching ones.
     */
    static int downloadCount(String... where) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadContract.CONTENT_URI, null,
                where.length > 0 ? where[0] : null, null, null);
        int count = c.getCount();
        // Closing each cursor keeps repeated counts within a test from leaking cursors.
        c.close();
        return count;
    }

    /** Waits (up to 30 s) until a list fragment shows its list. */
    static void shown(ListFragment fragment) throws InterruptedException {
        // The view with this id is looked up once; the loop then re-reads its visibility up to 300
        // times, 100 ms apart.
        View list = fragment.getView().findViewById(16711683);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("list still loading");
    }

    static void clickFolder(ListFragment files, String name) {
        ListView list = files.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are cursors; column 1 is compared with the name, and the first match is clicked
            // with its position as the id.
            if (name.equals(((Cursor) list.getAdapter().getItem(i)).getString(1))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
