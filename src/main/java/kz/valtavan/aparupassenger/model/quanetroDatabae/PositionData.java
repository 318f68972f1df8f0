/*
 * Flattened, storable form of an EstimatedLocation tied to an order. The constructor copies a
 * fix's fields in, and getOriginal rebuilds an EstimatedLocation from them. The fix's uid is
 * stored in the long key and comes back as the uid of the rebuilt fix.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

public class PositionData {
    public long key;
    public int id;
    private String provider;
    private long time;
    private long timeOfDevice;
    private double latitude;
    private double longitude;
    private float accuracy;
    private float speed;
    private double bearing;
    private String extractingMethod;
    private float trustLevel;
    private double angle;
    public int orderId;

    public PositionData() {
    }

    /**
     * isValuable, sourcesCount and relevance are not copied, and id stays 0.
     */
    public PositionData(EstimatedLocation p, int orderId) {
        key = p.getUid();
        provider = p.provider();
        time = p.time();
        timeOfDevice = p.timeOfDevice();
        latitude = p.latitude();
        longitude = p.longitude();
        accuracy = p.accuracy();
        speed = p.speed();
        bearing = p.bearing();
        extractingMethod = p.extractingMethod();
        trustLevel = p.trustLevel();
        angle = p.angle();
        this.orderId = orderId;
    }

    public EstimatedLocation getOriginal() {
        // Uses the uid constructor, so the rebuilt fix is always marked valuable, sourcesCount is
        // 0 and the static uid counter is unchanged. The int cast keeps the low 32 bits; for
        // example, a key of 2^32 + 5 becomes uid 5.
        EstimatedLocation r = new EstimatedLocation((int) this.key);
        r._provider = this.provider;
        r._time = this.time;
        r._timeOfDevice = this.timeOfDevice;
        r._latitude = this.latitude;
        r._longitude = this.longitude;
        r._accuracy = this.accuracy;
        r._speed = this.speed;
        r._bearing = this.bearing;
        r._extractingMethod = this.extractingMethod;
        r._trustLevel = this.trustLevel;
        r._angle = this.angle;
        return r;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
