/*
 * Immutable snapshot of one installed package, taken at construction from its ApplicationInfo and
 * the package manager. Later changes to the package are not reflected.
 */
package privono.com.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import privono.com.SosApplication;

import java.io.File;

/**
 * One installed application as listed by the apps list: label, package, version, APK size and
 * the APK path, which the icon cache loads the icon from. Made on the loader's thread, so the
 * package manager is asked once here.
 */
public class AppItem {

    private final String name;
    private final String packageName;
    private final String version;
    private final long size;
    private final String iconPath;

    public AppItem(ApplicationInfo info) {
        PackageManager pm = SosApplication.getInstance().getPackageManager();
        // Stays null when the package lookup fails, so getVersion may return null.
        String versionName = null;
        try {
            // Flags 0 asks only for basic package info, which includes versionName.
            versionName = pm.getPackageInfo(info.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // uninstalled meanwhile: no version shown
        }
        // loadLabel falls back to the package name when the app has no label.
        this.name = info.loadLabel(pm).toString();
        this.packageName = info.packageName;
        this.version = versionName;
        // File.length returns 0 for a missing or unreadable file, so a vanished APK gives size 0
        // rather than an error.
        this.size = new File(info.sourceDir).length();
        this.iconPath = info.sourceDir;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The size of the APK file in bytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * The APK path (sourceDir); FileIconCache loads the app's icon from a path ending in ".apk".
     */
    public String getIconPath() {
        return iconPath;
    }
}
