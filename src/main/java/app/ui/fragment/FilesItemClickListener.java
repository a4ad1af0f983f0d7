/*
 * Handles taps in the protect-files list. A folder row opens that folder. In mode 0, any other row
 * toggles its selection. If an ancestor folder is already selected, the tap goes instead to the
 * hosting activity, which must implement ProtectActionListener. In other modes, tapping a file
 * does nothing.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import privono.com.interfaces.ProtectActionListener;

import org.apache.commons.io.FilenameUtils;

class FilesItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentMyFilesList fragment;
	
	FilesItemClickListener(FragmentMyFilesList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProtectFilesAdapter adapter = (ProtectFilesAdapter)fragment.getListAdapter();
		
		Cursor cursor = (Cursor)adapter.getItem(position);
		final int isFolder = cursor.getInt(4);
		
		// A value of 1 in column 4 marks a folder. Its name from column 1 is joined onto the
		// current path, so a/b plus c gives a/b/c, and the list reloads.
		if (isFolder == 1) {
			fragment.path = FilenameUtils.concat(fragment.path, cursor.getString(1));
			fragment.reloadFiles();
		}
		
		else if (fragment.mode == 0) {
			// While an ancestor is selected, single rows can't be toggled, so the activity is
			// called with true instead.
			if (!adapter.ancestorSelected) {
				adapter.toggleSelection(position);
			}
			else {
				try {
					ProtectActionListener listener = (ProtectActionListener)fragment.getActivity();
					listener.handleAncestorSelected(true);
				}
				catch (ClassCastException exc) {
					// The exception is rethrown with the activity's name, so a host without the
					// interface fails with a clear message.
					throw new ClassCastException(fragment.getActivity().toString() + " must implement ProtectActionListener");
				}
			}
		}
	}
}
