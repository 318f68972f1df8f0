package app.click;

import android.view.View;

/**
 * Receives the clicks that ClickDebouncer lets through, and the ones it blocks.
 */
public interface ClickCallback {

    void onClick(View v);

    /**
     * A click that came too soon after the previous accepted one.
     */
    void onBlocked(View v);
}
