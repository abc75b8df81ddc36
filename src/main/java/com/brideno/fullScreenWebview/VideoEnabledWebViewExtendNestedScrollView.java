/*
 * Turns raw touches into nested-scrolling calls. On a press it starts a vertical nested scroll. On
 * each move it offers the drag to the parent first, lets the WebView scroll what is left, and then
 * passes back what the page could not scroll. On release it offers a fling. nestedOffsetY adds up
 * how far the view itself moved on screen during the gesture, and every event is shifted by it, so
 * the WebView sees steady coordinates while the app bar moves the view. Every NestedScrollingChild
 * method goes to childHelper once it exists.
 */
package com.brideno.fullScreenWebview;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling, so inside a CoordinatorLayout its vertical drags
 * and flings first collapse or expand the app bar and then scroll the page. FullScreenWebViewHandler
 * lets its HTML5 videos play full screen.
 */
public class VideoEnabledWebViewExtendNestedScrollView extends WebView implements NestedScrollingChild {

    /**
     * Made in init(): the WebView constructor may already call the nested-scrolling methods, which
     * then fall back to View's own.
     */
    private NestedScrollingChildHelper childHelper;
    /**
     * Filled by the parent on each dispatch with how far this view moved in the window; index 1 is
     * the y part.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Filled by the parent with how much of the offered delta it used; index 1 is the y part.
     */
    private final int[] scrollConsumed = new int[2];
    /**
     * The previous event's y, corrected by the view's own movement, so that movement is not taken
     * for finger motion.
     */
    private int lastY;
    /**
     * Reset on each press; it only grows within one gesture.
     */
    private int nestedOffsetY;
    /**
     * Made on the first event and recycled when the gesture ends.
     */
    private VelocityTracker velocityTracker;
    /**
     * Fling limits come from the system and are scaled to the screen density.
     */
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;

    public VideoEnabledWebViewExtendNestedScrollView(Context context) {
        super(context);
        init(context);
    }

    public VideoEnabledWebViewExtendNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoEnabledWebViewExtendNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The helper is made first, so the setNestedScrollingEnabled call below reaches the helper
        // rather than View's own.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy is changed, so the caller's event keeps its coordinates; the copy is recycled
        // before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // Positions are kept in the frame the view had when the gesture began.
        event.offsetLocation(0, nestedOffsetY);
        // Taken from the unshifted event; lastY carries the correction instead.
        int y = (int) ev.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // The tracker gets the shifted copy, so velocity is measured in the gesture's fixed frame.
        velocityTracker.addMovement(event);

        boolean result;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which scrolls the page down. For example,
                // lastY 500 and y 470 give 30; if the parent consumes 20, then 10 is left for the
                // page.
                int deltaY = lastY - y;
                // The parent (e.g. the app bar) takes its share before the page scrolls.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                lastY = y - scrollOffset[1];
                int oldScrollY = getScrollY();
                result = super.onTouchEvent(event);
                // The page's real scroll is measured around super's call. If 10 was left and the
                // page could scroll only 4, then 6 is offered back to the parent as unconsumed.
                int scrolledY = getScrollY() - oldScrollY;
                // Whatever the page could not scroll goes back to the parent.
                if (dispatchNestedScroll(0, scrolledY, 0, deltaY - scrolledY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_UP:
                // The unit 1000 gives pixels per second, capped at the maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                // Negated so that a positive value matches deltaY's direction.
                float velocityY = -velocityTracker.getYVelocity();
                // If the parent does not take the pre-fling, it is told of the fling, marked
                // consumed when the page can still scroll that way. super still gets the event and
                // runs its own fling.
                if (Math.abs(velocityY) > minimumFlingVelocity && !dispatchNestedPreFling(0, velocityY)) {
                    dispatchNestedFling(0, velocityY, canScrollVertically(velocityY > 0 ? 1 : -1));
                }
                result = super.onTouchEvent(event);
                // Both release and cancel end the nested scroll and free the tracker.
                endGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                result = super.onTouchEvent(event);
                endGesture();
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        // Frees the copy made at the start.
        event.recycle();
        return result;
    }

    private void endGesture() {
        stopNestedScroll();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // childHelper is still null while the WebView constructor runs, so the call goes to View's
        // own version.
        if (childHelper == null) {
            super.setNestedScrollingEnabled(enabled);
            return;
        }
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper == null ? super.isNestedScrollingEnabled() : childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper == null ? super.startNestedScroll(axes) : childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        if (childHelper == null) {
            super.stopNestedScroll();
            return;
        }
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper == null ? super.hasNestedScrollingParent() : childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper == null
                ? super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
                : childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper == null
                ? super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
                : childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper == null
                ? super.dispatchNestedFling(velocityX, velocityY, consumed)
                : childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper == null
                ? super.dispatchNestedPreFling(velocityX, velocityY)
                : childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Lets the helper end any nested scroll still running before the view leaves the window.
        if (childHelper != null) {
            childHelper.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }
}
