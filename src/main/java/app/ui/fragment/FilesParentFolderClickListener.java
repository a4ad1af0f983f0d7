/*
 * Moves the local file list one folder up. The fragment's path is replaced by its parent as
 * java.io.File computes it, and the list reloads.
 */
package app.ui.fragment;

import android.view.View;

import java.io.File;

class FilesParentFolderClickListener implements View.OnClickListener {
	final FragmentMyFilesList fragment;
	
	FilesParentFolderClickListener(FragmentMyFilesList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// At the root nothing happens. A path with no parent is also left unchanged.
		if (!FragmentMyFilesList.rootPath.equals(fragment.path)) {
			File parent = new File(fragment.path);
			// For "/a/b" this gives "/a".
			String parentPath = parent.getParent();
			
			if (parentPath != null) {
				fragment.path = parentPath;
				fragment.reloadFiles();
			}
		}
	}
}
