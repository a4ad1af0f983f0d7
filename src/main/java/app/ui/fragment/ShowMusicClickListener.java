/*
 * Forwards each click to showMusic on the fragment's protect-action listener and changes no other
 * state.
 */
package app.ui.fragment;

import android.view.View;

class ShowMusicClickListener implements View.OnClickListener {
    final FragmentProtectMain fragment;
    ShowMusicClickListener(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        fragment.getProtectActionListener().showMusic();
    }
}
