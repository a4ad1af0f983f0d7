/*
 * Drives the action bar shown while protect files are being chosen. It supplies the select all,
 * select none and sort actions, and it clears the selection when the mode ends. Actions run only
 * when the fragment is resumed and not loading; otherwise false is returned and the click stays
 * unhandled. The sort action, and select none while an ancestor is selected, go to the hosting
 * activity, which must implement the matching listener interface.
 */
package app.ui.fragment;

import privono.com.R;
import privono.com.interfaces.ProtectActionListener;
import privono.com.interfaces.SortActionListener;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

class ProtectFilesActionModeCallback implements ActionMode.Callback {
	final FragmentMyFilesList fragment;
	
	ProtectFilesActionModeCallback(FragmentMyFilesList fragment) {
		this.fragment = fragment;
	}
	
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.fragment_protect_files, menu);
		return true;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu was not changed.
		return false;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		
		if (!fragment.loading && fragment.isResumed()) {
			ProtectFilesAdapter adapter = (ProtectFilesAdapter)fragment.getListAdapter();
			switch(item.getItemId()) {
				case R.id.select_all:
					adapter.selectAll();
					handled = true;
					break;
				case R.id.select_none:
					// With an ancestor folder selected, rows can't be cleared one by one, so the
					// activity is called with false, and only when the list has rows.
					if (!adapter.ancestorSelected) {
						adapter.deselectAll();
					}
					else {
						if (adapter.getCount() > 0) {
							try {
								ProtectActionListener listener = (ProtectActionListener)fragment.getActivity();
								listener.handleAncestorSelected(false);
							}
							catch (ClassCastException exc) {
								throw new ClassCastException(fragment.getActivity().toString() + " must implement ProtectActionListener");
							}
						}
					}
					handled = true;
					break;
				case R.id.sort:
					try {
						SortActionListener listener = (SortActionListener)fragment.getActivity();
						// Passes the current sort field's ordinal together with the
						// sort_protect_files array.
						listener.onSortRequested(R.array.sort_protect_files, fragment.sortField.ordinal());
					}
					catch (ClassCastException exc) {
						throw new ClassCastException(fragment.getActivity().toString() + " must implement SortActionListener");
					}
					handled = true;
					break;
			}
		}
		
		return handled;
	}

	public void onDestroyActionMode(ActionMode mode) {
		fragment.getProtectListener().deselectAll();
		// Cleared so the fragment keeps no reference to the finished mode.
		fragment.actionMode = null;
	}
}
