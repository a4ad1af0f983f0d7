/*
 * Click handler holding the protect fragment. Each click fetches the fragment's
 * ProtectActionListener again and calls showVideos, whatever view was tapped.
 */
package app.ui.fragment;

import android.view.View;

class ShowVideosClickListener implements View.OnClickListener {
    final FragmentProtectMain fragment;
    ShowVideosClickListener(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // Opens the videos screen through the fragment's protect action listener.
        fragment.getProtectActionListener().showVideos();
    }
}
