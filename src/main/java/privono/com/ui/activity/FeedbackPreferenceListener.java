/*
 * Opens the feedback mailto link from resources in whichever app handles it. If no app can, a
 * short toast says that no email client is installed. Returns true either way, so the click always
 * counts as handled.
 */
package privono.com.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import privono.com.R;
import privono.com.util.ToastUtil;

/**
 * Listener for send feedback
 */
class FeedbackPreferenceListener implements Preference.OnPreferenceClickListener {
	
	final ActivityPreferences activity;
	
	FeedbackPreferenceListener(ActivityPreferences activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.email_feedback_mailto)));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(activity.getString(R.string.no_email_client_installed));
        }
        return true;
    }
}
