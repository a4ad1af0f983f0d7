/*
 * Hides the fragment's warning view with GONE, which also removes the space it took in the layout.
 */
package app.ui.fragment;

import android.view.View;

class HideBannerClickListener implements View.OnClickListener {
    final FragmentProtectMain fragment;
    HideBannerClickListener(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        fragment.warningView.setVisibility(View.GONE);
    }
}
