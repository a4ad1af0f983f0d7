/*
 * Stops the upload on click if one is in progress; otherwise the click does nothing.
 */
package app.ui.fragment;

import android.view.View;

import privono.com.SosApplication;
import privono.com.service.UploadService;

class ProtectStopListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ProtectStopListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (UploadService.isUploading()) {
			SosApplication.stopUpload();
		}
	}

}
