/*
 * Finishes the create-folder activity on click without setting a result, which leaves the default
 * cancelled result for the caller.
 */
package privono.com.ui.activity;

import android.view.View;

class CreateFolderCancelListener implements View.OnClickListener {

    final ActivityCreateNewFolder activity;

    CreateFolderCancelListener(ActivityCreateNewFolder activityCreateNewFolder) {
        activity = activityCreateNewFolder;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
