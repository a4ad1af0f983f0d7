/*
 * Robolectric test of favourites across two screens. The star check box in My Cloud adds or
 * removes the open folder, and the favourites screen lists it, opens it back in My Cloud and
 * removes it. The test reuses MyCloudTest's helpers for navigation and waiting, and queries the
 * favourites content provider directly for the stored count.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import privono.com.R;
import privono.com.provider.FavoriteContract;
import privono.com.service.CloudFixture;
import privono.com.ui.activity.ActivityHome;
import privono.com.ui.activity.ActivityMyCloud;
import privono.com.ui.activity.ActivityMyFavorites;

/** Favourites: the star of My Cloud, the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void starListsOpensAndRemovesFavourite() throws Exception {
        CloudFixture.signInNewAccount();
        File dir = CloudFixture.backUp("Fav", "a.txt", "alpha");
        FragmentMyCloud cloud = MyCloudTest.fragment(MyCloudTest.openMyCloud().get());
        MyCloudTest.openFolder(cloud, dir);
        CheckBox star = (CheckBox) cloud.getView().findViewById(R.id.star);
        assertFalse(star.isChecked());
        // Each click toggles the star: two clicks leave no favourite and a third stores one, so
        // the star both adds and removes.
        star.performClick();
        star.performClick();
        assertEquals(0, favouriteCount(cloud));
        star.performClick();
        assertEquals(1, favouriteCount(cloud));
        String folder = cloud.path;
        // After moving up a level, the star shows the parent folder's state, which is not a
        // favourite.
        cloud.getView().findViewById(R.id.level_up).performClick();
        MyCloudTest.waitLoaded(cloud);
        assertFalse(star.isChecked());

        // listed, opened in My Cloud
        ActivityMyFavorites favorites = openFavorites();
        ListView list = shownList(favorites, 1);
        // The row is built fresh from the adapter; its folder view shows Fav, the favourite
        // folder's name.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fav", ((TextView) row.findViewById(R.id.folder)).getText().toString());
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(favorites).getNextStartedActivity();
        // Opening a favourite starts My Cloud with an intent and finishes the favourites screen.
        assertTrue(favorites.isFinishing());
        FragmentMyCloud opened = MyCloudTest.fragment(Robolectric.buildActivity(ActivityMyCloud.class, open).setup().get());
        MyCloudTest.waitLoaded(opened);
        // The new My Cloud opens the same folder that was starred, lists its file and shows the
        // star checked.
        assertEquals(folder, opened.path);
        assertEquals(MyCloudTest.list("a.txt"), MyCloudTest.rows(opened));
        assertTrue(((CheckBox) opened.getView().findViewById(R.id.star)).isChecked());

        // removed
        favorites = openFavorites();
        list = shownList(favorites, 1);
        // Clicking the row's remove view deletes the favourite; shownList then waits for an empty
        // list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        shownList(favorites, 0);
        assertEquals(0, favouriteCount(cloud));
    }

    static ActivityMyFavorites openFavorites() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.home_btn_my_favorites).performClick();
        // Goes through the home screen's button, so the intent used is the one the app builds.
        return Robolectric.buildActivity(ActivityMyFavorites.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The favourites list once its loader delivered {@code count} rows (up to 30 s). */
    static ListView shownList(ActivityMyFavorites favorites, int count) throws InterruptedException {
        ListFragment fragment = (ListFragment) favorites.getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
        // Requires both a visible list and the expected row count, so a visible list still holding
        // old rows does not end the wait; at most 300 rounds of 100 ms.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (fragment.getView().findViewById(16711683).getVisibility() == View.VISIBLE
                    && fragment.getListAdapter().getCount() == count) {
                return fragment.getListView();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("favourites: not " + count + " rows shown");
    }

    static int favouriteCount(FragmentMyCloud cloud) {
        // Counts every row of the favourites provider, read through the fragment's activity.
        android.database.Cursor c = cloud.getActivity().getContentResolver().query(FavoriteContract.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
