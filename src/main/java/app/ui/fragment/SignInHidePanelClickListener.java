/*
 * Switches the fragment back to the sign-in panel by hiding the sign-up box and showing the
 * sign-in box.
 */
package app.ui.fragment;

import android.view.View;

class SignInHidePanelClickListener implements View.OnClickListener {
    final FragmentSignIn fragment;
    SignInHidePanelClickListener(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // show sign-in box
        fragment.signUpBox.setVisibility(View.GONE);
        fragment.signInBox.setVisibility(View.VISIBLE);
    }
}
