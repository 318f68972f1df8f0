/*
 * An autocomplete text field that filters even with no typed text. Once it gains focus with an
 * adapter set, it refreshes the suggestions for the current text and opens the list. Before each
 * opening, the dropdown height is set from the space left below the field in the visible window.
 */
package kz.valtavan.aparupassenger.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

// кастом для автокомплита, который показывает выпадающий список подсказок вниз, если хватает места или над полем, если не хватает места
public class InstantAutoComplete extends AppCompatAutoCompleteTextView {

    /**
     * Pixel threshold. With less room than this below the field, the dropdown height falls back to
     * WRAP_CONTENT.
     */
    final int minDropDownHeight = 200;


    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering and the dropdown also work on an empty field.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getAdapter() != null) {
            // Filters with the current text so the list matches the field before it opens.
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    @Override
    public void showDropDown() {
        Rect displayFrame = new Rect();
        getWindowVisibleDisplayFrame(displayFrame);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // This is the room between the field's bottom edge on screen and the bottom of the visible
        // window. Example: window bottom 1800, field top 1500, height 100 gives 200, which is not
        // below 200, so the height is set to 200.
        int bottomAvailable = displayFrame.bottom - (location[1] + getHeight());
        int maxDropDownHeight = bottomAvailable - getHeight() / 2;
        if (bottomAvailable < minDropDownHeight) {
            setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setDropDownHeight(bottomAvailable);
        }
        super.showDropDown();
    }

}
