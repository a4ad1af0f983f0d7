/*
 * Guava predicate that matches installed ApplicationInfo entries whose sourceDir equals a given
 * APK path, ignoring case; loadApkIcon uses it to find an installed app for an archive.
 */
package privono.com.util;

import android.content.pm.ApplicationInfo;

import com.google.common.base.Predicate;

/**
 * Apk source predicate
 */
final class ApkSourcePredicate implements Predicate {
    final String path;

    ApkSourcePredicate(String path) {
        this.path = path;
    }

    @Override
    public boolean apply(Object info) {
        return matchesSource((ApplicationInfo) info);
    }

    public boolean matchesSource(ApplicationInfo info) {
        return path.equalsIgnoreCase(info.sourceDir);
    }
}
