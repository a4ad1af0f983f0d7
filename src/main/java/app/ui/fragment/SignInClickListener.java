/*
 * Starts the fragment's sign-in attempt on each click by calling attemptSignIn.
 */
package app.ui.fragment;

import android.view.View;

class SignInClickListener implements View.OnClickListener {
    final FragmentSignIn fragment;
    SignInClickListener(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        fragment.attemptSignIn();
    }
}
