/*
 * Exercises the protect screen under Robolectric. Each test seeds storage, a fake media store,
 * installed packages or backup-set rows, then opens ActivityProtect through ProtectScreen. It
 * clicks rows, sorts lists and ticks boxes, and reads the results back from views and from the
 * backup-set provider. The list fragment in placeholder_main changes as rows are clicked, so
 * shownList fetches whichever one is current, and names, checks and text read rows through the
 * adapters. Because lists load asynchronously, assertions on list contents go through
 * ProtectScreen.waitUntil with these helpers as predicates. sort and actionMode reach each list
 * type's action-mode menu, while chosen, choose and typeRows read and write the backup set
 * directly.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.actionbarsherlock.view.ActionMode;

import privono.com.R;
import privono.com.provider.BackupSetContract;
import privono.com.util.AppSettings;
import privono.com.ui.activity.ActivityHome;
import privono.com.ui.activity.ActivityProtect;
import privono.com.ui.activity.FakeMediaStore;
import privono.com.ui.activity.ProtectScreen;

/** The protect screen (ActivityProtect, opened from the home dashboard): its rows, its lists and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class ProtectListsTest {

    /**
     * Shared by the helpers that seed or read the backup set and the fake media store.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void pickerOpensAtTheStorageRoot() {
        AppSettings.setLocalPath(null); // the picker's place is in settings that outlast a test
    }

    /**
     * Seeds images of 1 and 2 MB, a 3 MB video, a 4 MB track and a 5 MB package, plus a chosen
     * Documents folder holding 3 KB and 4 KB files. It then checks each row's count and size, and
     * that ticks reach the backup set.
     */
    @Test
    public void rowsShowCountsAndSizesAndTicksRecordTheType() throws Exception {
        File ext = ProtectScreen.externalStorage();
        FakeMediaStore.register();
        FakeMediaStore.add(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(ext, "DCIM/a.jpg"), 1 << 20, 1);
        FakeMediaStore.add(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(ext, "DCIM/b.jpg"), 2 << 20, 2);
        FakeMediaStore.add(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(ext, "Movies/c.mp4"), 3 << 20, 3);
        FakeMediaStore.add(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(ext, "Music/d.mp3"), 4 << 20, 4);
        installApp("com.example.maps", 5 << 20);
        // Documents holds e.txt directly and f.txt in a subfolder. With Documents chosen, the
        // files row counts both (2) and sums them: 3 KB + 4 KB = 7 KB.
        FileUtils.writeByteArrayToFile(new File(ext, "Documents/e.txt"), new byte[3 << 10]);
        FileUtils.writeByteArrayToFile(new File(ext, "Documents/sub/f.txt"), new byte[4 << 10]);
        choose(new File(ext, "Documents"));

        final ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        // Waits until the files and music rows are filled in, then reads the other rows directly.
        ProtectScreen.waitUntil("the counts", () -> "7 KB".equals(text(protect, R.id.my_files_size))
                && "1".equals(text(protect, R.id.my_music_count)));
        assertEquals("2", text(protect, R.id.my_apps_count)); // com.example.maps and this app
        // The seeded package's file is 5 << 20 bytes, and the row reads 5 MB.
        assertEquals("5 MB", text(protect, R.id.my_apps_size));
        assertEquals("2", text(protect, R.id.my_images_count));
        // 1 MB + 2 MB gives the 3 MB images total.
        assertEquals("3 MB", text(protect, R.id.my_images_size));
        assertEquals("1", text(protect, R.id.my_video_count));
        assertEquals("3 MB", text(protect, R.id.my_video_size));
        assertEquals("4 MB", text(protect, R.id.my_music_size));
        assertEquals("2", text(protect, R.id.my_files_count));

        // Ticking and unticking a row records it in the backup set.
        ProtectScreen.tickTypes(protect, true, true, true, true);
        // After tickTypes there is one row of type 1. Unticking the video box removes it and
        // deselects the video row, and ticking again restores it, so type 1 follows the video box.
        assertEquals(1, typeRows(1));
        CheckBox video = (CheckBox) protect.findViewById(R.id.my_video_check);
        video.performClick();
        assertEquals(0, typeRows(1));
        assertFalse(protect.findViewById(R.id.my_video).isSelected());
        video.performClick();
        assertEquals(1, typeRows(1));
    }

    /**
     * For each media kind, three files a, b and c of 3, 1 and 2 KB are listed by name, sorted by
     * size both ways, opened from the first row, and closed back to the main fragment.
     */
    @Test
    public void mediaListsShowSortAndOpenTheirFiles() throws Exception {
        File ext = ProtectScreen.externalStorage();
        FakeMediaStore.register();
        Object[][] kinds = {
                {R.id.my_images, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "image/*"},
                {R.id.my_video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "video/*"},
                {R.id.my_music, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "audio/*"}};
        for (Object[] kind : kinds) {
            for (int i = 0; i < 3; i++) {
                // The size at position i is {3, 1, 2}[i] << 10, so a is 3072 bytes, b 1024 and c
                // 2048. The name is the i-th letter of "abc", with no extension.
                FakeMediaStore.add(resolver, (Uri) kind[1], new File(ext, kind[2] + "/" + "abc".charAt(i)), new int[] {3, 1, 2}[i] << 10, i);
            }
        }
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        for (Object[] kind : kinds) {
            protect.findViewById((Integer) kind[0]).performClick();
            final ListFragment list = shownList(protect);
            ProtectScreen.waitUntil("the list", () -> "a b c".equals(names(list, R.id.name)));
            sort(list, 3, false); // size
            // Descending by size gives a (3 KB), c (2 KB), b (1 KB).
            ProtectScreen.waitUntil("size descending", () -> "a c b".equals(names(list, R.id.name)));
            sort(list, 3, true);
            // Ascending reverses that to b c a.
            ProtectScreen.waitUntil("size ascending", () -> "b c a".equals(names(list, R.id.name)));

            // Row 0 is now b, the smallest, and the view intent carries its path and the kind's
            // wildcard type.
            list.getListView().performItemClick(null, 0, 0);
            Intent view = shadowOf(protect).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(new File(ext, kind[2] + "/b").getPath(), view.getData().getPath());
            assertEquals(kind[3], view.getType());

            // Finishing the action mode leaves the list and brings FragmentProtectMain back into
            // placeholder_main.
            actionMode(list).finish();
            ProtectScreen.idle();
            assertTrue(protect.getSupportFragmentManager().findFragmentById(R.id.placeholder_main) instanceof FragmentProtectMain);
        }
    }

    /**
     * Package b (1 KB) is installed before the screen opens and a (2 KB) after it, followed by a
     * package-added broadcast; then b is removed. Other installed packages, such as this app, can
     * sit around the two, hence contains and the .* in the patterns.
     */
    @Test
    public void appsListFollowsInstallsAndRemovalsSortsAndOpensDetails() throws Exception {
        installApp("com.example.b", 1 << 10);
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        protect.findViewById(R.id.my_apps).performClick();
        final ListFragment list = shownList(protect);
        ProtectScreen.waitUntil("the list", () -> names(list, R.id.pack).contains("com.example.b"));

        installApp("com.example.a", 2 << 10);
        // The install comes first, so the package is present in the package manager when the
        // broadcast reaches the list.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.a");
        ProtectScreen.waitUntil("the new app", () -> names(list, R.id.pack).contains("com.example.a"));
        sort(list, 2, false); // size
        // Choice 2 sorts this list by size; descending puts a (2 KB) before b (1 KB).
        ProtectScreen.waitUntil("size descending", () -> names(list, R.id.pack).matches(".*com.example.a com.example.b.*"));
        sort(list, 2, true);
        ProtectScreen.waitUntil("size ascending", () -> names(list, R.id.pack).matches(".*com.example.b com.example.a.*"));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.b");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.b");
        ProtectScreen.waitUntil("the removal", () -> !names(list, R.id.pack).contains("com.example.b"));

        // The position of a is recovered from the joined package names, because other packages
        // shift it.
        int position = Arrays.asList(names(list, R.id.pack).split(" ")).indexOf("com.example.a");
        list.getListView().performItemClick(null, position, 0);
        Intent details = shadowOf(protect).getNextStartedActivity();
        // Clicking an app opens its system details page, addressed by a package: Uri.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.a", details.getDataString());
    }

    /**
     * Docs holds a.txt (1 KB), b.txt (2 KB) and Sub/c.txt (10 bytes). The test walks in and out of
     * folders, sorts, and ticks by row and by box, checking that ticks survive navigation and a
     * restart and that back walks up to / and then closes the picker.
     */
    @Test
    public void fileBrowserPicksFilesAndFoldersThatStayChosen() throws Exception {
        final File ext = ProtectScreen.externalStorage();
        final File docs = new File(ext, "Docs");
        FileUtils.writeByteArrayToFile(new File(docs, "a.txt"), new byte[1 << 10]);
        FileUtils.writeByteArrayToFile(new File(docs, "b.txt"), new byte[2 << 10]);
        FileUtils.writeByteArrayToFile(new File(docs, "Sub/c.txt"), new byte[10]);
        ActivityHome home = ProtectScreen.home();
        ActivityController<ActivityProtect> controller = ProtectScreen.open(home);
        ActivityProtect protect = controller.get();
        protect.findViewById(R.id.my_files).performClick();
        final FragmentMyFilesList list = (FragmentMyFilesList) shownList(protect);
        // Only Docs exists at the storage root.
        ProtectScreen.waitUntil("the storage root", () -> "Docs".equals(names(list, R.id.name)));

        list.getListView().performItemClick(null, 0, 0); // into Docs
        ProtectScreen.waitUntil("Docs", () -> "Sub a.txt b.txt".equals(names(list, R.id.name)));
        sort(list, 1, false); // size: folders stay first
        // Choice 1 puts b.txt (2 KB) before a.txt (1 KB), with Sub still first.
        ProtectScreen.waitUntil("size descending", () -> "Sub b.txt a.txt".equals(names(list, R.id.name)));
        sort(list, 0, true); // name
        ProtectScreen.waitUntil("name ascending", () -> "Sub a.txt b.txt".equals(names(list, R.id.name)));

        // After the name sort, position 1 is a.txt, and the backup set then holds exactly its
        // path.
        list.getListView().performItemClick(null, 1, 0); // a file row ticks it
        assertEquals("[" + new File(docs, "a.txt") + "]", chosen().toString());
        // select_all ticks all three rows of the shown folder, Sub included.
        assertTrue(actionMode(list).getMenu().performIdentifierAction(R.id.select_all, 0));
        assertEquals(3, chosen().size());
        assertEquals("true true true", checks(list));
        assertTrue(actionMode(list).getMenu().performIdentifierAction(R.id.select_none, 0));
        assertTrue(chosen().isEmpty());
        // Boxes are clicked on freshly built row views. chosen keeps _id order, so Sub precedes
        // b.txt.
        list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.check).performClick(); // Sub's box
        list.getListAdapter().getView(2, null, list.getListView()).findViewById(R.id.check).performClick(); // b.txt's box
        assertEquals(Arrays.asList(new File(docs, "Sub").getPath(), new File(docs, "b.txt").getPath()), chosen());

        // Inside a ticked folder every row shows ticked. Clicking c.txt adds nothing and only
        // shows the parent-folder toast.
        list.getListView().performItemClick(null, 0, 0); // into the ticked Sub
        ProtectScreen.waitUntil("Sub", () -> "c.txt".equals(names(list, R.id.name)));
        assertEquals("true", checks(list));
        list.getListView().performItemClick(null, 0, 0);
        assertEquals(protect.getString(R.string.protect_parent_folder_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(2, chosen().size());

        list.getView().findViewById(R.id.level_up).performClick();
        ProtectScreen.waitUntil("level up", () -> "Sub a.txt b.txt".equals(names(list, R.id.name)));
        // For a storage path /x/y/z, split("/") gives "", x, y, z, so the index is 3; the test
        // takes that breadcrumb entry as the storage root.
        list.folderSpinner.setSelection(ext.getPath().split("/").length - 1); // breadcrumb: the storage root
        ProtectScreen.waitUntil("the breadcrumb", () -> "Docs".equals(names(list, R.id.name)));
        list.getListView().performItemClick(null, 0, 0);
        ProtectScreen.waitUntil("Docs again", () -> "Sub a.txt b.txt".equals(names(list, R.id.name)));

        back(protect); // up a folder
        ProtectScreen.waitUntil("back up a folder", () -> "Docs".equals(names(list, R.id.name)));
        actionMode(list).finish();
        ProtectScreen.idle();
        assertTrue(protect.getSupportFragmentManager().findFragmentById(R.id.placeholder_main) instanceof FragmentProtectMain);
        // Back at the main screen, the files row counts the two chosen entries, Sub and b.txt.
        ProtectScreen.waitUntil("the files row", () -> "2".equals(text(protect, R.id.my_files_count)));

        // The controller is torn down and a new activity is opened from the same home, while the
        // backup set and settings are kept.
        controller.pause().stop().destroy(); // a restart: the screen again, the list opens where it was
        final ActivityProtect again = ProtectScreen.open(home).get();
        again.findViewById(R.id.my_files).performClick();
        final FragmentMyFilesList list2 = (FragmentMyFilesList) shownList(again);
        ProtectScreen.waitUntil("the storage root after the restart", () -> "Docs".equals(names(list2, R.id.name)));
        list2.getListView().performItemClick(null, 0, 0);
        ProtectScreen.waitUntil("Docs after the restart", () -> "Sub a.txt b.txt".equals(names(list2, R.id.name)));
        // Sub and b.txt stay ticked and a.txt does not, as read back after the restart.
        assertEquals("true false true", checks(list2));
        // For /x/y/z the loop runs 5 times: Docs to /x/y/z, then /x/y, /x and /, and the last
        // press closes the picker. Before each press, the same list fragment must still be shown.
        for (int up = ext.getPath().split("/").length; up >= 0; up--) { // back goes up to "/", where it ends the picker
            assertTrue(list2 == shownList(again));
            back(again);
        }
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.placeholder_main) instanceof FragmentProtectMain);
    }

    /**
     * a_b and axb differ only in the character an SQL LIKE underscore would match. Ticking a_b
     * must therefore leave axb/y.txt chosen and append a_b after it.
     */
    @Test
    public void tickingAFolderKeepsWhatIsChosenInALookAlikeFolder() throws Exception {
        File ext = ProtectScreen.externalStorage();
        File y = new File(ext, "axb/y.txt");
        FileUtils.writeByteArrayToFile(new File(ext, "a_b/x.txt"), new byte[1]);
        FileUtils.writeByteArrayToFile(y, new byte[1]);
        choose(y);
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        protect.findViewById(R.id.my_files).performClick();
        final FragmentMyFilesList list = (FragmentMyFilesList) shownList(protect);
        ProtectScreen.waitUntil("the storage root", () -> "a_b axb".equals(names(list, R.id.name)));
        list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.check).performClick(); // a_b's box
        assertEquals(Arrays.asList(y.getPath(), new File(ext, "a_b").getPath()), chosen());
    }

    /** The chosen paths in the backup set (type 4). */
    private List<String> chosen() {
        List<String> paths = new ArrayList<>();
        // Rows of type 4 are read ordered by _id, which is the order they were inserted.
        Cursor c = resolver.query(BackupSetContract.CONTENT_URI, new String[] {"path"}, "type=?", new String[] {"4"}, "_id");
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();
        return paths;
    }

    private static String checks(ListFragment list) {
        StringBuilder sb = new StringBuilder();
        // Appends one isChecked per adapter-built row, space separated, for example "true false
        // true".
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            View row = list.getListAdapter().getView(i, null, list.getListView());
            sb.append(i == 0 ? "" : " ").append(((CheckBox) row.findViewById(R.id.check)).isChecked());
        }
        return sb.toString();
    }

    private static void back(ActivityProtect protect) {
        // Sends down then up, as a real key press arrives; the idle lets the fragment's response
        // take effect.
        protect.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        protect.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ProtectScreen.idle();
    }

    private static ListFragment shownList(ActivityProtect protect) {
        // Idles first so pending fragment transactions commit; whatever occupies placeholder_main
        // is cast to ListFragment.
        ProtectScreen.idle();
        return (ListFragment) protect.getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
    }

    /** The texts of one view of every row, as the list's adapter shows them, joined by spaces. */
    private static String names(ListFragment list, int textId) {
        ListAdapter adapter = list.getListAdapter();
        StringBuilder sb = new StringBuilder();
        // A null adapter gives an empty string, so waitUntil predicates simply fail until the list
        // is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            sb.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(textId)).getText());
        }
        return sb.toString();
    }

    private static ActionMode actionMode(ListFragment list) {
        // Each list class has its own actionMode field. Anything else is cast to
        // FragmentMyFilesList and throws ClassCastException if it is not one.
        if (list instanceof FragmentMyImagesList) return ((FragmentMyImagesList) list).actionMode;
        if (list instanceof FragmentMyVideoList) return ((FragmentMyVideoList) list).actionMode;
        if (list instanceof FragmentMyMusicList) return ((FragmentMyMusicList) list).actionMode;
        if (list instanceof FragmentMyAppsList) return ((FragmentMyAppsList) list).actionMode;
        return ((FragmentMyFilesList) list).actionMode;
    }

    /** The list's sort action, then the dialog's choice and its ascending or descending button. */
    private static void sort(ListFragment list, int choice, boolean ascending) {
        // Idles between steps so the menu action, the dialog and the resort each take effect.
        // choice is a dialog item index, and the positive button means ascending.
        ProtectScreen.idle();
        assertTrue(actionMode(list).getMenu().performIdentifierAction(R.id.sort, 0));
        ProtectScreen.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(choice);
        dialog.getButton(ascending ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ProtectScreen.idle();
    }

    private static void packageBroadcast(String action, String packageName) {
        // Carries the package: Uri that package broadcasts use.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
    }

    private void installApp(String packageName, int size) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        // Each package gets a cache-dir file of exactly size bytes, and sourceDir points at it.
        FileUtils.writeByteArrayToFile(apk, new byte[size]);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void choose(File path) {
        ContentValues values = new ContentValues();
        // Inserts a chosen path the way the picker records one: type 4 with the path string.
        values.put("type", 4);
        values.put("path", path.getPath());
        resolver.insert(BackupSetContract.CONTENT_URI, values);
    }

    private int typeRows(int type) {
        // Counts backup-set rows of one type; the finally block closes the cursor even if getCount
        // throws.
        Cursor c = resolver.query(BackupSetContract.CONTENT_URI, new String[] {"_id"}, "type=?",
                new String[] {String.valueOf(type)}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static String text(ActivityProtect protect, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) protect.findViewById(id)).getText());
    }
}
