/*
 * Caches the child views of one downloads row; the holder is stored as the row's tag, so the
 * lookups run once per row view.
 */
package app.ui.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder {
	final MyDownloadsAdapter adapter;
	ImageView icon;
	CheckBox checkBox;
	TextView name;
	TextView device;
	TextView path;
	ProgressBar progress;
	TextView sizePercent;
	
	DownloadViewHolder(MyDownloadsAdapter adapter) {
		this.adapter = adapter;
	}
}
