/*
 * Hosts the cloud browsing fragment in the main placeholder, starting it at an optional "PATH"
 * extra, and sends a "PATH" from any later intent to that fragment's navigateTo. Back presses go
 * first to the fragment's navigateUp, and a sort field and direction chosen in the sort dialog are
 * forwarded to whichever fragment holds the main placeholder.
 */
package privono.com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import privono.com.R;
import privono.com.interfaces.SortActionListener;
import privono.com.interfaces.SortActionListener.SortDirection;
import privono.com.ui.dialog.FragmentDialogSort;
import app.ui.fragment.FragmentMyCloud;

import com.actionbarsherlock.app.ActionBar;

/**
 * A simple Activity to show a place-holder for {@link FragmentMyCloud}.
 */
public class ActivityMyCloud extends ActivityBase implements SortActionListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cloud);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Add cloud archive fragment to main placeholder
        Fragment fragment = fragmentManager.findFragmentByTag(FragmentMyCloud.TAG);
        // Runs only when no fragment was restored; the "PATH" extra is removed once read, so
        // handleIntent in onResumeFragments does not navigate to it a second time.
        if (fragment == null)
        {
            // Check extras for path param as well
            Intent intent = getIntent();
            String path = intent.getStringExtra("PATH");
            intent.removeExtra("PATH");

            fragment = FragmentMyCloud.newInstance(path);
            fragmentManager.beginTransaction()
                    .replace(R.id.placeholder_main, fragment, FragmentMyCloud.TAG)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Storing the new intent lets handleIntent read its "PATH" on the next onResumeFragments.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        handleIntent(getIntent());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = false;
        // On back key-up, navigateUp returning true means the fragment moved up a level and the
        // key is consumed; false falls through to normal back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
            if (fragment instanceof FragmentMyCloud)
            {
                handled = ((FragmentMyCloud)fragment).navigateUp();
            }
        }

        return handled ? handled : super.dispatchKeyEvent(event);
    }

    @Override
    public void onSortRequested(int sortArrayId, int checkedItem)
    {
        // Display sort dialog to modify sort properties
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check keeps repeated requests from showing a second sort dialog.
        if (fragmentManager.findFragmentByTag(FragmentDialogSort.TAG) == null)
        {
            FragmentDialogSort fragment = FragmentDialogSort.newInstance(sortArrayId, checkedItem);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragment.show(ft, FragmentDialogSort.TAG);
        }
    }

    @Override
    public void onSortChanged(int sortField, SortDirection sortDirection)
    {
        // Forward to details list if present
        SortActionListener fragment = (SortActionListener)getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
        if (fragment != null)
        {
            fragment.onSortChanged(sortField, sortDirection);
        }
    }

    private void handleIntent(Intent intent)
    {
        if (intent != null)
        {
            // Navigate to the specified path
            String path = intent.getStringExtra("PATH");
            intent.removeExtra("PATH");
            // A null path, either absent or already removed, leaves the current location
            // unchanged.
            if (path != null)
            {
                // Navigate breadcrumb
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentMyCloud fragment = (FragmentMyCloud)fragmentManager.findFragmentByTag(FragmentMyCloud.TAG);
                fragment.navigateTo(path);
            }
        }
    }
}
