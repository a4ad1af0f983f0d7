/*
 * Creates test accounts and signs them in by running the app's own UserRegistrationTask and
 * LoginTask directly, with the fixed PASSWORD. Call create first to get a fresh login, then pass
 * it to signIn. signIn stores the returned user in both AppSettings and SosApplication. To get
 * ResultReceiver results posted to the main looper, a test lists RealResultReceiver in its @Config
 * shadows.
 */
package privono.com.ui.activity;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

import privono.com.SosApplication;
import privono.com.model.User;
import privono.com.util.AppSettings;

/** Accounts on the stand-in service (stubs/server) for the tests, made through the app's own tasks. */
public final class TestAccounts {

    public static final String PASSWORD = "secret12";

    private TestAccounts() {
    }

    /** Creates a trial account through the app's registration task; returns its e-mail (its login). */
    public static String create() throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        new UserRegistrationTask(false, "", "Test User", email, PASSWORD, "Pet's name?", "Rex").registerUser();
        return email;
    }

    /** Signs in as ActivityHome does on success: the login task, then the user saved and set. */
    public static User signIn(String email) throws Exception {
        // Uses the same PASSWORD that create registered with, so any e-mail returned by create
        // signs in here.
        User user = new LoginTask(email, PASSWORD).login();
        AppSettings.saveUser(user);
        SosApplication.setUser(user);
        return user;
    }

    /**
     * Robolectric's own ResultReceiver shadow calls onReceiveResult on the sending (worker) thread. With this
     * empty shadow (@Config(shadows = TestAccounts.RealResultReceiver.class)) the framework's send runs: it posts
     * to the receiver's Handler, as on a device, so results reach the activity on the main looper.
     */
    @Implements(ResultReceiver.class)
    public static class RealResultReceiver {
    }
}
