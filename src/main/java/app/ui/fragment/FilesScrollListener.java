/*
 * Tracks scrolling of the files list. It flags the adapter while the list moves and saves the
 * current folder's scroll position whenever motion stops.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class FilesScrollListener implements AbsListView.OnScrollListener {
	final FragmentMyFilesList fragment;
	
	FilesScrollListener(FragmentMyFilesList fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing runs while the fragment is being removed or is not added.
		if (!fragment.isRemoving() && fragment.isAdded()) {
			// Only the fragment's own list changes the adapter's scrolling flag, but the position
			// is saved whenever any watched list goes idle.
			if (fragment.listView == view) {
				((ProtectFilesAdapter)fragment.getListAdapter()).setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			
			// Each time scrolling comes to rest, the scroll position of the current folder is
			// saved.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				fragment.saveScrollPosition(fragment.path);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
