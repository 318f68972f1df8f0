package app.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on one click and blocks further clicks for a short interval, so a
 * double tap does not run the action twice.
 */
public class ClickDebouncer implements View.OnClickListener {
    private static final long INTERVAL_MS = 1000L;

    private final ClickCallback callback;
    private long lastClickTime = 0L;

    public ClickDebouncer(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL_MS) {
            callback.onBlocked(v);
            return;
        }
        lastClickTime = now;
        callback.onClick(v);
    }
}
