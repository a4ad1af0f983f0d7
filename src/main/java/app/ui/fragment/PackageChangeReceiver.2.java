package app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers itself while being constructed. A single unregisterReceiver call removes both filters,
 * as InstalledAppsLoader.i does.
 */
class PackageChangeReceiver extends BroadcastReceiver {
	final InstalledAppsLoader parentLoader;
	final InstalledAppsLoader loader;

	public PackageChangeReceiver(InstalledAppsLoader parentLoader,
			InstalledAppsLoader loader) {
		this.parentLoader = parentLoader;
		this.loader = loader;

		// Register for events related to app installation.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		this.loader.j().registerReceiver(this, filter);

		// Register for events related to sdcard installation.
		IntentFilter sdFilter = new IntentFilter();
		sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		this.loader.j().registerReceiver(this, sdFilter);
	}

	/**
	 * Every matching action is reported the same way.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Tell the loader about the change.
		loader.v();
	}
}
