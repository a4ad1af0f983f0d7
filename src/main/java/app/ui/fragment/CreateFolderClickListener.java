/*
 * Opens the folder-creation screen for the folder the fragment is currently showing.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;

import privono.com.ui.activity.ActivityCreateNewFolder;

class CreateFolderClickListener implements View.OnClickListener {
	final FragmentMyFilesList fragment;
	
	CreateFolderClickListener(FragmentMyFilesList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(fragment.getActivity(), ActivityCreateNewFolder.class);
		intent.putExtra("CURRENT_FOLDER", fragment.path);
		// The fragment starts the activity, not its activity, so the result for request code 6
		// comes back to the fragment's onActivityResult.
		fragment.startActivityForResult(intent, 6);
	}
}
