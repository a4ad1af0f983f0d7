/*
 * Shows pending, completed and failed downloads as three pages of a ViewPager with a title
 * indicator, choosing the page from a notification action. When opened as the first activity of
 * its task, it hands the action to ActivityHome and finishes, and ActivityHome's handleIntent then
 * starts this activity again above the home screen. The selected page index is saved and restored
 * across recreation.
 */
package privono.com.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import privono.com.R;
import privono.com.interfaces.SelectionListener;

import com.actionbarsherlock.app.ActionBar;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * My Downloads activity which displays a Pending, Completed, and Failed view.
 */
public class ActivityMyDownloads extends ActivityBase
{
    private ViewPager viewPager;
    private DownloadsPagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;
    /**
     * Page index: 0 pending, 1 completed, 2 failed, as handleIntent maps the actions; defaults to
     * completed.
     */
    int selectedPosition = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This activity should never be first in the task
        if (isTaskRoot())
        {
            // Navigate to home page
            final Intent intent = getIntent();
            final Intent homeIntent = new Intent(this, ActivityHome.class);
            // With no intent, the pending action is used, so ActivityHome forwards to the pending
            // page.
            homeIntent.setAction(intent != null ? intent.getAction() : "privono.com.view.downloads.pending");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            finish();
        }
        else
        {
            setContentView(R.layout.activity_my_downloads);

            if (savedInstanceState != null)
            {
                // A restored index replaces the default; handleIntent may still override it if a
                // new action arrives.
                selectedPosition = savedInstanceState.getInt("SELECTED_POSITION", 1);
            }

            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Initialize paging control
            pagerAdapter = new DownloadsPagerAdapter(getSupportFragmentManager(), this);
            viewPager = (ViewPager)findViewById(R.id.pager);
            viewPager.setAdapter(pagerAdapter);

            pageIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setOnPageChangeListener(new DownloadsPageChangeListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("SELECTED_POSITION", selectedPosition);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();

        // Clear notification in case user returned to this view on notification click
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels notification id 2 each time the activity's fragments resume.
        notificationManager.cancel(2);

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("privono.com.view.downloads.pending".equals(action))
            {
                selectedPosition = 0;
            }
            else if ("privono.com.view.downloads.completed".equals(action))
            {
                selectedPosition = 1;
            }
            else if ("privono.com.view.downloads.failed".equals(action))
            {
                selectedPosition = 2;
            }

            // Clear action to prevent handling again since intent is reused
            intent.setAction(null);
        }

        // Applied even when no action matched, so the saved or default page is selected.
        pageIndicator.setCurrentItem(selectedPosition);
    }

    final void clearSelections()
    {
        // The adapter exists only when onCreate went past the task-root redirect; pages whose
        // fragment is null are skipped.
        if (pagerAdapter != null)
        {
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                Fragment fragment = pagerAdapter.getFragmentAt(i);
                if (fragment != null)
                {
                    ((SelectionListener)fragment).clearSelection();
                }
            }
        }
    }
}
