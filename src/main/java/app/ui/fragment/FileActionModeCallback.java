/*
 * Drives the contextual action bar shown while files are selected: it inflates the file actions
 * menu, sends each action to the fragment's normal options handling, and on exit clears the
 * selection and refreshes the list.
 */
package app.ui.fragment;

import privono.com.R;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

class FileActionModeCallback implements ActionMode.Callback {

	final FragmentMyCloud cloudFragment;

	FileActionModeCallback(FragmentMyCloud cloudFragment) {
		this.cloudFragment = cloudFragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.fragment_my_cloud_actions, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed, so nothing is redrawn
		// here.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return cloudFragment.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		cloudFragment.selectedFiles.clear();
		((CloudFileAdapter) cloudFragment.getListAdapter()).notifyDataSetChanged();
		// actionMode is nulled before updateActionMode runs, so that call sees no active mode.
		cloudFragment.actionMode = null;
		cloudFragment.updateActionMode();
	}

}
