/*
 * Runs the contextual action bar for the pending-downloads list. It inflates the pending-actions
 * menu and hands item clicks to the fragment's options handler. When the mode closes, it clears
 * the fragment's selection and redraws the list.
 */
package app.ui.fragment;

import privono.com.R;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

class PendingActionModeCallback implements ActionMode.Callback {

  final FragmentMyDownloadsPending fragment;
  PendingActionModeCallback(final FragmentMyDownloadsPending fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.fragment_my_downloads_pending_actions, menu);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false tells the framework that the menu was not changed.
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return fragment.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // The selection is cleared and the adapter redrawn before actionMode is set to null, so
    // updateActionMode runs with an empty selection and no mode set.
    fragment.selectedFiles.clear();
    ((MyDownloadsAdapter) fragment.getListAdapter()).notifyDataSetChanged();
    fragment.actionMode = null;
    fragment.updateActionMode();
  }
}
