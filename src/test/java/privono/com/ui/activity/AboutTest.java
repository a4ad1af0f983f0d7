/*
 * Drives the about screen under Robolectric by opening it from the home menu through the intent
 * that the menu click started, then checks its texts and its links, and the long-press database
 * copy on the icon. The helpers links and open work together: a link span's onClick starts an
 * activity, the shadow records that intent, and getNextStartedActivity takes the oldest one off
 * the record. Each tap must therefore be read before the next tap. setUp mounts external storage
 * for every test, and the copy test writes into the external cache directory.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import privono.com.R;
import privono.com.provider.FavoriteContract;
import privono.com.util.AppSettings;
import privono.com.util.FeatureFlags;

/** The about screen, opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Set before each test. Its shadow is switched to strict intent resolution in the feedback
     * check.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted so that the external cache directory used by the copy
        // test counts as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private ActivityAbout openAbout() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The menu click only records the started intent. The test checks its target, then builds
        // ActivityAbout from that same intent so that any extras reach the screen.
        shadowOf(home).clickMenuItem(R.id.about);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();
    }

    private static URLSpan[] links(ActivityAbout about, int viewId) {
        TextView view = (TextView) about.findViewById(viewId);
        // Collects every URLSpan over the whole text, in span order. The cast requires the view's
        // text to be Spanned, and a text with no links gives an empty array.
        return ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
    }

    /** Taps each link of the view; returns the addresses the screen opened. */
    private static List<String> open(ActivityAbout about, int viewId) {
        List<String> opened = new ArrayList<String>();
        for (URLSpan link : links(about, viewId)) {
            // Each tap is expected to start exactly one activity, and it is read right after the
            // tap. The returned list therefore follows link order, and a tap that starts nothing
            // fails on the null intent.
            link.onClick(about.findViewById(viewId));
            opened.add(shadowOf(about).getNextStartedActivity().getDataString());
        }
        return opened;
    }

    @Test
    public void showsVersionWhatsNewSiteFeedbackTermsAndCopyright() {
        ActivityAbout about = openAbout();

        TextView version = (TextView) about.findViewById(R.id.about_version);
        assertTrue(version.getText().toString().contains(AppSettings.getVersionName()));
        URLSpan[] whatsNew = links(about, R.id.about_version);
        assertEquals(1, whatsNew.length);
        whatsNew[0].onClick(version);
        Intent alert = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivityAlert.class.getName(), alert.getComponent().getClassName());
        assertEquals(about.getString(R.string.whats_new), alert.getCharSequenceExtra("TITLE").toString());

        List<String> sites = new ArrayList<String>();
        sites.add(about.getString(R.string.url_web_site));
        // With the flag on, the only expected link is the web site. Otherwise the support address
        // follows it, in that order.
        if (!FeatureFlags.enableCache) {
            sites.add(about.getString(R.string.url_support));
        }
        assertEquals(sites, open(about, R.id.about_visit_sites));
        assertArrayEquals(new String[] { about.getString(R.string.url_terms_of_use), about.getString(R.string.url_privacy) },
                open(about, R.id.about_terms_and_privacy).toArray());

        // Strict checking makes the shadow refuse intents that no registered activity resolves, so
        // the e-mail intent fails and the screen shows its toast.
        shadowOf(app).checkActivities(true); // no e-mail app
        links(about, R.id.about_feedback)[0].onClick(about.findViewById(R.id.about_feedback));
        assertEquals(about.getString(R.string.no_email_client_installed), ShadowToast.getTextOfLatestToast());

        assertEquals(about.getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR), about.getString(R.string.app_name)),
                ((TextView) about.findViewById(R.id.about_copyright)).getText().toString());
    }

    @Test
    public void longPressOnTheIconCopiesTheDatabaseToTheExternalCacheInADebuggableBuildOnly() throws Exception {
        // One favorite row is inserted before the screen opens, so the copy made later must hold
        // exactly one row in the favorite table.
        ContentValues favorite = new ContentValues();
        favorite.put("path", "\\\\PHONE\\{ROOT}\\mnt\\sdcard\\DCIM");
        app.getContentResolver().insert(FavoriteContract.CONTENT_URI, favorite);
        ActivityAbout about = openAbout();
        File copy = new File(about.getExternalCacheDir(), "lannolix.db");

        // Clearing FLAG_DEBUGGABLE on the live ApplicationInfo makes the long-press leave no file
        // behind.
        about.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE; // a release build
        about.findViewById(R.id.about_icon).performLongClick();
        assertFalse(copy.exists());

        about.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        about.findViewById(R.id.about_icon).performLongClick();
        assertTrue(copy.isFile());
        // The byte-for-byte comparison shows the copy is exact. Opening it read-only and counting
        // the rows shows it is a usable SQLite file with the inserted favorite.
        assertTrue(FileUtils.contentEquals(about.getDatabasePath("lannolix.db"), copy));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "favorite"));
        db.close();
        assertEquals("Database was copied to " + copy.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
