/*
 * Click handler for a file row's checkbox. It passes the row's list position, read from the view
 * tag, to CloudFileAdapter.toggleSelection.
 */
package app.ui.fragment;

import android.view.View;

/**
 * Reads the list position that getView put on the file row's checkbox. A view without a tag is
 * ignored.
 */
class CheckBoxClickListener implements View.OnClickListener {
	final CloudFileAdapter adapter;

	CheckBoxClickListener(CloudFileAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag must be an Integer or null; any other tag type makes this cast throw.
		Integer position = (Integer) v.getTag();
		if (position != null) {
			adapter.toggleSelection(position);
		}
	}
}
