package app.common;

/**
 * Listener told when the images of a map pin have been loaded (see PinUtils.loadPinImages).
 */
public interface Task {

    void onPinLoaded();

    /**
     * Runs the listener; PinUtils calls it once the pin images are ready.
     */
    default void execute() {
        onPinLoaded();
    }
}
