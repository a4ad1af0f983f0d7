package privono.com.ui.activity;

import android.app.Activity;
import android.view.View;

/**
 * Confirms the alert and closes it.
 */
class AlertOkListener implements View.OnClickListener {

    final ActivityAlert alert;

    AlertOkListener(ActivityAlert alertActivity) {
        alert = alertActivity;
    }

    @Override
    public void onClick(View view) {
        // RESULT_OK lets the caller tell a confirm apart from a plain close.
        alert.setResult(Activity.RESULT_OK);
        alert.finish();
    }
}
