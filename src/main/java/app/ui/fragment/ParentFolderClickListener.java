/*
 * Moves the cloud fragment up one folder by replacing its path with the parent path and reloading
 * the file list.
 */
package app.ui.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import privono.com.model.CloudFileWrapper;

class ParentFolderClickListener implements OnClickListener {

    final FragmentMyCloud cloudFragment;

    ParentFolderClickListener(FragmentMyCloud cloudFragment) {
        this.cloudFragment = cloudFragment;
    }

    @Override
    public void onClick(View v) {
        cloudFragment.path = CloudFileWrapper.getParentPath(cloudFragment.path);
        cloudFragment.loadFiles(false);
    }

}
