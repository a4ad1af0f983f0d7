/*
 * Shows an alert about PC backup when clicked, set up entirely through intent extras: a title, the
 * markup-formatted message, an IS_PCBACKUP flag, and only a positive button carrying the
 * pcbackup_yes label.
 */
package app.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import privono.com.R;
import privono.com.ui.activity.ActivityAlert;
import privono.com.util.MarkupFormatter;

class PcBackupClickListener implements OnClickListener {

	final FragmentMyCloud cloudFragment;

	PcBackupClickListener(FragmentMyCloud cloudFragment) {
		this.cloudFragment = cloudFragment;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = cloudFragment.getActivity();

		Intent intent = new Intent(activity, ActivityAlert.class);
		intent.putExtra("TITLE", cloudFragment.getText(R.string.pc_backup));
		intent.putExtra("MESSAGE", MarkupFormatter.applyMarkup(cloudFragment.getText(R.string.pcbackup_text)));
		intent.putExtra("IS_PCBACKUP", true);
		intent.putExtra("POSITIVE_VISIBLE", true);
		intent.putExtra("NEGATIVE_VISIBLE", false);
		intent.putExtra("POSITIVE_TEXT", cloudFragment.getText(R.string.pcbackup_yes));
		// Request code 3 identifies this alert's result, which the activity (ActivityBase) handles.
		activity.startActivityForResult(intent, 3);
	}

}
