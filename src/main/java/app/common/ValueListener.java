/*
 * A callback interface that delivers a single string value, passed as id.
 */
package app.common;

public interface ValueListener {
    void onValue(String id);
}
