/*
 * Caches one favorites row's views; FavoritesAdapter.bindView keeps it as the row tag.
 */
package app.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteViewHolder {
	final FavoritesAdapter adapter;
	ImageView icon;
	TextView folder;
	TextView path;
	ImageView remove;
	
	FavoriteViewHolder(FavoritesAdapter adapter) {
		this.adapter = adapter;
	}
}
