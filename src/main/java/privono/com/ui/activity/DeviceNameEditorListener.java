/*
 * Lets the keyboard's Done action save the device name by clicking the activity's positive button.
 */
package privono.com.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DeviceNameEditorListener implements TextView.OnEditorActionListener {

    final ActivityDeviceName activity;

    DeviceNameEditorListener(ActivityDeviceName activityDeviceName) {
        this.activity = activityDeviceName;
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.activity.positiveButton.performClick();
            return true;
        }
        // Other actions return false, so the text view still handles them itself.
        return false;
    }
}
