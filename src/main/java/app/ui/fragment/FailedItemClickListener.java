/*
 * Toggles a failed download's selection when its list row is tapped. It uses the row id the
 * ListView passes in and looks the adapter up from the fragment on each tap.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class FailedItemClickListener implements AdapterView.OnItemClickListener {
  
  final FragmentMyDownloadsFailed fragment;
  
  FailedItemClickListener(final FragmentMyDownloadsFailed fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onItemClick(final AdapterView<?> parent,
                          final View view,
                          final int position,
                          final long id) {
    final FailedDownloadsAdapter adapter = (FailedDownloadsAdapter) fragment.getListAdapter();
    adapter.toggleSelection(id);
  }
}
