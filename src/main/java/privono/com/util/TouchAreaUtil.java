/*
 * Posts a TouchDelegateRunnable to the parent, so the hit rectangles are read later on the UI
 * thread rather than during this call.
 */
package privono.com.util;

import android.view.View;

public class TouchAreaUtil {

    public static void expandTouchArea(View parentView, View delegateView, boolean extendLeft, boolean extendTop, boolean extendRight, boolean extendBottom) {
        parentView.post(new TouchDelegateRunnable(delegateView, parentView, extendLeft, extendTop, extendRight, extendBottom));
    }

}
