/*
 * Deletes a favorite when the remove icon on its row is clicked.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.view.View;

import privono.com.SosApplication;
import privono.com.provider.FavoriteContract;

class FavoriteRemoveClickListener implements View.OnClickListener {
	final FavoritesAdapter adapter;
	
	FavoriteRemoveClickListener(FavoritesAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the cursor position set in FavoritesAdapter.bindView. getItem moves the
		// adapter's cursor to that row, and column 0 is then read as the id to delete.
		Integer pos = (Integer)v.getTag();
		if (pos != null) {			
			Cursor cursor = (Cursor)adapter.getItem(pos);
			final long id = cursor.getLong(0);
			SosApplication.getInstance().getContentResolver().delete(FavoriteContract.CONTENT_URI, "_id=?", new String[] { String.valueOf(id) });
		}
	}
}
