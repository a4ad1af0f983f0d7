/*
 * Robolectric test that starts ActivityHome and checks three things: the dashboard fragment is
 * attached under its tag, the sign-in view is on screen, and the main placeholder holds a
 * FragmentSignIn. It then walks the window's view tree and prints every visible non-empty text,
 * indented by depth, so the screen can be read in the test output.
 */
package privono.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.fragment.FragmentHomeDashboard;
import app.ui.fragment.FragmentSignIn;
import privono.com.ui.activity.ActivityHome;

/** The start: ActivityHome shows the home dashboard and, while signed out, the sign-in form. Prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithDashboardAndSignInForm() {
        // setup() drives the activity through create, start and resume, so its fragments are
        // committed and its views exist before the lookups below.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(FragmentHomeDashboard.TAG));
        View signIn = home.findViewById(R.id.signin);
        assertNotNull(signIn);
        assertTrue(signIn.isShown());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.placeholder_main) instanceof FragmentSignIn);
        // Output only: nothing here is asserted, so a change in the printed texts never fails the
        // test.
        print(home.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden subtrees
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts of length zero are left out, which drops empty labels and inputs.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces: a TextView three containers below the decor view
                // prints after six spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
