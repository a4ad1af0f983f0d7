/*
 * Starts the directory selector for a result with request code 7, passing the stored recovery
 * directory path under the PATH extra. RestoreDirectoryClickListener uses the same request code
 * and extra key.
 */
package privono.com.ui.activity;

import android.content.Intent;
import android.preference.Preference;

import privono.com.util.AppSettings;

/**
 * Listener for the recovery directory
 */
class DirectoryPreferenceListener implements Preference.OnPreferenceClickListener {
	
	final ActivityPreferences activity;
	
	DirectoryPreferenceListener(ActivityPreferences activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ActivityDirectorySelector.class);
        intent.putExtra("PATH", AppSettings.getRecoveryDir().getPath());
        activity.startActivityForResult(intent, 7);
        return true;
    }
}
