/*
 * Maps the keyboard's Done action on the folder name field to a click on the positive button, so
 * both paths run the same create logic.
 */
package privono.com.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FolderNameEditorListener implements TextView.OnEditorActionListener {

    final ActivityCreateNewFolder activity;

    FolderNameEditorListener(ActivityCreateNewFolder activityCreateNewFolder) {
        activity = activityCreateNewFolder;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.positiveButton.performClick();
            return true;
        }
        // Returning false leaves other actions to the default handling.
        return false;
    }
}
