/*
 * Works as a back button: a click finishes the BaseActionBarActivity that was passed in.
 */
package privono.com.ui.activity;

import android.view.View;

class ActionBarBackListener implements View.OnClickListener {

    final BaseActionBarActivity activity;

    ActionBarBackListener(BaseActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
