package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row that can be swiped sideways. The last child is the surface that moves; the children under
 * it are the backgrounds revealed by the swipe. A swipe is allowed only toward a side whose
 * background is visible: the first child (left background) for a swipe to the right, the second
 * (right background) for a swipe to the left. Released past a third of the width the surface is
 * swiped away; otherwise it slides back.
 */
public class SwipeLayout extends FrameLayout {

    /** Swiped to the left (the right background showed). */
    public static final int DIRECTION_LEFT = 1;
    /** Swiped to the right (the left background showed). */
    public static final int DIRECTION_RIGHT = 2;

    private static final float SWIPE_AWAY_FRACTION = 1f / 3f;

    /** The adapter position of the row bound to this layout. */
    public int position = -1;

    private final ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    private boolean swipeLocked;
    private boolean swipeStarted;
    private int settleDirection;
    private boolean settleAway;

    public SwipeLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwipeLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    /** No drag and no settling animation is going on. */
    public boolean isIdle() {
        return dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE;
    }

    /** The surface is not at its resting place. */
    public boolean isOpened() {
        View surface = getSurface();
        return surface != null && surface.getLeft() != getPaddingLeft();
    }

    public boolean isSwipeLocked() {
        return swipeLocked;
    }

    public void setSwipeLocked(boolean locked) {
        this.swipeLocked = locked;
        if (locked) {
            dragHelper.abort();
        }
    }

    /**
     * Installs the listener of a (re)bound row: the layout is unlocked and its surface put back, so
     * a recycled row does not stay swiped away.
     */
    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
        this.swipeLocked = false;
        this.swipeStarted = false;
        dragHelper.abort();
        View surface = getSurface();
        if (surface != null && surface.getLeft() != getPaddingLeft()) {
            ViewCompat.offsetLeftAndRight(surface, getPaddingLeft() - surface.getLeft());
        }
    }

    private View getSurface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean isBackgroundVisible(int index) {
        // Index 0 is the left background, 1 the right one, when there are backgrounds at all.
        int backgrounds = getChildCount() - 1;
        if (index >= backgrounds) {
            return false;
        }
        return getChildAt(index).getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeLocked) {
            return false;
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (intercept && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeLocked) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurface();
        int offset = surface == null ? 0 : surface.getLeft() - getPaddingLeft();
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass during or after a swipe keeps the surface where the swipe left it.
        if (surface != null && offset != 0) {
            ViewCompat.offsetLeftAndRight(surface, offset);
        }
    }

    private void onSettled() {
        if (!swipeStarted) {
            return;
        }
        swipeStarted = false;
        if (swipeListener == null) {
            return;
        }
        if (settleDirection != 0) {
            swipeListener.onSwipeEnd(this, settleDirection, settleAway);
        } else {
            swipeListener.onSwipeCancel();
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return !swipeLocked && child == getSurface();
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            int rest = getPaddingLeft();
            int min = isBackgroundVisible(1) ? rest - getWidth() : rest;
            int max = isBackgroundVisible(0) ? rest + getWidth() : rest;
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (!swipeStarted) {
                swipeStarted = true;
                if (swipeListener != null) {
                    swipeListener.onSwipeStart();
                }
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int rest = getPaddingLeft();
            int offset = releasedChild.getLeft() - rest;
            float threshold = getWidth() * SWIPE_AWAY_FRACTION;
            float minFling = dragHelper.getMinVelocity() * 4;
            boolean awayRight = offset > 0 && (offset > threshold || xvel > minFling);
            boolean awayLeft = offset < 0 && (-offset > threshold || xvel < -minFling);
            int target;
            if (awayRight) {
                settleDirection = DIRECTION_RIGHT;
                settleAway = true;
                target = rest + getWidth();
            } else if (awayLeft) {
                settleDirection = DIRECTION_LEFT;
                settleAway = true;
                target = rest - getWidth();
            } else {
                settleDirection = 0;
                settleAway = false;
                target = rest;
            }
            if (dragHelper.settleCapturedViewAt(target, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            } else {
                onSettled();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                onSettled();
            }
        }
    }

    public interface SwipeListener {
        void onSwipeStart();

        void onSwipeCancel();

        /**
         * @param direction DIRECTION_LEFT (1) or DIRECTION_RIGHT (2)
         * @param swipedAway the surface went fully off the row
         */
        void onSwipeEnd(SwipeLayout layout, int direction, boolean swipedAway);
    }
}
