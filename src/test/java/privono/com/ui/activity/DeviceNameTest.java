/*
 * Backs up a folder under the current device name, then tries to rename the device from settings
 * while a second backup is waiting for the network. After that backup is cancelled, it renames the
 * device and checks that the next backup puts both files under the new name. ProtectScreen
 * supplies the screens, runs the upload service, reads the session status line and lists the files
 * the service holds for each device name and folder. The order of steps matters: the network is
 * removed before the second backup starts so that it stalls, and it is restored only after that
 * backup is cancelled.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import privono.com.R;
import privono.com.provider.BackupSetContract;
import privono.com.provider.ProtectedContract;
import privono.com.service.UploadService;
import privono.com.util.AppSettings;

/** Changing the device name (settings), the name the backups go under. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNameTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nameIsRefusedDuringABackupThenSavedAndTheNextBackupGoesUnderIt() throws Exception {
        File docs = new File(ProtectScreen.externalStorage(), "Docs");
        FileUtils.writeStringToFile(new File(docs, "a.txt"), "named");
        FileUtils.writeStringToFile(new File(docs, "b.txt"), "first");
        ActivityHome home = ProtectScreen.home();
        ActivityProtect protect = ProtectScreen.open(home).get();
        ProtectScreen.tickTypes(protect, false, false, false, false);
        ContentValues values = new ContentValues();
        values.put("type", 4);
        values.put("path", docs.getPath());
        app.getContentResolver().insert(BackupSetContract.CONTENT_URI, values);
        // Waits until the protect screen lists exactly one path, the folder inserted above, before
        // starting the backup.
        ProtectScreen.waitUntil("the chosen folder", () -> protect.getProtectState().paths.size() == 1);
        // The first backup's files are expected under the name captured here.
        String oldName = AppSettings.getDeviceName();
        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();
        assertTrue(ProtectScreen.cloudFiles(oldName, ProtectScreen.cloudPath(docs)).containsKey("a.txt"));

        shadowOf(home).clickMenuItem(R.id.settings);
        ActivityPreferences settings = Robolectric.buildActivity(ActivityPreferences.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Preference name = settings.findPreference(settings.getString(R.string.pref_key_device_name));
        assertEquals(oldName, name.getSummary());

        // While a backup runs (here waiting for the network to upload a changed file) the name can't change.
        FileUtils.writeStringToFile(new File(docs, "b.txt"), "second");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network and broadcasting the change lets the app see that there is
        // no connection. b.txt was changed, so the next backup has something to upload and waits.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        protect.findViewById(R.id.btnStartUpload).performClick();
        ServiceController<UploadService> backup = ProtectScreen.startService();
        ProtectScreen.waitUntil("the wait for the network", () -> ProtectScreen.session().startsWith("status=4 "));
        // A click on the preference during a running backup must open the warning alert instead of
        // the name editor.
        name.getOnPreferenceClickListener().onPreferenceClick(name);
        Intent warning = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityAlert.class.getName(), warning.getComponent().getClassName());
        assertEquals(settings.getString(R.string.device_name_backup_in_progress_warning), warning.getStringExtra("MESSAGE"));
        // Stops the backup, destroys the service and waits for the "status=5 " session line. The
        // backup has then ended before the network returns, so the next click opens the editor.
        protect.findViewById(R.id.btnStopUpload).performClick();
        backup.destroy();
        ProtectScreen.waitUntil("the cancelled backup", () -> ProtectScreen.session().startsWith("status=5 "));
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        name.getOnPreferenceClickListener().onPreferenceClick(name);
        ActivityDeviceName editor = Robolectric.buildActivity(ActivityDeviceName.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        EditText field = (EditText) editor.findViewById(R.id.edit_device_name);
        assertEquals(oldName, field.getText().toString());
        // A name containing ":" is refused: the editor stays open and the field shows an error.
        field.setText("My:Phone");
        editor.findViewById(R.id.btn_positive).performClick();
        assertFalse(editor.isFinishing());
        assertNotNull(field.getError());
        // The Done action on the keyboard saves like the OK button. Surrounding spaces are
        // trimmed, so "  My Phone " is stored as "My Phone".
        field.setText("  My Phone ");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("My Phone", AppSettings.getDeviceName());
        // The protected table is empty after the rename, so the next backup counts both files as
        // protected instead of unchanged.
        assertEquals(0, count(ProtectedContract.CONTENT_URI));
        // The result is delivered under an intent for the same component, which is what lets
        // settings match its request and refresh the summary.
        shadowOf(settings).receiveResult(new Intent(settings, ActivityDeviceName.class), Activity.RESULT_OK, null);
        assertEquals("My Phone", name.getSummary());

        protect.findViewById(R.id.btnStartUpload).performClick();
        ProtectScreen.runStartedService();
        // protected=2 and unchanged=0 mean that both files were uploaded again under the new name.
        assertEquals("status=2 protected=2 failed=0 unchanged=0 left=0", ProtectScreen.session());
        // The TreeSet sorts the names, so the comparison does not depend on the map's order.
        assertEquals("[a.txt, b.txt]", new java.util.TreeSet<>(ProtectScreen.cloudFiles("My Phone", ProtectScreen.cloudPath(docs)).keySet()).toString());
    }

    private int count(android.net.Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        try {
            // The finally block closes the cursor even when getCount throws.
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
