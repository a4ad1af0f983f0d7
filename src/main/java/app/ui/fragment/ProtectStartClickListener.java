package app.ui.fragment;

import android.view.View;

/**
 * Forwards the start click to the fragment's protect action listener.
 */
class ProtectStartClickListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ProtectStartClickListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getProtectActionListener().onProtectStartClicked();
	}

}
