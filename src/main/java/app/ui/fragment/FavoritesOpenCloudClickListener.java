/*
 * Opens the cloud browser with no PATH extra and closes the favorites screen.
 */
package app.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import privono.com.ui.activity.ActivityMyCloud;

class FavoritesOpenCloudClickListener implements View.OnClickListener {
	final FragmentMyFavoritesList fragment;
	
	FavoritesOpenCloudClickListener(FragmentMyFavoritesList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// open my cloud
		final FragmentActivity activity = fragment.getActivity();
		final Intent intent = new Intent(activity, ActivityMyCloud.class);
		// These are the same flags a favorite tap uses, so a cloud activity already in the task is
		// reused rather than duplicated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		
		// close favorites activity
		activity.finish();
	}
}
