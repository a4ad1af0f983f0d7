package privono.com.service;

import android.content.pm.ApplicationInfo;

import com.google.common.base.Predicate;

/**
 * Keeps user-installed applications only: system apps and their updates are left out.
 */
class InstalledAppFilter implements Predicate<ApplicationInfo> {

	final BackupRunnable runnable;

	InstalledAppFilter(BackupRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public boolean apply(ApplicationInfo info) {
		int mask = ApplicationInfo.FLAG_SYSTEM
				| ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
		return (info.flags & mask) == 0;
	}
}
