/*
 * Draws an animated indeterminate progress arc as a Drawable. Two endlessly repeating animators
 * update shared fields: one turns the base angle through 360 degrees every 1500 ms, the other
 * grows the sweep from 0 to 340 degrees every 900 ms. Each sweep repeat flips the reverse flag, so
 * draw alternately paints the growing arc and its shrinking complement. Only the sweep animator
 * invalidates the drawable. start and stop are guarded by the running flag.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class IndeterminateSpinner extends Drawable implements Animatable {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * This gap at the arc end keeps the arc from closing into a full circle; the sweep animator
     * stops 2 × 10 = 20 degrees short of 360.
     */
    private static final Float ARC_INSET = 10f; // Positive angle

    private final RectF bounds = new RectF();
    private Paint paint;
    private ValueAnimator sweepAnimator;
    private ValueAnimator angleAnimator;
    private boolean running;
    private float angle = 0f; // Positive angle
    private float sweep = 0f; // Positive angle
    private float rotationOffset = 0f; // Positive angle
    private boolean reverse;
    private boolean rotationEnabled = false;
    private float strokeWidth;
    private View view;

    /**
     * parentView is only stored. The stroke width is in pixels and also sets the edge inset
     * applied in onBoundsChange.
     */
    public IndeterminateSpinner(View parentView, float strokeWidth, int color) {
        view = parentView;
        this.strokeWidth = strokeWidth;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        setupAnimators();
    }

    /**
     * A spinner with a 4 dp stroke in black; setColor picks the colour.
     */
    public IndeterminateSpinner() {
        // Converts 4 dp to pixels with the system density, so a density of 2.75 gives an 11 px
        // stroke; no view is attached.
        this(null, 4f * android.content.res.Resources.getSystem().getDisplayMetrics().density, Color.BLACK);
    }

    /**
     * Sets the arc colour from a colour resource.
     */
    public void setColor(@androidx.annotation.ColorRes int colorRes) {
        paint.setColor(androidx.core.content.ContextCompat.getColor(
                kz.valtavan.aparupassenger.splashscreen.ValtavanApplication.getContext(), colorRes));
        invalidateSelf();
    }

    private void setupAnimators() {
        angleAnimator = ValueAnimator.ofFloat(0f, 360f);
        angleAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        angleAnimator.setDuration(1500);
        angleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        angleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // There is no invalidateSelf here, so a new angle appears only when the sweep
                // listener next invalidates.
                angle = Float.valueOf(String.valueOf(valueAnimator.getAnimatedValue()));
                Log.d("ANGLE", String.valueOf(angle));
            }
        });

        sweepAnimator = ValueAnimator.ofFloat(0f, 360f - 2 * ARC_INSET);
        sweepAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        sweepAnimator.setDuration(900);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                sweep = Float.parseFloat(String.valueOf(valueAnimator.getAnimatedValue()));
                Log.d("SWEEP", String.valueOf(sweep));
                invalidateSelf();
            }
        });

        // Fires once per 900 ms cycle as the sweep restarts from 0, switching between the growing
        // and shrinking phases.
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                toggleDirection();
            }
        });
    }

    private final void toggleDirection() {
        reverse = !reverse;
        if (rotationEnabled) {
            final float rotationIncrement = 100f;
            // Keeps the offset within 0..359; for example, 300 + 100 wraps to 40.
            rotationOffset = (rotationOffset + rotationIncrement) % 360;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // With angle 90, offset 0 and sweep 100, the forward branch starts at 190 and spans 250
        // degrees, and the reverse branch starts at 90 and spans 110.
        float startAngle = angle - rotationOffset; // net angle and initial offset
        float sweepAngle = sweep;
        if (!reverse) {
            startAngle += sweepAngle;
            // Paints the complement of the sweep minus the inset, so the span shrinks from 350 to
            // 10 degrees as sweep goes from 0 to 340. The reverse span grows from 10 to 350, so
            // neither branch reaches 360.
            sweepAngle = 360f - sweepAngle - ARC_INSET;
        } else {
            // Compute the 'arriving arc end' angle
            sweepAngle += ARC_INSET;
        }
        Log.d("START_SWEEP", String.valueOf(startAngle) + "  " + String.valueOf(sweepAngle));
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Insets each edge by half the stroke plus half a pixel so the stroke stays inside the
        // bounds; with a 10 px stroke, bounds of 0..100 become 5.5..94.5.
        this.bounds.left = bounds.left + strokeWidth / 2f + 0.5f;
        this.bounds.right = bounds.right - strokeWidth / 2f - 0.5f;
        this.bounds.top = bounds.top + strokeWidth / 2f + 0.5f;
        this.bounds.bottom = bounds.bottom - strokeWidth / 2f - 0.5f;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void start() {
        if (running) {
            return; // already running.
        }
        // reverse and rotationOffset are not reset, so a restart carries on from the phase the
        // last stop left.
        running = true;
        angleAnimator.start();
        sweepAnimator.start();
    }

    @Override
    public void stop() {
        if (!running) {
            return; // not running.
        }
        running = false;
        angleAnimator.cancel();
        sweepAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
