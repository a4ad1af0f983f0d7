package privono.com.ui.activity;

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
        // -1 is Activity.RESULT_OK, so the caller can tell a confirm apart from a plain close.
        alert.setResult(-1);
        alert.finish();
    }
}
