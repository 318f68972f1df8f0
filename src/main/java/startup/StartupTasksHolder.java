package startup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the work queued to run once the main screen has started. Cleared on logout, so nothing
 * queued for the old account runs for the next one.
 */
public class StartupTasksHolder {

    public static final StartupTasksHolder instance = new StartupTasksHolder();

    private final List<Runnable> tasks = new ArrayList<>();

    private StartupTasksHolder() {
    }

    public synchronized void clear() {
        tasks.clear();
    }
}
