/*
 * Keeps only the fragment. Each click asks it again for its ProtectActionListener and calls
 * showApps, ignoring which view was clicked.
 */
package app.ui.fragment;

import android.view.View;

/**
 * Opens the apps screen through the fragment's protect action listener.
 */
class ShowAppsClickListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ShowAppsClickListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getProtectActionListener().showApps();
	}

}
