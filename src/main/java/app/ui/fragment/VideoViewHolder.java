/*
 * Holds the row views that VideoListAdapter binds, kept in the row's tag, along with the adapter
 * that created it.
 */
package app.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class VideoViewHolder {
	final VideoListAdapter adapter;
	ImageView icon;
	TextView name;
	TextView path;
	TextView date;
	TextView size;
	
	VideoViewHolder(VideoListAdapter adapter) {
		this.adapter = adapter;
	}
	
}
