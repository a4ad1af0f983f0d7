/*
 * Runs the sign-up, sign-in, automatic sign-in and expired-trial paths from ActivityHome, with
 * real network calls whose answers arrive on other threads. Each test fills the form's fields,
 * taps a button, and then polls the main looper in real time: waitSignedIn waits until
 * SosApplication's user is authenticated, and waitMessage waits until the home screen starts an
 * ActivityAlert. Results are checked in the static user, in AppSettings' saved user, in the
 * account files in ACCOUNTS, and, for scheduling, in the AlarmManager of the context that
 * AppSettings holds.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import app.ui.fragment.FragmentSignIn;
import privono.com.R;
import privono.com.SosApplication;
import privono.com.model.User;
import privono.com.util.AppSettings;

/** Sign-up, sign-in, auto sign-in and the account-status check, from ActivityHome against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestAccounts.RealResultReceiver.class)
public class SignInTest {

    /**
     * A relative path, resolved against the working directory; the server that the tests sign in
     * to keeps one properties file per account email there.
     */
    static final Path ACCOUNTS = Paths.get("target/stub-server/state/accounts");

    /** The app's statics (AppSettings, SosApplication) outlive a test method: start each signed out. */
    @Before
    public void signedOut() {
        AppSettings.clearUserData();
        SosApplication.setUser(new User());
    }

    @Test
    public void signUpCreatesTrialAccountThenSignsIn() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.signin_signup).performClick();
        // The form can be left three ways: the cancel button, the back key, and a new sign-up form
        // shown by signin_signup.
        assertTrue(home.findViewById(R.id.signup).isShown());
        home.findViewById(R.id.signup_cancel).performClick();
        assertFalse(home.findViewById(R.id.signup).isShown());
        home.findViewById(R.id.signin_signup).performClick();
        // Only a key-up event is sent; the form must close on it alone.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.findViewById(R.id.signup).isShown());
        assertTrue(home.findViewById(R.id.signin).isShown());

        home.findViewById(R.id.signin_signup).performClick();
        // nanoTime makes a new email for each run, so the account never exists beforehand.
        String email = "signup" + System.nanoTime() + "@example.com";
        fill(home, R.id.signup_fullname, "Jane Doe");
        fill(home, R.id.signup_email, email);
        fill(home, R.id.signup_password, TestAccounts.PASSWORD);
        fill(home, R.id.signup_confirm_password, TestAccounts.PASSWORD);
        fill(home, R.id.signup_secrete_answer, "Rex");
        home.findViewById(R.id.signup_signup).performClick();

        waitSignedIn(home);
        // The account file proves the server created the account, not only that the app signed in.
        assertTrue(Files.exists(ACCOUNTS.resolve(email + ".properties")));
        assertEquals(email, SosApplication.getUser().userName);
        assertEquals("Jane Doe", SosApplication.getUser().firstName);
        assertEquals(email, AppSettings.loadUser().userName);
        // Once signed in, the sign-in fragment is removed from the screen.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(FragmentSignIn.TAG));
    }

    @Test
    public void signUpFormMistakesShowTheirMessageAndSendNothing() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.signin_signup).performClick();
        String email = "mistake" + System.nanoTime() + "@example.com";
        fill(home, R.id.signup_fullname, "Jane Doe");
        fill(home, R.id.signup_email, "not-an-email");
        fill(home, R.id.signup_password, TestAccounts.PASSWORD);
        fill(home, R.id.signup_confirm_password, TestAccounts.PASSWORD);
        fill(home, R.id.signup_secrete_answer, "Rex");
        home.findViewById(R.id.signup_signup).performClick();
        // The email error is set on the email field itself.
        assertEquals(home.getString(R.string.email_answer_validation_msg), error(home, R.id.signup_email));

        fill(home, R.id.signup_email, email);
        fill(home, R.id.signup_confirm_password, "other123");
        home.findViewById(R.id.signup_signup).performClick();
        // After the email is fixed its error is cleared, and the mismatch is reported on the
        // confirm field.
        assertNull(error(home, R.id.signup_email));
        assertEquals(home.getString(R.string.password_mismatch), error(home, R.id.signup_confirm_password));

        // Two seconds of looper turns give a request, had one been sent, time to create the
        // account file; its absence then shows that nothing was sent.
        idle(2000);
        assertFalse(Files.exists(ACCOUNTS.resolve(email + ".properties")));
        assertTrue(home.findViewById(R.id.signup).isShown());
        assertFalse(SosApplication.getUser().isAuthenticated());
    }

    @Test
    public void signInWithRightPasswordSavesUserAndReschedules() throws Exception {
        String email = TestAccounts.create();
        // With the schedule enabled before sign-in, a successful sign-in must leave seven alarms
        // set.
        AppSettings.setScheduleEnabled(true);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        fill(home, R.id.signin_login, email);
        fill(home, R.id.signin_password, TestAccounts.PASSWORD);
        home.findViewById(R.id.signin_signin).performClick();

        waitSignedIn(home);
        assertEquals(email, AppSettings.loadUser().userName);
        // Alarms are read from AppSettings' context, since that is where the app sets them.
        assertEquals(7, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(FragmentSignIn.TAG));
    }

    @Test
    public void signInWithWrongPasswordShowsTheServiceAnswer() throws Exception {
        String email = TestAccounts.create();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        fill(home, R.id.signin_login, email);
        fill(home, R.id.signin_password, "wrong123");
        home.findViewById(R.id.signin_signin).performClick();

        // The message is the one the app maps to the server's answer, shown in an alert.
        assertEquals(home.getString(R.string.err_InvalidUserNameOrPassword), waitMessage(home));
        assertFalse(SosApplication.getUser().isAuthenticated());
        assertTrue(home.findViewById(R.id.signin).isShown());
    }

    @Test
    public void savedUserIsSignedInAgainAtStart() throws Exception {
        String email = TestAccounts.create();
        TestAccounts.signIn(email);
        // a new start of the app: the application loads the saved user, not yet authenticated
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(SosApplication.getUser().isAuthenticated());

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitSignedIn(home);
        assertEquals(email, SosApplication.getUser().userName);
    }

    @Test
    public void expiredTrialIsRefusedAtSignIn() throws Exception {
        String email = TestAccounts.create();
        Path file = ACCOUNTS.resolve(email + ".properties");
        String props = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        String aged = LocalDateTime.now().minusDays(400).withNano(0).toString();
        // The regular expression's .* stops at the end of its line, so only the SignupDate value
        // is replaced, by a time 400 days back in ISO form without fractional seconds.
        Files.write(file, props.replaceAll("SignupDate=.*", "SignupDate=" + aged).getBytes(StandardCharsets.UTF_8));

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        fill(home, R.id.signin_login, email);
        fill(home, R.id.signin_password, TestAccounts.PASSWORD);
        home.findViewById(R.id.signin_signin).performClick();

        assertEquals(home.getString(R.string.err_AccountIsExpired), waitMessage(home));
        assertFalse(SosApplication.getUser().isAuthenticated());
    }

    /** The AlarmManager of the context AppSettings keeps (its statics outlive a test method's application). */
    static AlarmManager alarmManager() throws Exception {
        // AppSettings keeps its context in a private static field read by reflection; the name
        // must match, or getDeclaredField throws.
        Field context = AppSettings.class.getDeclaredField("context");
        context.setAccessible(true);
        return (AlarmManager) ((Context) context.get(null)).getSystemService(Context.ALARM_SERVICE);
    }

    static void fill(ActivityHome home, int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    static String error(ActivityHome home, int id) {
        CharSequence error = ((EditText) home.findViewById(id)).getError();
        // Returns null when the field has no error, so callers can assertNull on it.
        return error == null ? null : error.toString();
    }

    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while, so the looper runs at least once even for a zero wait.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper (bounded, 30 s) until the user is signed in. */
    static void waitSignedIn(ActivityHome home) {
        long end = System.currentTimeMillis() + 30000;
        while (!SosApplication.getUser().isAuthenticated() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // One more idle after the loop lets callbacks posted when sign-in finished run, such as
        // removing the sign-in fragment, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not signed in", SosApplication.getUser().isAuthenticated());
    }

    /** Runs the main looper (bounded, 30 s) until the home screen shows a message; returns it. */
    static String waitMessage(ActivityHome home) {
        long end = System.currentTimeMillis() + 30000;
        Intent shown = null;
        while (shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every started intent is consumed; intents for other activities, and alerts whose
            // REQUEST_CODE extra is not 0 (missing counts as 0), are skipped.
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && ActivityAlert.class.getName().equals(next.getComponent().getClassName())
                    && next.getIntExtra("REQUEST_CODE", 0) == 0) {
                shown = next;
            }
            sleep();
        }
        assertNotNull("no message shown", shown);
        return shown.getCharSequenceExtra("MESSAGE").toString();
    }

    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt becomes an assertion failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
