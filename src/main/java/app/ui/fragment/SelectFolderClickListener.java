/*
 * Returns the folder the fragment is showing to the caller as PATH with RESULT_OK, then closes the
 * activity.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SelectFolderClickListener implements View.OnClickListener {
	final FragmentMyFilesList fragment;
	
	SelectFolderClickListener(FragmentMyFilesList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("PATH", fragment.path);
		// setResult must come before finish for the result to reach the caller.
		fragment.getActivity().setResult(Activity.RESULT_OK, intent);
		fragment.getActivity().finish();
	}
}
