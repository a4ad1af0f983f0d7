/*
 * Keeps the activity's selected page index in step with the pager. It clears the activity's
 * selections only when a different page is selected; reselecting the current page leaves them
 * intact, and the scroll callbacks do nothing.
 */
package privono.com.ui.activity;

import android.support.v4.view.ViewPager;

class DownloadsPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final ActivityMyDownloads downloads;
	
	DownloadsPageChangeListener(ActivityMyDownloads downloads)
	{
		this.downloads = downloads;
	}

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {}

    public void onPageSelected(int position) {
        if (downloads.selectedPosition != position) {
        	downloads.selectedPosition = position;
        	downloads.clearSelections();
        }
    }

    public void onPageScrollStateChanged(int state)
    {}
}
