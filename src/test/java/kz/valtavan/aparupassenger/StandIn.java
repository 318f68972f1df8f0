package kz.valtavan.aparupassenger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * What the app's tests share: the server stand-in on the port that the build's valtavan.server
 * setting names (surefire, pom.xml), started once, and a wait that lets the app's main looper and
 * its network threads run until a condition holds.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(URI.create(System.getProperty("valtavan.server")).getPort());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the stand-in could not start", e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
