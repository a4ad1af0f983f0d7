/*
 * Handles taps on completed-download rows. While an action mode is active, a tap toggles the row's
 * selection by its id; otherwise, a tap opens the file at the location stored in the row's cursor.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final FragmentMyDownloadsCompleted fragment;

    DownloadItemClickListener(FragmentMyDownloadsCompleted fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View row, int position, long id) {
        CompletedDownloadsAdapter adapter = (CompletedDownloadsAdapter)fragment.getListAdapter();
        if (fragment.actionMode != null) {
            adapter.toggleSelection(id);
        } else {
            Cursor cursor = (Cursor) adapter.getItem(position);
            // A null cursor or one past its last row opens nothing.
            if (cursor != null && !cursor.isAfterLast()) {
                // Column 4 of the cursor is read as the file location.
                String location = cursor.getString(4);
                fragment.openFile(location);
            }
        }
    }
}
