/*
 * Keyboard action handler for a field of the sign-in fragment. The Done action clicks the sign-up
 * button and reports the event as handled. Any other action returns false, so the default handling
 * runs.
 */
package app.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SignUpEditorActionListener implements TextView.OnEditorActionListener {
    final FragmentSignIn fragment;
    SignUpEditorActionListener(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            // Done here submits through the sign-up button, not the sign-in one.
            fragment.signUpButton.performClick();
            return true;
        }
        return false;
    }
}
