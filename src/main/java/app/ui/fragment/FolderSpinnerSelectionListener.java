/*
 * Navigates the cloud fragment when a folder is picked from the path spinner, turning the picked
 * position into the path up to that level.
 */
package app.ui.fragment;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;

class FolderSpinnerSelectionListener implements OnItemSelectedListener {

	final FragmentMyCloud cloudFragment;

	FolderSpinnerSelectionListener(FragmentMyCloud cloudFragment) {
		this.cloudFragment = cloudFragment;
	}

	@Override
	public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
		String path = ((PathSpinnerAdapter) cloudFragment.folderSpinner.getAdapter()).pathUpTo(position);
		// Reloading only on a changed path means that picking the folder already shown, or a
		// selection event fired for it, does no work.
		if (!path.equals(cloudFragment.path)) {
			cloudFragment.path = path;
			cloudFragment.loadFiles(false);
		}
	}

	@Override
	public void onNothingSelected(IcsAdapterView<?> parent) {
	}

}
