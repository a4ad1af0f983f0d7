/*
 * Loads, on a background thread, the count and total APK size of installed apps that are neither
 * system apps nor updated system apps. The result is cached between starts, and a
 * PackageChangeReceiver created on the first start marks the content changed, so the next start
 * reloads.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;

import java.io.File;
import java.util.List;

class InstalledAppsSizeLoader extends AsyncTaskLoader<AppsSizeResult> {
    private PackageManager packageManager;
    private PackageChangeReceiver packageReceiver;
    private AppsSizeResult result;

    public InstalledAppsSizeLoader(Context context) {
        super(context);
        packageManager = getContext().getPackageManager();
    }

    @Override
    public AppsSizeResult loadInBackground() {
        return computeAppsSize();
    }

    public AppsSizeResult computeAppsSize() {
        AppsSizeResult totalResult = new AppsSizeResult();

        // Try two times to retrieve the list of installed applications
        List<ApplicationInfo> apps = Lists.newArrayListWithCapacity(0);
        // After a first failure it waits 1.5 seconds and tries once more; if that fails too, the
        // error is logged and the empty list yields a count of 0 and a size of 0.
        try {apps = packageManager.getInstalledApplications(0);}
        catch (Exception e1) {
            try {
                Thread.sleep(1500);
                apps = packageManager.getInstalledApplications(0);
            } catch (Exception e2) {
                Log.e(FragmentProtectMain.TAG, "Couldn't load installed applictions", e2);
            }
        }

        // sum user app sizes
        for (ApplicationInfo info : Iterables.filter(apps, new NonSystemAppPredicate(this))) {
            File apkFile = new File(info.sourceDir);

            // Apps whose source APK is missing are left out of both totals.
            if (apkFile.exists()) {
                totalResult.count++;
                totalResult.totalSize += apkFile.length();
            }
        }

        return totalResult;
    }

    @Override
    public void deliverResult(AppsSizeResult data) {
        if (isReset() && data != null)
            onResultChanged(data);
        // The result is cached before delivery, so a later onStartLoading can deliver it again
        // without reloading.
        result = data;

        if (isStarted())
            super.deliverResult(data);

        if (data != null)
            onResultChanged(data);
    }

    @Override
    protected void onStartLoading() {
        if (result != null)
            deliverResult(result);

        if (packageReceiver == null)
            packageReceiver = new PackageChangeReceiver(this, this);

        // A reload runs if a package broadcast arrived since the last load or if nothing is cached
        // yet.
        if (takeContentChanged() || result == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(AppsSizeResult data) {
        super.onCanceled(data);
        onResultChanged(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        // Reset drops the cache and unregisters the receiver, so a later start begins fresh.
        if (result != null) {
            onResultChanged(result);
            result = null;
        }

        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    protected void onResultChanged(AppsSizeResult data) {}
}
