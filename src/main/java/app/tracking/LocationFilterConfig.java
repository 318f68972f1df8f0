package app.tracking;

/**
 * All values are fixed and there are no setters. The per-provider limits ignore the provider and
 * give 0 and 10000, while getMinPoints separately returns 50.
 */
public class LocationFilterConfig {

    private int minPoints = 50;
    private float accuracyThreshold = 3.0f;
    private float speedLimit = 15.0f;
    private float smoothingFactor = 0.2f;
    private float minDistance = 2.0f;
    private float maxJumpDistance = 2000.0f;

    public LocationFilterConfig() {

    }

    public float getSpeedLimit() {
        return speedLimit;
    }

    public float getMaxJumpDistance() {
        return maxJumpDistance;
    }

    public float getMinDistance() {
        return this.minDistance;
    }

    public float getAccuracyThreshold() {
        return this.accuracyThreshold;
    }

    public int getMinPointsFor(String provider) {
        return 0;
    }

    public int getMinPoints() {
        return this.minPoints;
    }

    public int getMaxPointsFor(String provider) {
        return 10000;
    }

    public float getSmoothingFactor() {
        return this.smoothingFactor;
    }
}
