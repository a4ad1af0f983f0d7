/*
 * Action-mode callback for the protected-images list that shows the images menu and forwards its
 * sort item to the hosting activity. Menu visibility reads the owner fragment's loading flag and
 * its adapter. Ending the mode clears the selection and the owner's actionMode reference.
 */
package app.ui.fragment;

import android.app.Activity;
import android.widget.ListAdapter;

import privono.com.R;
import privono.com.interfaces.SortActionListener;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

class ImagesActionModeCallback implements ActionMode.Callback {
    final FragmentMyImagesList owner;

    ImagesActionModeCallback(FragmentMyImagesList owner) {
        this.owner = owner;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.fragment_protect_images, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        ListAdapter cursorAdapter = owner.getListAdapter();
        int menuItemsCount = menu.size();
        for (int i = 0; i < menuItemsCount; i++) {
            MenuItem item = menu.getItem(i);
            // Every item, sort included, is hidden while loading, when there is no adapter, or
            // when there are fewer than two rows, where there is nothing to order.
            item.setVisible(!owner.loading && (cursorAdapter != null) && (cursorAdapter.getCount() > 1));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.sort:
                Activity hostingActivity = owner.getActivity();
                // The host receives the sort options array and the ordinal of the owner's current
                // sort field; a host that does not implement SortActionListener fails with a
                // ClassCastException naming the activity.
                try {
                    SortActionListener listener = (SortActionListener) hostingActivity;
                    listener.onSortRequested(R.array.sort_protect_images, owner.sortField.ordinal());
                } catch (ClassCastException e) {
                    throw new ClassCastException(hostingActivity.toString() + " must implement SortActionListener");
                }
                handled = true;
        }

        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Ending the mode clears every selection through the owner's protect listener and sets the
        // owner's actionMode to null.
        owner.getProtectListener().deselectAll();
        owner.actionMode = null;
    }
}
