/*
 * Drawable that tints one wrapped image with a given color while its state includes selected, and
 * clears the tint otherwise. The same drawable is registered for both the selected and the default
 * state, so only the color filter changes between them.
 */
package app.touch;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorStateDrawable extends StateListDrawable {
    private int selectedColor;

    public ColorStateDrawable(Drawable drawable, int selectColor) {
        selectedColor = selectColor;
        addState(new int[]{android.R.attr.state_selected}, drawable);
        addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean selected = false;
        // Looks for state_selected anywhere in the current state set; its position does not
        // matter.
        for (int state : states) {
            if (state == android.R.attr.state_selected) {
                selected = true;
                break;
            }
        }
        if (selected) {
            super.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.clearColorFilter();
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;//necessary
    }
}
