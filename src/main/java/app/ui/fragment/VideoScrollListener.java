/*
 * Tells FragmentMyVideoList's VideoListAdapter whether its list is scrolling. It ignores events
 * while the fragment is detached or being removed, and events from any other list view.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class VideoScrollListener implements AbsListView.OnScrollListener {
	final FragmentMyVideoList fragment;
	
	VideoScrollListener(FragmentMyVideoList fragment) {
		this.fragment = fragment;
	}
	
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!fragment.isRemoving() && fragment.isAdded()) {
			if (fragment.listView == view) {
				((VideoListAdapter)fragment.getListAdapter()).setScrolling(scrollState != SCROLL_STATE_IDLE);
			}
		}
	}

}
