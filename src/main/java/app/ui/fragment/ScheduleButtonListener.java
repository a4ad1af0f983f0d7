/*
 * Opens ActivitySchedule for a result with request code 8. The fragment's result handling must
 * check for that code to receive the outcome.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;

import privono.com.ui.activity.ActivitySchedule;

class ScheduleButtonListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ScheduleButtonListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), ActivitySchedule.class);
		fragment.startActivityForResult(intent, 8);
	}

}
