package app.click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on at most one click per interval (1000 ms), so a double tap does
 * not open the same screen twice. Clicks inside the interval go to onBlocked.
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
