/*
 * Closes the alert on click without setting a result, so the caller sees the default cancelled
 * result.
 */
package privono.com.ui.activity;

import android.view.View;

class AlertCancelListener implements View.OnClickListener {

    final ActivityAlert alert;

    AlertCancelListener(ActivityAlert alertActivity) {
        alert = alertActivity;
    }

    @Override
    public void onClick(View view) {
        alert.finish();
    }
}
