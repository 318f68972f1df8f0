package app.driver;

/**
 * Adds no members beyond those of the class it extends.
 */
public final class AppViewModel extends androidx.lifecycle.i0_2 {
}
