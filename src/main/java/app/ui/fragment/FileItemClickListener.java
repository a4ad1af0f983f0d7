/*
 * Handles taps in the cloud file list. Folders and system entries navigate: the fragment's path
 * becomes the entry's path and the listing is reloaded. Any other file has its selection toggled
 * in the adapter, and the listing stays as it is.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import privono.com.model.CloudFileWrapper;

class FileItemClickListener implements OnItemClickListener {

    final FragmentMyCloud cloudFragment;

    FileItemClickListener(FragmentMyCloud cloudFragment) {
        this.cloudFragment = cloudFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudFileAdapter adapter = (CloudFileAdapter) cloudFragment.getListAdapter();
        CloudFileWrapper cloudFile = (CloudFileWrapper) adapter.getItem(position);

        if (cloudFile.isFolder() || cloudFile.isSystem()) {
            /* Change the directory */
            cloudFragment.path = cloudFile.getPath();
            cloudFragment.loadFiles(false);

        } else {
            adapter.toggleSelection(position);
        }
    }

}
