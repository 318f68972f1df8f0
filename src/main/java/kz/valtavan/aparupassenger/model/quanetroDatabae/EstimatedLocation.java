/*
 * Models one location fix, with coordinates, accuracy, speed, bearing, angle, trust level and
 * provider, and hands out uids from one static counter shared by every instance. getNext is the
 * main factory: it takes the current counter value as the uid, advances the counter and stamps the
 * device clock. fromPosition builds on getNext to copy another fix under the provider "clustered".
 * Unset numeric fields start as NaN, so readers must test them with isNaN, because NaN never
 * compares equal, even to itself.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EstimatedLocation {
    /**
     * Next uid to hand out; it starts at 1, so the first getNext fix gets uid 1, distinct from the
     * 0 used by empty and null locations.
     */
    private static int seq = 1;
    protected int _uid;
    protected String _provider;
    protected long _time;
    protected long _timeOfDevice;
    protected double _longitude;
    protected double _latitude;
    protected double _bearing;
    protected float _accuracy;
    protected float _speed;
    protected double _angle;
    protected boolean _isValuable;
    /**
     * Boxed so it can be null; neither constructor nor getNext sets it, and only clone carries it
     * across.
     */
    protected Long _relevance;
    protected float _trustLevel;
    protected String _extractingMethod;
    protected int _sourcesCount;

    /**
     * Builds an empty fix with uid 0, every measurement NaN, and isValuable false; getNext and
     * clone overwrite these after calling it.
     */
    public EstimatedLocation() {
        this._uid = 0;
        this._provider = "";
        this._time = 0;
        this._timeOfDevice = 0;
        this._longitude = Double.NaN;
        this._latitude = Double.NaN;
        this._bearing = Double.NaN;
        this._accuracy = Float.NaN;
        this._speed = Float.NaN;
        this._angle = Double.NaN;
        this._relevance = null;
        this._trustLevel = 0;
        this._extractingMethod = "";
        this._sourcesCount = 0;
        this._isValuable = false;
    }

    /**
     * Same empty measurements, but with the uid passed in and isValuable true;
     * PositionData.getOriginal uses it to rebuild a stored fix, and the static counter is not
     * touched.
     */
    public EstimatedLocation(int uid) {
        this._provider = "";
        this._time = 0;
        this._timeOfDevice = 0;
        this._longitude = Double.NaN;
        this._latitude = Double.NaN;
        this._bearing = Double.NaN;
        this._accuracy = Float.NaN;
        this._speed = Float.NaN;
        this._angle = Double.NaN;
        this._relevance = null;
        this._trustLevel = 0;
        this._extractingMethod = "";
        this._sourcesCount = 0;
        this._uid = uid;
        this._isValuable = true;
    }

    public static int getSeq() {
        return seq;
    }

    /**
     * Reads the counter before incrementing it, so calls from a fresh start yield uids 1, 2, 3.
     * time is the timestamp passed in, while timeOfDevice is the local clock read through Calendar
     * at creation, so the two can differ.
     */
    public static EstimatedLocation getNext(String provider, long time, double latitude, double longitude, float accuracy, float speed, double bearing, String extractingMethod, float trustLevel, double angle) {
        EstimatedLocation location = new EstimatedLocation();
        location._uid = getSeq();
        incSeq();
        location._provider = provider;
        location._time = time;
        Calendar c = Calendar.getInstance();
        location._timeOfDevice = c.getTimeInMillis();
        location._latitude = latitude;
        location._longitude = longitude;
        location._accuracy = accuracy;
        location._speed = speed;
        location._bearing = bearing;
        location._extractingMethod = extractingMethod;
        location._trustLevel = trustLevel;
        location._angle = angle;
        location._isValuable = true;
        return location;
    }

    public boolean isValuable() {
        return _isValuable;
    }

    public static void incSeq() {
        seq++;
    }

    public static void setSeq(int seq) {
        EstimatedLocation.seq = seq;
    }

    /**
     * Returns the same thing the no-arg constructor builds; setting uid 0 again repeats that
     * constructor's default.
     */
    public static EstimatedLocation getNullLocation() {
        EstimatedLocation location = new EstimatedLocation();
        location._uid = 0;
        return location;
    }

    /**
     * Copies the measurements of position into a new fix with a fresh uid and provider
     * "clustered", then stores numSources. The source's uid, timeOfDevice, relevance and
     * isValuable are not carried over.
     */
    public static EstimatedLocation fromPosition(EstimatedLocation position, int numSources) {
        EstimatedLocation r = EstimatedLocation.getNext("clustered", position.time(), position.latitude(), position.longitude(), position.accuracy(), position.speed(), position.bearing(), position.extractingMethod(), position.trustLevel(), position.angle());
        r.setSourcesCount(numSources);
        return r;
    }

    public void setValuable(boolean valuable) {
        _isValuable = valuable;
    }

    public int getUid() {
        return _uid;
    }

    public String provider() {
        return _provider;
    }

    /**
     * Reads the timestamp as epoch milliseconds and formats it with a new SimpleDateFormat in the
     * default time zone, so no formatter state is shared between calls.
     */
    public String time(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(this._time));
    }

    public double latitude() {
        return _latitude;
    }

    public double longitude() {
        return _longitude;
    }

    public void setLatitude(double latitude) {
        _latitude = latitude;
    }

    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    public float accuracy() {
        return _accuracy;
    }

    public double bearing() {
        return _bearing;
    }

    public float speed() {
        return _speed;
    }

    public double angle() {
        return _angle;
    }

    /**
     * Takes a boxed Double and unboxes it on assignment, so passing null throws
     * NullPointerException.
     */
    public void setAngle(Double angle) {
        _angle = angle;
    }

    public float trustLevel() {
        return _trustLevel;
    }

    public String extractingMethod() {
        return _extractingMethod;
    }

    @Override
    public String toString() {
        // Prints longitude before latitude and leaves out angle, timeOfDevice, sourcesCount and
        // relevance; NaN fields print as "NaN" through %f.
        return String.format("uid: %d, isValuable: %b , provider: %s, time:%s, longitude:%f, latitude:%f, bearing:%f, accuracy:%f, speed:%f, trustLevel:%f, source:%s", _uid, _isValuable, _provider, time("yyyy-MM-dd HH:mm:ss"), _longitude, _latitude, _bearing, _accuracy, _speed, _trustLevel, _extractingMethod);
    }

    public long time() {
        return _time;
    }

    public void setTime(long time) {
        this._time = time;
    }

    public void setSourcesCount(int sourcesCount) {
        this._sourcesCount = sourcesCount;
    }

    public int sourcesCount() {
        return _sourcesCount;
    }

    @Override
    public EstimatedLocation clone() {
        EstimatedLocation location = new EstimatedLocation();
        location._uid = this._uid;
        location._provider = this._provider;
        location._time = this._time;
        location._timeOfDevice = this._timeOfDevice;
        location._longitude = this._longitude;
        location._latitude = this._latitude;
        location._bearing = this._bearing;
        location._accuracy = this._accuracy;
        location._speed = this._speed;
        location._angle = this._angle;
        location._isValuable = this._isValuable;
        location._relevance = this._relevance;
        location._trustLevel = this._trustLevel;
        location._extractingMethod = this._extractingMethod;
        location._sourcesCount = this._sourcesCount;
        return location;
    }

    public long timeOfDevice() {
        return _timeOfDevice;
    }

    public void setTrustLevel(float trustLevel) {
        _trustLevel = trustLevel;
    }

    /**
     * Return the same fields as latitude() and longitude().
     */
    public double get_latitude() {
        return _latitude;
    }

    public double get_longitude() {
        return _longitude;
    }
}
