/*
 * Saves a trimmed, validated device name to AppSettings and closes with RESULT_OK. The shown text
 * is trimmed first, so the validator checks exactly what will be stored.
 */
package privono.com.ui.activity;

import android.app.Activity;
import android.view.View;

import privono.com.provider.SosContentProvider;
import privono.com.util.AppSettings;

class DeviceNameSaveListener implements View.OnClickListener {

    final ActivityDeviceName activity;

    DeviceNameSaveListener(ActivityDeviceName activityDeviceName) {
        this.activity = activityDeviceName;
    }

    @Override
    public void onClick(View view) {
        this.activity.deviceNameEditText.setText(this.activity.deviceNameEditText.getText().toString().trim());
        if (this.activity.deviceNameEditText.getCustomValidator().isValid()) {
            // The comparison ignores case. Changing only the letter case, for example "Phone" to
            // "phone", neither stores the name nor clears the provider's transient data.
            if (!this.activity.deviceNameEditText.getText().toString().equalsIgnoreCase(AppSettings.getDeviceName())) {
                AppSettings.setDeviceName(this.activity.deviceNameEditText.getText().toString());
                SosContentProvider.clearTransient();
            }
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }
}
