/*
 * Switches from the cloud screen to the protect screen, reusing an ActivityProtect instance
 * already in the task.
 */
package app.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import privono.com.ui.activity.ActivityProtect;

class ProtectClickListener implements OnClickListener {

	final FragmentMyCloud cloudFragment;

	ProtectClickListener(FragmentMyCloud cloudFragment) {
		this.cloudFragment = cloudFragment;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = cloudFragment.getActivity();

		Intent intent = new Intent(activity, ActivityProtect.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		// Finishing the current activity after the launch removes it from the back stack, so going
		// back from the protect screen does not return here.
		activity.finish();
	}

}
