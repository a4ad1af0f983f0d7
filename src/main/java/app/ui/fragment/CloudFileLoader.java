/*
 * Loads one listing for a path on a background thread. An empty path lists the account's systems;
 * any other path lists the files and folders under it on its system. A cached list is returned
 * unless a refresh is forced, and server results are cached by path. Failures are caught and their
 * message is kept in errorMessage. deliverResult and onCanceled are routed to setResult and
 * dispatchResult, which keep the last result in pendingResult for redelivery and pass results to
 * the onResultReady hook.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import privono.com.SosApplication;
import privono.com.exception.SosResultCodeException;
import privono.com.model.CloudFileWrapper;
import privono.com.model.User;
import privono.com.util.FileIconCache;
import privono.com.ws.ClientServiceClient;
import privono.com.ws.SosResultCode;
import lannolix.clientservice.GetAccountFilesAndFoldersRequest;
import lannolix.clientservice.GetAccountFilesAndFoldersResponse;
import lannolix.clientservice.GetAccountSystemsRequest;
import lannolix.clientservice.GetAccountSystemsResponse;
import lannolix.clientservice.SortDirection;
import lannolix.clientservice.SortField;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.List;

class CloudFileLoader extends AsyncTaskLoader {

    /**
     * Also read by FileItemMapper to build the path of each child entry.
     */
    String path;
    private boolean forceRefresh;
    private String errorMessage;
    /**
     * The last delivered result. onStartLoading redelivers it without reloading, and it is cleared
     * on reset.
     */
    private List pendingResult;

    @Override
    public void onCanceled(Object files) {
        // Canceled results still reach onResultReady through dispatchResult.
        dispatchResult((List) files);
    }

    @Override
    public void deliverResult(Object files) {
        setResult((List) files);
    }

    @Override
    public Object loadInBackground() {
        return loadFiles();
    }

    public CloudFileLoader(Context context, Bundle args) {
        super(context);
        path = args.getString("PATH");
        // Bundle.getBoolean gives false when "FORCE" is absent, so the cache is used by default.
        forceRefresh = args.getBoolean("FORCE");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List loadFiles() {
        List files = null;
        try {
            // Cleared first so that a failure from an earlier load does not mark this one.
            errorMessage = null;
            if (!forceRefresh) {
                files = FileIconCache.getCachedList(path);
                // An empty cached list counts as a miss, and the server is queried.
                if (files != null && !files.isEmpty()) {
                    return files;
                }
            }

            ClientServiceClient client = new ClientServiceClient(180000);
            User user = SosApplication.getUser();
            // Paths are split into system name and a path without the system before the request is
            // built.
            if (!path.equals("")) {
                String systemName = CloudFileWrapper.getSystemName(path);
                String cloudPath = CloudFileWrapper.getPathWithNoSystem(path, '\\');
                GetAccountFilesAndFoldersRequest request = new GetAccountFilesAndFoldersRequest();
                request.userName = user.userName;
                request.password = user.password;
                request.serverName = user.backupServerName;
                request.systemName = systemName;
                request.path = cloudPath;
                request.sortDirection = SortDirection.Ascending;
                request.sortField = SortField.Name;
                request.pageSize = 10000;

                // The loop body runs once: a single page of up to 10000 entries is requested.
                int startIndex = 0;
                // After the first pass startIndex is 10000, and 10000 < 0 is false, so each pass
                // replaces files rather than adding to it.
                int count = request.pageSize;
                do {
                    request.startIndex = startIndex;
                    request.pageSize = count;
                    GetAccountFilesAndFoldersResponse response = null;
                    try {
                        response = client.getAccountFilesAndFolders(request);
                    } catch (Exception e) {
                        throw new SosResultCodeException(e);
                    }
                    // Any code other than Success becomes an exception, which is caught below so
                    // that its message ends up in errorMessage.
                    SosResultCode result = SosResultCode.fromString(response.result.code);
                    if (result != SosResultCode.Success) {
                        throw new SosResultCodeException(result);
                    }
                    files = Lists.newArrayList(Collections2.transform(response.items, new FileItemMapper(this, systemName)));
                    startIndex += count;
                } while (startIndex < 0);
            } else {
                GetAccountSystemsRequest request = new GetAccountSystemsRequest();
                request.userName = user.userName;
                request.password = user.password;
                request.serverName = user.backupServerName;
                GetAccountSystemsResponse response = null;
                try {
                    response = client.getAccountSystems(request);
                } catch (Exception e) {
                    throw new SosResultCodeException(e);
                }
                SosResultCode result = SosResultCode.fromString(response.result.code);
                if (result != SosResultCode.Success) {
                    throw new SosResultCodeException(result);
                }
                files = Lists.newArrayList(Collections2.transform(response.systems, new SystemItemMapper(this)));
            }
        } catch (Exception e) {
            // Every failure, including wrapped transport errors, ends here. The returned list is
            // then null unless an empty cached list was read first.
            errorMessage = e.getMessage();
        }

        // Only loads that finished without error are cached.
        if (files != null && errorMessage == null) {
            FileIconCache.cacheList(path, files);
        }
        return files;
    }

    public void setResult(List files) {
        if (isReset() && files != null) {
            onResultReady(files);
        }
        // Stored before delivery so a later onStartLoading can deliver it again.
        pendingResult = files;
        // Only a started loader passes the result on to the framework.
        if (isStarted()) {
            super.deliverResult(files);
        }
        if (files != null) {
            onResultReady(files);
        }
    }

    /**
     * Empty here. It runs for delivered, canceled and discarded results, so subclasses can release
     * or react to each list.
     */
    protected void onResultReady(List files) {
    }

    @Override
    protected void onStartLoading() {
        // A kept result is redelivered first. A reload starts only if the content changed or
        // nothing has been loaded yet.
        if (pendingResult != null) {
            setResult(pendingResult);
        }
        if (takeContentChanged() || pendingResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void dispatchResult(List files) {
        super.onCanceled(files);
        onResultReady(files);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Any running load is canceled, then the kept result goes to the hook before it is
        // dropped.
        onStopLoading();
        if (pendingResult != null) {
            onResultReady(pendingResult);
            pendingResult = null;
        }
    }
}
