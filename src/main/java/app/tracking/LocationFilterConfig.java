package app.tracking;

/**
 * All values are fixed and there are no setters. The per-provider limits ignore the provider and
 * give 0 and 10000, while getHistoryLimit separately returns 50.
 */
public class LocationFilterConfig {

    private int historyLimit = 50;
    private float listenerTrustMinutes = 3.0f;
    private float cachedTrustMinutes = 15.0f;
    private float minTrust = 0.2f;
    private float maxFixAgeMinutes = 2.0f;
    private float maxAccuracy = 2000.0f;

    public LocationFilterConfig() {

    }

    public float getCachedTrustMinutes() {
        return cachedTrustMinutes;
    }

    public float getMaxAccuracy() {
        return maxAccuracy;
    }

    public float getMaxFixAgeMinutes() {
        return this.maxFixAgeMinutes;
    }

    public float getListenerTrustMinutes() {
        return this.listenerTrustMinutes;
    }

    public int getMinDistanceFor(String provider) {
        return 0;
    }

    public int getHistoryLimit() {
        return this.historyLimit;
    }

    public int getUpdateIntervalFor(String provider) {
        return 10000;
    }

    public float getMinTrust() {
        return this.minTrust;
    }
}
