package app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Opens the given link with ACTION_VIEW, letting the system pick the app that handles it. The link
 * is fixed at construction.
 */
class FacebookBackupLinkListenerTwo implements View.OnClickListener {
	final FragmentProtectInfo info;
	final String link;
	
	FacebookBackupLinkListenerTwo(FragmentProtectInfo info, String link) {
		this.info = info;
		this.link = link;
	}
	
	@Override
	public void onClick(View v) {
		EasyTracker.getTracker().sendEvent("ui", "click", "facebook_backup_link", null);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		info.startActivity(intent);
	}

}
