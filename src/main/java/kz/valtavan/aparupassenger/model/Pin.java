/*
 * Carries a title, a webview URL, an interval and an array of image strings, and compares all four
 * by value in equals. There are no setters and the fields are package-private, so only code in
 * this package or reflection can fill them.
 */
package kz.valtavan.aparupassenger.model;

import java.util.Arrays;

public class Pin {
    String[] imgs;
    int interval;
    String title;
    String webview_url;

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pin)) {
            return false;
        }
        Pin pin = (Pin) obj;
        if (getInterval() != pin.getInterval()) {
            return false;
        }
        // Arrays.equals compares element by element and treats two null arrays as equal.
        if (!Arrays.equals(getImgs(), pin.getImgs())) {
            return false;
        }
        if (getWebview_url() == null ? pin.getWebview_url() != null : !getWebview_url().equals(pin.getWebview_url())) {
            return false;
        }
        return getTitle() == null ? pin.getTitle() == null : getTitle().equals(pin.getTitle());
    }

    public String[] getImgs() {
        return this.imgs;
    }

    public int getInterval() {
        return this.interval;
    }

    public String getTitle() {
        return this.title;
    }

    public String getWebview_url() {
        return this.webview_url;
    }
}
