/*
 * Hosts the favorites list fragment in the main placeholder, adding it only when no fragment with
 * its tag exists so a recreated activity keeps the restored one, and reports each start and stop
 * of the activity to the analytics tracker.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import privono.com.R;
import app.ui.fragment.FragmentMyFavoritesList;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * A simple Activity to show a place-holder for {@link FragmentMyFavoritesList}.
 */
public class ActivityMyFavorites extends BaseActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentMyFavoritesList fragment = (FragmentMyFavoritesList)fragmentManager.findFragmentByTag(FragmentMyFavoritesList.TAG);
        if (fragment == null)
        {
            fragment = FragmentMyFavoritesList.newInstance();
            fragmentManager.beginTransaction()
                           .replace(R.id.placeholder_main, fragment, FragmentMyFavoritesList.TAG)
                           .commit();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with activityStop in onStop, so the tracker records each period this screen is
        // visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
