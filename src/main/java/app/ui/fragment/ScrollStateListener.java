/*
 * Passes the list's scroll state to the completed-downloads adapter so it knows when the list is
 * moving.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
    final FragmentMyDownloadsCompleted fragment;
    ScrollStateListener(FragmentMyDownloadsCompleted fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Events are ignored while the fragment is being removed or is not added, and when they
        // come from a list view other than the fragment's own.
        if (!fragment.isRemoving() && fragment.isAdded() &&
                fragment.listView == view) {
            CompletedDownloadsAdapter adapter = (CompletedDownloadsAdapter)fragment.getListAdapter();
            // Any state other than idle counts as scrolling, whether touch scrolling or flinging.
            adapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }
}
