/*
 * Drives the home screen under Robolectric to check which options-menu items are visible in each
 * state, what each item tap starts, and how an action on the launching intent is passed on to
 * another screen. Each test starts from the signed-out state that the @Before method sets, signs
 * in through TestAccounts where it needs to, builds a fresh ActivityHome, and reads back the
 * intents that the activity's shadow recorded. The helper menu builds the menu through the same
 * panel callbacks the framework calls. The helper click consumes one recorded intent per tap, so
 * assertions must take intents in the order the taps produced them.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.model.User;
import privono.com.util.AppSettings;

/** The home screen's menu, and the notification actions that reach the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /** The app's statics outlive a test method: start each one signed out. */
    @Before
    public void signedOut() {
        // Clearing the saved user data does not reset SosApplication's static user, so both resets
        // are needed; otherwise a user signed in by an earlier test method would carry over.
        AppSettings.clearUserData();
        SosApplication.setUser(new User());
    }

    /** The options menu as the home screen builds and prepares it (its fragments' items included). */
    static Menu menu(ActivityHome home) {
        RoboMenu menu = new RoboMenu(home);
        // Create comes first so that the activity and its fragments add their items; prepare then
        // runs the code that decides visibility, which the tests read.
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static Intent click(ActivityHome home, int itemId) {
        // clickMenuItem goes through the activity's item-selected handling; getNextStartedActivity
        // then takes and removes the next recorded intent, so each call to click sees only what
        // its own tap started.
        shadowOf(home).clickMenuItem(itemId);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuOpensSettingsAboutUserInfoAndAsksBeforeLogout() throws Exception {
        TestAccounts.signIn(TestAccounts.create());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Menu menu = menu(home);
        assertTrue(menu.findItem(R.id.user_info).isVisible()); // this home layout has no user-info panel
        assertTrue(menu.findItem(R.id.logout).isVisible());

        // Each line taps once and checks that tap's intent, so the order of the three lines does
        // not matter, but each tap must start exactly one activity.
        assertEquals(ActivityPreferences.class.getName(), click(home, R.id.settings).getComponent().getClassName());
        assertEquals(ActivityAbout.class.getName(), click(home, R.id.about).getComponent().getClassName());
        assertEquals(ActivityUserInfo.class.getName(), click(home, R.id.user_info).getComponent().getClassName());

        // Logout starts its confirmation for a result, so the intent is read from the for-result
        // queue rather than through click.
        shadowOf(home).clickMenuItem(R.id.logout);
        ShadowActivity.IntentForResult confirm = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ActivityAlert.class.getName(), confirm.intent.getComponent().getClassName());
        // The request code is part of what the screen sends; a change to it in ActivityHome must
        // be made here too.
        assertEquals(2, confirm.requestCode);
        assertEquals(home.getString(R.string.logout_message), confirm.intent.getCharSequenceExtra("MESSAGE").toString());
        // The default passed here is false, so the assertion fails if the activity leaves the
        // extra out.
        assertTrue(confirm.intent.getBooleanExtra("NEGATIVE_VISIBLE", false));
    }

    /**
     * The "large" qualifier selects the large-screen resources, where the account panel is part of
     * the home layout, unlike the default layout used by the test above.
     */
    @Test
    @Config(qualifiers = "large", shadows = TestAccounts.RealResultReceiver.class)
    public void besideTheAccountPanelThereIsNoUserInfoItemAndRefreshWaitsForSignIn() throws Exception {
        ActivityHome signedOut = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Menu menu = menu(signedOut);
        assertFalse(menu.findItem(R.id.user_info).isVisible()); // the panel is on the screen
        assertFalse(menu.findItem(R.id.refresh).isVisible()); // the sign-in form shows

        TestAccounts.signIn(TestAccounts.create());
        // A new home screen is built after sign-in because the menu's visibility follows the state
        // the screen has when its menu is prepared.
        menu = menu(Robolectric.buildActivity(ActivityHome.class).setup().get());
        assertFalse(menu.findItem(R.id.user_info).isVisible());
        assertTrue(menu.findItem(R.id.refresh).isVisible());
    }

    @Test
    public void notificationActionsArePassedToTheScreenTheyName() {
        Intent downloads = new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class)
                .setAction("privono.com.view.downloads.failed");
        // setup runs create, start and resume, so forwarding of the action in the launching intent
        // has already happened when the recorded intents are read.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class, downloads).setup();
        ActivityHome home = controller.get();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMyDownloads.class.getName(), started.getComponent().getClassName());
        assertEquals("privono.com.view.downloads.failed", started.getAction());
        // The home screen clears the action on its own intent after passing it on, so a later
        // resume does not forward the same action again.
        assertNull(home.getIntent().getAction());

        // After newIntent the test pauses and resumes before it reads, so the resume path is what
        // acts on the newly delivered action.
        controller.newIntent(new Intent(home, ActivityHome.class).setAction("privono.com.view.upload.status"));
        controller.pause().resume();
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityProtect.class.getName(), started.getComponent().getClassName());
        assertEquals("privono.com.view.upload.status", started.getAction());
        // A second pause and resume with no new intent must start nothing.
        controller.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity()); // handled once
    }
}
