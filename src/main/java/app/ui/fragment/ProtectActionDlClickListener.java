package app.ui.fragment;

import android.view.View;

class ProtectActionDlClickListener implements View.OnClickListener {
    final FragmentProtectMain fragment;
    ProtectActionDlClickListener(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // Opens the videos screen through the fragment's protect action listener.
        fragment.getProtectActionListener().showVideos();
    }
}
