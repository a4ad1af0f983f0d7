package app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.Loader;

/**
 * Registers itself while being constructed, for InstalledAppsLoader and InstalledAppsSizeLoader.
 * A single unregisterReceiver call removes both filters, as the loaders' onReset does.
 */
class PackageChangeReceiver extends BroadcastReceiver {
    final Loader owner;
    final Loader loader;

    public PackageChangeReceiver(Loader owner, Loader loader) {
        this.owner = owner; this.loader = loader;

        // Register for events related to application installation.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so this filter must declare that scheme to
        // match them.
        filter.addDataScheme("package");
        loader.getContext().registerReceiver(this, filter);

        // Register for events related to sdcard installation.
        IntentFilter sdFilter = new IntentFilter();
        // External-storage broadcasts carry no data URI, so they need a second filter without a
        // scheme.
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        loader.getContext().registerReceiver(this, sdFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reloads at once if the loader is started; otherwise the change is flagged for the next
        // start.
        loader.onContentChanged();
    }
}
