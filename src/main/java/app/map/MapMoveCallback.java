package app.map;

/**
 * Called once a camera move started by ValtavanMapLibre.flyTo/flyToCity has arrived.
 */
public interface MapMoveCallback {

    void onMoveFinished();
}
