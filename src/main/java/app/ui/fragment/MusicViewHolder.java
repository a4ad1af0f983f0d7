/*
 * Holds the row views that MusicListAdapter binds, kept in the row's tag, along with the adapter
 * that created it.
 */
package app.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class MusicViewHolder {
	final MusicListAdapter adapter;
	ImageView icon;
	TextView name;
	TextView path;
	TextView duration;
	TextView size;
	
	MusicViewHolder(MusicListAdapter adapter) {
		this.adapter = adapter;
	}
	
}
