/*
 * Row click handler for the images list: it reads the cursor row at the clicked position and hands
 * its column 1 value to the hosting activity's onImageSelected. Nothing happens when the adapter
 * returns no row or the cursor is past its last row, and a host without ProtectActionListener
 * raises a ClassCastException naming it.
 */
package app.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import privono.com.interfaces.ProtectActionListener;

class ImagesItemClickListener implements AdapterView.OnItemClickListener {
    final FragmentMyImagesList owner;

    ImagesItemClickListener(FragmentMyImagesList owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor item = (Cursor) owner.getListAdapter().getItem(position);

        if ((item != null) && !item.isAfterLast()) {
            Activity hostingActivity = owner.getActivity();

            try {
                ProtectActionListener callback = (ProtectActionListener) hostingActivity;
                callback.onImageSelected(item.getString(1));
            } catch (ClassCastException e) {
                throw new ClassCastException(hostingActivity.toString() + " must implement ProtectActionListener");
            }
        }
    }
}
