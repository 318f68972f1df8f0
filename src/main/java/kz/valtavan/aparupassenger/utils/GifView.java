/*
 * Custom view that plays a Movie by drawing the frame for the elapsed time, stretched to the
 * view's size, and then requesting another draw.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

    Movie movie;
    long startTime = 0;

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);

        if (this.movie == null) {
            return;
        }

        long currentTime = SystemClock.uptimeMillis();
        // A startTime of 0 means no frame has been drawn yet, so playback starts at the first
        // draw.
        if (startTime == 0) {   // if first use
            startTime = currentTime;
        }

        long gap = currentTime - startTime;

        int duration = this.movie.duration();

        // Wraps elapsed time into the movie's length: with a duration of 1200 ms and a gap of 2500
        // ms, relTime is 100. A zero duration always shows time 0.
        int relTime = duration > 0 ? (int) (gap % duration) : 0;
        this.movie.setTime(relTime);


        // Each axis is scaled separately, so the movie fills the view and stretches when the
        // aspect ratios differ; a 300-pixel-wide view over a 150-pixel-wide movie gives scaleX
        // 2.0.
        float scaleX = (float) this.getWidth() / (float) movie.width();
        float scaleY = (float) this.getHeight() / (float) movie.height();

        canvas.scale(scaleX, scaleY);
        this.movie.draw(canvas, 0, 0);

        // Schedules the next frame at once, so the view keeps redrawing while a movie is set.
        invalidate();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
