/*
 * A horizontal row of three equal text segments drawn in code, with the selected one tinted.
 * MODES, LABELS and segments are parallel arrays: index i holds a mode, its label and its view.
 * Taps and setState both update the single state field and call render(), but only a tap notifies
 * a listener. That listener is looked up on each tap, not cached.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kz.valtavan.aparupassenger.R;

/**
 * The three-way map switch of the order screen: follow the driver's car, show the pickup point, or
 * show the user's own location. A tap selects a segment and tells the ThreeStateListener (set
 * with setThreeStateListener, else the hosting fragment or activity when it implements it).
 */
public class ThreeStateSwitch extends LinearLayout {

    public static final int STATE_NONE = 0;
    /**
     * The mode values are 41 to 43, so they never collide with the indexes 1 to 3 that setState
     * also accepts.
     */
    public static final int MODE_DRIVER = 41;
    public static final int MODE_ORDER = 42;
    public static final int MODE_LOCATION = 43;

    private static final int[] MODES = {MODE_DRIVER, MODE_ORDER, MODE_LOCATION};
    private static final int[] LABELS = {R.string.three_state_switch_driver, R.string.three_state_switch_order,
            R.string.three_state_switch_location};

    private final TextView[] segments = new TextView[MODES.length];
    private int state = STATE_NONE;
    private ThreeStateListener listener;

    public ThreeStateSwitch(@NonNull Context context) {
        this(context, null);
    }

    public ThreeStateSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeStateSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Segments get 8dp of horizontal padding and half that vertically.
        int padding = dp(8);
        for (int i = 0; i < MODES.length; i++) {
            final int mode = MODES[i];
            TextView segment = new TextView(context);
            segment.setText(LABELS[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            segment.setPadding(padding, padding / 2, padding, padding / 2);
            // Each lambda captures the mode of its own loop pass, so the second segment always
            // reports MODE_ORDER.
            segment.setOnClickListener(v -> onSegmentClicked(mode));
            // Zero width with weight 1 splits the row's width equally among the three segments.
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            segments[i] = segment;
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setColor(ContextCompat.getColor(context, R.color.three_state_switch_background));
        setBackground(background);
        // The initial state is STATE_NONE, so the switch first appears with no segment selected.
        render();
    }

    public void setThreeStateListener(@Nullable ThreeStateListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Shows mode (MODE_DRIVER, MODE_ORDER, MODE_LOCATION or STATE_NONE) as selected, without
     * telling the listener. Indexes 1 to 3 stand for the three modes in their order.
     */
    public void setState(int mode) {
        // For example, setState(2) becomes MODES[1], which is MODE_ORDER. setState(42) is left as
        // it is, and setState(7) is no mode, so it falls back to STATE_NONE.
        if (mode >= 1 && mode <= MODES.length) {
            mode = MODES[mode - 1];
        }
        this.state = isMode(mode) ? mode : STATE_NONE;
        render();
    }

    /**
     * Called while the user moves the map by hand: no mode is followed any more, so the selection
     * is cleared and the segments redrawn.
     */
    public void refresh() {
        state = STATE_NONE;
        render();
    }

    private void onSegmentClicked(int mode) {
        state = mode;
        // The segment is redrawn before the listener runs. Tapping the segment that is already
        // selected notifies the listener again.
        render();
        ThreeStateListener target = findListener();
        if (target != null) {
            target.onSwitchChanged(mode);
        }
    }

    @Nullable
    private ThreeStateListener findListener() {
        if (listener != null) {
            return listener;
        }
        // The search goes from the innermost fragment holding this view outward through its
        // parents. FragmentManager.findFragment throws IllegalStateException when the view is not
        // inside a fragment.
        try {
            Fragment fragment = FragmentManager.findFragment(this);
            while (fragment != null) {
                if (fragment instanceof ThreeStateListener) {
                    return (ThreeStateListener) fragment;
                }
                fragment = fragment.getParentFragment();
            }
        } catch (IllegalStateException e) {
            // Not inside a fragment.
        }
        Context context = getContext();
        // When nothing implements the interface, the result is null and a tap only changes the
        // drawing.
        return context instanceof ThreeStateListener ? (ThreeStateListener) context : null;
    }

    private void render() {
        // Colors are read again on every render, so they follow the current resources.
        int selectedText = ContextCompat.getColor(getContext(), R.color.three_state_switch_selected_text);
        int normalText = ContextCompat.getColor(getContext(), R.color.three_state_switch_text);
        int selectedColor = ContextCompat.getColor(getContext(), R.color.three_state_switch_selected);
        for (int i = 0; i < MODES.length; i++) {
            boolean selected = MODES[i] == state;
            TextView segment = segments[i];
            segment.setSelected(selected);
            segment.setTextColor(selected ? selectedText : normalText);
            if (selected) {
                // Each selected segment gets a fresh drawable with the same 16dp corner radius as
                // the whole switch, so the highlight fits inside its rounded outline.
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(dp(16));
                background.setColor(selectedColor);
                segment.setBackground(background);
            } else {
                segment.setBackground(null);
            }
        }
    }

    private static boolean isMode(int mode) {
        for (int m : MODES) {
            if (m == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. For example, 8dp on a density-2 screen
     * becomes 16px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public interface ThreeStateListener {
        void onSwitchChanged(int mode);
    }
}
