package app.ui.fragment;

import android.view.View;

class SignInSubmitClickListener implements View.OnClickListener {
    final FragmentSignIn fragment;
    SignInSubmitClickListener(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // Starts account creation in the fragment; this listener keeps no state.
        fragment.attemptCreateAccount();
    }
}
