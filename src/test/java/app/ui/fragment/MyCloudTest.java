/*
 * Robolectric tests for My Cloud over folders a fixture backs up. They cover browsing by row,
 * level-up, breadcrumb and back; the folder cache and refresh; error text; sorting;
 * multi-selection; and the empty screen's PC-backup link. One test instead calls DateMarshal from
 * several threads at once. The static helpers, which the download and favourites tests also use,
 * navigate by row name, wait for loads by idling the main looper and polling the list's
 * visibility, and read row names from freshly built row views.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.service.CloudFixture;
import privono.com.ui.activity.ActivityAlert;
import privono.com.ui.activity.ActivityHome;
import privono.com.ui.activity.ActivityMyCloud;
import privono.com.ui.dialog.FragmentDialogSort;
import privono.com.ui.widget.ClickableURLSpan;
import privono.com.util.AppSettings;
import privono.com.util.FeatureFlags;
import privono.com.ws.DateMarshal;

/** My Cloud on files a backup put in the cloud: browsing, sorting, selecting. */
@RunWith(RobolectricTestRunner.class)
public class MyCloudTest {

    @Test
    public void browsesSystemsFoldersAndFiles() throws Exception {
        CloudFixture.signInNewAccount();
        File dir = CloudFixture.backUp("Docs", "a.txt", "alpha");
        ActivityController<ActivityMyCloud> controller = openMyCloud();
        FragmentMyCloud cloud = fragment(controller.get());
        String system = AppSettings.getDeviceName();
        // At the root the only row is this device's system name, and level-up is hidden.
        assertEquals(list(system), rows(cloud));
        assertEquals(View.GONE, cloud.getView().findViewById(R.id.level_up).getVisibility());

        // by row, from the system down to the backed-up folder
        openFolder(cloud, dir);
        assertEquals(list("a.txt"), rows(cloud));

        // level-up, breadcrumb, back
        cloud.getView().findViewById(R.id.level_up).performClick();
        waitLoaded(cloud);
        // One level up from the backed-up folder lists only Docs.
        assertEquals(list("Docs"), rows(cloud));
        // Breadcrumb entry 1 is the system level, whose only row is the my_files folder.
        cloud.folderSpinner.setSelection(1);
        waitLoaded(cloud);
        assertEquals(list(cloud.getString(R.string.my_files)), rows(cloud));
        // Back from the system level returns to the root.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitLoaded(cloud);
        assertEquals(list(system), rows(cloud));

        // a folder is read from the list cache until refreshed
        CloudFixture.backUp("Docs", "b.txt", "bravo");
        openFolder(cloud, dir);
        assertEquals(list("a.txt"), rows(cloud));
        // The refresh menu item reloads the folder and shows both files.
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        waitLoaded(cloud);
        assertEquals(list("a.txt", "b.txt"), rows(cloud));

        // an error is the list's message
        controller.pause().newIntent(new Intent(controller.get(), ActivityMyCloud.class).putExtra("PATH", system + "|NoSuchFolder")).resume();
        waitLoaded(cloud);
        assertEquals(list(), rows(cloud));
        // No rows remain, and the empty view shows the err_InvalidFolderPath text.
        assertEquals(cloud.getString(R.string.err_InvalidFolderPath), emptyText(cloud));
    }

    @Test
    public void backupDatesReadRightOnParallelCalls() throws Exception {
        // One marshal is shared by four threads over 2000 dates. Each task parses with its own
        // parser and formats with its own SimpleDateFormat, so only readInstance is shared.
        final DateMarshal marshal = new DateMarshal();
        ExecutorService calls = Executors.newFixedThreadPool(4);
        List<Future<String>> read = new ArrayList<>();
        for (int i = 0; i < 2000; i++) {
            // Every field stays in range, and days 1 to 28 fit every month. For i = 1234 the text
            // is 2034-11-03T10:34:34.234.
            final String sent = String.format("20%02d-%02d-%02dT%02d:%02d:%02d.%03d", i % 100, 1 + i % 12, 1 + i % 28, i % 24, i % 60, i % 60, i % 1000);
            read.add(calls.submit(() -> {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader("<BackupDate>" + sent + "</BackupDate>"));
                parser.nextTag();
                Date date = (Date) marshal.readInstance(parser, null, "BackupDate", null);
                // Formatting back with the same pattern must reproduce the sent text exactly, so
                // any mix-up between concurrent reads shows as a mismatch.
                return sent + " " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date);
            }));
        }
        for (Future<String> r : read) {
            // Neither part contains a space, so split yields exactly the sent text and the read
            // text.
            String[] sentAndRead = r.get().split(" ");
            assertEquals(sentAndRead[0], sentAndRead[1]);
        }
        calls.shutdown();
    }

    @Test
    public void sortsByNameSizeDateAndExtension() throws Exception {
        CloudFixture.signInNewAccount();
        // Sizes are 5, 1 and 30 bytes, and the backups are one second apart, so a.zip is oldest
        // and b.doc newest. Names, sizes, dates and extensions (zip, txt, doc) each give a
        // distinct order.
        File dir = CloudFixture.backUp("Sort", "a.zip", "12345");
        nextSecond();
        CloudFixture.backUp("Sort", "c.txt", "1");
        nextSecond();
        CloudFixture.backUp("Sort", "b.doc", "123456789012345678901234567890");
        ActivityController<ActivityMyCloud> controller = openMyCloud();
        FragmentMyCloud cloud = fragment(controller.get());
        openFolder(cloud, dir);
        // The default order is by name, ascending.
        assertEquals(list("a.zip", "b.doc", "c.txt"), rows(cloud));
        // Field 1 sorts by size: 1, 5, then 30 bytes.
        sort(controller.get(), 1, true);
        assertEquals(list("c.txt", "a.zip", "b.doc"), rows(cloud));
        sort(controller.get(), 1, false);
        assertEquals(list("b.doc", "a.zip", "c.txt"), rows(cloud));
        // Field 2 sorts by date; a.zip, c.txt, b.doc is the backup order.
        sort(controller.get(), 2, true);
        assertEquals(list("a.zip", "c.txt", "b.doc"), rows(cloud));
        sort(controller.get(), 2, false);
        assertEquals(list("b.doc", "c.txt", "a.zip"), rows(cloud));
        // Field 3 sorts by extension: doc, txt, zip.
        sort(controller.get(), 3, true);
        assertEquals(list("b.doc", "c.txt", "a.zip"), rows(cloud));
        sort(controller.get(), 3, false);
        assertEquals(list("a.zip", "c.txt", "b.doc"), rows(cloud));
        // Field 0 descending is name order reversed.
        sort(controller.get(), 0, false);
        assertEquals(list("c.txt", "b.doc", "a.zip"), rows(cloud));
    }

    @Test
    public void selectsFilesByRowCheckBoxAndMenu() throws Exception {
        CloudFixture.signInNewAccount();
        File dir = CloudFixture.backUp("Select", "a.txt", "a", "b.txt", "b", "c.txt", "c");
        FragmentMyCloud cloud = fragment(openMyCloud().get());
        openFolder(cloud, dir);
        // Clicking a file row starts the action mode with that file selected, and the subtitle
        // shows the count.
        clickRow(cloud, "a.txt");
        assertEquals(cloud.getString(R.string.selected_colon_n, 1), cloud.actionMode.getSubtitle());
        ListView listView = cloud.getListView();
        // Row 1 is b.txt, selected through its check box rather than a row click.
        View row = listView.getAdapter().getView(1, null, listView);
        row.findViewById(R.id.check).performClick();
        assertEquals(cloud.getString(R.string.selected_colon_n, 2), cloud.actionMode.getSubtitle());
        // A newly built row view reads the selection from the fragment, so it comes back checked.
        assertTrue(((CheckBox) listView.getAdapter().getView(1, null, listView).findViewById(R.id.check)).isChecked());
        cloud.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals(cloud.getString(R.string.selected_colon_n, 3), cloud.actionMode.getSubtitle());
        cloud.actionMode.getMenu().performIdentifierAction(R.id.select_none, 0);
        // Select none ends the action mode and empties selectedFiles.
        assertNull(cloud.actionMode);
        assertTrue(cloud.selectedFiles.isEmpty());
    }

    @Test
    public void emptyCloudsPcBackupLinkMailsTheLink() throws Exception {
        FeatureFlags.enableCache = false; // the switch that shows the link
        try {
            CloudFixture.signInNewAccount();
            ActivityController<ActivityMyCloud> controller = openMyCloud();
            TextView empty = (TextView) fragment(controller.get()).getView().findViewById(16711681);
            Spanned text = (Spanned) empty.getText();
            // Span index 1, the second ClickableURLSpan in the empty text, is clicked directly,
            // which runs its listener.
            text.getSpans(0, text.length(), ClickableURLSpan.class)[1].onClick(empty);
            assertFalse(controller.get().isFinishing());
            ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
            // The link opens an ActivityAlert for a result with request code 3, and My Cloud stays
            // open.
            assertEquals(3, request.requestCode);
            ActivityAlert alert = Robolectric.buildActivity(ActivityAlert.class, request.intent).setup().get();
            alert.findViewById(R.id.btn_positive).performClick();
            // Passing the alert's positive result back triggers the request, and success is shown
            // as a toast.
            shadowOf(controller.get()).receiveResult(request.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
            assertEquals(controller.get().getString(R.string.pcbackup_success), ShadowToast.getTextOfLatestToast());
            final String to = "To: " + SosApplication.getUser().userName;
            // The mail arrives in the background, so the stub server's mail folder is polled for
            // up to 30 s.
            for (int i = 0; i < 300 && !mailed(to); i++) {
                Thread.sleep(100);
            }
            assertTrue(mailed(to));
        } finally {
            // Restoring the static flag keeps later tests in the same process on the default path.
            FeatureFlags.enableCache = true;
        }
    }

    // ------------------------------------------------------------------------------------------

    private static boolean mailed(String to) throws Exception {
        // listFiles gives null while the folder does not exist; the loop guard then returns false.
        File[] mails = new File("target/stub-server/state/mail").listFiles();
        for (int i = 0; mails != null && i < mails.length; i++) {
            if (FileUtils.readFileToString(mails[i], StandardCharsets.UTF_8).contains(to)) {
                return true;
            }
        }
        return false;
    }

    /** From the root, by row down to a backed-up folder of external storage. */
    static void openFolder(FragmentMyCloud cloud, File dir) throws InterruptedException {
        clickRow(cloud, AppSettings.getDeviceName());
        clickRow(cloud, cloud.getString(R.string.my_files));
        // substring(1) drops the leading slash so that split does not yield an empty first part;
        // /a/Docs gives a, then Docs.
        for (String part : dir.getPath().substring(1).split("/")) {
            clickRow(cloud, part);
        }
    }

    /** Menu Sort, a field of the dialog, then its Ascending or Descending button. */
    static void sort(ActivityMyCloud activity, int field, boolean ascending) {
        // The dialog's list positions are the fields (0 name, 1 size, 2 date, 3 extension, as the
        // sort test shows). The positive button sorts ascending and the negative one descending.
        shadowOf(activity).clickMenuItem(R.id.sort);
        // Idling lets the dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sort = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentDialogSort.TAG);
        AlertDialog dialog = (AlertDialog) sort.getDialog();
        ListView fields = dialog.getListView();
        fields.performItemClick(fields.getAdapter().getView(field, null, fields), field, field);
        dialog.getButton(ascending ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the wall clock's next second (backup dates have whole seconds). */
    static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        // Sleeps in 20 ms steps until the epoch second changes, so the next backup gets a later
        // whole-second date.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }

    /** Signed in, from the home dashboard's My Cloud button. */
    static ActivityController<ActivityMyCloud> openMyCloud() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.home_btn_my_cloud).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup runs create, start and resume. The controller is returned so tests can pause, send
        // new intents and resume.
        ActivityController<ActivityMyCloud> controller = Robolectric.buildActivity(ActivityMyCloud.class, intent).setup();
        // Waits for the first listing, the root.
        waitLoaded(fragment(controller.get()));
        return controller;
    }

    static FragmentMyCloud fragment(ActivityMyCloud activity) {
        return (FragmentMyCloud) activity.getSupportFragmentManager().findFragmentByTag(FragmentMyCloud.TAG);
    }

    /** Waits (up to 60 s) until the list is shown again after a load. */
    static void waitLoaded(FragmentMyCloud cloud) throws InterruptedException {
        View list = cloud.getView().findViewById(16711683);
        // At most 600 rounds of 100 ms. Each round idles the main looper so posted load results
        // arrive, then checks whether the view with this id is visible.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("My Cloud still loading " + cloud.path);
    }

    /** The names the rows show. */
    static List<String> rows(FragmentMyCloud cloud) {
        ListView listView = cloud.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so the names come from the
            // adapter's data, not from recycled views.
            View row = listView.getAdapter().getView(i, null, listView);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static void clickRow(FragmentMyCloud cloud, String name) throws InterruptedException {
        // indexOf finds the first row with that name; the failure message lists the rows, the
        // empty text and the current path.
        int position = rows(cloud).indexOf(name);
        assertTrue(name + " in " + rows(cloud) + " " + emptyText(cloud) + " at " + cloud.path, position >= 0);
        ListView listView = cloud.getListView();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        // Waiting after every click covers both clicks that open a folder and clicks that only
        // select; if the list never hid, this returns at once.
        waitLoaded(cloud);
    }

    static String emptyText(FragmentMyCloud cloud) {
        // Reads the text of the view with this id, which tests compare with error strings.
        return ((TextView) cloud.getView().findViewById(16711681)).getText().toString();
    }

    /**
     * Builds a list so that assertEquals compares it with rows by content; list() with no
     * arguments is the empty expectation.
     */
    static List<String> list(String... items) {
        List<String> result = new ArrayList<>();
        for (String item : items) {
            result.add(item);
        }
        return result;
    }
}
