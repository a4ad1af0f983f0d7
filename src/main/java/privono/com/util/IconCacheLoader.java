/*
 * Builds drawables for drawableCache misses by key prefix, matching IconLoadTask except that
 * {VIDEO} keys fall through to the unknown icon. The .apk suffix is tested first, so such a path
 * always loads as a package icon.
 */
package privono.com.util;

import android.graphics.drawable.Drawable;

import com.google.common.cache.CacheLoader;

/**
 * Cache loader for icons
 */
final class IconCacheLoader extends CacheLoader<String, Drawable> {
    @Override
    public Drawable load(String path) {
        return loadIcon(path);
    }

    public Drawable loadIcon(String path) {
        if (path.endsWith(".apk")) {
            return FileIconCache.loadApkIcon(path);
        } else if (path.startsWith("{EXT}")) {
            return FileIconCache.loadFileTypeIcon(path.substring("{EXT}".length()));
        } else if (path.equals("{DIR}")) {
            return FileIconCache.folderIcon;
        } else if (path.startsWith("{MEDIA}")) {
            return FileIconCache.loadImageThumbnail(path.substring("{MEDIA}".length()));
        } else {
            return FileIconCache.unknownIcon;
        }
    }
}
