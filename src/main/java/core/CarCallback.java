package core;

import java.util.ArrayList;

/**
 * Result of a companion list request (orders or the driver's cars). onFinish comes first, once the
 * request is over either way; then onLoaded or onError.
 */
public interface CarCallback {
    /**
     * isComplete is true when the server marked the list complete (the last page).
     */
    void onLoaded(ArrayList<?> models, boolean isComplete);

    void onError(String message);

    void onFinish();
}
