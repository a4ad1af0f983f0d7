/*
 * Scroll listener that tells the music adapter whether the list is moving: any state other than
 * idle sets scrolling, while idle clears it. Events are ignored unless the fragment is attached,
 * is not being removed, and the view is its own list.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class MusicScrollListener implements AbsListView.OnScrollListener {
    final FragmentMyMusicList owner;

    MusicScrollListener(FragmentMyMusicList owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!owner.isRemoving() && owner.isAdded() && owner.listView == view) {
            MusicListAdapter adapter = (MusicListAdapter) owner.getListAdapter();
            adapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing to do
    }
}
