/*
 * Toggles a failed row's selection when its checkbox is clicked, using the row id that bindView
 * stored in the checkbox tag; a view with no tag is ignored.
 */
package app.ui.fragment;

import android.view.View;

class FailedRowClickListener implements View.OnClickListener {
  
  final FailedDownloadsAdapter adapter;
  
  FailedRowClickListener(final FailedDownloadsAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(final View v) {
    final Long downloadId = (Long) v.getTag();
    if (downloadId != null) {
      adapter.toggleSelection(downloadId);
    }
  }
}
