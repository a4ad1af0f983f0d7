/*
 * Closes the device name activity on click without setting a result, so no new name is saved.
 */
package privono.com.ui.activity;

import android.view.View;

class DeviceNameCancelListener implements View.OnClickListener {

    final ActivityDeviceName activity;

    DeviceNameCancelListener(ActivityDeviceName activityDeviceName) {
        this.activity = activityDeviceName;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
