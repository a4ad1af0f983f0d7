/*
 * Runs the contextual action mode of the completed-downloads fragment. It inflates the action
 * menu, forwards item clicks to the fragment's options handler, and when the mode ends it clears
 * the selection and lets the fragment update its mode state.
 */
package app.ui.fragment;

import privono.com.R;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

class DownloadActionModeCallback implements ActionMode.Callback {

    final FragmentMyDownloadsCompleted fragment;

    DownloadActionModeCallback(FragmentMyDownloadsCompleted fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.fragment_my_downloads_completed_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return fragment.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // The selection is cleared before the refresh so that rows redraw unchecked. actionMode is
        // set to null before updateActionMode so the fragment sees that no mode is active.
        fragment.selectedFiles.clear();
        ((CompletedDownloadsAdapter)fragment.getListAdapter()).notifyDataSetChanged();
        fragment.actionMode = null;
        fragment.updateActionMode();
    }
}
