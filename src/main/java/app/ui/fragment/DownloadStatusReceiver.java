/*
 * Handles the download status broadcast. It logs whether the download service reports itself
 * running and asks the pending-downloads fragment to refresh its buttons; broadcasts with any
 * other action are ignored.
 */
package app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class DownloadStatusReceiver extends BroadcastReceiver {
  
  final FragmentMyDownloadsPending fragment;
  
  DownloadStatusReceiver(final FragmentMyDownloadsPending fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(final Context context,
                        final Intent intent) {
    
    final String action = intent.getAction();
    
    if ("privono.com.download.status".equals(action)) {
      
      // If the extra is missing, the log shows false.
      Log.d(FragmentMyDownloadsPending.TAG,
          "DownloadService running: "
              + intent.getBooleanExtra("privono.com.extra.DOWNLOAD_SERVICE_RUNNING", false));
      
      fragment.updateButtons();
    }
  }
}
