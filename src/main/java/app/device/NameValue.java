/*
 * Adapts a name and a double to the HTTP client's NameValuePair. getValue formats with
 * Double.toString, so 5 becomes "5.0".
 */
package app.device;

import cz.msebera.android.httpclient.NameValuePair;

// pair of name and value
public class NameValue implements NameValuePair {
    String name;
    double value;

    public NameValue(String name, double value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return Double.toString(this.value);
    }
}
