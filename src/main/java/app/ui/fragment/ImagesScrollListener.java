/*
 * Scroll listener that tells the images adapter whether the list is moving: any state other than
 * idle sets scrolling, while idle clears it and rebinds the rows. Events are ignored unless the
 * fragment is attached, is not being removed, and the view is its own list.
 */
package app.ui.fragment;

import android.widget.AbsListView;

class ImagesScrollListener implements AbsListView.OnScrollListener {
    final FragmentMyImagesList owner;

    ImagesScrollListener(FragmentMyImagesList owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!owner.isRemoving() && owner.isAdded() && owner.listView == view) {
            ProtectImagesAdapter adapter = (ProtectImagesAdapter) owner.getListAdapter();
            adapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing to do
    }
}
