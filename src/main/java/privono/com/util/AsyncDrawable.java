/*
 * Placeholder drawable that carries the icon-load task for an ImageView, so FileIconCache.taskFor
 * can find that task from the view's current drawable.
 */
package privono.com.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import java.lang.ref.WeakReference;

/**
 * A custom drawable used by ImageView to associate a task
 */
class AsyncDrawable extends InsetDrawable {
    /**
     * Held weakly, so the drawable does not keep a task alive; getTask can then return null.
     */
    private final WeakReference<IconLoadTask> taskReference;

    AsyncDrawable(Drawable placeholder, IconLoadTask task) {
        super(placeholder, 0);
        taskReference = new WeakReference<IconLoadTask>(task);
    }

    public IconLoadTask getTask() {
        return taskReference.get();
    }

}
