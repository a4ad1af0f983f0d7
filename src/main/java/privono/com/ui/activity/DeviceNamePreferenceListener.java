/*
 * Opens the device-name screen for a result, unless an upload is in progress. During an upload, it
 * only shows a warning message titled with the device name.
 */
package privono.com.ui.activity;

import android.content.Intent;
import android.preference.Preference;

import privono.com.R;
import privono.com.service.UploadService;

/**
 * Listener for the device name
 */
class DeviceNamePreferenceListener implements Preference.OnPreferenceClickListener {

	final ActivityPreferences activity;
	
	DeviceNamePreferenceListener(ActivityPreferences activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (UploadService.isUploading()) {
            activity.showMessage(activity.getString(R.string.device_name), activity.getString(R.string.device_name_backup_in_progress_warning));
        }
        else {
            Intent intent = new Intent(activity, ActivityDeviceName.class);
            // The outcome comes back to the preferences activity's onActivityResult with request
            // code 10.
            activity.startActivityForResult(intent, 10);
        }
        return true;
    }
}
