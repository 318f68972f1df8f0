/*
 * ScrollView that reports light gray, rgb 211,211,211, as its solid background color, which
 * Android uses when drawing its fading edges.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollViewForFilterIntercityDialog extends ScrollView {
    public CustomScrollViewForFilterIntercityDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSolidColor() {
        return Color.rgb(211,211,211);
    }
}
