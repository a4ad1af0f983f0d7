/*
 * Click handler for the apps checkbox of the protect screen. It rewrites the backup set's type 3
 * row to match the checkbox and marks the view stored in the checkbox's tag as selected or not. It
 * then has the fragment warn when an upload is already running.
 */
package app.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import privono.com.provider.BackupSetContract;
import privono.com.service.UploadService;

/**
 * Toggles apps, type 3, in the backup set. It keeps at most one row for that type.
 */
class ProtectAppsToggleListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ProtectAppsToggleListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		ContentResolver resolver = fragment.getActivity().getContentResolver();
		// Deleting first means rechecking never adds a duplicate, and unchecking leaves no row.
		resolver.delete(BackupSetContract.CONTENT_URI, "type=?", new String[]{String.valueOf(3)});
		// CompoundButton toggles before it calls click listeners, so this is the checkbox's new
		// state.
		boolean selected = ((CheckBox)v).isChecked();
		if (selected) {
			ContentValues values = new ContentValues();
			values.put("type", 3);
			resolver.insert(BackupSetContract.CONTENT_URI, values);
		}
		((View)fragment.appsCheck.getTag()).setSelected(selected);
		
		// A change made while an upload is running triggers a warning.
		if (UploadService.isUploading()) {
			fragment.showWarning();
		}
	}

}
