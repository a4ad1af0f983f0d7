/*
 * Supplies the three download tabs (pending, completed, failed) to a ViewPager. It also keeps a
 * map from position to fragment for the pages currently instantiated, so callers can reach a live
 * page through getFragmentAt. instantiateItem fills the map, and destroyItem removes each page
 * after clearing its selection.
 */
package privono.com.ui.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import app.ui.fragment.FragmentMyDownloadsCompleted;
import app.ui.fragment.FragmentMyDownloadsFailed;
import app.ui.fragment.FragmentMyDownloadsPending;

import com.google.common.collect.Maps;

import java.util.Map;

class DownloadsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds only pages that are between instantiateItem and destroyItem; getFragmentAt returns
     * null for any other position.
     */
    private Map fragmentsByPosition = Maps.newHashMap();
    private final String[] titles;
    
    public DownloadsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        
        // These are hard coded in the same order as what would be returned from #getItem(int).
        titles = new String[] { context.getString(R.string.pending), context.getString(R.string.completed), context.getString(R.string.failed) };
    }
    
    @Override
    public Fragment getItem(int position) {
        Fragment res = null;
        switch (position)
        {
            case 0:
                res = FragmentMyDownloadsPending.newInstance();
                break;
            case 1:
                res = FragmentMyDownloadsCompleted.newInstance();
                break;
            case 2:
                res = FragmentMyDownloadsFailed.newInstance();
                break;
            // Any position outside 0 to 2 falls back to the pending page, while getCount keeps the
            // pager within 0 to 2.
            default:
                res = FragmentMyDownloadsPending.newInstance();
                break;
        }
        return res;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass may return an existing fragment from the FragmentManager instead of
        // calling getItem, so recording the page here covers both cases.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragmentsByPosition.put(position, (Fragment)item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = getFragmentAt(position);
        // Every page fragment must implement SelectionListener, or the cast below throws.
        if (fragment != null) {
            ((SelectionListener)fragment).clearSelection();
        }
        super.destroyItem(container, position, object);
        fragmentsByPosition.remove(position);
    }
    
    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Returns the page title for the top indicator
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any non-negative position in range; for example, 4 maps to index 1, the
        // completed title.
        return titles[position % titles.length].toUpperCase();
    }

    public Fragment getFragmentAt(int position)
    {
        return (Fragment)fragmentsByPosition.get(position);
    }
}
