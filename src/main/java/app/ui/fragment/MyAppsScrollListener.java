/*
 * Tells the apps list's AppListAdapter whether its list is scrolling. It ignores events while the
 * fragment is detached or being removed, and events from any other list view.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class MyAppsScrollListener implements AbsListView.OnScrollListener {
	final FragmentMyAppsList fragment;
	
	MyAppsScrollListener(FragmentMyAppsList fragment) {
		this.fragment = fragment;
	}
	
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!this.fragment.isRemoving() && this.fragment.isAdded()) {
			if (this.fragment.listView == view) {
				((AppListAdapter)this.fragment.getListAdapter()).setScrolling(scrollState != SCROLL_STATE_IDLE);
			}
		}
	}

}
