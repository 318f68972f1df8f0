package generators;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids that are unique within the process, for notifications and PendingIntent request
 * codes. They start above the fixed ids the app uses elsewhere.
 */
public class IdGenerator {

    private static final AtomicInteger nextId = new AtomicInteger(1000);

    private IdGenerator() {
    }

    public static int nextId() {
        return nextId.getAndIncrement();
    }
}
