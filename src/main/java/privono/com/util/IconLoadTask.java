package privono.com.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Task used to load the icon in a background thread
 */
class IconLoadTask extends AsyncTask<String, Void, Drawable> {
    private final WeakReference<ImageView> imageView;
    String currentKey;

    IconLoadTask(ImageView view) {
        imageView = new WeakReference<ImageView>(view);
    }

    /**
     * currentKey stays null until this runs on the worker thread. Until then, isLoadNeeded never
     * treats the task as loading the same key.
     */
    protected Drawable loadDrawable(String... params) {
        // remember the key being loaded
        currentKey = params[0];

        //load based on the key prefix
        if (currentKey.endsWith(".apk")) {
            return FileIconCache.loadApkIcon(currentKey);
        } else if (currentKey.startsWith("{EXT}")) {
            return FileIconCache.loadFileTypeIcon(currentKey.substring("{EXT}".length()));
        } else if (currentKey.equals("{DIR}")) {
            return FileIconCache.folderIcon;
        } else if (currentKey.startsWith("{MEDIA}")) {
            return FileIconCache.loadImageThumbnail(currentKey.substring("{MEDIA}".length()));
        } else if (currentKey.startsWith("{VIDEO}")) {
            // Keys with the "{VIDEO}" prefix are loaded only here.
            return FileIconCache.loadVideoThumbnail(currentKey.substring("{VIDEO}".length()));
        } else {
            return FileIconCache.unknownIcon;
        }
    }

    @Override
    protected Drawable doInBackground(final String... params) {

        return loadDrawable(params);
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        applyIcon(drawable);
    }

    protected void applyIcon(Drawable drawable) {
        // A cancelled task leaves the view alone. The view is held weakly so a pending task does
        // not keep it alive.
        if (isCancelled() || imageView == null || (imageView.get() == null)) {
            return;
        }

        final ImageView view = imageView.get();

        // only apply if this task is still the one associated with this view
        if (this == FileIconCache.taskFor(view)) {
            if (drawable != null) {
                FileIconCache.cacheDrawable(currentKey, drawable);
                view.setImageDrawable(drawable);
            } else {
                // With no result, the drawable the view currently shows is cached under the key,
                // so later lookups hit instead of loading again.
                FileIconCache.cacheDrawable(currentKey, view.getDrawable());
            }
        }
    }
}
