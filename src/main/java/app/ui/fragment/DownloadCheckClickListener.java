/*
 * Toggles a download's selection when its row checkbox is clicked.
 */
package app.ui.fragment;

import android.view.View;

class DownloadCheckClickListener implements View.OnClickListener {
	final MyDownloadsAdapter adapter;
	
	DownloadCheckClickListener(MyDownloadsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is the row id that MyDownloadsAdapter.bindView stores on the checkbox; an
		// untagged view is ignored.
		Long id = (Long)v.getTag();
		if (id != null) {
			adapter.toggleSelection(id);
		}
	}
}
