/*
 * Exercises the settings screen end to end: each test opens it from the home menu, taps a
 * preference row through the list view, and then checks the value through AppSettings or through
 * the screen that the tap starts. setUp points AppSettings' static preferences at the current test
 * method's application, so that writes from the screen and reads from AppSettings reach the same
 * store. The Wi-Fi-only test goes further: it sets a mobile network, queues a download row, and
 * starts DownloadService to see the service hold the download. openSettings must run before tap,
 * and tap idles the main looper after each click so the effects of the click are visible to the
 * next line.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import privono.com.R;
import privono.com.provider.DownloadContract;
import privono.com.service.DownloadService;
import privono.com.util.AppSettings;

/** The settings screen, opened from the home menu: each entry as the user taps it, read back where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Robolectric gives each test method a new application; this field holds the current one,
     * which setUp fills.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The download and recovery folders resolve under external storage, so it is mounted
        // before any test reads them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Intents nothing handles (mailto:, fb://) throw, as on a phone without those apps
        shadowOf(app).checkActivities(true);
        // AppSettings keeps the default preferences of the first test's application in statics;
        // each test method has a new application, whose preferences the settings screen writes
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The names must match AppSettings' private static fields exactly; if one is renamed,
        // setStaticField throws and every test in the class fails. The editor comes from the same
        // preferences so that writes and reads share one store.
        ReflectionHelpers.setStaticField(AppSettings.class, "defaultPrefs", prefs);
        ReflectionHelpers.setStaticField(AppSettings.class, "defaultEditor", prefs.edit());
    }

    /** Settings from the home menu, as the user gets there. */
    private ActivityPreferences openSettings() {
        // The screen is reached through the home menu, so the settings screen gets the same
        // intent, extras included, that the menu sends.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityPreferences.class.getName(), intent.getComponent().getClassName());
        ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class, intent).setup().get();
        // Lets work that the screen posted during setup run before tap reads its list.
        shadowOf(Looper.getMainLooper()).idle();
        return prefs;
    }

    /** Taps the entry with this key in the settings list. */
    private static void tap(ActivityPreferences prefs, int keyId) {
        Preference preference = prefs.findPreference(prefs.getString(keyId));
        // The assertion message is the key string, so a missing preference names its key in the
        // failure.
        assertNotNull(prefs.getString(keyId), preference);
        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the Preference objects themselves, so an identity comparison
            // finds the row; a preference that is not a row of this list is never matched, and the
            // loop falls through to fail.
            if (adapter.getItem(i) == preference) {
                // The click goes through the list's item-click path, with the adapter's own view
                // and id, which is how the settings screen receives a tap, rather than by calling
                // the preference directly.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("not on the settings screen: " + preference.getKey());
    }

    @Test
    public void checkBoxesChangeWhatAppSettingsReads() {
        ActivityPreferences prefs = openSettings();
        // The current values are read first, so the test needs only that each tap flips its value,
        // whatever the defaults are.
        boolean https = AppSettings.isUseHttps();
        boolean overwrite = AppSettings.isRecoveryOverwrite();
        boolean keep = AppSettings.isRecoveryKeepStructure();
        boolean original = AppSettings.isRecoveryOriginalLocation();
        boolean ask = AppSettings.isRecoveryAskAlways();

        tap(prefs, R.string.pref_key_use_https);
        tap(prefs, R.string.pref_key_recovery_overwrite);
        tap(prefs, R.string.pref_key_recovery_keep_structure);
        tap(prefs, R.string.pref_key_recovery_android_original_location);
        tap(prefs, R.string.pref_key_recovery_ask_always);

        // The scheme follows the use-https box: if it was on before the tap it is now off, and the
        // scheme is "http".
        assertEquals(https ? "http" : "https", AppSettings.getScheme());
        assertEquals(!overwrite, AppSettings.isRecoveryOverwrite());
        assertEquals(!keep, AppSettings.isRecoveryKeepStructure());
        assertEquals(!original, AppSettings.isRecoveryOriginalLocation());
        assertEquals(!ask, AppSettings.isRecoveryAskAlways());
    }

    @Test
    public void deviceNameEntryOpensDeviceNameScreen() {
        ActivityPreferences prefs = openSettings();
        // The device-name row's summary shows the name that AppSettings holds.
        assertEquals(AppSettings.getDeviceName(), prefs.findPreference(prefs.getString(R.string.pref_key_device_name)).getSummary());
        tap(prefs, R.string.pref_key_device_name);
        assertEquals(ActivityDeviceName.class.getName(),
                shadowOf(prefs).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void wifiOnlyMakesAQueuedDownloadWaitOnAMobileNetwork() throws Exception {
        // A connected mobile network is set as the active network, and the connectivity broadcast
        // lets the app's listeners read it; with Wi-Fi-only off, a mobile network is allowed.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSettings.isNetworkAllowed());

        ActivityPreferences prefs = openSettings();
        tap(prefs, R.string.pref_key_use_wifi);
        // After the tap the same mobile network is no longer allowed, which is the state the
        // download below must wait in.
        assertFalse(AppSettings.isNetworkAllowed());

        ContentValues row = new ContentValues();
        // One queued download row: a one-byte file from the service's PHONE system, in the
        // service's {ROOT} path form (see ProtectScreen.cloudPath), saved into the cache folder.
        row.put("file_id", 1);
        row.put("cloud_system", "PHONE");
        row.put("cloud_path", "\\\\{ROOT}\\a.txt");
        row.put("cloud_size", 1);
        row.put("local_path", new File(app.getCacheDir(), "a.txt").getPath());
        app.getContentResolver().insert(DownloadContract.CONTENT_URI, row);
        // startCommand passes 0 as the flags and 1 as the start id.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        CharSequence waiting = app.getText(R.string.waiting_for_network_ellipsis);
        Notification notification = null;
        // The service works on another thread, so its foreground notification is polled in real
        // time, every 50 ms for up to 30 s, and the loop stops at the first notification whose
        // ticker is the waiting text.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            notification = shadowOf(controller.get()).getLastForegroundNotification();
            if (notification != null && waiting.toString().equals(String.valueOf(notification.tickerText))) {
                break;
            }
        }
        // Asserted again after the loop, so that a timeout fails here.
        assertEquals(waiting.toString(), String.valueOf(notification.tickerText));
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "status" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0)); // still pending
        c.close();
        // Destroying the service ends it before the test method returns.
        controller.destroy();
    }

    @Test
    public void recoveryFolderPickedInSelectorIsSavedAndShown() {
        File target = new File(AppSettings.getDownloadDir(), "Restored");
        // mkdirs returns false if the folder already exists, so this folder must be new to this
        // test.
        assertTrue(target.mkdirs());
        ActivityPreferences prefs = openSettings();
        tap(prefs, R.string.pref_key_recovery_dir);
        Intent request = shadowOf(prefs).getNextStartedActivityForResult().intent;
        assertEquals(ActivityDirectorySelector.class.getName(), request.getComponent().getClassName());
        // The selector is sent the current recovery folder in the PATH extra as its starting
        // place.
        assertEquals(AppSettings.getRecoveryDir().getPath(), request.getStringExtra("PATH"));

        // DirectorySelectorTest.pick builds the selector's result for choosing the named
        // subfolder; receiveResult passes it to the settings screen as an OK result from that
        // request.
        Intent picked = DirectorySelectorTest.pick(request, "Restored");
        shadowOf(prefs).receiveResult(request, Activity.RESULT_OK, picked);

        assertEquals(target, AppSettings.getRecoveryDir());
        // The row's summary is refreshed to the new folder's path as well as the stored setting.
        assertEquals(target.getPath(), prefs.findPreference(prefs.getString(R.string.pref_key_recovery_dir)).getSummary());
    }

    @Test
    public void whatsNewAndLicencesShowTheirTextInAnAlert() {
        ActivityPreferences prefs = openSettings();
        tap(prefs, R.string.pref_key_changelog);
        Intent alert = shadowOf(prefs).getNextStartedActivity();
        assertEquals(ActivityAlert.class.getName(), alert.getComponent().getClassName());
        assertEquals(prefs.getString(R.string.whats_new), alert.getCharSequenceExtra("TITLE").toString());
        // Matches a phrase from the changelog text, so a change to that wording breaks this check.
        assertTrue(alert.getCharSequenceExtra("MESSAGE").toString().contains("back up images"));

        tap(prefs, R.string.pref_key_open_source);
        alert = shadowOf(prefs).getNextStartedActivity();
        assertEquals(prefs.getString(R.string.preference_title_info_open_source), alert.getCharSequenceExtra("TITLE").toString());
        // For the licences only a non-empty message is required.
        assertTrue(alert.getCharSequenceExtra("MESSAGE").length() > 0);
    }

    @Test
    public void feedbackWithoutAnEmailAppSaysSo() {
        ActivityPreferences prefs = openSettings();
        tap(prefs, R.string.pref_key_feedback);
        // setUp made activity starts that nothing handles throw, so the feedback email intent
        // fails and the screen shows this toast.
        assertEquals(prefs.getString(R.string.no_email_client_installed), ShadowToast.getTextOfLatestToast());
    }
}
