/*
 * Opens the favorites list on a long click, launched through the fragment with request code 9 so
 * the result comes back to the fragment.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnLongClickListener;

import privono.com.ui.activity.ActivityMyFavorites;

class FavoritesLongClickListener implements OnLongClickListener {

	final FragmentMyCloud cloudFragment;

	FavoritesLongClickListener(FragmentMyCloud cloudFragment) {
		this.cloudFragment = cloudFragment;
	}

	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(cloudFragment.getActivity(), ActivityMyFavorites.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		cloudFragment.startActivityForResult(intent, 9);
		// Returning true consumes the long click, so no ordinary click is fired after it.
		return true;
	}

}
