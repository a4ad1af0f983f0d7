/*
 * Starts an upload on click unless one is already running. If none of the four media checkboxes is
 * checked and the protect state holds no paths, the listener is told nothing was selected instead.
 */
package app.ui.fragment;

import android.view.View;

import privono.com.SosApplication;
import privono.com.interfaces.ProtectActionListener;
import privono.com.service.UploadService;
import privono.com.ui.activity.ProtectState;

class ProtectStartListener implements View.OnClickListener {
	final FragmentProtectMain fragment;
	
	ProtectStartListener(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// A click during an upload does nothing.
		if (!UploadService.isUploading()) {
			ProtectActionListener listener = fragment.getProtectActionListener();
			ProtectState state = listener.getProtectState();
			
			if (!fragment.imagesCheck.isChecked() && !fragment.videoCheck.isChecked() && !fragment.musicCheck.isChecked() && !fragment.appsCheck.isChecked() &&
					state.paths.isEmpty()) {
				listener.onNothingSelected();
			} else {
				SosApplication.startUpload(0);
			}
		}
	}

}
