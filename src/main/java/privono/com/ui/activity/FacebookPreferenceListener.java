/*
 * On click, tries to open the Facebook link from resources with an ACTION_VIEW intent. Returns
 * true when an activity was started. If none is found, it writes only a debug log line and returns
 * false, which lets the preference's own click handling run.
 */
package privono.com.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import privono.com.R;

class FacebookPreferenceListener implements Preference.OnPreferenceClickListener {
	
	final ActivityPreferences activity;
	
	FacebookPreferenceListener(ActivityPreferences activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean facebookLaunched = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_facebook_fb)));
            activity.startActivity(intent);
            Log.d(ActivityPreferences.TAG, "Facebook activity is launched from the preference screen");
        } catch (ActivityNotFoundException e) {
            // facebook activity not found
            Log.d(ActivityPreferences.TAG, "Facebook activity not found. Launch facebook link in browser");
            facebookLaunched = false;
        }
        return facebookLaunched;
    }
}
