/*
 * Guava predicate that casts each element to ApplicationInfo and keeps it only when neither system
 * flag is set.
 */
package app.ui.fragment;

import android.content.pm.ApplicationInfo;

import com.google.common.base.Predicate;

class UserAppFilter implements Predicate {

	final InstalledAppsLoader loader;

	UserAppFilter(InstalledAppsLoader loader) {
		this.loader = loader;
	}

	@Override
	public boolean apply(Object appIn) {
		return isUserApp((ApplicationInfo) appIn);
	}

	public boolean isUserApp(ApplicationInfo ai) {
		// Either flag excludes the app, so an updated system app is dropped too.
		int mask = ApplicationInfo.FLAG_SYSTEM
				| ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
		return (ai.flags & mask) == 0;
	}

}
