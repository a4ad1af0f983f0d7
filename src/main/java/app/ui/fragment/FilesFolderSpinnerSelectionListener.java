/*
 * Reacts to a choice in the folder spinner of the local file list. The spinner's adapter turns the
 * chosen position into a folder path. That path becomes the fragment's current path, and the file
 * list reloads from it.
 */
package app.ui.fragment;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;

class FilesFolderSpinnerSelectionListener implements IcsAdapterView.OnItemSelectedListener {
	final FragmentMyFilesList fragment;
	
	FilesFolderSpinnerSelectionListener(FragmentMyFilesList fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemSelected(IcsAdapterView<?> adapterView, View view, int position, long id) {
		// The spinner's adapter must be a FilesPathSpinnerAdapter, or this cast throws.
		String path = ((FilesPathSpinnerAdapter)fragment.folderSpinner.getAdapter()).buildPath(position);
		// Selecting the folder already shown does not reload the list.
		if (!path.equals(fragment.path)) {
			fragment.path = path;
			fragment.reloadFiles();			
		}
	}
	@Override
	public void onNothingSelected(IcsAdapterView<?> adapterView) {
	}
	
}
