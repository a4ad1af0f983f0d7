/*
 * Drives the fragment's contextual action bar: it inflates the sort menu, shows it only when
 * sorting can apply, sends the sort item to the hosting activity and clears the fragment's action
 * mode reference on exit.
 */
package app.ui.fragment;

import android.widget.ListAdapter;

import privono.com.R;
import privono.com.interfaces.SortActionListener;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

class AppsActionModeCallback implements ActionMode.Callback {
    final FragmentMyAppsList fragment;
    AppsActionModeCallback(FragmentMyAppsList fragment) { this.fragment = fragment; }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.fragment_protect_apps, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0, len = menu.size(); i < len; i++) {
            // Every item is hidden while the fragment is loading, when it has no adapter, or when
            // the list holds fewer than two rows; for example 1 row hides the menu and 2 rows show
            // it.
            menu.getItem(i).setVisible(!fragment.loading && adapter != null && adapter.getCount() > 1);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.sort:
                try {
                    SortActionListener sortActionListener = (SortActionListener) fragment.getActivity();
                    // The ordinal of the fragment's current sort field is passed with the
                    // sort_protect_apps array as the current choice.
                    sortActionListener.onSortRequested(R.array.sort_protect_apps, fragment.sortField.ordinal());
                }
                catch (ClassCastException e) {
                    throw new ClassCastException(
                            fragment.getActivity().toString()
                                    + " must implement SortActionListener");
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        fragment.getProtectListener().onActionModeFinished();
        // Cleared after the listener is told, so the fragment no longer holds the finished mode.
        fragment.actionMode = null;
    }
}
