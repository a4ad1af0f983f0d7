/*
 * Keeps backup-set type 0 in step with a checkbox: each click deletes any type 0 rows, inserts one
 * back if the box is now checked, mirrors that state on the view stored in imagesCheck's tag and
 * shows the warning while an upload runs.
 */
package app.ui.fragment;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import privono.com.provider.BackupSetContract;
import privono.com.service.UploadService;

class ProtectType0CheckListener implements View.OnClickListener {
    final FragmentProtectMain fragment;
    ProtectType0CheckListener(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // if exists remove item from backup set
        fragment.getActivity().getContentResolver().delete(BackupSetContract.CONTENT_URI,
                "type=?",
                new String[] {String.valueOf(0)});

        // check if we need insert
        boolean checked = ((CheckBox)v).isChecked();
        // Because the delete runs first, repeated clicks leave at most one type 0 row from this
        // listener.
        if (checked) {
            ContentValues values = new ContentValues();
            values.put("type", 0);
            fragment.getActivity().getContentResolver().insert(BackupSetContract.CONTENT_URI, values);
        }

        View otherCheck = (View)fragment.imagesCheck.getTag();
        otherCheck.setSelected(checked);

        if (UploadService.isUploading())
            fragment.showWarning();
    }
}
