/*
 * Click handler for the sign-in fragment's sign-up button. The clicked view is ignored, and the
 * fragment's attemptCreateAccount does the work.
 */
package app.ui.fragment;

import android.view.View;

class SignUpClickListener implements View.OnClickListener {
    final FragmentSignIn fragment;
    SignUpClickListener(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // Starts account creation in the fragment; this listener keeps no state.
        fragment.attemptCreateAccount();
    }
}
