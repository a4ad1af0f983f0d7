package app.ui.fragment;

import privono.com.model.CloudFileWrapper;

import com.google.common.primitives.Longs;

import java.util.Comparator;

/**
 * Only file sizes are reversed, so the largest file comes first. Folders stay first, in ascending
 * name order.
 */
final class FolderFirstSizeDescComparator implements
		Comparator<CloudFileWrapper> {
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
			// both are files, compare by size
			return Longs.compare(left.getSize(), right.getSize()) * -1;
		}
	}
}
