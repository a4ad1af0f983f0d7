/*
 * Caches one list row's child views, stored as the row's tag by AppListAdapter, together with the
 * owning adapter.
 */
package app.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class AppRowHolder {
	// parent adapter
	final AppListAdapter adapter;
	// views for each row
	TextView name;
	TextView pack;
	ImageView icon;
	TextView version;
	TextView size;

	AppRowHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
}
