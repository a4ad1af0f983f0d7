package app.ui.fragment;

import privono.com.model.CloudFileWrapper;

import java.util.Comparator;

/**
 * Folders come first, ordered by name. Files are ordered by ascending getDate().
 */
final class FolderFirstDateComparator implements Comparator<CloudFileWrapper> {
	@Override
	public int compare(CloudFileWrapper left, CloudFileWrapper right) {
		return compareWrappers(left, right);
	}

	public int compareWrappers(CloudFileWrapper left, CloudFileWrapper right) {
		if (!left.isFile() && right.isFile()) {
			// folder before file
			return -1;
		} else if (left.isFile() && !right.isFile()) {
			// file goes after folder
			return 1;
		} else if (!left.isFile() && !right.isFile()) {
			// both are folders, compare by name directly
			return left.getName().compareToIgnoreCase(right.getName());
		} else {
			// both are files, compare by date modified
			return left.getDate().compareTo(right.getDate());
		}
	}

}
