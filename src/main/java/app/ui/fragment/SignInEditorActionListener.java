/*
 * Lets the keyboard's Done action submit the form by clicking the sign-in button, so both ways of
 * signing in go through one click handler.
 */
package app.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SignInEditorActionListener implements TextView.OnEditorActionListener {
    final FragmentSignIn fragment;
    SignInEditorActionListener(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            fragment.signInButton.performClick();
            // Returning true consumes Done, while other actions return false and keep their
            // default handling.
            return true;
        }
        return false;
    }
}
