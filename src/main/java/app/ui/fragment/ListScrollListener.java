/*
 * Tracks scrolling of the cloud file list. While the fragment's own list moves, the adapter is
 * told it is scrolling. When scrolling stops, the position is saved under the current path.
 * Per-frame scroll callbacks do nothing.
 */
package app.ui.fragment;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class ListScrollListener implements OnScrollListener {

	final FragmentMyCloud cloudFragment;

	ListScrollListener(FragmentMyCloud cloudFragment) {
		this.cloudFragment = cloudFragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Events that arrive while the fragment is detached or being removed are dropped before
		// the adapter or the path is touched.
		if (!cloudFragment.isRemoving() && cloudFragment.isAdded()) {
			if (cloudFragment.listView == view) {
				((CloudFileAdapter) cloudFragment.getListAdapter()).setScrolling(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
			}

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				cloudFragment.saveScrollPosition(cloudFragment.path);
			}
		}
	}

}
