/*
 * Opens the cloud browser at a favorite's path when a favorites row is tapped, then closes the
 * favorites screen.
 */
package app.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import privono.com.ui.activity.ActivityMyCloud;

class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentMyFavoritesList fragment;
	
	FavoritesItemClickListener(FragmentMyFavoritesList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Cursor cursor = (Cursor)fragment.getListAdapter().getItem(position);
		
		// With a null cursor, or one already past its last row, there is no row to open, so the
		// tap does nothing.
		if (cursor != null && !cursor.isAfterLast()) {
			// get favorites path
			final String favoritesPath = cursor.getString(1);
			
			// open my cloud with favorites path
			final FragmentActivity activity = fragment.getActivity();
			final Intent intent = new Intent(activity, ActivityMyCloud.class);
			// These flags let a cloud activity already in the task receive this PATH as a new
			// intent instead of a second copy being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("PATH", favoritesPath);
			activity.startActivity(intent);
			
			// close favorites activity
			activity.finish();
		}
	}
}
