/*
 * Accepts an app only when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set in its flags, so
 * preinstalled apps are excluded even after they are updated.
 */
package app.ui.fragment;

import android.content.pm.ApplicationInfo;

import com.google.common.base.Predicate;

class NonSystemAppPredicate implements Predicate<ApplicationInfo> {
    final InstalledAppsSizeLoader loader;
    NonSystemAppPredicate(InstalledAppsSizeLoader loader) { this.loader = loader; }

    @Override
    public boolean apply(ApplicationInfo info) {
        return ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
    }
}
