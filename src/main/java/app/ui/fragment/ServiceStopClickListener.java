/*
 * Stops the download service on click, but only when DownloadService reports that a download is
 * running; otherwise the click does nothing.
 */
package app.ui.fragment;

import android.view.View;

import privono.com.SosApplication;
import privono.com.service.DownloadService;

class ServiceStopClickListener implements View.OnClickListener {
  
  final FragmentMyDownloadsPending fragment;
  
  ServiceStopClickListener(final FragmentMyDownloadsPending fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v) {
    
    if (DownloadService.isDownloadRunning()) {
      SosApplication.stopDownloadService();
    }
  }
}
