package app.click;

import android.view.View;

/**
 * Receives the clicks that ClickDebouncer lets through, and those it blocks.
 */
public interface ClickCallback {
    void onClick(View v);

    void onBlocked(View v);
}
