/*
 * Runs one backup session on the upload thread. It gathers candidate paths from the media store,
 * chosen directories and installed apps into the To Protect table, drops the rows the provider
 * reports as unchanged, then uploads each remaining row. Each file is zipped, encrypted with a key
 * derived from the user's encryption key and streamed over HTTP. A protect call then registers the
 * archive and the row moves to the Protected table. The account check and the server upload path
 * are fetched only when rows are pending, and they must come before the first upload. Progress,
 * counters and the outcome go into shared UploadService fields and its session status.
 */
package privono.com.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.exception.SosResultCodeException;
import privono.com.model.User;
import privono.com.provider.BackupSetContract;
import privono.com.provider.ProtectedContract;
import privono.com.provider.ToProtectContract;
import privono.com.util.AppSettings;
import privono.com.util.FileFiltersEx;
import privono.com.util.UuidUtil;
import privono.com.ws.ClientServiceClient;
import privono.com.ws.DataProcessingServiceClient;
import privono.com.ws.SosResultCode;
import privono.com.ws.WsParamListServiceClient;
import privono.com.ws.WsProtectServiceClient;
import lannolix.clientservice.GetAccountInfoCall;
import lannolix.clientservice.GetAccountInfoRequest;
import lannolix.clientservice.GetAccountInfoResponse;
import privono.com.ws.encryption.GetEncKeyRequest;
import privono.com.ws.encryption.GetEncKeyResponse;
import privono.com.ws.uploadpath.GetPhyPathRequest;
import privono.com.ws.uploadpath.GetPhyPathResponse;
import privono.com.ws.wsprotectservice.ProtectRequest;
import privono.com.ws.wsprotectservice.ProtectResponse;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.Iterables;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Backup files on a separate thread.
 */
class BackupRunnable implements Runnable {
	
	/**
	 * Server-side directory returned by fetchUploadPath. It stays null until the first fetch and
	 * is then reused for every file, so the path request runs at most once per runnable.
	 */
	private String uploadPath;

    BackupRunnable(UploadService service) {
		this.service = service;
	}

	/**
	 * Owning service. This runnable updates its counters, flags and times, and calls its helpers
	 * for notifications, network waits and cancellation checks.
	 */
	final UploadService service;
	
	@Override
	public void run() {
		// Only the thread registered as UploadService.uploadThread may run a session; any other
		// thread returns before touching shared state or broadcasting anything.
		if (Thread.currentThread() != UploadService.uploadThread) {
			return;
		}
		// notify UI about the start of the upload session
		service.startTime = System.currentTimeMillis();
        // Sent as a sticky broadcast so receivers that register later still see whether the
        // service is running; finally reuses the same intent with the flag set to false.
        Intent status = new Intent("privono.com.upload.status");
        status.putExtra("privono.com.extra.UPLOAD_SERVICE_RUNNING", true);
        service.sendStickyBroadcast(status);
		
        // completed starts true and only the outer catch clears it, so a session that ends without
        // an escaping exception counts as completed even if single items failed.
        service.completed = true;
        service.cancelledByUser = false;
        service.startUploadForeground();			
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
	    // A partial wake lock and a full Wi-Fi lock keep the CPU and the radio up for the whole
	    // session; finally releases both whatever the outcome.
	    PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UploadService.TAG);
	    wl.acquire();
	    WifiManager.WifiLock wifiLock = null;
	    WifiManager wm = (WifiManager)service.getSystemService(Context.WIFI_SERVICE);
	    if (wm != null) {
	    	wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, UploadService.TAG);
	    	wifiLock.acquire();
	    }

		ContentResolver resolver = service.getContentResolver();
		Cursor c = null;
	    try {
	    	service.startSession(resolver);
			// Paths are gathered into a set, so a file found both through the media store and in a
			// chosen directory is inserted only once.
			HashSet<String> mediaFiles = Sets.newHashSet();
	    	addMediaFiles(mediaFiles);
	    	addDocumentFiles(mediaFiles);
			// Collections2.transform returns a lazy view; the rows are built only when toArray is
			// called for the bulk insert.
			Collection<ContentValues> valuesList = Collections2.transform(mediaFiles,
					new ContentValuesTransform(this));
			resolver.bulkInsert(ToProtectContract.CONTENT_URI,
					valuesList.toArray(new ContentValues[] {}));
			// Application rows are inserted after the file rows, through their own bulk insert.
			addApplications();
			// Everything is inserted to the "To Protect" database
			CharSequence applying = service.getString(R.string.applying_backup_set_ellipsis);
			service.notifyStatus(applying, true);
			service.updateSessionStatus(0, applying);
			// count the unchanged items, then delete them
			c = resolver.query(ToProtectContract.UNCHANGED_CONTENT_URI, new String[] {
	    			"_id" }, null, null, null);
	    	// The unchanged rows must be counted here, before the delete below, because after it
	    	// the same query would find nothing.
	    	service.unchangedCount = c.getCount();
			c.close();
			resolver.delete(ToProtectContract.UNCHANGED_CONTENT_URI, null, null);
			// get list of files that must be protected 
			c = resolver.query(ToProtectContract.CONTENT_URI, new String[] {
	    			"_id",
	    			"type",
	    			"path",
	    			"title" }, "status<>?",
	    			new String[] { String.valueOf(3) }, "path ASC, size ASC");
			// The query skips rows with status 3 and returns the rest sorted by path, then size;
			// the column indexes are looked up once and reused in the loop.
			int id = c.getColumnIndex("_id");
			int type = c.getColumnIndex("type");
			int path = c.getColumnIndex("path");
			int title = c.getColumnIndex("title");
			// With zero pending rows the account check and path fetch are skipped and the loop
			// body never runs.
			service.pendingCount = c.getCount();
			service.updateSessionStatus(0,
					service.getText(R.string.getting_upload_path_ellipsis));
	    	if (service.pendingCount > 0L) {
				// get upload path for current user on the backup server
		    	verifyAccount();
		    	// fetchUploadPath reads the backup server name from the user that verifyAccount
		    	// has just saved, so this order must be kept.
		    	fetchUploadPath();
			}
			// Upload files one by one to the backup space
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Each row starts with a cancellation check, so a cancel takes effect between
				// files as well as during an upload.
				service.checkCancelled();
				String filePath = c.getString(path);
				int fileType = c.getInt(type);
				String fileTitle;
				String uploadDirPath;
				// Type 4 rows are plain files: the title is the file name and the server directory
				// mirrors the local parent under \\{ROOT}. For example /sdcard/DCIM/a.jpg gives
				// title a.jpg and directory \\{ROOT}\sdcard\DCIM\, whose trailing backslash
				// uploadFile strips.
				if (fileType == 4) {
					fileTitle = FilenameUtils.getName(filePath);
					uploadDirPath = FilenameUtils.separatorsToWindows("\\\\{ROOT}" + FilenameUtils.getFullPath(filePath));
				} else if (fileType == 3) {
					// Type 3 rows are applications: the stored title is shown to the user and
					// every app goes to the single \\{APPS} directory.
					fileTitle = c.getString(title);
					uploadDirPath = "\\\\{APPS}";
				} else {
					// Rows of any other type are logged and skipped without changing their status
					// or any counter.
					Log.e(UploadService.TAG, "Unknown Backup Set Type: " + fileType);
					continue;
				}
				// Try to upload file
				try {
					// uploadFile marks the row failed and counts it before rethrowing. An
					// exception the block below does not rethrow therefore leaves that row failed,
					// and the loop moves on to the next row.
					uploadFile(c.getLong(id), fileType, filePath, uploadDirPath, fileTitle);
				} catch (SosResultCodeException ex) {
					// Waiting happens only for a socket failure while waitRetries is zero and
					// network use is not allowed. If network use becomes allowed, the failure
					// count is undone and moveToPrevious makes the loop's moveToNext revisit the
					// same row; otherwise the session ends.
					if (ex.isSocketException() && (service.waitRetries == 0) && !AppSettings.isNetworkAllowed()) {
						service.waitForNetwork(service.getString(
								R.string.uploading, fileTitle));
						if (AppSettings.isNetworkAllowed()) {
							// the failure was already counted in uploadFile()
							--service.failedCount;
							// Retry upload failed item again
							c.moveToPrevious();
						} else {
							throw ex;
						}
					}
				}
			} // End of cursor loop
	    	// Session status 2 is written only when the loop reaches its end.
	    	service.updateSessionStatus(2,
	    			service.getText(R.string.backup_finished));
	 	} catch (Exception ex) {
	 		// Any escaping exception ends the whole session. Status becomes 3 with the error text,
	 		// 3 with a network message when waitRetries is non-zero and the user did not cancel,
	 		// or 5 when cancelled.
	 		Log.e(UploadService.TAG, ex.getMessage(), ex);
	 		service.completed = false;
	 		// Cancellation is recognised both as a direct InterruptedException and as one carried
	 		// as the cause of another exception.
	 		service.cancelledByUser = (ex instanceof InterruptedException)
	 				|| (ex.getCause() instanceof InterruptedException);
	 		service.errorMessage = ex.getMessage();
	 		int sessionStatus = 3;
	 		String statusText = service.errorMessage;
	 		if (service.waitRetries != 0 && !service.cancelledByUser) {
	 			statusText = service.getString(R.string.upload_interrupted_due_network);
	 		} else if (service.cancelledByUser) {
	 			sessionStatus = 5;
	 			statusText = service.getString(R.string.err_CancelledByUser);
	 		}
	 		service.updateSessionStatus(sessionStatus, statusText);
		} finally {
			// Cleanup runs after success, failure and cancel alike: the cursor closes, both locks
			// are released, results are reported, the service stops, and the running flag is
			// cleared in the sticky broadcast.
			if (c != null) {
				c.close();
			}
		    if (wl != null && wl.isHeld()) {
		    	wl.release();
		    }
		    if (wifiLock != null && wifiLock.isHeld()) {
		    	wifiLock.release();
		    }
			service.reportResults();
			service.stopSelf();
			status.putExtra("privono.com.extra.UPLOAD_SERVICE_RUNNING", false);
	        service.sendStickyBroadcast(status);
		}
	}
	
	// Add the installed applications to the upload list
	private void addApplications() throws InterruptedException {
		Cursor c = null;
		try {
			CharSequence msg = service.getText(R.string.preprocessing_applications_ellipsis);
			service.notifyStatus(msg, true);
			service.updateSessionStatus(0, msg);
			// Only whether the backup set has a type 3 row matters. It switches app collection on
			// and is sent as a 0 or 1 analytics value.
			c = service.getContentResolver().query(BackupSetContract.CONTENT_URI,
					new String[] { "type" }, "type=?",
			    	new String[] { String.valueOf(3) }, null);
			boolean hasApps = c.getCount() > 0;
			EasyTracker.getTracker().sendEvent("upload", "backupset", "type_apps", Long.valueOf(hasApps ? 1L : 0L));
			if (hasApps) {
				// The installed list is filtered by InstalledAppFilter and copied into an
				// immutable list, so the lazy Lists.transform view below reads a fixed list; rows
				// are built when toArray runs.
				ImmutableList<ApplicationInfo> installedApps = ImmutableList.copyOf(
						Iterables.filter(
								service.getPackageManager().getInstalledApplications(0),
								new InstalledAppFilter(this)));
				List<ContentValues> appsList = Lists.transform(installedApps,
						new InstalledAppTransform(this));
				// bulk insert installed applications into ToProtectContract.CONTENT_URI
				service.getContentResolver().bulkInsert(ToProtectContract.CONTENT_URI,
						appsList.toArray(new ContentValues[] {}));
			}
		} finally {
	    	if (c != null) {
	    		c.close();
	    	}
		}
	}

	// Get media files from the system Media Store
	private void addMediaFiles(Set<String> files) throws InterruptedException {
		Cursor c = null;
		ContentResolver resolver = service.getContentResolver();
		Cursor merge = null;
		try {
			CharSequence msg = service.getText(R.string.preprocessing_media_files_ellipsis);
			service.notifyStatus(msg, true);
			service.updateSessionStatus(0, msg);
			// Backup set types 0, 1 and 2 select images, video and audio. Each matching row runs
			// one MediaStore query for the DATA column, and a type with no row leaves its cursor
			// null.
			c = resolver.query(BackupSetContract.CONTENT_URI, new String[] { "type" },
					"type=? OR type=? OR type=?", new String[] {
							String.valueOf(0),
							String.valueOf(1),
					    	String.valueOf(2) }, null);
			int typeCol = c.getColumnIndex("type");
			Cursor audioCursor = null;
			Cursor videoCursor = null;
			Cursor imageCursor = null;
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				switch (c.getInt(typeCol)) {
				case 0: {
					imageCursor = resolver.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA},
							null, null, null);
					break;
				}
				case 1: {
					videoCursor = resolver.query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Video.Media.DATA},
							null, null, null);
					break;
				}
				case 2: {
					audioCursor = resolver.query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.Media.DATA},
							null, null, null);
					break;
				}
				}
			}
			// Each media type is reported as 1 when its cursor was opened and 0 otherwise.
			EasyTracker.getTracker().sendEvent("upload", "backupset", "type_images", Long.valueOf(imageCursor != null ? 1L : 0L));
			EasyTracker.getTracker().sendEvent("upload", "backupset", "type_video", Long.valueOf(videoCursor != null ? 1L : 0L));
			EasyTracker.getTracker().sendEvent("upload", "backupset", "type_music", Long.valueOf(audioCursor != null ? 1L : 0L));
			// The three cursors are read as one through MergeCursor, which passes over null
			// entries, so only the selected types add paths; column 0 is DATA in each of them.
			merge = new MergeCursor(new Cursor[] { imageCursor, videoCursor, audioCursor });
			for (merge.moveToFirst(); !merge.isAfterLast(); merge.moveToNext()) {
				service.checkCancelled();
				String fp = merge.getString(0);
				// Null paths are skipped, and the set drops duplicates across media types.
				if (fp != null) files.add(fp);
			}
		} finally {
	    	if (c != null) {
	    		c.close();
	    	}
	    	// Closing the merge cursor closes the media cursors it wraps; c holds only the backup
	    	// set rows.
	    	if (merge != null) {
	    		merge.close();
	    	}
		}
	}

	// Get user-selected file system directories.
	private void addDocumentFiles(Set<String> files) throws InterruptedException {
		ContentResolver resolver = service.getContentResolver();
		Cursor c = null;
		try {
			// The first message shows how many files the set already holds, which here is the
			// media files added before this call.
			String msg = service.getString(R.string.preprocessing_files, files.size());
			service.notifyStatus(msg, true);
			service.updateSessionStatus(0, msg);
	    	c = resolver.query(BackupSetContract.CONTENT_URI,
	    			new String[] { "path" }, "type=?",
	    	    	new String[] { String.valueOf(4) }, null);
	    	// moveToFirst serves only as the empty check for the analytics value; the loop below
	    	// sets its own position.
	    	boolean hasFiles = c.moveToFirst();
			EasyTracker.getTracker().sendEvent("upload", "backupset", "type_files", Long.valueOf(hasFiles ? 1L : 0L));
			int pathCol = c.getColumnIndex("path");
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
		    	// A stored path may name a file or a directory; collectFiles adds everything under
		    	// it to the same set.
		    	String path = c.getString(pathCol);
		    	collectFiles(path, files);
			}
		} finally {
	    	if (c != null) {
	    		c.close();
	    	}
		}
	}
	
	/**
	 * Walks a path recursively, keeping entries that pass FileFiltersEx.backupFilter(). A file is
	 * filtered on its own, a directory by its listing, and subdirectories that pass the filter are
	 * descended into.
	 */
	private void collectFiles(String pathText, Set<String> files) throws InterruptedException {
    	File f = new File(pathText);
    	List<File> fileList = null;
    	if (f.isFile()) {
    		fileList = FileFilterUtils.filterList(FileFiltersEx.backupFilter(), f);
    	} else {
        	fileList = FileFilterUtils.filterList(FileFiltersEx.backupFilter(), f.listFiles());
    	}
    	// When no list is produced for this path, its walk ends here without adding anything.
    	if (fileList == null) {
    		return;
    	}
    	for (File file : fileList) {
			service.checkCancelled();
    		if (file.isFile()) {
    			files.add(file.getPath());
    			int count = files.size();
    			// Progress is reported whenever the set size reaches a multiple of 500, e.g. 500,
    			// 1000, 1500. A duplicate path does not grow the set, so it never triggers a
    			// report.
    			if (count % 500 == 0) {
    				String msg = service.getString(R.string.preprocessing_files, count);
    				service.notifyStatus(msg, true);
    				service.updateSessionStatus(0, msg);
    			}
    		} else {
    			collectFiles(file.getPath(), files);
    		}
    	}
	}
	
    /**
     * Removes every non-ASCII character and compares the result with the input; any difference
     * means at least one was present. For example "café.jpg" becomes "caf.jpg", so the result is
     * true.
     */
    private boolean hasNonAsciiChars(String line) {
    	boolean result = true;

    	String temp = line.replaceAll("\\P{ASCII}", "");
    	if (temp.equals(line)) {
    		result = false;
    	}

    	return result;
    }
    
    /**
     * Uses the same removal test for < > : " / | ? *. The backslash is not in the class, so
     * Windows-style directories such as \\{ROOT}\sdcard pass, while a colon fails.
     */
    private boolean hasIllegalChars(String line) {
    	boolean result = true;

    	String temp = line.replaceAll("[<>:\"/\\|?*]", "");
    	if (temp.equals(line)) {
    		result = false;
    	}

    	return result;
    }

    // Check the account status of the current user and fetch the encryption key
	private void verifyAccount() throws SosResultCodeException {
		User user = SosApplication.getUser();
		GetAccountInfoCall accountInfoCall = new GetAccountInfoCall();
		accountInfoCall.request = new GetAccountInfoRequest();
		accountInfoCall.request.userName = user.userName;
		accountInfoCall.request.password = user.password;
		GetAccountInfoResponse response;
		try {
			// A failure of the web call itself is wrapped in SosResultCodeException. A call that
			// returns a non-success result instead throws with that mapped code.
			ClientServiceClient clientServiceClient = new ClientServiceClient(0);
			response = clientServiceClient.getAccountInfo(accountInfoCall);
		} catch (Exception e) {
			throw new SosResultCodeException(e);
		}
		SosResultCode accountInfoResultCode = SosResultCode.fromAccountInfoResultCode(
				response.result.result);
		if (accountInfoResultCode != SosResultCode.Success) {
			throw new SosResultCodeException(accountInfoResultCode);
		}
		// Active lets the method continue; each other listed status throws its own code, and a
		// status outside this list also goes on to the key request.
		switch (response.result.accountInfo.accountStatus) {
		case Active:
			break;
		case Cancelled:
			throw new SosResultCodeException(SosResultCode.AccountIsCancelled);
		case Expired:
			throw new SosResultCodeException(SosResultCode.AccountIsExpired);
		case Inactive:
			throw new SosResultCodeException(SosResultCode.AccountIsInactive);
		case Locked:
			throw new SosResultCodeException(SosResultCode.AccountIsLocked);
		case Suspended:
			throw new SosResultCodeException(SosResultCode.AccountIsSuspended);
		}
		// Request the Encryption Key
		GetEncKeyRequest encKeyRequest = new GetEncKeyRequest();
		encKeyRequest.username = user.userName;
		encKeyRequest.password = user.password;
		GetEncKeyResponse encKeyResponse;
		try {
			// The key is requested from the backup server named in the fresh account info, not
			// from the stored user.
			DataProcessingServiceClient dpsClient = new DataProcessingServiceClient(
					response.result.accountInfo.backupServerName, 0);
			encKeyResponse = dpsClient.getEncKey(encKeyRequest);
		} catch (Exception e) {
			throw new SosResultCodeException(e);
		}
		String encKey = encKeyResponse.result;
		// An empty result and the literal "error" both count as no key.
		if (TextUtils.isEmpty(encKey) || encKey.equals("error")) {
			throw new SosResultCodeException(SosResultCode.UnknownEncryptionKey);
		}
		// save backup config
		User u = new User(response.result.accountInfo.userName, user.password, encKey, response.result.accountInfo);
		// The new user takes its name and account info from the server response and keeps the
		// stored password. It is also made current so later calls in this session see the new key
		// and server.
		AppSettings.saveUser(u);
		SosApplication.setUser(u);
	}
	
	// Get upload path on the backup server for the current user.
    private void fetchUploadPath() throws SosResultCodeException, InterruptedException {
    	// Only the first call per runnable does network work; later calls return at once.
    	if (uploadPath == null) {
        	Log.d(UploadService.TAG, "getUploadPath()");
        	// Waits for network first; if the wait returns false, the session fails with
        	// ConnectException.
        	boolean networkAvailable = service.waitForNetwork(service.getText(R.string.upload_service));
        	if (!networkAvailable) {
        		throw new SosResultCodeException(SosResultCode.ConnectException);
        	}
        	User user = SosApplication.getUser();
    		GetPhyPathRequest request = new GetPhyPathRequest();
    		request.username = user.userName;
    		// Each request carries a fresh braced UUID as its registryId.
    		request.registryId = UuidUtil.generateBracedUuid();
    		WsParamListServiceClient client = new WsParamListServiceClient(
    				user.backupServerName, 0);
    		GetPhyPathResponse response;
    		try {
    			response = client.getPhyPath(request);
    		} catch (Exception e) {
    			throw new SosResultCodeException(
    					SosResultCode.CannotGetServerUploadPath);
    		}
    		if (TextUtils.isEmpty(response.result)) {
    			throw new SosResultCodeException(SosResultCode.CannotGetServerUploadPath);
    		}
    		uploadPath = response.result;
    	}
    }
	
	/**
	 * Upload the specified file to the backup server.
	 * 
	 * @param dbItemId Identifier of the item in ToProtectContract
	 * @param fileType Type of the backup set
	 * @param originPath Full path to the file on local device storage
	 * @param targetPath Directory on the backup server where the file should be uploaded
	 * @param title Information that user should see to understand what is uploaded
	 */
    private void uploadFile(long dbItemId, int fileType, String originPath,
    		String targetPath, String title) throws SosResultCodeException, InterruptedException {
		Log.d(UploadService.TAG, "doUpload(" + originPath + ", " + targetPath + ") started");
		service.updateSessionStatus(1,
				service.getText(R.string.backup_is_running_ellipsis));
    	long startTime = System.currentTimeMillis();
		ContentResolver resolver = service.getContentResolver();
		Uri itemUri = Uri.withAppendedPath(ToProtectContract.CONTENT_URI, String.valueOf(dbItemId));
		// Removes one trailing backslash, so \\{ROOT}\sdcard\DCIM\ becomes \\{ROOT}\sdcard\DCIM;
		// this value is sent as the protect request path and is the one checked for illegal
		// characters.
		if (targetPath.endsWith("\\")) {
			targetPath = targetPath.substring(0, targetPath.length() - 1);
		}
		InputStream is = null;
		ZipArchiveOutputStream outZip = null;
		try {
			CharSequence message = service.getString(R.string.uploading, title);
			service.notifyStatus(message, true);
			// The row is reset to status 0 with nothing uploaded and no error before any check, so
			// a row that is retried or failed before starts clean.
			ContentValues values = new ContentValues();
			values.put("uploaded", 0L);
			values.put("status", 0);
			values.putNull("error");
			values.putNull("date_stat");
			resolver.update(itemUri, values, null, null);
			File file = new File(originPath);
			// Before any network traffic, a missing file, an unreadable app (type 3 only), a
			// non-ASCII local path or an illegal character in the target directory each fail the
			// item.
			if (!file.exists()) {
				throw new SosResultCodeException(SosResultCode.FileNotFound);
			}
			if (fileType == 3) {
				if (!file.canRead()) {
					EasyTracker.getTracker().sendEvent("upload", "error", SosResultCode.AppIsCopyProtected.name(), null);
					throw new SosResultCodeException(SosResultCode.AppIsCopyProtected);
				}
			}
			if (hasNonAsciiChars(file.getPath())) {
				EasyTracker.getTracker().sendEvent("upload", "error", SosResultCode.AsciiCharactersInFileName.name(), null);
				throw new SosResultCodeException(SosResultCode.AsciiCharactersInFileName);
			} else if (hasIllegalChars(targetPath)) {
				EasyTracker.getTracker().sendEvent("upload", "error", SosResultCode.IllegalCharactersInFileName.name(), null);
				throw new SosResultCodeException(SosResultCode.IllegalCharactersInFileName);
			}
			// One UUID names the zip entry, is part of the archive name and is passed to the
			// upload stream. For example the entry __{uuid} sits inside an archive named __{uuid}
			// plus the fixed suffix.
			String guid = UuidUtil.generateBracedUuid();
			String archiveEntryName = "__" + guid;
			// The server-side file name joins uploadPath and this archive name, while the protect
			// request receives the bare archive name.
			String archiveName = archiveEntryName + ".zip.xceedenc";
			// temp file name on the server
			String fileName = FilenameUtils.concat(uploadPath, archiveName);
			long unArchivedSize = 0L;
			try {
				is = FileUtils.openInputStream(file);
			} catch (IOException e) {
				throw new SosResultCodeException(e);
			}
			// The upload URL combines the configured scheme with the user's backup server; the
			// user name, upload path and server file name are sent Base64-encoded without line
			// wraps.
			User user = SosApplication.getUser();
			// Initialize http upload stream
			UploadOutputStream uploadStream = new UploadOutputStream(service,
					String.format("%1$s://%2$s/%3$s", AppSettings.getScheme(), user.backupServerName, "ResTransferServer/Upload.aspx"),
					Base64.encodeToString(user.userName.getBytes(), Base64.NO_WRAP), guid,
					Base64.encodeToString(uploadPath.getBytes(), Base64.NO_WRAP),
					Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP));
			// Bytes flow from the file into the zip, then the cipher, then a 128 KiB buffer, then
			// the HTTP stream. Data is therefore compressed before encryption, and the upload
			// stream sees only ciphertext.
			BufferedOutputStream bufOutStream = new BufferedOutputStream(
					uploadStream, 128 * 1024);
			// Initialize encrypted stream
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				throw new SosResultCodeException(e);
			}
			// The AES key is the first 16 bytes of the SHA-256 digest of the stored encryption
			// key, whose bytes come from the platform default charset.
			byte[] digestOfPassword = md.digest(user.encKey.getBytes());
			// we need only the first 128 bits
			byte[] keyBytes = new byte[16];
			System.arraycopy(digestOfPassword, 0, keyBytes, 0, keyBytes.length);
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher;
			try {
				// A new cipher is created and initialised for each file; CipherOutputStream writes
				// the final padded block only when it is closed.
				cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} catch (Exception e) {
				throw new SosResultCodeException(e);
			}
			CipherOutputStream cipherStream = new CipherOutputStream(bufOutStream, cipher);
			try {
				outZip = (ZipArchiveOutputStream) new ArchiveStreamFactory()
						.createArchiveOutputStream("zip", cipherStream);
				// The archive holds a single entry named after the UUID, not after the original
				// file.
				ZipArchiveEntry entry = new ZipArchiveEntry(archiveEntryName);
				outZip.putArchiveEntry(entry);
			} catch (Exception e) {
				throw new SosResultCodeException(e);
			}
			try {
				long length = file.length();
				// The read buffer holds 1 byte for an empty file, the whole length below 128 KiB
				// and 128 KiB otherwise. For example 50,000 bytes gives 50,000 and 1,000,000 gives
				// 131,072.
				final int bufLen = (length == 0) ? 1 : (length < 128 * 1024) ? (int) length : 128 * 1024;
				int readCount;
				byte[] buf = new byte[bufLen];
				long readBytes = 0L;
				int lastProgress = 0;
				while ((readCount = is.read(buf)) != -1) {
					service.checkCancelled();
					readBytes += readCount;
					outZip.write(buf, 0, readCount);
					// Percent done comes from bytes read; the row and the notification change only
					// when the whole percent changes, e.g. 131,072 of 1,000,000 gives 13. An empty
					// file ends the loop at once, so nothing is divided.
					int progress = (int)(readBytes / (float)length * 100.0f);
					if (progress != lastProgress) {
						values = new ContentValues();
						values.put("uploaded", readBytes);
						resolver.update(itemUri, values, null, null);
						service.updateProgress(message, readBytes, length);
						lastProgress = progress;
					}
				}
				service.checkCancelled();
				// Closing the zip closes the whole chain, writing the last cipher block and
				// flushing the buffer into the upload stream; this must finish before
				// getBytesWritten is read. Nulling the references keeps finally from closing them
				// again.
				outZip.flush();
				outZip.closeArchiveEntry();
				outZip.close();
				outZip = null;
				is.close();
				is = null;
				unArchivedSize = readBytes;
			} catch (RuntimeException e) {
				// Failures inside the stream chain can arrive wrapped in a RuntimeException. An
				// interrupt or result-code cause is rethrown as itself so cancellation and server
				// codes survive; anything else is wrapped.
				Throwable throwable = e;
				Throwable cause = throwable.getCause();
				if (cause instanceof InterruptedException) {
					throw (InterruptedException)cause;
				} else if (cause instanceof SosResultCodeException) {
					throw (SosResultCodeException)cause;
				} else {
					throw new SosResultCodeException((cause == null) ? throwable : cause);
				}
			} catch (IOException e) {
				throw new SosResultCodeException(e);
			}
			Log.d(UploadService.TAG, "Call protect2() on the server");
			service.checkCancelled();
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
			// The compressed size counts the encrypted bytes the upload stream wrote, while sizeKb
			// uses the plain bytes read; both are truncated to whole KiB, e.g. 2,500 bytes gives
			// 2.
			long archivedSize = uploadStream.getBytesWritten();
			Date now = new Date();
			ProtectRequest request = new ProtectRequest();
			request.userName = user.userName;
			request.password = user.password;
			request.title = title;
			request.path = targetPath;
			request.sizeKb = (int) (unArchivedSize / 1024L);
			request.archiveName = archiveName;
			request.uploadPath = uploadPath;
			request.compressedSizeKb = (int) (archivedSize / 1024L);
			request.dateTime = dateFormat.format(now);
			request.status = 0;
			request.deviceName = AppSettings.getDeviceName();
			request.originalSizeKb = request.sizeKb;
			request.requestId = UuidUtil.generateBracedUuid();
			request.formatVersion = 1;
			request.compressedBytes = archivedSize;
			request.timeOffset = -1l;
			// The protect call gets a three-minute timeout, where the account and path clients are
			// created with 0.
			WsProtectServiceClient protectClient = new WsProtectServiceClient(
					user.backupServerName, 3 * 60 * 1000);
			ProtectResponse response;
			try {
				response = protectClient.protect(request);
			} catch (Exception e) {
				throw new SosResultCodeException(e);
			}
			// The response enum is mapped by name, and any code other than Success fails the item.
			SosResultCode protectResultCode = SosResultCode.fromString(
					response.result.name());
			if (protectResultCode != SosResultCode.Success) {
				throw new SosResultCodeException(protectResultCode);
			}
			// successfully uploaded
			service.protectedSize += unArchivedSize;
			// mark current item as protected
			values = new ContentValues();
			// On success the plain size has already been added to the session total. A Protected
			// row records type, path, modification time and size, and only after that insert is
			// the To Protect row deleted.
			values.put("type", fileType);
			values.put("path", originPath);
			values.put("date_mod", file.lastModified());
			values.put("size", unArchivedSize);
			resolver.insert(ProtectedContract.CONTENT_URI, values);
			// remove file from the ToProtectContract list
			resolver.delete(itemUri, null, null);
			++service.protectedCount;
			service.notifyProgress(message, 100, true);
		} catch (SosResultCodeException ex) {
			// A result-code failure marks the row with status 2, the message and the time, counts
			// it in failedCount and rethrows, so run can decide whether to retry.
			String error = ex.getMessage();
			Log.e(UploadService.TAG, error, ex);
			ContentValues values = new ContentValues();
			values.put("status", 2);
			values.put("error", error);
			values.put("date_stat", System.currentTimeMillis());
			resolver.update(itemUri, values, null, null);
			++service.failedCount;
			throw ex;
		} catch (InterruptedException ex) {
			// A cancel is recorded on the row in the same way, with the cancelled-by-user text,
			// and is then rethrown to end the session.
			String error = service.getString(R.string.err_CancelledByUser);
			Log.e(UploadService.TAG, error, ex);
			ContentValues values = new ContentValues();
			values.put("status", 2);
			values.put("error", error);
			values.put("date_stat", System.currentTimeMillis());
			resolver.update(itemUri, values, null, null);
			++service.failedCount;
			throw ex;
		} finally {
			// Streams are closed here only when the normal path has not already nulled them. Close
			// errors are logged, not thrown, so they never replace the exception already in
			// flight.
			try {
				if (outZip != null) {
					outZip.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e(UploadService.TAG, e.getMessage(), e);
			}
			Log.d(UploadService.TAG, "doUpload() finished in "
					+ (System.currentTimeMillis() - startTime) / 1000L + " sec");
		}
	}

}
