package privono.com.ui.activity;

import android.content.Intent;
import android.preference.Preference;

import privono.com.util.AppSettings;

/**
 * Listener for the recovery directory
 */
class DirectoryPreferenceListener implements android.preference.Preference.OnPreferenceClickListener {
	
	final ActivityPreferences activity;
	
	DirectoryPreferenceListener(ActivityPreferences activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(activity, ActivityDirectorySelector.class);
        // Starts the selector at the current recovery directory.
        i.putExtra("PATH", AppSettings.getRecoveryDir().getPath());
        // Request code 7 must match the result handling in ActivityPreferences.
        activity.startActivityForResult(i, 7);
        return true;
    }
}
