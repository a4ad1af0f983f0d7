/*
 * Opens the downloads screen from the dashboard.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;

import privono.com.ui.activity.ActivityMyDownloads;

class DashboardDownloadsClickListener implements View.OnClickListener {
	final FragmentHomeDashboard fragment;
	
	DashboardDownloadsClickListener(FragmentHomeDashboard fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// launch "my downloads" activity
		final Intent intent = new Intent(fragment.getActivity(), ActivityMyDownloads.class);
		// CLEAR_TOP with SINGLE_TOP reuses a downloads activity already in the task, closing those
		// above it and handing it this intent instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fragment.getActivity().startActivity(intent);
	}
}
