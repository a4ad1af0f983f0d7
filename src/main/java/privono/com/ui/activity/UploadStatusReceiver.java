/*
 * Listens for upload status broadcasts and reacts only to the matching action. It logs whether the
 * upload service is running and refreshes ActivityProtect's backup set list and upload status
 * view. The running flag defaults to false when the extra is absent and is used only in the log
 * line.
 */
package privono.com.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class UploadStatusReceiver extends BroadcastReceiver {
	
	final ActivityProtect protect;

    UploadStatusReceiver(ActivityProtect protect) {
        super();
        this.protect = protect;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("privono.com.upload.status".equals(intent.getAction())) {
            boolean running = intent.getBooleanExtra("privono.com.extra.UPLOAD_SERVICE_RUNNING", false);
            Log.d(ActivityProtect.TAG, "UploadService running: " + running);
            protect.backupSetList.refresh();
            protect.uploadStatusView.refresh();
        }
    }
}
