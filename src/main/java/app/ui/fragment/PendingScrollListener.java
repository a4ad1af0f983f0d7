/*
 * Passes the pending list's scroll state to its adapter. When the list returns to idle, the
 * adapter receives false.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class PendingScrollListener implements AbsListView.OnScrollListener {
  
  final FragmentMyDownloadsPending fragment;
  
  PendingScrollListener(final FragmentMyDownloadsPending fragment) {
    this.fragment = fragment;
  }
  
  @Override public void onScrollStateChanged(final AbsListView view,
                                             final int scrollState) {
    
    // Events are skipped while the fragment is being removed, while it is not attached, or when
    // they come from a list other than the fragment's listView, so teardown or a stale list cannot
    // touch the adapter.
    if (!fragment.isRemoving()
        && fragment.isAdded()
        && fragment.listView == view) {
      
      final MyDownloadsAdapter adapter = (MyDownloadsAdapter) fragment.getListAdapter();
      // Any state but idle counts as scrolling.
      adapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
    }
  }
  /**
   * Only scroll state changes matter here, so position updates are ignored.
   */
  @Override public void onScroll(final AbsListView view,
                                 final int firstVisibleItem,
                                 final int visibleItemCount,
                                 final int totalItemCount) {}
}
