/*
 * Body of the download service's worker thread. run opens a session: it resets the service
 * counters, broadcasts a sticky running status and takes wake and Wi-Fi locks. It then requeues
 * rows left transferring and repeatedly queries queued rows, calling downloadFile for each, until
 * a query finds none. downloadFile claims one row, checks the destination and fetches a URL from
 * the mobile service. It then streams the body into a temp file with progress written to the row
 * and the service, and moves the file into place. The finally block of run releases the locks,
 * reports, stops the service and broadcasts that it stopped.
 */
package privono.com.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.exception.SosResultCodeException;
import privono.com.model.User;
import privono.com.provider.DownloadContract;
import privono.com.util.AppSettings;
import privono.com.ws.MobileServiceClient;
import privono.com.ws.SosResultCode;
import privono.com.ws.mobileservice.GetDownloadUrlRequest;
import privono.com.ws.mobileservice.GetDownloadUrlResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Download the queued files (download rows with status 0) on a separate thread.
 * Row status: 0 queued, 1 transferring, 2 completed, 3 failed.
 */
class DownloadRunnable implements Runnable {

	DownloadRunnable(DownloadService service) {
		this.service = service;
	}

	/**
	 * The service whose counters, progress and cancellation checks this runnable drives, by
	 * writing its fields directly.
	 */
	final DownloadService service;

	@Override
	public void run() {
		// Only the thread the service stored in downloadThread may run a session; on any other
		// thread run returns at once and does nothing.
		if (Thread.currentThread() != DownloadService.downloadThread) {
			return;
		}
		// notify UI about the start of the download session
		service.startTime = System.currentTimeMillis();
		service.downloadedCount = 0L;
		service.failedCount = 0L;
		service.pendingCount = 0L;
		service.downloadedSize = 0L;
		Intent status = new Intent("privono.com.download.status");
		status.putExtra("privono.com.extra.DOWNLOAD_SERVICE_RUNNING", true);
		// Sticky, so a receiver registered later still gets the latest running flag; the same
		// Intent is sent again at the end with the flag false.
		service.sendStickyBroadcast(status);

		service.showStartedNotification();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadService.TAG);
		// Keeps the CPU running during the session; released in finally.
		wl.acquire();
		WifiManager.WifiLock wifiLock = null;
		WifiManager wm = (WifiManager)service.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, DownloadService.TAG);
			wifiLock.acquire();
		}

		ContentResolver resolver = service.getContentResolver();
		Cursor c = null;
		try {
			// rows left "transferring" by a run that was killed are queued again
			ContentValues values = new ContentValues();
			values.put("status", 0);
			resolver.update(DownloadContract.CONTENT_URI, values, "status=?",
					new String[] { String.valueOf(1) });
			// Files queued while downloading are picked up by the next pass
			while (true) {
				// The loop ends only when this query returns no rows, so rows the inner loop sends
				// back to status 0 cause another pass.
				c = resolver.query(DownloadContract.CONTENT_URI, new String[] {
						"_id",
						"file_id",
						"cloud_system",
						"cloud_path",
						"cloud_size",
						"local_path",
						"overwrite" }, "status=?",
						new String[] { String.valueOf(0) }, null);
				// Starts at the pass's row count and drops by one per handled row; a requeued row
				// is not subtracted.
				service.pendingCount = c.getCount();
				if (service.pendingCount == 0L) {
					break;
				}
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					// A stop request raised here is caught by the outer catch, which ends the
					// session.
					service.checkCancelled();
					service.waitForNetwork();
					long id = c.getLong(0);
					// Try to download file
					try {
						// Column indexes follow the projection order: 0 _id, 1 file_id, 2
						// cloud_system, 3 cloud_path, 4 cloud_size, 5 local_path, 6 overwrite,
						// where nonzero means true.
						downloadFile(id, c.getLong(1), c.getString(2), c.getString(3),
								c.getLong(4), c.getString(5), c.getInt(6) != 0);
					} catch (SosResultCodeException ex) {
						// Only SosResultCodeException is caught per row. Other codes, and socket
						// errors while the network is allowed, leave the row failed and move on.
						// An InterruptedException ends the whole session.
						if (ex.isSocketException() && !AppSettings.isNetworkAllowed()) {
							// the network is gone: queue the file again and retry it after waiting
							values = new ContentValues();
							values.put("status", 0);
							values.putNull("message");
							values.putNull("date_stat");
							resolver.update(Uri.withAppendedPath(DownloadContract.CONTENT_URI,
									String.valueOf(id)), values, null, null);
							// the failure was already counted in downloadFile()
							--service.failedCount;
							// moveToPrevious followed by the loop's moveToNext returns to this
							// same row. The file is therefore retried in this pass after the next
							// waitForNetwork, without decreasing pendingCount.
							c.moveToPrevious();
							continue;
						}
					}
					--service.pendingCount;
				} // End of cursor loop
				c.close();
				c = null;
			}
		} catch (Exception ex) {
			// Any failure, including a stop request, lands here, and the session then ends through
			// finally as a normal end would.
			Log.e(DownloadService.TAG, ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
			service.reportDownloadResult();
			service.stopSelf();
			status.putExtra("privono.com.extra.DOWNLOAD_SERVICE_RUNNING", false);
			service.sendStickyBroadcast(status);
		}
	}

	// Ask the service for the address of the file.
	private String fetchDownloadUrl(long fileId, String systemName) throws SosResultCodeException {
		// Uses the user SosApplication holds at call time, with its stored credentials and backup
		// server.
		User user = SosApplication.getUser();
		GetDownloadUrlRequest request = new GetDownloadUrlRequest();
		request.userName = user.userName;
		request.password = user.password;
		request.serverName = user.backupServerName;
		request.systemName = systemName;
		request.fileId = fileId;
		GetDownloadUrlResponse response;
		try {
			// Every failure of the call, of any exception type, becomes a SosResultCodeException
			// mapped from the cause, so run can still test for a socket error.
			MobileServiceClient client = new MobileServiceClient(0);
			response = client.getDownloadUrl(request);
		} catch (Exception e) {
			throw new SosResultCodeException(e);
		}
		// Four ways out without a URL: no response, no result, a non-success result code or an
		// empty URL, each throwing its own code.
		if (response == null || response.result == null) {
			throw new SosResultCodeException(SosResultCode.CannotRetrieveDownloadUrl);
		}
		SosResultCode resultCode = SosResultCode.fromMobileServiceResultCode(response.result);
		if (resultCode != SosResultCode.Success) {
			throw new SosResultCodeException(resultCode);
		}
		if (TextUtils.isEmpty(response.url)) {
			throw new SosResultCodeException(SosResultCode.CannotRetrieveDownloadUrl);
		}
		return response.url;
	}

	/**
	 * Download the specified cloud file to the local storage.
	 *
	 * @param dbItemId Identifier of the item in DownloadContract
	 * @param fileId FileID of the file on the cloud
	 * @param systemName System (device) the file was backed up from
	 * @param cloudPath Path of the file on the cloud, without the system
	 * @param cloudSize File length on the cloud
	 * @param localPath Destination file
	 * @param overwrite Whether an existing destination file may be replaced
	 */
	private void downloadFile(long dbItemId, long fileId, String systemName, String cloudPath,
			long cloudSize, String localPath, boolean overwrite) throws SosResultCodeException, InterruptedException {
		Log.d(DownloadService.TAG, "downloadFile(" + cloudPath + ", " + localPath + ") started");
		long startTime = System.currentTimeMillis();
		ContentResolver resolver = service.getContentResolver();
		Uri itemUri = Uri.withAppendedPath(DownloadContract.CONTENT_URI, String.valueOf(dbItemId));
		ContentValues values = new ContentValues();
		// Claims the row by moving it from 0 to 1 and resetting size, progress, message and date
		// in one conditional update.
		values.put("status", 1);
		values.put("size", cloudSize);
		values.put("downloaded", 0L);
		values.putNull("message");
		values.putNull("date_stat");
		// a row removed or changed meanwhile by the user is skipped
		if (resolver.update(itemUri, values, "status=?", new String[] { String.valueOf(0) }) == 0) {
			return;
		}
		File tempFile = null;
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection connection = null;
		try {
			CharSequence message = service.getString(R.string.downloading, FilenameUtils.getName(cloudPath));
			service.updateProgress(message, 0L, cloudSize);
			if (TextUtils.isEmpty(localPath)) {
				throw new SosResultCodeException(SosResultCode.CannotCreateDestinationFile);
			}
			File destFile = new File(localPath);
			// The mount check applies only to paths under the external storage directory; other
			// paths go straight to the directory checks.
			if (localPath.startsWith(Environment.getExternalStorageDirectory().getPath())
					&& !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				throw new SosResultCodeException(SosResultCode.ExternalStorageNotFound);
			}
			File destDir = destFile.getAbsoluteFile().getParentFile();
			if (!destDir.isDirectory() && !destDir.mkdirs()) {
				throw new SosResultCodeException(SosResultCode.CannotCreateDestinationDirectory);
			}
			if (!destDir.canWrite()) {
				throw new SosResultCodeException(SosResultCode.CannotWriteToDestinationDirectory);
			}
			// Checked here before any network call, and again after the transfer, since the file
			// may appear in the meantime.
			if (destFile.exists() && !overwrite) {
				throw new SosResultCodeException(SosResultCode.CannotOverwriteDestinationFileDueOptions);
			}
			String url = fetchDownloadUrl(fileId, systemName);
			service.checkCancelled();
			// the file is received into a temporary file next to the destination
			try {
				// Created in the destination directory, so the final renameTo stays within one
				// file system.
				tempFile = File.createTempFile(".download", ".tmp", destDir);
			} catch (IOException e) {
				throw new SosResultCodeException(SosResultCode.CannotCreateTemporaryFile);
			}
			long readBytes = 0L;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(3 * 60 * 1000);
				connection.setReadTimeout(3 * 60 * 1000);
				connection.setUseCaches(false);
				// Identity encoding keeps the body uncompressed, so getContentLength matches the
				// bytes read.
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.setRequestProperty("User-Agent", AppSettings.getUserAgent());
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new SosResultCodeException(SosResultCode.WrongHttpResponseStatusCode);
				}
				long length = connection.getContentLength();
				// getContentLength returns -1 when the server sends no length, and the row's cloud
				// size is then used for progress.
				if (length < 0L) {
					length = cloudSize;
				}
				values = new ContentValues();
				values.put("size", length);
				resolver.update(itemUri, values, null, null);
				is = connection.getInputStream();
				os = FileUtils.openOutputStream(tempFile);
				byte[] buf = new byte[128 * 1024];
				int readCount;
				int lastProgress = 0;
				while ((readCount = is.read(buf)) != -1) {
					service.checkCancelled();
					os.write(buf, 0, readCount);
					readBytes += readCount;
					// Percent done: 307,200 of 1,048,576 bytes gives 29.
					int progress = (int)(readBytes / (float)length * 100.0f);
					// The network check, the row and the notification are touched only when the
					// whole percent changes, so a file causes about one update per percent rather
					// than one per chunk.
					if (progress != lastProgress) {
						// Wi-Fi only: stop here when only a mobile network is left
						if (!AppSettings.isNetworkAllowed()) {
							// The file is marked failed below; run decides from the code and the
							// network setting whether to queue it again.
							throw new SosResultCodeException(SosResultCode.ConnectException);
						}
						values = new ContentValues();
						values.put("downloaded", readBytes);
						resolver.update(itemUri, values, null, null);
						service.updateProgress(message, readBytes, length);
						lastProgress = progress;
					}
				}
				service.checkCancelled();
				os.close();
				os = null;
			} catch (IOException e) {
				throw new SosResultCodeException(e);
			}
			// move the temporary file to its destination
			if (destFile.exists()) {
				if (!overwrite) {
					throw new SosResultCodeException(SosResultCode.CannotOverwriteDestinationFileDueOptions);
				}
				if (!destFile.delete()) {
					throw new SosResultCodeException(SosResultCode.CannotOverwriteDestinationFile);
				}
			}
			if (!tempFile.renameTo(destFile)) {
				throw new SosResultCodeException(SosResultCode.CannotCreateDestinationFile);
			}
			// Nulled after a successful rename, so finally does not delete the moved file.
			tempFile = null;
			// successfully downloaded
			values = new ContentValues();
			values.put("status", 2);
			values.put("size", readBytes);
			values.put("downloaded", readBytes);
			values.put("date_stat", System.currentTimeMillis());
			resolver.update(itemUri, values, null, null);
			++service.downloadedCount;
			service.downloadedSize += readBytes;
			service.updateProgress(message, readBytes, readBytes);
		} catch (SosResultCodeException | InterruptedException ex) {
			// a stop request fails the file with the message of checkCancelled()
			String error = ex.getMessage();
			Log.e(DownloadService.TAG, error, ex);
			values = new ContentValues();
			values.put("status", 3);
			values.put("message", error);
			values.put("date_stat", System.currentTimeMillis());
			resolver.update(itemUri, values, null, null);
			++service.failedCount;
			// Rethrown after the row is marked, so run can requeue on a socket error or end the
			// session on interruption.
			throw ex;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e(DownloadService.TAG, e.getMessage(), e);
			}
			if (connection != null) {
				connection.disconnect();
			}
			// A temp file still set here means the download never reached the rename, so the
			// partial data is removed.
			if (tempFile != null) {
				tempFile.delete();
			}
			Log.d(DownloadService.TAG, "downloadFile() finished in "
					+ (System.currentTimeMillis() - startTime) / 1000L + " sec");
		}
	}

}
