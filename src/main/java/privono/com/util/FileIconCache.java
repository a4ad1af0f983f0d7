/*
 * Resolves local paths, cloud entries and extensions to icon drawables for ImageViews, backed by a
 * size- and time-bounded Guava cache of drawables and a second cache of lists. A path is first
 * turned into a string key whose prefix ({DIR}, {UNK}, {EXT}, {MEDIA}, {VIDEO}, or a raw .apk
 * path) selects how the icon is produced. A cache hit is shown at once. A miss shows a file-type
 * placeholder and, unless iconOnly is set, starts an IconLoadTask that loads the real icon off the
 * UI thread and stores it back through cacheDrawable. Each pending task is tied to its view
 * through an AsyncDrawable, so a later request for the same view can cancel it.
 */
package privono.com.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.model.CloudFileWrapper;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/*
 * File icon cache based on google guava cache implementation
 * to resolve file names to icons.
 * The system icons are obtained from R.drawable, and file type icons
 * are looked up by name in the current package resources.
 */

@SuppressWarnings({"rawtypes", "unused"})
public class FileIconCache {
    private static final String tag = FileIconCache.class.getName();
    // Taken at class initialization, as are the icons below, so the application instance must
    // exist before this class is first used.
    private static Context context = SosApplication.getInstance();

    // Drawable cache used by this class
    private static LoadingCache<String, Drawable> drawableCache = CacheBuilder.newBuilder().maximumSize(200L)
            .initialCapacity(100).concurrencyLevel(10).expireAfterWrite(300L, TimeUnit.SECONDS)
            .build(new IconCacheLoader());

    // Map view over drawableCache: get and put here read and write the cache without invoking
    // IconCacheLoader, so a miss returns null instead of loading; entries still obey the 200-entry
    // limit and the 300-second expiry after write.
    private static ConcurrentMap<String, Drawable> drawableMap = drawableCache.asMap();

    // Icons loaded and cached by this class
    static Drawable folderIcon = context.getResources().getDrawable(R.drawable.ic_folder);
    // Fixed icons for special cloud entries; folderIcon and unknownIcon are package-visible
    // because IconCacheLoader and IconLoadTask return them directly.
    private static Drawable systemIcon = context.getResources().getDrawable(R.drawable.ic_system);
    private static Drawable shareIcon = context.getResources().getDrawable(R.drawable.ic_share);
    private static Drawable driveIcon = context.getResources().getDrawable(R.drawable.ic_drive);
    private static Drawable appsIcon = context.getResources().getDrawable(R.drawable.ic_android_apps);
    private static Drawable sdcardIcon = context.getResources().getDrawable(R.drawable.ic_android_sdcard);
    static Drawable unknownIcon = context.getResources().getDrawable(R.drawable.ic_file_unknown);

    // List cache used by this class

    private static LoadingCache<String, List<?>> listCache = CacheBuilder.newBuilder().maximumSize(100L)
            .initialCapacity(100).expireAfterAccess(1200L, TimeUnit.SECONDS)
            .build(new ListCacheLoader());

    // Map view over listCache, whose entries expire 1200 seconds after last access; reading
    // through it never calls ListCacheLoader.
    private static ConcurrentMap<String, List<?>> listMap = listCache.asMap();

    // Shows the icon for a local path. On a miss, the extension's type icon is shown; with
    // iconOnly it is final, otherwise it becomes the placeholder of a background load. {DIR} and
    // {UNK} keys always hit, since lookupDrawable answers them from fixed icons.
    public static void setIconForPath(String path, ImageView view, boolean iconOnly) {
        String key = resolveKey(path);
        Drawable cached = lookupDrawable(key);
        if (cached == null) {
            String ext = getExtension(path);
            if (iconOnly) {
                // An empty key never equals a real task key, so this only cancels whatever load
                // the view still has, keeping its result from overwriting the icon set next.
                isLoadNeeded("", view);
                view.setImageDrawable(loadFileTypeIcon(ext));
            } else {
                startLoad(key, view, loadFileTypeIcon(ext));
            }
        } else {
            // A load for a different key is cancelled; a task already loading this key is not, but
            // setting the cached drawable removes its AsyncDrawable, so it no longer passes the
            // taskFor check in IconLoadTask.applyIcon.
            isLoadNeeded(key, view);
            view.setImageDrawable(cached);
        }
    }

    // Same flow as setIconForPath, but the key is always {VIDEO} plus the path, so only
    // IconLoadTask produces the thumbnail; IconCacheLoader maps such keys to the unknown icon.
    public static void setVideoIcon(String path, ImageView view, boolean iconOnly) {
        String key = "{VIDEO}" + path;
        Drawable cached = lookupDrawable(key);
        if (cached == null) {
            String ext = getExtension(path);
            if (iconOnly) {
                isLoadNeeded("", view);
                view.setImageDrawable(loadFileTypeIcon(ext));
            } else {
                startLoad(key, view, loadFileTypeIcon(ext));
            }
        } else {
            isLoadNeeded(key, view);
            view.setImageDrawable(cached);
        }
    }

    // Chooses a fixed icon by the entry's kind and name; iconOnly is not consulted. Folder names
    // are tested in order: the three marker names, then any other name starting with two
    // backslashes as a share, then a two-character name ending in a colon, such as C:, as a drive.
    public static void setIconForCloudFile(CloudFileWrapper file, ImageView view,
                                           boolean iconOnly) {
        if (file.isSystem()) {
            view.setImageDrawable(systemIcon);
        } else if (file.isFolder()) {
            if (file.getName().equals("\\\\{APPS}"))
                view.setImageDrawable(appsIcon);
            else if (file.getName().equals("\\\\{SDCARD}"))
                view.setImageDrawable(sdcardIcon);
            else if (file.getName().equals("\\\\{ROOT}"))
                view.setImageDrawable(sdcardIcon);
            else if (file.getName().startsWith("\\\\"))
                view.setImageDrawable(shareIcon);
            else if (file.getName().length() == 2 && file.getName().endsWith(":"))
                view.setImageDrawable(driveIcon);
            else
                view.setImageDrawable(folderIcon);
        } else if (file.isFile()) {
            // getUnchecked runs IconCacheLoader on the calling thread when the key is missing, so
            // the type icon is produced synchronously; for example, report.PDF uses the key
            // {EXT}pdf.
            view.setImageDrawable(drawableCache.getUnchecked("{EXT}" + getExtension(file.getName())));
        }
    }

    public static void setIconForExtension(String path, ImageView view, boolean iconOnly) {
        // Always synchronous, and the extension key bypasses resolveKey, so no file-system check
        // or thumbnail is made.
        view.setImageDrawable(drawableCache.getUnchecked("{EXT}" + getExtension(path)));
    }

    @SuppressWarnings("unchecked")
    public static List getCachedList(String key) {
        // Reads through the map view, so a missing or expired key yields null rather than a
        // ListCacheLoader call.
        return listMap.get(key);
    }

    @SuppressWarnings("unchecked")
    public static void cacheList(String key, List list) {
        // Selects every cached key that starts with key, including key itself; for example,
        // caching /a drops /a, /a/b and also /ab before the new list is stored.
        Set<String> subset = Sets.filter(listMap.keySet(), new PrefixPredicate(key));
        listCache.invalidateAll(subset);
        listMap.put(key, list);
    }

    public static void clearCaches() {
        drawableCache.invalidateAll();
        listCache.invalidateAll();
        // Deleting the folder also removes its contents; an IO failure is only logged, and the
        // in-memory caches stay cleared.
        File cacheFolder = AppSettings.getExternalCacheDir();
        if (cacheFolder != null) {
            try {
                if (cacheFolder.exists()) {
                    FileUtils.deleteDirectory(cacheFolder);
                }
            } catch (IOException e) {
                Log.e(tag, e.getMessage(), e);
            }
        }
    }

    // The AsyncDrawable goes onto the view before execute, so taskFor can find the task for
    // cancellation and for the ownership check in applyIcon.
    private static void startLoad(final String key, final ImageView view, final Drawable placeHolder) {
        if (isLoadNeeded(key, view)) {
            IconLoadTask task = new IconLoadTask(view);
            view.setImageDrawable(new AsyncDrawable(placeHolder, task));
            task.execute(key);
        }
    }

    // Returns false only when the view's current task already carries this key; any other task
    // found on the view is cancelled before true is returned.
    private static boolean isLoadNeeded(String key, ImageView view) {
        IconLoadTask task = taskFor(view);
        if (task != null) {
            if (task.currentKey != null && task.currentKey.equals(key)) {
                return false;
            } else {
                task.cancel(true);
            }
        }
        return true;
    }

    // Returns null when the view is null, when it shows a drawable other than an AsyncDrawable, or
    // when the weakly held task is gone.
    static IconLoadTask taskFor(ImageView view) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    // {DIR} and {UNK} are answered from the fixed icons and never stored in the cache.
    private static Drawable lookupDrawable(String key) {
        if (key.equals("{DIR}")) {
            return folderIcon;
        } else if (key.equals("{UNK}")) {
            return unknownIcon;
        } else {
            return drawableMap.get(key);
        }
    }

    static void cacheDrawable(String key, Drawable drawable) {
        // Nulls are skipped because Guava caches reject null values.
        if (drawable != null)
            drawableMap.put(key, drawable);
    }

    // An .apk path, matched by a case-sensitive suffix, is its own key and is not checked on disk.
    // Otherwise an existing directory gives {DIR}, an existing image gives {MEDIA} plus the path,
    // another existing file gives {EXT} plus its lowercase extension, and anything else gives
    // {UNK}; for example, /sdcard/Doc.TXT gives {EXT}txt.
    private static String resolveKey(String fullPath) {
        String fileKey = null;
        if (!fullPath.endsWith(".apk")) {
            //retrieve the name of file
            File file = new File(fullPath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    fileKey = "{DIR}"; // Mapped to actual folder image
                } else if (file.isFile()) {
                    if (isImageFile(fullPath)) {
                        fileKey = mediaKey(fullPath);
                    } else {
                        fileKey = extensionKey(fullPath);
                    }
                }
            }
            if (fileKey == null) {
                fileKey = "{UNK}"; // Mapped to actual unknown image
            }
        } else {
            fileKey = fullPath;
        }
        return fileKey;
    }

    private static String mediaKey(String path) {
        return "{MEDIA}" + path;
    }

    private static String extensionKey(String path) {
        return "{EXT}" + getExtension(path);
    }

    private static String getExtension(String path) {
        // Takes the text after the last dot of the file name and lowercases it; for example,
        // a.tar.GZ gives gz.
        return FilenameUtils.getExtension(path).toLowerCase();
    }

    // Reads the icon from the archive when the package manager can parse it; otherwise it looks
    // for an installed app whose sourceDir equals the path, ignoring case. If both fail or
    // anything throws, the platform default app icon is returned.
    static Drawable loadApkIcon(String path) {
        try {
            // Try the archive's own package first, then an installed app with the same source path
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
            if (info != null) {
                // The archive's icon is read from the archive itself, installed or not
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
                return info.applicationInfo.loadIcon(packageManager);
            } else {
                Iterator<ApplicationInfo> iterator = Iterables.filter(packageManager.getInstalledApplications(0), new ApkSourcePredicate(path)).iterator();
                if (iterator.hasNext())
                    return iterator.next().loadIcon(packageManager);
            }
        } catch (Exception e) {
            Log.e(tag, "Couldn't extract icon for file: " + path, e);
        }
        return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    // Looks up a drawable named ic_file_ plus the extension in this package, so pdf gives
    // ic_file_pdf; getIdentifier returns 0 when no such resource exists, and the generic ic_file
    // is used instead.
    static Drawable loadFileTypeIcon(String extension) {
        int id = context.getResources().getIdentifier("ic_file_" + extension,
                "drawable", context.getPackageName());

        if (id == 0)
            id = R.drawable.ic_file;

        Drawable icon = context.getResources().getDrawable(id);
        if (icon == null) {
            icon = context.getResources().getDrawable(R.drawable.ic_file);
            if (icon == null) {
                throw new Resources.NotFoundException();
            }
        }
        return icon;
    }

    // Case-insensitive suffix check, so photo.JPG counts as an image.
    private static boolean isImageFile(String path) {
        String fileName = path.toLowerCase();

        //check supported image file format (jpg, bmp, png, gif, tif)
        return fileName.endsWith(".jpg") ||
                fileName.endsWith(".jpeg") ||
                fileName.endsWith(".bmp") ||
                fileName.endsWith(".png") ||
                fileName.endsWith(".gif") ||
                fileName.endsWith(".tif") ||
                fileName.endsWith(".tiff");
    }

    // Decodes only the bounds first, to learn the size without allocating pixels; a failed or
    // empty decode gives the generic file icon.
    static Drawable loadImageThumbnail(String path) {
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, ops);
            if (ops.outWidth < 0 || ops.outHeight < 0 || ops.outWidth * ops.outHeight == 0)
                return context.getResources().getDrawable(R.drawable.ic_file);

            int thumbSize = (int) context.getResources().getDimension(R.dimen.list_icon_size);
            // Samples by whichever dimension is farther from thumbSize.
            boolean sampleByHeight = (Math.abs(ops.outHeight - thumbSize) >= Math.abs(ops.outWidth - thumbSize));

            // Downsampling applies only when width times height is at least 8192. The integer
            // ratio is then rounded down to a power of two. For example, a 100 by 90 image with
            // thumbSize 48 samples by width: 100/48 is 2, so inSampleSize is 2. A 1000 by 800
            // image gives 20, which becomes 16.
            if (ops.outHeight * ops.outWidth * 2 >= 16384) {
                double sampleSize = sampleByHeight
                        ? (double) (ops.outHeight / thumbSize)
                        : (double) (ops.outWidth / thumbSize);
                ops.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
            }
            ops.inJustDecodeBounds = false;
            // 16 KB scratch buffer for the full decode.
            ops.inTempStorage = new byte[16 * 1024];

            Bitmap fullSize = BitmapFactory.decodeFile(path, ops);

            if (fullSize == null) {
                // image could not be decoded
                return loadFileTypeIcon(getExtension(path));
            }

            double scaleWidth = ((double) fullSize.getWidth()) / fullSize.getHeight();
            // thumbSize divided by itself is 1, so the branches below compare the aspect ratio
            // with 1. A portrait image gets height thumbSize and a proportional width; a landscape
            // or square one gets width thumbSize. For example, a 60 by 45 decode with thumbSize 48
            // gives 48 by 36.
            double scaleHeight = ((double) thumbSize) / thumbSize;

            // scale dimensions
            int width = (scaleHeight > scaleWidth) ? thumbSize * fullSize.getWidth() / fullSize.getHeight() : thumbSize;
            int height = (scaleHeight > scaleWidth) ? thumbSize : thumbSize * fullSize.getHeight() / fullSize.getWidth();
            // Integer division can round a thin image's side to 0 (a 1 by 1000 decode gives width
            // 0), which createScaledBitmap rejects, so each side is raised to at least 1.
            if (width <= 0)
                width = 1;
            if (height <= 0)
                height = 1;

            final Bitmap scaledImage = Bitmap.createScaledBitmap(fullSize, width, height, false);

            return new BitmapDrawable(context.getResources(), scaledImage);

        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; the file-type icon is returned instead.
            Log.e(tag, "Couldn't extract icon for file: " + path, e);
        }
        return loadFileTypeIcon(getExtension(path));
    }

    @SuppressWarnings("deprecation")
    private static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    // Returns null when no frame can be extracted; IconLoadTask then caches the view's current
    // drawable under the key instead.
    static Drawable loadVideoThumbnail(String path) {
        Drawable thumbnail = null;
        try {
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bmp != null)
                thumbnail = new BitmapDrawable(context.getResources(), bmp);
        } catch (OutOfMemoryError e) {
            Log.e(tag, "Couldn't extract icon for file: " + path, e);
            thumbnail = loadFileTypeIcon(getExtension(path));
        }
        return thumbnail;
    }
}
