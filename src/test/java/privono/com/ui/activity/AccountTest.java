/*
 * Signs accounts in against a local service whose state lives in files under target/stub-server,
 * then checks the home panel, the user info screen, logout and the HTTPS setting. The helpers
 * write and read that state directly: backedUp adds a record of one backed-up file with a size,
 * and account reads an account's properties. The used space the app shows is expected to equal the
 * sum of those sizes. Each wait runs the main looper in a loop with a 30-second bound, because the
 * replies reach the views only through main-looper tasks. signedOut runs before each test and
 * between the rounds of the HTTPS test.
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
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Properties;

import app.ui.fragment.FragmentSignIn;
import privono.com.R;
import privono.com.SosApplication;
import privono.com.model.User;
import privono.com.provider.BackupSetContract;
import privono.com.util.AppSettings;

/** Used space, user info, logout and the "use HTTPS" setting, from the home screen against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestAccounts.RealResultReceiver.class)
public class AccountTest {

    /**
     * A relative path, so it resolves against the working directory of the test run. backedUp
     * writes below it and account reads below it.
     */
    static final Path STATE = Paths.get("target/stub-server/state");

    @Before
    public void signedOut() {
        // Clears the saved user data and installs an empty User, so each test and each HTTPS round
        // starts signed out.
        AppSettings.clearUserData();
        SosApplication.setUser(new User());
    }

    @Test
    @Config(qualifiers = "large")
    public void usedSpaceOnHomePanelAtMostEveryFiveMinutesAndOnRefresh() throws Exception {
        String email = TestAccounts.create();
        // 3 * 1024 * 1024 = 3,145,728 bytes, which the panel is expected to show as "3 MB".
        backedUp(email, 1, 3 * 1024 * 1024);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The user info panel stays hidden until a sign-in succeeds.
        assertFalse(home.findViewById(R.id.placeholder_user_info).isShown());
        SignInTest.fill(home, R.id.signin_login, email);
        SignInTest.fill(home, R.id.signin_password, TestAccounts.PASSWORD);
        home.findViewById(R.id.signin_signin).performClick();
        SignInTest.waitSignedIn(home);
        assertTrue(home.findViewById(R.id.placeholder_user_info).isShown());
        assertEquals(email, text(home, R.id.login_value));
        waitText(home, R.id.usedspace_value, "3 MB");

        // A second 3 MB file brings the total to 6 MB. A refresh within five minutes of the last
        // query must not ask again, so after a second of idling the panel still shows 3 MB.
        backedUp(email, 2, 3 * 1024 * 1024);
        shadowOf(home).clickMenuItem(R.id.refresh);
        SignInTest.idle(1000);
        assertEquals("3 MB", text(home, R.id.usedspace_value)); // asked less than five minutes ago

        // Moving the last query back by 301000 ms, just over five minutes (300000 ms), lets the
        // next refresh query the service and show 6 MB.
        AppSettings.setLastUsedSpaceQuery(System.currentTimeMillis() - 301000);
        shadowOf(home).clickMenuItem(R.id.refresh);
        waitText(home, R.id.usedspace_value, "6 MB");
    }

    @Test
    public void userInfoScreenShowsTheAccount() throws Exception {
        String email = TestAccounts.create();
        backedUp(email, 1, 5 * 1024 * 1024);
        TestAccounts.signIn(email);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.user_info);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityUserInfo.class.getName(), intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(ActivityUserInfo.class, intent).setup().get();

        waitText(info, R.id.usedspace_value, "5 MB");
        assertEquals(email, text(info, R.id.login_value));
        assertEquals("Test User", text(info, R.id.fullname_value));
        assertEquals(email, text(info, R.id.email_value));
        assertEquals("2 GB", text(info, R.id.accsize_value));
        // The expected date is read back from the account's properties file and formatted with the
        // activity's date format. The check therefore follows the locale instead of fixing a date
        // string.
        LocalDateTime signup = LocalDateTime.parse(account(email).getProperty("SignupDate"));
        assertEquals(DateFormat.getDateFormat(info).format(Timestamp.valueOf(signup)), text(info, R.id.signup_date_value));
    }

    @Test
    public void logoutAfterYesWipesLocalDataAndShowsSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestAccounts.signIn(TestAccounts.create());
        // Builds the state that logout must clear: the schedule with its alarms, a cloud path, a
        // backup-set row and a file in the external cache.
        AppSettings.setScheduleEnabled(true);
        AppSettings.rescheduleBackups();
        AppSettings.setCloudPath("\\\\{ROOT}\\Docs");
        ContentValues row = new ContentValues();
        row.put("type", 4);
        row.put("path", "/sdcard/Docs");
        app.getContentResolver().insert(BackupSetContract.CONTENT_URI, row);
        File cached = new File(app.getExternalCacheDir(), "icon.png");
        assertTrue(cached.createNewFile());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();

        // Answering No must leave the user authenticated and the saved user in place.
        answerLogout(home, R.id.btn_negative);
        SignInTest.idle(500);
        assertTrue(SosApplication.getUser().isAuthenticated());
        assertFalse(AppSettings.loadUser().isEmpty());

        answerLogout(home, R.id.btn_positive);
        // After Yes, the sign-in fragment appears only once the logout work has finished. The loop
        // polls for it for at most 30 seconds, and the assertions below report it if it never
        // appears.
        long end = System.currentTimeMillis() + 30000;
        while (home.getSupportFragmentManager().findFragmentByTag(FragmentSignIn.TAG) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SignInTest.sleep();
        }
        assertTrue(home.findViewById(R.id.signin).isShown());
        assertTrue(SosApplication.getUser().isEmpty());
        assertTrue(AppSettings.loadUser().isEmpty());
        assertEquals("", AppSettings.getCloudPath());
        assertFalse(AppSettings.isScheduleEnabled());
        // No alarm may remain, so logout must also cancel the backups that were rescheduled above.
        assertEquals(0, shadowOf(SignInTest.alarmManager()).getScheduledAlarms().size());
        Cursor c = app.getContentResolver().query(BackupSetContract.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertFalse(cached.exists());
    }

    @Test
    public void signInGoesOverTheSchemeTheHttpsSettingPicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (boolean https : new boolean[] { false, true }) {
            // commit writes synchronously, so the setting is stored before the home screen is
            // built and reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_use_https), https).commit();
            String email = TestAccounts.create();
            ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
            SignInTest.fill(home, R.id.signin_login, email);
            SignInTest.fill(home, R.id.signin_password, TestAccounts.PASSWORD);
            home.findViewById(R.id.signin_signin).performClick();
            SignInTest.waitSignedIn(home);

            // Each log line records the scheme, method, host, path, status and account. Matching
            // both calls proves that sign-in used the chosen scheme on both hosts.
            String log = new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), StandardCharsets.UTF_8);
            String scheme = https ? "https" : "http";
            assertTrue(log.contains(scheme + " POST secure.datavault.example/WebApi/ClientService/ClientService.asmx -> 200 GetAccountInfo Success (" + email));
            assertTrue(log.contains(scheme + " POST backup1.datavault.example/rdss/protect/dataprocessing/wsprocess1.asmx -> 200 getenckey key handed out (" + email));
            // Signs out so that the next round creates a new account and signs in from scratch.
            signedOut();
        }
    }

    /** Logout from the home menu, answered in the confirmation alert with the given button. */
    static void answerLogout(ActivityHome home, int button) {
        shadowOf(home).clickMenuItem(R.id.logout);
        // Logout asks for confirmation with startActivityForResult. The recorded request is both
        // the alert's input and the key that receiveResult matches.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(home.getString(R.string.logout_message), request.getCharSequenceExtra("MESSAGE").toString());
        ActivityAlert alert = Robolectric.buildActivity(ActivityAlert.class, request).setup().get();
        alert.findViewById(button).performClick();
        assertTrue(alert.isFinishing());
        // Hands the alert's result code and intent back to home as the system would, then idles
        // the main looper so home acts on the answer.
        shadowOf(home).receiveResult(request, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file the account has backed up, as the service records it (only its size matters here). */
    static void backedUp(String email, int id, long size) throws Exception {
        Path dir = Files.createDirectories(STATE.resolve("files").resolve(email));
        // The name joins "9", the current nanoTime and the id. Repeated calls with the same id
        // therefore still make separate files, and their sizes add up instead of overwriting each
        // other. Only the FileSize line is written.
        Files.write(dir.resolve("9" + System.nanoTime() + id + ".properties"), ("FileSize=" + size + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static Properties account(String email) throws Exception {
        Properties p = new Properties();
        // Throws if the account has no properties file. try-with-resources closes the reader
        // either way.
        try (Reader r = Files.newBufferedReader(STATE.resolve("accounts").resolve(email + ".properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A missing view fails here as an assertion instead of as a NullPointerException on
        // getText.
        assertNotNull(view);
        return view.getText().toString();
    }

    /** Runs the main looper (bounded, 30 s) until the view shows the text. */
    static void waitText(Activity activity, int id, String expected) {
        long end = System.currentTimeMillis() + 30000;
        // Compares the text after each round of idling. The final assertEquals reports the last
        // text seen if 30 seconds pass without a match.
        while (!expected.equals(text(activity, id)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SignInTest.sleep();
        }
        assertEquals(expected, text(activity, id));
    }
}
