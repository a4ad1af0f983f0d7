package app.ui.fragment;

import android.view.View;

/**
 * Forwards the cancel click to the fragment's protect action listener.
 */
class ProtectCancelClickListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ProtectCancelClickListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getProtectActionListener().onProtectCancelClicked();
	}

}
