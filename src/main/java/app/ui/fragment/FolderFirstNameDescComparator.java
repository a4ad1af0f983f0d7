package app.ui.fragment;

import privono.com.model.CloudFileWrapper;

import java.util.Comparator;

/**
 * Only the name order is reversed, so "C" comes before "b". Folders still come before files.
 */
final class FolderFirstNameDescComparator implements
		Comparator<CloudFileWrapper> {
	@Override
	public int compare(CloudFileWrapper left, CloudFileWrapper right) {
		return compareWrappers(left, right);
	}

	public int compareWrappers(CloudFileWrapper left,
			CloudFileWrapper right) {
		if (!left.isFile() && right.isFile()) {
			// folder before file
			return -1;
		} else if (left.isFile() && !right.isFile()) {
			// file goes after folder
			return 1;
		} else {
			// both file or both folder, compare by name directly
			return -1 * left.getName().compareToIgnoreCase(right.getName());
		}
	}
}
