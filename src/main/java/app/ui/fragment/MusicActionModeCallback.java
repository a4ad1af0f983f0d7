/*
 * Drives the action mode of FragmentMyMusicList. It inflates the music menu and shows its items
 * only once the list has loaded and holds more than one row. A sort click is forwarded to the
 * hosting activity together with the fragment's current sort field. On teardown it notifies the
 * protect listener and clears the fragment's actionMode reference.
 */
package app.ui.fragment;

import android.widget.ListAdapter;

import privono.com.R;
import privono.com.interfaces.SortActionListener;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

class MusicActionModeCallback implements ActionMode.Callback {
	final FragmentMyMusicList fragment;
	
	MusicActionModeCallback(FragmentMyMusicList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.fragment_protect_music, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		ListAdapter adapter = fragment.getListAdapter();
		int count = menu.size();
		for (int i = 0; i < count; ++i) {
			MenuItem item = menu.getItem(i);
			// The same flag applies to every item, so a null adapter, a list still loading, or
			// zero or one row hides the whole menu.
			item.setVisible(!fragment.loading && adapter != null && adapter.getCount() > 1);
		}
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.sort:
			try {
				((SortActionListener)fragment.getActivity()).onSortRequested(R.array.sort_protect_music, fragment.sortField.ordinal());
			} catch (ClassCastException e) {
				// Rethrown with the activity's name so the failure says which host lacks
				// SortActionListener.
				throw new ClassCastException(fragment.getActivity().toString() + " must implement SortActionListener");
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.getProtectListener().onActionModeDestroyed();
		fragment.actionMode = null;
	}

}
