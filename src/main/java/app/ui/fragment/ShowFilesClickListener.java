/*
 * Keeps only the fragment. Each click asks it again for its ProtectActionListener and calls
 * showFiles, ignoring which view was clicked.
 */
package app.ui.fragment;

import android.view.View;

/**
 * Opens the files screen through the fragment's protect action listener.
 */
class ShowFilesClickListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ShowFilesClickListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getProtectActionListener().showFiles();
	}

}
