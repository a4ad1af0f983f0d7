/*
 * Enlarges a child view's touch area by installing a TouchDelegate on its parent. When run, it
 * reads both hit rectangles, stretches the child's rectangle according to the four flags, and
 * forwards touches inside that rectangle to the child. A parent holds one delegate, so running
 * this again on the same parent replaces the earlier one.
 */
package privono.com.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * A controlled way to expand hit responsive area of a control through TouchDelegate.
 */
final class TouchDelegateRunnable implements Runnable {
    final View delegateView;
    final View parentView;
    final boolean extendLeft;
    final boolean extendTop;
    final boolean extendRight;
    final boolean extendBottom;

    /**
     * Constructs a Runnable that will be used to increase the hit rectangle of a view.
     *
     * @param delegateView
     *      The underlying view for which the hit region will be manipulated.
     * @param parentView
     *      The view that will delegate its touches to the underlying view (must be a parent of underlying view).
     * @param extendLeft
     *      If true, the hit rectangle's left bound will be moved left by the width of the view.
     * @param extendTop
     *      If true, the hit rectangle's top bound will be extended to the top bound of the parent.
     * @param extendRight
     *      If true, the hit rectangle's right bound will be extended to the right bound of the parent.
     * @param extendBottom
     *      If true, the hit rectangle's bottom bound will be extended to the bottom bound of the parent.
     */
    TouchDelegateRunnable(View delegateView, View parentView, boolean extendLeft, boolean extendTop, boolean extendRight, boolean extendBottom) {
        this.delegateView = delegateView;
        this.parentView = parentView;
        this.extendLeft = extendLeft;
        this.extendTop = extendTop;
        this.extendRight = extendRight;
        this.extendBottom = extendBottom;
    }

    @Override
    public void run() {
        // Get rectangles defining buttons on screen
        Rect delegateRect = new Rect();
        // getHitRect gives the child's bounds in the parent's coordinates, so 0 and the parent's
        // width and height mark the parent's own edges; the parent's rectangle is used only for
        // its size.
        delegateView.getHitRect(delegateRect);

        Rect parentRect = new Rect();
        parentView.getHitRect(parentRect);

        // Moves the left edge out by one width; for example, a child spanning 100..140 becomes
        // 60..140, and a child near the edge can get a negative left.
        if (extendLeft)
            delegateRect.left -= delegateRect.width();

        if (extendTop)
            delegateRect.top = 0;

        if (extendRight)
            delegateRect.right = parentRect.width();

        if (extendBottom)
            delegateRect.bottom = parentRect.height();

        // The delegate compares touch points with this rectangle in the parent's coordinates and
        // passes hits to the child.
        TouchDelegate touchDelegate = new TouchDelegate(delegateRect, delegateView);
        parentView.setTouchDelegate(touchDelegate);
    }
}
