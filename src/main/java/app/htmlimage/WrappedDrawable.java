/*
 * Placeholder that draws nothing until its delegate is set, then forwards every draw call to that
 * delegate.
 */
package app.htmlimage;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class WrappedDrawable extends BitmapDrawable {
    protected Drawable delegate;

    @Override
    public void draw(Canvas canvas) {
        if(delegate != null) {
            delegate.draw(canvas);
        }
    }

}
