/*
 * Starts the download service on click, but only when DownloadService reports that no download is
 * running, so a repeated tap does not start it again.
 */
package app.ui.fragment;

import android.view.View;

import privono.com.SosApplication;
import privono.com.service.DownloadService;

class ServiceStartClickListener implements View.OnClickListener {
  
  final FragmentMyDownloadsPending fragment;
  
  ServiceStartClickListener(final FragmentMyDownloadsPending fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    
    if (!DownloadService.isDownloadRunning()) {
      SosApplication.startDownloadService();
    }
  }
}
