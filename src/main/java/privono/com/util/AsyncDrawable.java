package privono.com.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import java.lang.ref.WeakReference;

/**
 * A custom drawable used by ImageView to associate a task
 */
class AsyncDrawable extends InsetDrawable {
    /**
     * Weak, so this drawable does not keep the task alive. getTask may then return null.
     */
    private final WeakReference<IconLoadTask> owner;

    AsyncDrawable(Drawable tmp, IconLoadTask task) {
        // A zero inset shows the placeholder unchanged.
        super(tmp, 0);
        owner = new WeakReference<IconLoadTask>(task);
    }

    public IconLoadTask getTask() {
        return owner.get();
    }

}
