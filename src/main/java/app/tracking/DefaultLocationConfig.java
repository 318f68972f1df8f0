/*
 * Filter config that asks every provider for updates at a 6000 ms interval.
 */
package app.tracking;

public class DefaultLocationConfig extends LocationFilterConfig {
    @Override
    public int getUpdateIntervalFor(final String provider) {
        return 6000;
    }
}
