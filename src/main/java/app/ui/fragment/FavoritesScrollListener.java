/*
 * Tells FavoritesAdapter whether its list is scrolling, so rows are rebound once the list comes to
 * rest.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class FavoritesScrollListener implements AbsListView.OnScrollListener {
	final FragmentMyFavoritesList fragment;
	
	FavoritesScrollListener(FragmentMyFavoritesList fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing is done while the fragment is being removed or is not added, and only the
		// fragment's own list drives its adapter.
		if (!fragment.isRemoving() && fragment.isAdded() && fragment.listView == view) {
			((FavoritesAdapter)fragment.getListAdapter()).setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
