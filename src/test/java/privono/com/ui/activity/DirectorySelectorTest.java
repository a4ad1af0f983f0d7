/*
 * Drives the folder picker through its list view: browse into folders, go back up, create a folder
 * and select one. The helpers are static, so other tests can choose a folder through pick. Every
 * step that changes the current folder reloads the list asynchronously, so each one is followed by
 * waitLoaded. waitLoaded treats the Select button being enabled again as the sign that loading has
 * finished. names reads column 1 of each cursor row as the name that is shown.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import privono.com.R;
import privono.com.util.AppSettings;

/** The folder picker: browse, go up with back, make a new folder, select one. */
@RunWith(RobolectricTestRunner.class)
public class DirectorySelectorTest {

    private File downloads;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test expects a fresh download directory. mkdirs returns false for folders that
        // already exist, so leftovers fail the set-up.
        downloads = AppSettings.getDownloadDir();
        // Making Photos/2013 also creates Photos, so the directory starts with exactly two
        // folders: Photos and Music.
        assertTrue(new File(downloads, "Photos/2013").mkdirs());
        assertTrue(new File(downloads, "Music").mkdirs());
    }

    /** Opens the picker for this request, goes into the named folder and taps Select; returns the result. */
    static Intent pick(Intent request, String folder) {
        // Returns the result intent. Callers read the chosen path from its extras.
        ActivityDirectorySelector selector = start(request);
        open(selector, folder);
        selector.findViewById(R.id.select_folder).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        return shadowOf(selector).getResultIntent();
    }

    static ActivityDirectorySelector start(Intent request) {
        ActivityDirectorySelector selector = Robolectric.buildActivity(ActivityDirectorySelector.class, request).setup().get();
        waitLoaded(selector);
        return selector;
    }

    /** The list is loaded once the buttons are enabled again (FragmentMyFilesList.onLoadFinished). */
    static void waitLoaded(ActivityDirectorySelector selector) {
        Button select = (Button) selector.findViewById(R.id.select_folder);
        // Polls for at most 30 seconds: idle the main looper, check the button, then sleep 20 ms
        // before the next round.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (select.isEnabled()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the wait continue.
                throw new AssertionError(e);
            }
        }
        fail("folder list not loaded");
    }

    static List<String> names(ActivityDirectorySelector selector) {
        ListView list = (ListView) selector.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Column 1 of the adapter's cursor row holds the folder's name.
            names.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
        }
        return names;
    }

    static void open(ActivityDirectorySelector selector, String folder) {
        ListView list = (ListView) selector.findViewById(android.R.id.list);
        int position = names(selector).indexOf(folder);
        // If the folder is absent, the failure message lists the names that were shown.
        assertTrue(folder + " not in " + names(selector), position >= 0);
        // The row's view comes from the adapter itself, so the click reaches the list's item
        // listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        waitLoaded(selector);
    }

    private Intent requestFor(File folder) {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ActivityDirectorySelector.class);
        // The PATH extra sets the starting folder. The picker returns its choice under the same
        // key.
        request.putExtra("PATH", folder.getPath());
        return request;
    }

    @Test
    public void browsesFoldersGoesUpWithBackAndReturnsTheSelectedOne() throws Exception {
        // A plain file is added to show that files are left out: only the two folders are listed.
        assertTrue(new File(downloads, "notes.txt").createNewFile());
        ActivityDirectorySelector selector = start(requestFor(downloads));
        assertEquals(2, names(selector).size()); // folders only: Music, Photos
        assertTrue(names(selector).contains("Photos"));

        open(selector, "Photos");
        assertEquals("[2013]", names(selector).toString());

        // A back press sent as a down/up pair must go to the parent folder instead of finishing
        // the picker.
        selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitLoaded(selector);
        assertFalse(selector.isFinishing());
        assertTrue(names(selector).contains("Photos"));

        open(selector, "Music");
        selector.findViewById(R.id.select_folder).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(new File(downloads, "Music").getPath(), shadowOf(selector).getResultIntent().getStringExtra("PATH"));
    }

    @Test
    public void newFolderIsValidatedMadeAndListed() throws Exception {
        // A plain file named "taken" tests that a new folder whose name clashes with an existing
        // file is refused.
        assertTrue(new File(downloads, "taken").createNewFile());
        ActivityDirectorySelector selector = start(requestFor(downloads));
        selector.findViewById(R.id.new_folder).performClick();
        Intent request = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCreateNewFolder.class.getName(), request.getComponent().getClassName());
        assertEquals(downloads.getPath(), request.getStringExtra("CURRENT_FOLDER"));

        ActivityCreateNewFolder create = Robolectric.buildActivity(ActivityCreateNewFolder.class, request).setup().get();
        EditText name = (EditText) create.findViewById(R.id.edit_new_folder);
        // A name containing "/" is refused: the dialog stays open, shows an error and creates
        // nothing.
        name.setText("a/b");
        create.findViewById(R.id.btn_positive).performClick();
        assertFalse(create.isFinishing());
        assertNotNull(name.getError());
        assertFalse(new File(downloads, "a").exists());
        name.setText("taken"); // a file of that name is there
        create.findViewById(R.id.btn_positive).performClick();
        assertFalse(create.isFinishing());
        assertNotNull(name.getError());

        name.setText("Videos");
        create.findViewById(R.id.btn_positive).performClick();
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(new File(downloads, "Videos").isDirectory());

        // Passing the result back makes the picker reload, so the new folder must then appear in
        // the list.
        shadowOf(selector).receiveResult(request, Activity.RESULT_OK, null);
        waitLoaded(selector);
        assertTrue(names(selector).toString(), names(selector).contains("Videos"));
    }
}
