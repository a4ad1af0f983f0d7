/*
 * Switches to the sign-up panel by hiding the sign-in box and showing the sign-up box, the reverse
 * of SignInHidePanelClickListener.
 */
package app.ui.fragment;

import android.view.View;

class SignInShowPanelClickListener implements View.OnClickListener {
    final FragmentSignIn fragment;
    SignInShowPanelClickListener(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // show signup box
        fragment.signInBox.setVisibility(View.GONE);
        fragment.signUpBox.setVisibility(View.VISIBLE);
    }
}
