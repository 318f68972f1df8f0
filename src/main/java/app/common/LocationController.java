package app.common;

/**
 * Controls the passenger's own location on the order map: following the device fix and moving
 * the camera to the passenger.
 */
public interface LocationController {
    /** Moves the camera to the best known position of the passenger. */
    void centerOnUser();

    /** Starts or stops following the device location; orderStatus is the screen's order state. */
    void setTracking(boolean enabled, int orderStatus);
}
