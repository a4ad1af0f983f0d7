/*
 * Opens the cloud file screen from the home dashboard. With CLEAR_TOP and SINGLE_TOP, an instance
 * already in the task is brought forward, closing activities above it, and receives the intent
 * instead of being recreated.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import privono.com.ui.activity.ActivityMyCloud;

class HomeCloudClickListener implements OnClickListener {

	final FragmentHomeDashboard dashboard;

	HomeCloudClickListener(FragmentHomeDashboard dashboard) {
		this.dashboard = dashboard;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(dashboard.getActivity(), ActivityMyCloud.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		dashboard.getActivity().startActivity(intent);
	}		

}
