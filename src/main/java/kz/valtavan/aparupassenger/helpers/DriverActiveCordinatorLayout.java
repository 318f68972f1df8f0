/*
 * A CoordinatorLayout that never intercepts touch events from its children, so each touch is
 * dispatched straight to the child views. The two-argument constructor passes a default style
 * attribute of 0.
 */
package kz.valtavan.aparupassenger.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DriverActiveCordinatorLayout extends CoordinatorLayout {

    public Map<Integer, View> childViews = new LinkedHashMap<>();

    public DriverActiveCordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DriverActiveCordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false keeps this layout from claiming a gesture.
        return false;
    }

}
