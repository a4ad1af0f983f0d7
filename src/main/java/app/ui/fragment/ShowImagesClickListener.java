/*
 * Click handler holding the protect fragment. Each click fetches the fragment's
 * ProtectActionListener again and calls showImages, whatever view was tapped.
 */
package app.ui.fragment;

import android.view.View;

class ShowImagesClickListener implements View.OnClickListener {
    final FragmentProtectMain fragment;
    ShowImagesClickListener(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // Opens the images screen through the fragment's protect action listener.
        fragment.getProtectActionListener().showImages();
    }
}
