package app.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * Loads installed user apps as AppItem records and keeps a PackageChangeReceiver while started.
 */
class InstalledAppsLoader extends AsyncTaskLoader {
	private PackageManager packageManager;
	private PackageChangeReceiver receiver;
	private List apps;

	@Override
	public void onCanceled(Object data) {
		onAppsCanceled((List) data);
	}

	@Override
	public void deliverResult(Object data) {
		deliverApps((List) data);
	}

	@Override
	public Object loadInBackground() {
		return queryInstalledApps();
	}

	public InstalledAppsLoader(Context context) {
		super(context);
		packageManager = getContext().getPackageManager();
	}
	
	/**
	 * Returns a list of AppItem records for all installed
	 * applications. Filters out system applications.
	 * 
	 * @return A List containing one entry for each installed
	 *         user application.
	 */
	public List queryInstalledApps() {
		// Flags 0 asks for no extra per-application data.
		List infos = packageManager
				.getInstalledApplications(0);
		// filter out system apps
		ImmutableList appInfos = ImmutableList.copyOf(Iterables.filter(
				infos, new UserAppFilter(this)));

		// transform ApplicationInfo into AppItem records
		return Lists.newArrayList(Lists.transform(
				appInfos, new AppItemFunction(this)));
	}

	/**
	 * apps keeps even a null result. onStartLoading() then starts a new load, because apps is null.
	 */
	public void deliverApps(List data) {
		if (isReset() && data != null) {
			onItemsChanged(data);
		}
		apps = data;
		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(data);
		}
		if (data != null) {
			onItemsChanged(data);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// A cached list is delivered again before any reload is considered.
		if (apps != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverApps(apps);
		}

		// Start watching for changes in the app data.
		if (receiver == null) {
			// Created once and kept until reset. Its constructor does the registering.
			receiver = new PackageChangeReceiver(this, this);
		}

		if (takeContentChanged() || apps == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
	
	/**
	 * Results from a cancelled load also reach onItemsChanged.
	 */
	public void onAppsCanceled(List data) {
		super.onCanceled(data);
		onItemsChanged(data);
	}

	/**
	 * Handles a request to reset the Loader.
	 */
	@Override
	protected void onReset() {
		// Both apps and receiver are cleared here, so the next start queries and registers from
		// scratch.
		super.onReset();

		// Ensure the loader has been stopped.
		onStopLoading();

		// At this point we can release the resources associated with 'apps'
		// if needed.
		if (apps != null) {
			onItemsChanged(apps);
			apps = null;
		}

		// Stop monitoring for changes.
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Empty hook. It is called for every list that is delivered, cancelled or released.
	 */
	protected void onItemsChanged(List data) {
	}

}
